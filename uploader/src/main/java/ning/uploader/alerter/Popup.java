package ning.uploader.alerter;

/**
 * Interface for managing an open popup alert dialog.
 */
public interface Popup
{
    /**
     * Closes this dialog.
     */
    void close();

    /**
     * Sets the progress value (0 - 1).
     * 
     * @param  value
     *      {@code 0} = 0%; {@code 1} = 100%
     */
    void setProgress(double value);

    /**
     * Sets the popup title text.
     * 
     * @param  text
     *      Title text.
     */
    void setTitle(String text);

    /**
     * Sets the popup message text.
     * 
     * @param  text
     *      Message text.
     */
    void setMessage(String text);
}
