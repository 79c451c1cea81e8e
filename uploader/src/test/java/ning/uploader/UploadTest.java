/*
 * Uploads through a local HTTP server that is started by reflection and writes what it receives
 * into the uploads folder. upload() opens the applet with upload and success URLs, adds the files,
 * then presses Next > and Upload. The tests then check the alerts, the saved files and their
 * .properties fields, and the applet's showDocument output. A throttling relay socket slows the
 * post so that progress and cancellation can be seen mid-transfer. The last test drives
 * AlerterPanel on its own frame to check alert queueing and which thread sets alerts up.
 */
package ning.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ning.uploader.alerter.AlerterPanel;
import ning.uploader.alerter.Callback;
import ning.uploader.alerter.Choices;
import ning.uploader.alerter.Chosen;
import ning.uploader.alerter.Popup;
import ning.uploader.alerter.ProgressBar;
import ning.uploader.model.UploadItem;
import ning.uploader.uploadlist.UploadList;
import ning.uploader.uploadlist.UploadListModel;

/**
 * Uploading through the upload server stand-in.
 */
public class UploadTest {
    private final Harness harness;
    private final File pictures;
    private final File uploads;
    private final HttpServer server;
    private final String site;
    private UploadListModel model;

    public UploadTest() throws Exception {
        harness = new Harness();
        pictures = new File(harness.home, "Pictures");
        uploads = new File(harness.home, "uploads");
        // The server stands in the unnamed package, which named packages can't import.
        server = (HttpServer) Class.forName("UploadServer").getMethod("start", int.class, File.class).invoke(null, 0, uploads);
        site = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        // Closing the relay also ends a relay thread still blocked in accept, since accept then
        // throws.
        relay.close();
    }

    private void upload(File... files) throws Exception {
        upload(site, files);
    }

    /**
     * The site argument lets a test route the post through relaySite() instead of straight to the
     * server.
     */
    private void upload(String site, File... files) throws Exception {
        harness.open("uploader-type=PHOTOS", "upload-url=" + site + "upload", "success-url=" + site + "done");
        UploadList uploadList = harness.find(UploadList.class);
        model = (UploadListModel) uploadList.getModel();
        uploadList.onFilesChosen(files);
        // All files must be in the model before Next > is pressed, or fewer would be sent.
        harness.waitForItems(model, files.length);
        harness.click("Next >");
        harness.click("Upload");
    }

    /**
     * Reads the form fields saved for one upload from "<name>.properties" in the uploads folder.
     */
    private Properties fields(String name) throws Exception {
        Properties fields = new Properties();
        InputStream in = new FileInputStream(new File(uploads, name + ".properties"));
        try {
            fields.load(in);
        } finally {
            in.close();
        }
        return fields;
    }

    @Test
    public void postsEachPhotoWithItsFieldsThenGoesToTheSuccessPage() throws Exception {
        File barn = Harness.photo(pictures, "red_barn.png", Color.RED);
        File field = Harness.photo(pictures, "field.jpg", Color.GREEN);
        upload(barn, field);
        harness.waitForAlert("Upload Completed\nPlease wait while we take you to your photos…");
        Harness.waitFor("the success page", new Callable<Boolean>() {
            public Boolean call() {
                return harness.out.toString().contains("showDocument: " + site + "done _self\n");
            }
        });
        // The upload must arrive byte for byte.
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(barn.toPath()),
                java.nio.file.Files.readAllBytes(new File(uploads, "red_barn.png").toPath())));
        // The title comes from the file name: "red_barn.png" becomes "red barn", with the
        // underscore turned into a space and the extension dropped.
        assertEquals("red barn", fields("red_barn.png").getProperty("title"));
        assertEquals("all", fields("red_barn.png").getProperty("visibility"));
        assertEquals("field", fields("field.jpg").getProperty("title"));
        // Photos that were sent are removed from the list.
        assertEquals(0, model.getSize());
    }

    @Test
    public void aPhotoThatIsNoImageGetsTheFormatAlertAndStaysAtTheTop() throws Exception {
        File good = Harness.photo(pictures, "good.png", Color.RED);
        File broken = Harness.file(pictures, "broken.png", "not an image");
        upload(good, broken);
        // The broken file is rejected after good.png was sent. It stays in the list, only good.png
        // reaches the server, and no redirect happens.
        harness.waitForAlert("Oops!\nWe're sorry, but you can only upload .jpg, .gif, .bmp or .png format images.");
        assertEquals(1, model.getSize());
        assertEquals(broken, ((UploadItem) model.getElementAt(0)).getFile());
        assertTrue(new File(uploads, "good.png").exists());
        assertFalse(new File(uploads, "broken.png").exists());
        assertFalse(harness.out.toString().contains("showDocument"));
    }

    /** Passes the applet's posts on to the server at about 2 MB/s, and counts the bytes it passed. */
    private final ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    /**
     * Counts bytes passed from the applet to the server. waitFor reads it on another thread, hence
     * the atomic type.
     */
    private final AtomicLong relayed = new AtomicLong();
    /**
     * Volatile because the relay thread sets it while the test thread polls it.
     */
    private volatile boolean relayEnded;

    /**
     * The relay accepts only one connection, so it serves a single post per call. The returned URL
     * points at the relay's own port.
     */
    private String relaySite() {
        new Thread() {
            public void run() {
                try (Socket client = relay.accept(); Socket upstream = new Socket(relay.getInetAddress(), server.getAddress().getPort())) {
                    // The server's response flows back to the applet unthrottled on a second
                    // thread.
                    new Thread() {
                        public void run() {
                            try {
                                upstream.getInputStream().transferTo(client.getOutputStream());
                            } catch (Exception e) {
                                // the relay closed
                            }
                        }
                    }.start();
                    InputStream in = client.getInputStream();
                    OutputStream out = upstream.getOutputStream();
                    byte[] buffer = new byte[32 * 1024];
                    // Each pass writes up to 32 KB and then sleeps 16 ms, which caps the rate near
                    // 32768 / 0.016 ≈ 2 MB/s.
                    for (int read; (read = in.read(buffer)) != -1; Thread.sleep(16)) {
                        out.write(buffer, 0, read);
                        relayed.addAndGet(read);
                    }
                } catch (Exception e) {
                    // the applet or the test closed it
                }
                // Set once the upload stream reaches its end or a socket fails, and after
                // try-with-resources has closed both sockets.
                relayEnded = true;
            }
        }.start();
        return "http://localhost:" + relay.getLocalPort() + "/";
    }

    /** A 16 MB photo that the server takes. */
    private File bigPhoto() throws Exception {
        pictures.mkdirs();
        File file = new File(pictures, "big.bmp");
        // An uncompressed 24-bit BMP of 2400 × 2300 pixels takes 2400 × 2300 × 3 = 16,560,000
        // bytes of pixel data, about 8 seconds through the relay. Rows of 7200 bytes need no
        // padding.
        ImageIO.write(new BufferedImage(2400, 2300, BufferedImage.TYPE_3BYTE_BGR), "bmp", file);
        return file;
    }

    @Test
    public void cancelAsksFirstThenStopsTheFileBeingSent() throws Exception {
        final File big = bigPhoto();
        File small = Harness.photo(pictures, "small.png", Color.RED);
        upload(relaySite(), big, small);
        harness.waitForAlert("Uploading Photo 1 of 2\nPlease leave this window open while your upload is in progress");
        harness.choose("Cancel");
        harness.waitForAlert("Cancel Upload?\nAre you sure you want to cancel the remaining uploads?");
        harness.choose("No");
        harness.waitForAlert("Uploading Photo 1 of 2\nPlease leave this window open while your upload is in progress");
        Harness.waitFor("the photo to be on its way", new Callable<Boolean>() {
            public Boolean call() {
                return relayed.get() > 200000;
            }
        });
        harness.choose("Cancel");
        harness.choose("Yes");
        Harness.waitFor("the post to end", new Callable<Boolean>() {
            public Boolean call() {
                return relayEnded;
            }
        });
        assertTrue(relayed.get() + " bytes of " + big.length() + " passed", relayed.get() < big.length());
        assertFalse(new File(uploads, "big.bmp").exists());
        assertEquals(Arrays.asList("big", "small"), Harness.names(model));
        assertFalse(harness.applet.getGlassPane().isVisible());
        assertFalse(harness.out.toString().contains("showDocument"));
    }

    @Test
    public void theProgressBarGrowsOnScreenWhileAPhotoIsSent() throws Exception {
        // The small photo goes first, so "2 of 2" is shown while the big one is still in flight.
        upload(relaySite(), Harness.photo(pictures, "small.png", Color.RED), bigPhoto());
        harness.waitForAlert("Uploading Photo 2 of 2\nPlease leave this window open while your upload is in progress");
        final ProgressBar bar = Harness.findAll(harness.applet.getGlassPane(), ProgressBar.class).get(0);
        final Robot robot = new Robot();
        Harness.waitFor("the bar to be half full on screen", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (!bar.isShowing()) {
                    return false;
                }
                Point at = bar.getLocationOnScreen();
                // Captures a single screen row 8 pixels above the bar's bottom edge and counts
                // pixels exactly 0x666666 once alpha is masked off. More than half the width
                // filled means the bar has grown past halfway.
                BufferedImage shown = robot.createScreenCapture(new Rectangle(at.x, at.y + bar.getHeight() - 8, bar.getWidth(), 1));
                int filled = 0;
                for (int x = 0; x < shown.getWidth(); x++) {
                    if ((shown.getRGB(x, 0) & 0xFFFFFF) == 0x666666) filled++;
                }
                return filled > bar.getWidth() / 2;
            }
        });
        // The post must still be running, so the bar grew during the send rather than after it.
        assertFalse("the photo was sent", relayEnded);
    }

    /**
     * The alerter threads waiting for an alert's turn.
     */
    private static int waitingAlerts() {
        // Counts threads in WAITING state whose stack mentions an inner class of AlerterPanel. The
        // test compares counts before and after rather than expecting a fixed number.
        int waiting = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() == Thread.State.WAITING && Arrays.toString(thread.getValue()).contains("AlerterPanel$")) {
                waiting++;
            }
        }
        return waiting;
    }

    @Test
    public void alertsAreSetUpOnTheEventThreadAndOneClosedWhileWaitingNeverShows() throws Exception {
        final JFrame frame = new JFrame();
        AlerterPanel alerter = new AlerterPanel(frame);
        frame.setSize(400, 300);
        frame.setVisible(true);
        final JTextArea title = Harness.findAll(frame.getGlassPane(), JTextArea.class).get(0);
        final List<Boolean> onEdt = new CopyOnWriteArrayList<Boolean>();
        // Records, for each text insert into the alert's title, whether it ran on the event
        // thread.
        title.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); }
            public void removeUpdate(DocumentEvent e) {}
            public void changedUpdate(DocumentEvent e) {}
        });
        Callback none = new Callback() {
            public void onChosen(Chosen chosen) {}
        };
        Popup first = alerter.info("First", "", Choices.OKAY, none);
        Harness.waitFor("the first alert", new Callable<Boolean>() {
            public Boolean call() {
                return frame.getGlassPane().isVisible() && title.getText().equals("First");
            }
        });
        // A baseline taken while the first alert shows, so that the second alert's blocked thread
        // shows up as an increase.
        final int waiting = waitingAlerts();
        Popup second = alerter.info("Second", "", Choices.OKAY, none);
        Harness.waitFor("the second alert to wait its turn", new Callable<Boolean>() {
            public Boolean call() {
                return waitingAlerts() > waiting;
            }
        });
        // The second alert is closed while still waiting its turn, before the first is closed.
        second.close();
        first.close();
        alerter.info("Third", "", Choices.OKAY, none);
        Harness.waitFor("the next alert", new Callable<Boolean>() {
            public Boolean call() {
                return frame.getGlassPane().isVisible() && !title.getText().equals("First");
            }
        });
        assertEquals("Third", title.getText());
        // Exactly two inserts, First and Third, both on the event thread; Second never set the
        // title.
        assertEquals(Arrays.asList(true, true), onEdt);
        frame.dispose();
    }
}
