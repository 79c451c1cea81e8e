/*
 * Stand-in for the browser's script bridge error (see JSObject).
 */
package netscape.javascript;

public class JSException extends RuntimeException {
    public JSException(String message) {
        super(message);
    }
}
