/*
 * Maps each license choice to the URL string that its toString returns: an empty string for NONE
 * and the word "other" for OTHER. The six versioned URL forms take their version number from
 * Strings.CREATIVE_COMMONS_VERSION.
 */
package ning.uploader.model.property;

import ning.uploader.resources.Strings;

/**
 * License types, each represented by the URL of the license text (returned by toString).
 */
public enum License {
    NONE(""), COPYRIGHT("http://www.copyright.gov/title17/"),
    /**
     * The version is resolved through Strings.get once, when this enum initializes, so a JS window
     * or type prefix set afterwards no longer changes these URLs.
     */
    CC_BY_X(String.format("http://creativecommons.org/licenses/by/%s/", Strings.CREATIVE_COMMONS_VERSION.get())),
    CC_BY_SA_X(String.format("http://creativecommons.org/licenses/by-sa/%s/", Strings.CREATIVE_COMMONS_VERSION.get())),
    CC_BY_ND_X(String.format("http://creativecommons.org/licenses/by-nd/%s/", Strings.CREATIVE_COMMONS_VERSION.get())),
    CC_BY_NC_X(String.format("http://creativecommons.org/licenses/by-nc/%s/", Strings.CREATIVE_COMMONS_VERSION.get())),
    CC_BY_NC_SA_X(String.format("http://creativecommons.org/licenses/by-nc-sa/%s/", Strings.CREATIVE_COMMONS_VERSION.get())),
    CC_BY_NC_ND_X(String.format("http://creativecommons.org/licenses/by-nc-nd/%s/", Strings.CREATIVE_COMMONS_VERSION.get())),
    PUBLIC_DOMAIN("http://creativecommons.org/licenses/publicdomain/"),
    OTHER("other");

    private String url;

    private License(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
