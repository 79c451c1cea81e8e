/*
 * An image filter that picks its scaling only once the producer reports the source size. It then
 * builds an area-averaging scale filter that fits the image inside the maximum box while keeping
 * its aspect ratio, and forwards every later consumer call to it. The forwarding methods other
 * than imageComplete need setDimensions to have run first, since the delegate is null until then.
 */
package ning.uploader.image;

import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

public class AutoscaleFilter extends ImageFilter {

    private ImageFilter delegate = null;
    private final int maxWidth;
    private final int maxHeight;

    public AutoscaleFilter(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public void setDimensions(int width, int height) {
        if (delegate == null) {
            int scaledWidth = width;
            int scaledHeight = height;
            // Images that already fit inside the box get a delegate of their own size, so they
            // pass through unscaled.
            if (width > maxWidth || height > maxHeight) {
                // Scales by the side that overflows most; for example an 800x600 source with a
                // 200x200 box gives 4.0 against 3.0, so width becomes 200 and height -1, which the
                // scale filter derives from the aspect ratio as 150.
                if ((double) width / maxWidth > (double) height / maxHeight) {
                    scaledWidth = maxWidth;
                    scaledHeight = -1;
                } else {
                    scaledWidth = -1;
                    scaledHeight = maxHeight;
                }
            }
            delegate = new AreaAveragingScaleFilter(scaledWidth, scaledHeight) {
                {
                    // The delegate must write to the same consumer this filter was attached to, so
                    // its inherited consumer field is copied in its initializer.
                    consumer = AutoscaleFilter.this.consumer;
                }
            };
        }
        delegate.setDimensions(width, height);
    }

    @Override
    public void setProperties(Hashtable<?, ?> props) {
        delegate.setProperties(props);
    }

    @Override
    public void setColorModel(ColorModel model) {
        delegate.setColorModel(model);
    }

    @Override
    public void setHints(int hints) {
        delegate.setHints(hints);
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        delegate.setPixels(x, y, w, h, model, pixels, off, scansize);
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        delegate.setPixels(x, y, w, h, model, pixels, off, scansize);
    }

    @Override
    public void imageComplete(int status) {
        // Completion can arrive before any dimensions are reported, so without a delegate the call
        // goes straight to this filter's consumer.
        if (delegate != null)
            delegate.imageComplete(status);
        else
            super.imageComplete(status);
    }

    @Override
    public void resendTopDownLeftRight(ImageProducer ip) {
        delegate.resendTopDownLeftRight(ip);
    }
}
