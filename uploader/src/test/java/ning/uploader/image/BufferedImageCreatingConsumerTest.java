/*
 * Builds thumbnails with IconCreator and checks that picture files become scaled 30-pixel icons of
 * the right colour, while a file that is no picture yields the error icon itself. getIcon returns
 * the waiting icon at once and later hands the result to its listener.
 */
package ning.uploader.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;

import org.junit.Test;

import ning.uploader.Harness;
import ning.uploader.icon.ScaledFileIcon;
import ning.uploader.icon.ScalingParameters;
import ning.uploader.resources.IconCreator;

/**
 * Thumbnails through IconCreator: a picture gives its scaled image, a file that is no picture the
 * error icon.
 */
public class BufferedImageCreatingConsumerTest {
    private final ImageIcon waiting = new ImageIcon();
    private final ImageIcon error = new ImageIcon();

    /**
     * The queue holds one icon. poll returns it, or null if none arrives within 10 seconds, which
     * then fails the checks.
     */
    private ImageIcon thumbnail(File file) throws Exception {
        final BlockingQueue<ImageIcon> icons = new ArrayBlockingQueue<ImageIcon>(1);
        ImageIcon first = new IconCreator().getIcon(file, new ScalingParameters(30, 30, 0, 0), waiting, error,
                new IconCreator.IconListener() {
                    public void iconUpdated(ImageIcon icon) {
                        icons.add(icon);
                    }
                });
        assertSame(waiting, first);
        return icons.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void picturesAreScaledAndOthersGetTheErrorIcon() throws Exception {
        // Appending ".d" to a fresh temp file's path gives a folder name that does not clash with
        // the temp file itself.
        File folder = new File(File.createTempFile("pictures", "").getPath() + ".d");
        for (String name : new String[] {"red.png", "red.jpg", "red.gif"}) {
            ImageIcon icon = thumbnail(Harness.photo(folder, name, Color.RED));
            assertTrue(name, icon instanceof ScaledFileIcon);
            BufferedImage image = (BufferedImage) icon.getImage();
            assertEquals(name, 30, image.getWidth());
            // The thumbnail fits the 30 × 30 box at 30 × 22.
            assertEquals(name, 22, image.getHeight());
            Color middle = new Color(image.getRGB(15, 11));
            // The centre pixel (15, 11) must be near pure red, with some tolerance for JPEG loss.
            assertTrue(name + " " + middle, middle.getRed() > 240 && middle.getGreen() < 15 && middle.getBlue() < 15);
        }
        assertSame(error, thumbnail(Harness.file(folder, "broken.png", "not a picture")));
    }
}
