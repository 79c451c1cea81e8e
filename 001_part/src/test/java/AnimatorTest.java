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
    private static final Color[] COLORS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.PINK, Color.GRAY};

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @Before
    public void captureOutput() {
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
        BufferedImage canvas = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = canvas.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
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
        return Arrays.asList(COLORS).indexOf(new Color(canvas.getRGB(canvas.getWidth() - 10, canvas.getHeight() - 10))) + 1;
    }

    /**
     * Paints the applet again and again and returns the first frames it shows, as numbers from 1,
     * with the time each one first showed.
     */
    private static List<Integer> frames(Applet applet, int count, List<Long> times) throws Exception {
        List<Integer> result = new ArrayList<Integer>();
        int last = -1;
        long end = System.currentTimeMillis() + 30000;
        while (result.size() < count && System.currentTimeMillis() < end) {
            int frame = frame(applet);
            if (frame > 0 && frame != last) {
                result.add(frame);
                times.add(System.currentTimeMillis());
                last = frame;
            }
            Thread.sleep(5);
        }
        return result;
    }

    private static List<Integer> frames(Applet applet, int count) throws Exception {
        return frames(applet, count, new ArrayList<Long>());
    }

    @Test
    public void animatesTheGridInOrderAtTheFrameDelay() throws Exception {
        Applet applet = AppletHost.open("animator9", "320", "240", "CameraModel=2", "Picture=example/grid.png",
                "FrameDelay=100");
        assertTrue(out.toString().contains("status: Loading Image...\n"));
        List<Long> times = new ArrayList<Long>();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 1), frames(applet, 10, times));
        long loop = times.get(9) - times.get(0);
        assertTrue("one loop took " + loop + " ms", loop >= 850 && loop < 5000);
        applet.stop();
    }

    @Test
    public void frameDelayThatIsNotANumberFallsBackTo200() throws Exception {
        Applet applet = AppletHost.open("animator9", "320", "240", "CameraModel=2", "Picture=example/grid.png",
                "FrameDelay=fast");
        List<Long> times = new ArrayList<Long>();
        frames(applet, 5, times);
        long step = (times.get(4) - times.get(1)) / 3;
        assertTrue("a frame took " + step + " ms", step >= 180 && step < 1000);
        applet.stop();
    }

    @Test
    public void backAndForthPlaysTheGridBackward() throws Exception {
        Applet applet = AppletHost.open("animator9", "320", "240", "CameraModel=2", "Picture=example/grid.png",
                "FrameDelay=100", "BackAndForth=1");
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2, 1, 2), frames(applet, 18));
        applet.stop();
    }

    @Test
    public void rotatedPicturesShowTheSameFrames() throws Exception {
        BufferedImage grid = ImageIO.read(new File("example/grid.png"));
        for (int rotated = 1; rotated <= 2; rotated++) {
            // Rotated=1 reads a picture turned clockwise, Rotated=2 one turned anticlockwise.
            BufferedImage turned = new BufferedImage(grid.getHeight(), grid.getWidth(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < grid.getWidth(); x++) {
                for (int y = 0; y < grid.getHeight(); y++) {
                    if (rotated == 1) {
                        turned.setRGB(grid.getHeight() - 1 - y, x, grid.getRGB(x, y));
                    } else {
                        turned.setRGB(y, grid.getWidth() - 1 - x, grid.getRGB(x, y));
                    }
                }
            }
            File picture = new File("target/rotated" + rotated + ".png");
            ImageIO.write(turned, "png", picture);
            Applet applet = AppletHost.open("animator9", "240", "320", "CameraModel=2", "Picture=" + picture,
                    "FrameDelay=100", "Rotated=" + rotated);
            assertEquals("Rotated=" + rotated, Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 1), frames(applet, 10));
            applet.stop();
        }
    }

    @Test
    public void clickThroughShowsAndOpensTheLink() throws Exception {
        Applet applet = AppletHost.open("animator9", "320", "240", "CameraModel=2", "Picture=example/grid.png");
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_EXITED, 0, 0, 400, 10, 0, false));
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
        String picture = new File("example/grid.png").getAbsoluteFile().toURI().toString();
        assertTrue(out.toString(), out.toString().contains(
                "status: Click to load picture\nstatus: \nshowDocument: " + picture + " _self\n"));
        applet.stop();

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
        int differ = -1;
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
        BufferedImage expected = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = expected.createGraphics();
        g.drawString("Error loading image.", 5, 13);
        g.dispose();
        waitForPaint(applet, Color.GRAY, expected);
        assertNull(((animator9) applet).timer);
        waitForPaint(applet, Color.GRAY, expected);
    }

    /**
     * Keeps each frame the animation thread shows, as a number from 1.
     */
    public static class Recorder extends animator9 {
        final List<Integer> shown = new ArrayList<Integer>();

        @Override
        public void repaint() {
            if (Thread.currentThread() == timer) {
                synchronized (shown) {
                    shown.add(frame(this));
                }
            }
            super.repaint();
        }
    }

    @Test
    public void camera8PlaysBackAndForthWithoutADoubledFrame() throws Exception {
        // Camera 8: 334x254 frames at x = 4, 346, 686 (346 is reached from 344) and y = 0, 257, 514.
        BufferedImage grid = new BufferedImage(1020, 768, BufferedImage.TYPE_INT_RGB);
        Graphics g = grid.getGraphics();
        for (int i = 0; i < 9; i++) {
            g.setColor(COLORS[i]);
            g.fillRect(new int[] {4, 346, 686}[i % 3], 257 * (i / 3), 334, 254);
        }
        g.dispose();
        File picture = new File("target/camera8.png");
        ImageIO.write(grid, "png", picture);
        Recorder applet = (Recorder) AppletHost.open("AnimatorTest$Recorder", "334", "254", "CameraModel=8",
                "Picture=" + picture, "FrameDelay=20", "BackAndForth=1");
        long end = System.currentTimeMillis() + 30000;
        while (applet.shown.size() < 22 && System.currentTimeMillis() < end) Thread.sleep(5);
        applet.stop();
        synchronized (applet.shown) {
            int nine = applet.shown.indexOf(9);
            assertEquals(applet.shown.toString(), Arrays.asList(9, 8, 7, 6, 5, 4, 3, 2, 1, 2, 3),
                    applet.shown.subList(nine, nine + 11));
        }
    }

    @Test
    public void unknownCameraShowsAnEmptyFrameAndStops() throws Exception {
        Applet applet = AppletHost.open("animator9", "320", "240", "CameraModel=19", "Picture=example/grid.png",
                "BackAndForth=1");
        Thread animation = ((animator9) applet).timer;
        BufferedImage empty = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        waitForPaint(applet, Color.BLACK, empty);
        applet.stop();
        animation.join(30000);
        assertTrue("the animation thread still runs", !animation.isAlive());
        waitForPaint(applet, Color.BLACK, empty);
    }
}
