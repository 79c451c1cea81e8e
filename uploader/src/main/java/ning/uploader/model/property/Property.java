package ning.uploader.model.property;

/**
 * The defined properties that each item to be uploaded needs.
 */
public enum Property {
    /**
     * Each property pairs the value type it accepts with the POST parameter name it is sent under.
     */
    TITLE(String.class, "title"),
    DESCRIPTION(String.class, "description"),
    TAGS(String.class, "tags"),
    VISIBILITY(Visibility.class, "visibility"),
    LICENSE(License.class, "license"),
    ARTIST(String.class, "artist"),
    ALBUM(String.class, "album"),
    ENABLE_DOWNLOAD_LINK(Downloadable.class, "enableDownloadLink"),
    ENABLE_PROFILE_USAGE(Boolean.class, "enableProfileUsage");

    private final Class clazz;
    private final String postParameter;

    private Property(Class clazz, String postParameter) {
        this.clazz = clazz;
        this.postParameter = postParameter;
    }

    /**
     * Indicates whether this Property is compatible with the provided Class.
     *
     * @param clazz     the provided Class
     * @return true if this Property is compatible with the provided Class
     */
    public boolean isCompatibleWith(Class clazz) {
        // True when the given class is this property's type or a subtype, e.g. TITLE accepts
        // String but not Visibility.
        return this.clazz.isAssignableFrom(clazz);
    }

    public Class getClazz() {
        return clazz;
    }

    /**
     * The name sent to the server, which is not always the lower-cased constant, e.g.
     * "enableDownloadLink".
     */
    public String getPostParameter() {
        return postParameter;
    }
}
