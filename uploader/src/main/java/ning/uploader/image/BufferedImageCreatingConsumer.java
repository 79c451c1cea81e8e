package ning.uploader.image;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * Gathers the pixels an ImageProducer delivers into an ARGB BufferedImage.
 */
public class BufferedImageCreatingConsumer implements ImageConsumer {

    private final ImageProducer producer;
    private final CountDownLatch done = new CountDownLatch(1);
    private BufferedImage image;
    /**
     * Written on the producer's thread; the latch makes this and the image visible to the caller
     * once await returns.
     */
    private int status;

    private BufferedImageCreatingConsumer(ImageProducer producer) {
        this.producer = producer;
    }

    /**
     * Runs the producer and waits until it has delivered a whole image.
     *
     * @throws IllegalStateException if the producer reports an error or an abort
     */
    public static BufferedImage getFilteredBufferedImage(ImageProducer producer) throws InterruptedException {
        BufferedImageCreatingConsumer consumer = new BufferedImageCreatingConsumer(producer);
        producer.startProduction(consumer);
        // Waits with no timeout, so a producer that never calls imageComplete blocks the caller.
        consumer.done.await();
        if (consumer.status == IMAGEERROR || consumer.status == IMAGEABORTED || consumer.image == null) {
            throw new IllegalStateException(String.format("Image production failed with status %d", consumer.status));
        }
        return consumer.image;
    }

    public void setDimensions(int width, int height) {
        // Must come before any setPixels call, which writes into this image.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void setProperties(Hashtable<?, ?> props) {
    }

    /**
     * Ignored, since each setPixels call passes its own model.
     */
    public void setColorModel(ColorModel model) {
    }

    public void setHints(int hints) {
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // The mask turns the signed byte into an index 0..255; byte -1 becomes 255.
                image.setRGB(x + i, y + j, model.getRGB(pixels[off + j * scansize + i] & 0xff));
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                image.setRGB(x + i, y + j, model.getRGB(pixels[off + j * scansize + i]));
            }
        }
    }

    /**
     * The first frame, a whole image, an error or an abort ends the wait. The consumer leaves the
     * producer at once, since a producer reports an error to the consumers it still has when it
     * is done.
     */
    public void imageComplete(int status) {
        producer.removeConsumer(this);
        this.status = status;
        done.countDown();
    }
}
