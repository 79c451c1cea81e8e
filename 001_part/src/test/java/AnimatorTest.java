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
     * Paints the applet again and again and returns the first frames it shows, as numbers from 1,
     * with the time each one first showed.
     */
    private static List<Integer> frames(Applet applet, int count, List<Long> times) throws Exception {
        int width = applet.getWidth(), height = applet.getHeight();
        BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        List<Integer> result = new ArrayList<Integer>();
        int last = -1;
        long end = System.currentTimeMillis() + 30000;
        while (result.size() < count && System.currentTimeMillis() < end) {
            Graphics g = canvas.getGraphics();
            applet.paint(g);
            g.dispose();
            int frame = Arrays.asList(COLORS).indexOf(new Color(canvas.getRGB(width - 10, height - 10))) + 1;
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
     * Keeps what the animation thread draws on the applet's own graphics, where the load error is
     * written.
     */
    public static class Probe extends animator9 {
        final BufferedImage drawn = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);

        @Override
        public Graphics getGraphics() {
            return Thread.currentThread() == timer ? drawn.getGraphics() : super.getGraphics();
        }
    }

    @Test
    public void pictureThatCannotLoadShowsAnError() throws Exception {
        Probe applet = (Probe) AppletHost.open("AnimatorTest$Probe", "320", "240", "CameraModel=2",
                "Picture=example/missing.png");
        Thread animation = applet.timer;
        animation.join(10000);
        assertNull(applet.timer);

        BufferedImage expected = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = expected.createGraphics();
        g.drawString("Error loading image.", 5, 13);
        g.dispose();
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                assertEquals(expected.getRGB(x, y), applet.drawn.getRGB(x, y));
            }
        }
    }
}
