package ning.uploader.alerter;

/**
 * Choices enum used for selecting which buttons to show (e.g. OKAY or CANCEL/CONTINUE).
 */
public enum Choices
{
    /**
     * NONE shows no buttons, so the alert stays until closed through its Popup or by keyboard.
     */
    NONE,
    OKAY,
    CANCEL,
    CANCEL_CONITNUE,
    YES_NO,
    NO_YES,
}
