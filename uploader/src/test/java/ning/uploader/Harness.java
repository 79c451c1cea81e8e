/*
 * Gives tests one uploader instance at a time. The constructor makes a fresh temporary home folder
 * and captures System.out, and open starts the applet through AppletHost with that folder as
 * user.home. Static helpers build photo and text files, search the component tree, poll conditions
 * and run code on the event thread. Lookups go through the applet's content pane and alerts
 * through its glass pane, so both need open to have run first. drag alone moves the real mouse
 * through Robot, so it needs a screen.
 */
package ning.uploader;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ning.uploader.model.UploadItem;
import ning.uploader.uploadlist.UploadListModel;

/**
 * Starts the upload applet through the applet host, on a home folder of its own, and finds, reads
 * and clicks its parts as a user would.
 */
public class Harness {
    /** The user's home folder; a test may point it elsewhere before open. */
    public File home;
    /**
     * Receives everything printed on System.out once a Harness exists; the stream flushes on each
     * println.
     */
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public JApplet applet;

    public Harness() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        // System.out stays redirected for the rest of the JVM, and each new Harness takes it over.
        System.setOut(new PrintStream(out, true));
    }

    public JApplet open(String... params) throws Exception {
        // Disposes every frame left from an earlier open in the same JVM before a new applet is
        // started.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
        // Set before the applet starts, so a home folder that a test has reassigned is the one the
        // applet sees.
        System.setProperty("user.home", home.getPath());
        String[] args = new String[params.length + 3];
        args[0] = "ning.uploader.UploaderApplet";
        args[1] = "800";
        args[2] = "500";
        // The arguments are the applet class, a width of 800 and a height of 500, then the
        // parameters as given; for example, open("a=1") passes four entries.
        System.arraycopy(params, 0, args, 3, params.length);
        // The host stands in the unnamed package, which named packages can't import.
        applet = (JApplet) Class.forName("AppletHost").getMethod("open", String[].class).invoke(null, (Object) args);
        return applet;
    }

    public static File photo(File folder, String name, Color color) throws Exception {
        folder.mkdirs();
        // A 40 by 30 image in one color. The format written is the text after the last dot, so
        // sea.png is written as PNG.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        File file = new File(folder, name);
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    public static File file(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // Creates the folder first, as photo does, and writes the text as UTF-8 bytes.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * Opens the photo uploader, with these parameters besides its type and URLs.
     */
    public JApplet openPhotos(String... params) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList(params));
        // The caller's parameters come first, followed by the type and the two URLs.
        all.addAll(Arrays.asList("uploader-type=PHOTOS", "upload-url=http://localhost:1/u", "success-url=http://localhost:1/s"));
        return open(all.toArray(new String[0]));
    }

    public <T> T find(Class<T> type) {
        // Returns the first match in pre-order from the content pane, so the outermost,
        // earliest-added component wins. With no match, get(0) throws IndexOutOfBoundsException.
        return findAll(applet.getContentPane(), type).get(0);
    }

    public static <T> List<T> findAll(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // root itself counts if it matches, and children are searched depth first in their
        // container's order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /**
     * The texts of the labels below root that are showing.
     */
    public static List<String> labels(Component root) {
        List<String> texts = new ArrayList<String>();
        for (JLabel label : findAll(root, JLabel.class)) {
            if (label.isShowing()) {
                // Text is trimmed, so padding inside a label doesn't affect comparisons; labels
                // that aren't showing are left out.
                texts.add(label.getText().trim());
            }
        }
        return texts;
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms on the calling thread for up to 15 seconds, then fails with an
        // AssertionError naming what was awaited. The condition is always called at least once
        // before any failure.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    public static void onEdt(Runnable action) throws Exception {
        // Blocks until the action has run on the event thread; an exception the action throws
        // reaches the caller wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(action);
    }

    /**
     * Waits for the alert and answers title and message, one per line.
     */
    public String alert() throws Exception {
        waitFor("an alert", new Callable<Boolean>() {
            public Boolean call() {
                return applet.getGlassPane().isVisible() && !findAll(applet.getGlassPane(), JTextArea.class).isEmpty();
            }
        });
        List<JTextArea> texts = findAll(applet.getGlassPane(), JTextArea.class);
        // The first text area holds the title and the second the message.
        return texts.get(0).getText() + "\n" + texts.get(1).getText();
    }

    public void waitForAlert(final String text) throws Exception {
        waitFor("the alert " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each call to alert may itself wait up to 15 seconds for an alert to appear, so
                // this outer wait can run longer than its own limit.
                return alert().equals(text);
            }
        });
    }

    public void choose(String text) throws Exception {
        alert();
        // The alert is read first only to wait until one is up; the button is then looked for
        // within the glass pane.
        final AbstractButton button = click(applet.getGlassPane(), text);
        // The alert's buttons go with it, also when another alert follows at once.
        waitFor("the alert to close", new Callable<Boolean>() {
            public Boolean call() {
                return !button.isShowing();
            }
        });
    }

    public void click(String button) throws Exception {
        // Clicks a showing button in the main content, outside any alert.
        click(applet.getContentPane(), button);
    }

    private static AbstractButton click(Component root, String text) throws Exception {
        final AbstractButton button = button(root, text);
        onEdt(new Runnable() {
            public void run() {
                // doClick runs on the event thread, and onEdt waits until its listeners have
                // returned.
                button.doClick();
            }
        });
        return button;
    }

    public static AbstractButton button(Component root, String text) {
        for (AbstractButton button : findAll(root, AbstractButton.class)) {
            // Matches the exact text and only a showing button, so a hidden button with the same
            // text is passed over.
            if (text.equals(button.getText()) && button.isShowing()) {
                return button;
            }
        }
        throw new AssertionError("No button " + text);
    }

    public static List<String> names(UploadListModel model) {
        List<String> names = new ArrayList<String>();
        for (UploadItem item : model) {
            names.add(item.getName());
        }
        return names;
    }

    public void waitForItems(final UploadListModel model, final int count) throws Exception {
        waitFor(count + " items", new Callable<Boolean>() {
            public Boolean call() {
                // The size is read off the event thread while items are being added, so it can
                // reach count before that task has ended; that is why the empty task follows.
                return model.getSize() == count;
            }
        });
        // The model's listeners run in the same event-thread task that adds the items.
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Drags with the real mouse from one point to another, a few pixels at a time.
     */
    public static void drag(Component from, Point start, Component to, Point end) throws Exception {
        Point a = new Point(start);
        SwingUtilities.convertPointToScreen(a, from);
        Point b = new Point(end);
        SwingUtilities.convertPointToScreen(b, to);
        Robot robot = new Robot();
        robot.setAutoDelay(15);
        robot.mouseMove(a.x, a.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; i++) {
            // Twenty steps from a to b. The first four move only sideways; from step five on, the
            // vertical offset is i/20 of the whole distance. For a at (0,0) and b at (100,200),
            // step 4 is (20,0) and step 5 jumps to (25,50).
            robot.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (i < 5 ? 0 : (b.y - a.y) * i / 20));
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits until the events the robot posted have been processed before returning.
        robot.waitForIdle();
    }
}
