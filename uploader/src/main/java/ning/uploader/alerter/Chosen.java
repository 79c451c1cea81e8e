package ning.uploader.alerter;

/**
 * Choices enum used when the user has selected (e.g. OKAY or CANCEL).
 */
public enum Chosen
{
    /**
     * Each value is passed to Callback.onChosen by the matching button.
     */
    NONE,
    CANCEL,
    CONTINUE,
    OKAY,
    YES,
    NO,
}
