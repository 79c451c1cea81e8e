/*
 * Stand-in for a browser's Java plug-in, which can't be had here: it plays only the plug-in's part
 * of hosting one applet in a window. There is no browser, so the status line and page changes are
 * printed on standard output.
 *
 * Usage: AppletHost <applet class> <width> <height> [name=value ...]
 * The document base and code base are the current folder.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AppletHost implements AppletStub, AppletContext {
    private final Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final URL base;
    private Applet applet;
    private boolean active;

    public static void main(String[] args) throws Exception {
        open(args);
    }

    /**
     * Does what main does and hands back the running applet.
     */
    public static Applet open(String... args) throws Exception {
        return new AppletHost(args).applet;
    }

    private AppletHost(String[] args) throws Exception {
        for (int i = 3; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        base = Paths.get("").toAbsolutePath().toUri().toURL();

        applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(args[1]), Integer.parseInt(args[2])));

        final Frame frame = new Frame(args[0]);
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                active = false;
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });

        applet.init();
        // Shown by the event thread, which may already be setting up what init asked it to show.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
        active = true;
        applet.start();
    }

    // AppletStub

    public boolean isActive() { return active; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}

    // AppletContext

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Always null here, where a browser's applet context gives a clip for the URL.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return applet; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " " + target); }
    public void showStatus(String status) { System.out.println("status: " + status); }
    /**
     * Streams are dropped and getStream always gives null, unlike a browser's applet context,
     * which keeps each stream under its key.
     */
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
