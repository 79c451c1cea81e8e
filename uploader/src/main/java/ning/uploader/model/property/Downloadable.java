package ning.uploader.model.property;

/**
 * The types of download options for an uploaded item.
 */
public enum Downloadable {
    /** People can download the uploaded file from the site */
    TRUE(true),
    /** People can't download the uploaded file from the site */
    FALSE(false),
    /** Downloading is prohibited in the network; serialized as "false" */
    PROHIBITED_IN_NETWORK(false);

    private final Boolean downloadable;

    private Downloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    @Override
    public String toString() {
        // Returns "true" or "false"; PROHIBITED_IN_NETWORK prints the same "false" as FALSE, so
        // the server cannot tell them apart.
        return downloadable.toString();
    }

    /**
     * Maps a plain boolean only to TRUE or FALSE, never to PROHIBITED_IN_NETWORK.
     */
    public static Downloadable valueOf(boolean downloadable) {
        return downloadable ? Downloadable.TRUE : Downloadable.FALSE;
    }
}
