package ning.uploader.alerter;

/**
 * Callback for alert dialogs.
 */
public interface Callback
{
    /**
     * Shared callback for alerts whose result nobody needs.
     */
    static final public Callback NO_OP = new Callback()
    {
        public void onChosen(Chosen chosen) {}
    };

    /**
     * Called when the user has made a selection.
     * 
     * @param chosen The option chosen.
     */
    void onChosen(Chosen chosen);
}
