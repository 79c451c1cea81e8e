package ning.uploader.resources;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import ning.uploader.logging.Logger;

public class ResourceLoader {
    private static final Logger log = Logger.getLogger(ResourceLoader.class);

    /**
     * PRE: 'resource' is the path to the resource, relative to the ResourceLoader class
     *
     * @param resource the path to the resource
     * @return the URL of the resource or null if it can't be found
     */
    public static URL getUrlFor(String resource) {
        // A path starting with "/" resolves from the classpath root instead of this class's
        // package.
        return ResourceLoader.class.getResource(resource);
    }

    /**
     * PRE: 'resource' is the path to the image, relative to the ResourceLoader class
     *
     * @param resource the path to the image
     * @return a BufferedImage from the specified file path or null on error
     */
    public static BufferedImage loadImage(String resource) {
        try {
            // A missing resource gives a null URL, which ImageIO rejects; that lands in the catch
            // and yields null.
            return ImageIO.read(getUrlFor(resource));
        } catch(Exception e) {
            log.warn(String.format("Could not load: '%s'", resource), e);
            return null;
        }
    }
}
