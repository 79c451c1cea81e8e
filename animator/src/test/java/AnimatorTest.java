/*
 * Starts animator9, or its subclass Recorder, through AppletHost.open with applet parameters, and
 * checks the frame order, the timing, the status and showDocument lines, and the error picture.
 * Standard output is captured for each test, because AppletHost prints the status line and page
 * changes there. A frame is identified by painting the applet onto an offscreen canvas and looking
 * up the colour of one pixel in COLORS. Recorder logs a frame number and a nanoTime each time the
 * applet's timer thread calls repaint. Its frames method waits for a run that starts at the first
 * frame 1 followed by frame 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs animator9 through the applet host on example/grid.png: camera model 2, nine 320x240 frames
 * in a 3x3 grid, coloured in this order.
 */
public class AnimatorTest {
    /**
     * The colour at index i marks frame i + 1. A colour that is not in this array, such as a black
     * background, makes frame return 0, because indexOf gives -1.
     */
    private static final Color[] COLORS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.PINK, Color.GRAY};

    /**
     * Gathers everything printed during one test. It is never cleared, so later contains checks
     * also search the output of applets opened earlier in the same test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * JUnit 4 makes a new instance for each test method, so each instance holds the real stream as
     * it was before its own captureOutput ran.
     */
    private final PrintStream stdout = System.out;

    @Before
    public void captureOutput() {
        // Autoflush sends each println from AppletHost into out as soon as it is printed.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    /**
     * What the applet's paint gives on a canvas of its size, filled with the background first.
     */
    private static BufferedImage paint(Applet applet, Color background) {
        // The canvas takes the applet's current laid-out size, so the pixel positions that frame
        // and waitForPaint read follow the sizes passed to open.
        BufferedImage canvas = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = canvas.getGraphics();
        g.setColor(background);
        // Pixels the applet leaves unpainted keep this background. The GRAY background in the
        // load-error test therefore shows whether the applet covers its whole area.
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        // Text the applet draws without picking a colour of its own comes out white.
        g.setColor(Color.WHITE);
        applet.paint(g);
        g.dispose();
        return canvas;
    }

    /**
     * The frame the applet shows, as a number from 1, or 0 for none.
     */
    private static int frame(Applet applet) {
        BufferedImage canvas = paint(applet, Color.BLACK);
        // For a 320x240 applet this reads pixel (310, 230), well inside the last frame's area. new
        // Color(rgb) is opaque, matching the opaque Color constants that equals compares against.
        return Arrays.asList(COLORS).indexOf(new Color(canvas.getRGB(canvas.getWidth() - 10, canvas.getHeight() - 10))) + 1;
    }

    @Test
    public void animatesTheGridInOrderAtTheFrameDelay() throws Exception {
        // The binary name of the nested class, so that Class.forName in AppletHost can load it.
        // The name=value arguments after the size become the applet's parameters.
        Recorder applet = (Recorder) AppletHost.open("AnimatorTest$Recorder", "320", "240", "CameraModel=2",
                "Picture=example/grid.png", "FrameDelay=100");
        // Looked for in output that was printed before open returned, which covers init and start.
        assertTrue(out.toString().contains("status: Loading Image...\n"));
        List<Long> times = new ArrayList<Long>();
        // One full loop: nine frames and then frame 1 again.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 1), applet.frames(10, times));
        // Nine frame steps separate the first frame 1 and the next one. At 100 ms each that is at
        // least 900 ms; the 5000 ms ceiling leaves room for a slow machine.
        long loop = (times.get(9) - times.get(0)) / 1000000;
        assertTrue("one loop took " + loop + " ms", loop >= 900 && loop < 5000);
        applet.stop();
    }

    @Test
    public void frameDelayThatIsNotANumberFallsBackTo200() throws Exception {
        Recorder applet = (Recorder) AppletHost.open("AnimatorTest$Recorder", "320", "240", "CameraModel=2",
                "Picture=example/grid.png", "FrameDelay=fast");
        List<Long> times = new ArrayList<Long>();
        applet.frames(4, times);
        // Three steps between times 0 and 3, converted to milliseconds per step. For example,
        // 630,000,000 ns / 3,000,000 gives 210 ms.
        long step = (times.get(3) - times.get(0)) / 3000000;
        assertTrue("a frame took " + step + " ms", step >= 200 && step < 1000);
        applet.stop();
    }

    @Test
    public void backAndForthPlaysTheGridBackward() throws Exception {
        Recorder applet = (Recorder) AppletHost.open("AnimatorTest$Recorder", "320", "240", "CameraModel=2",
                "Picture=example/grid.png", "FrameDelay=100", "BackAndForth=1");
        // 1 to 9 is nine frames, 8 down to 1 is eight, then 2 is one, for 18 in all. Frames 9 and
        // 1 show only once at each turn.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2, 1, 2), applet.frames(18, null));
        applet.stop();
    }

    @Test
    public void rotatedPicturesShowTheSameFrames() throws Exception {
        // Resolved against the working folder, which is also the document base AppletHost gives
        // the applet.
        BufferedImage grid = ImageIO.read(new File("example/grid.png"));
        for (int rotated = 1; rotated <= 2; rotated++) {
            // Rotated=1 reads a picture turned clockwise, Rotated=2 one turned anticlockwise.
            BufferedImage turned = new BufferedImage(grid.getHeight(), grid.getWidth(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < grid.getWidth(); x++) {
                for (int y = 0; y < grid.getHeight(); y++) {
                    if (rotated == 1) {
                        // Clockwise: the top-left pixel (0, 0) moves to (height - 1, 0), the new
                        // top-right corner.
                        turned.setRGB(grid.getHeight() - 1 - y, x, grid.getRGB(x, y));
                    } else {
                        // Anticlockwise: the top-left pixel (0, 0) moves to (0, width - 1), the
                        // new bottom-left corner.
                        turned.setRGB(y, grid.getWidth() - 1 - x, grid.getRGB(x, y));
                    }
                }
            }
            File picture = new File("target/rotated" + rotated + ".png");
            ImageIO.write(turned, "png", picture);
            // The turned picture holds upright 240x320 frames, so the applet's width and height
            // are swapped.
            Recorder applet = (Recorder) AppletHost.open("AnimatorTest$Recorder", "240", "320", "CameraModel=2",
                    "Picture=" + picture, "FrameDelay=100", "Rotated=" + rotated);
            assertEquals("Rotated=" + rotated, Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 1), applet.frames(10, null));
            applet.stop();
        }
    }

    @Test
    public void clickThroughShowsAndOpensTheLink() throws Exception {
        Applet applet = AppletHost.open("animator9", "320", "240", "CameraModel=2", "Picture=example/grid.png");
        // Hovering with no URL parameter should show the click hint. Leaving at x = 400, outside
        // the 320-wide applet, should clear the status line.
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_EXITED, 0, 0, 400, 10, 0, false));
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
        // The click should open the picture itself, addressed as its absolute file URI in the
        // _self target.
        String picture = new File("example/grid.png").getAbsoluteFile().toURI().toString();
        assertTrue(out.toString(), out.toString().contains(
                "status: Click to load picture\nstatus: \nshowDocument: " + picture + " _self\n"));
        applet.stop();

        // With URL and Target given, hovering shows the URL, and a click opens it in that target.
        applet = AppletHost.open("animator9", "320", "240", "CameraModel=2", "Picture=example/grid.png",
                "URL=http://localhost/gallery.html", "Target=_blank");
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
        assertTrue(out.toString(), out.toString().contains(
                "status: http://localhost/gallery.html\nshowDocument: http://localhost/gallery.html _blank\n"));
        applet.stop();
    }

    /**
     * Waits until every pixel the applet paints is the expected one, and fails if it never is.
     */
    private static void waitForPaint(Applet applet, Color background, BufferedImage expected) throws Exception {
        // Starts at -1 so the loop runs at least once. After the loop it holds the mismatch count
        // from the last attempt, or -1 if no attempt ran.
        int differ = -1;
        // The applet paints on its own threads, so the canvas is repainted and compared afresh
        // until it matches or 30 seconds pass.
        for (long end = System.currentTimeMillis() + 30000; differ != 0 && System.currentTimeMillis() < end; ) {
            BufferedImage shown = paint(applet, background);
            differ = 0;
            for (int x = 0; x < shown.getWidth(); x++) {
                for (int y = 0; y < shown.getHeight(); y++) {
                    if (shown.getRGB(x, y) != expected.getRGB(x, y)) differ++;
                }
            }
            Thread.sleep(5);
        }
        assertEquals("pixels that differ", 0, differ);
    }

    @Test
    public void pictureThatCannotLoadShowsAnError() throws Exception {
        Applet applet = AppletHost.open("animator9", "320", "240", "CameraModel=2", "Picture=example/missing.png");
        // All black except the message, drawn in the white default colour at the spot the applet
        // is expected to use.
        BufferedImage expected = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = expected.createGraphics();
        g.drawString("Error loading image.", 5, 13);
        g.dispose();
        // The background is GRAY while the expected image is black, so this passes only if the
        // applet paints its whole area itself.
        waitForPaint(applet, Color.GRAY, expected);
        // After the error the applet is expected to have no timer thread.
        assertNull(((animator9) applet).timer);
        // A second wait checks that the error picture is still shown once the timer is gone.
        waitForPaint(applet, Color.GRAY, expected);
    }

    /**
     * Keeps each frame the animation thread shows, as a number from 1, and when it showed it.
     */
    public static class Recorder extends animator9 {
        /**
         * shown and times are parallel lists, both guarded by shown's lock. repaint fills them on
         * the timer thread while frames reads them on the test thread.
         */
        private final List<Integer> shown = new ArrayList<Integer>();
        private final List<Long> times = new ArrayList<Long>();

        @Override
        public void repaint() {
            // Repaints asked for by any other thread, such as the host's layout and showing, are
            // left out. Only the frames the timer thread puts up are logged.
            if (Thread.currentThread() == timer) {
                synchronized (shown) {
                    // Paints the applet at once on the timer thread, so the number logged is the
                    // frame shown at this repaint.
                    shown.add(frame(this));
                    times.add(System.nanoTime());
                }
            }
            super.repaint();
        }

        /**
         * Waits for the thread to show the given number of frames from its first loop's frame 1 on,
         * and returns them, adding to times (unless null) the nanoTime each showed. (Frame 1 can also
         * show before the picture is in, if it had already loaded.)
         */
        List<Integer> frames(int count, List<Long> times) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                synchronized (shown) {
                    // The entry just before the first frame 2 is taken as the first loop's frame
                    // 1. For example, shown [0, 1, 2, 3] gives start 1. Until a 2 appears, start
                    // is -2.
                    int start = shown.indexOf(2) - 1;
                    if (start >= 0 && shown.size() >= start + count) {
                        // The timestamps are copied into the caller's list at the same indices as
                        // the frames returned.
                        if (times != null) times.addAll(this.times.subList(start, start + count));
                        return new ArrayList<Integer>(shown.subList(start, start + count));
                    }
                }
            }
            // After 30 seconds the message lists every frame logged so far.
            throw new AssertionError("frames shown: " + shown);
        }
    }

    @Test
    public void camera8PlaysBackAndForthWithoutADoubledFrame() throws Exception {
        // Camera 8: 334x254 frames at x = 4, 346, 686 (346 is reached from 344) and y = 0, 257, 514.
        BufferedImage grid = new BufferedImage(1020, 768, BufferedImage.TYPE_INT_RGB);
        Graphics g = grid.getGraphics();
        for (int i = 0; i < 9; i++) {
            g.setColor(COLORS[i]);
            // The column offset is picked by i % 3 and the row is 257 * (i / 3). For example, i =
            // 5 fills a 334x254 block at (686, 257). The gaps stay black.
            g.fillRect(new int[] {4, 346, 686}[i % 3], 257 * (i / 3), 334, 254);
        }
        g.dispose();
        File picture = new File("target/camera8.png");
        ImageIO.write(grid, "png", picture);
        Recorder applet = (Recorder) AppletHost.open("AnimatorTest$Recorder", "334", "254", "CameraModel=8",
                "Picture=" + picture, "FrameDelay=20", "BackAndForth=1");
        // 9 frames up, 8 down and 2 back up make 19. Neither frame 9 nor frame 1 repeats at a
        // turn.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2, 1, 2, 3), applet.frames(19, null));
        applet.stop();
    }

    @Test
    public void unknownCameraShowsAnEmptyFrameAndStops() throws Exception {
        // A custom camera (12) without SH has no frames either.
        for (String camera : new String[] {"CameraModel=19", "CameraModel=12"}) {
            Applet applet = AppletHost.open("animator9", "320", "240", camera, "Picture=example/grid.png",
                    "BackAndForth=1");
            // The thread is kept before stop so the test can still watch and join this same thread
            // afterwards.
            Thread animation = ((animator9) applet).timer;
            BufferedImage empty = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            // An all-black image on a black background, so this passes only if none of the
            // applet's pixels are coloured.
            waitForPaint(applet, Color.BLACK, empty);
            // The picture is in, so the thread sleeps between frames rather than spinning.
            for (long end = System.currentTimeMillis() + 30000; animation.getState() != Thread.State.TIMED_WAITING
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(5);
            }
            // The camera model is the failure message, so it shows which case failed.
            assertEquals(camera, Thread.State.TIMED_WAITING, animation.getState());
            applet.stop();
            // Waits up to 30 seconds for the animation thread to end after stop.
            animation.join(30000);
            assertTrue("the animation thread still runs", !animation.isAlive());
            // Once the thread has ended, the applet must still paint nothing.
            waitForPaint(applet, Color.BLACK, empty);
        }
    }
}
