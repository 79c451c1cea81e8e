package ning.uploader;

import netscape.javascript.JSObject;

/**
 * Holds the page's window object for the page's cookies.
 */
public class Cookie
{
    private static JSObject window = null;

    /**
     * Replaces any window set before; passing null clears it.
     */
    public static void setWindow(JSObject window)
    {
        Cookie.window = window;
    }
}
