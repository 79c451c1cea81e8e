package ning.uploader.alerter;

/**
 * Interface for showing alert dialogs.
 */
public interface Alerter
{
    /**
     * Displays an information message.
     * 
     * @param title The title text.
     * @param message The body text.
     * @param choices The allowed choices.
     * @param callback The result callback
     * @return Popup that can be used to update or cancel the dialog.
     */
    Popup info(String title, String message, Choices choices, Callback callback);

    /**
     * Displays a warning message.
     * 
     * @param title The title text.
     * @param message The body text.
     * @param choices The allowed choices.
     * @param callback The result callback
     * @return Popup that can be used to update or cancel the dialog.
     */
    Popup warning(String title, String message, Choices choices, Callback callback);

    /**
     * Displays an error message.
     * 
     * @param title The title text.
     * @param message The body text.
     * @param choices The allowed choices.
     * @param callback The result callback
     * @return Popup that can be used to update or cancel the dialog.
     */
    Popup error(String title, String message, Choices choices, Callback callback);

    /**
     * Displays a status message.
     * 
     * @param title The title text.
     * @param message The body text.
     * @param choices The allowed choices.
     * @param callback The result callback
     * @return Popup that can be used to update or cancel the dialog.
     */
    Popup status(String title, String message, Choices choices, Callback callback);
}
