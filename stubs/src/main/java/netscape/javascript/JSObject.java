/*
 * Stand-in for the browser's script bridge, which a browser's Java plug-in handed to applets and
 * which can't be had here. Outside a browser there is no page window, so getWindow always throws.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
    /**
     * Unlike the real class, only eval is declared here.
     */
    public abstract Object eval(String script) throws JSException;

    public static JSObject getWindow(Applet applet) throws JSException {
        throw new JSException("No browser window: the applet is not running in a browser");
    }
}
