package ning.uploader.icon;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.Kernel;
import java.io.File;
import java.util.Arrays;

import javax.swing.ImageIcon;

import ning.uploader.image.AutoscaleFilter;
import ning.uploader.image.BufferedImageCreatingConsumer;

/**
 * Icon built from an image file: scaled to fit the target box minus padding and shadow on each
 * side, then drawn over an optional blurred drop shadow.
 */
public class ScaledFileIcon extends ImageIcon {

    public ScaledFileIcon(File sourceFile, ScalingParameters params) throws InterruptedException {
        super();

        // Step 1: create a scaled down image.
        Image baseImage = Toolkit.getDefaultToolkit().createImage(sourceFile.getAbsolutePath());

        int shadowSize = params.getShadowSize();
        // Padding and shadow are taken off both sides, e.g. target 100, padding 4, shadow 6 leaves
        // 100 - 2*(4+6) = 80 for the image itself.
        int width = params.getTargetWidth() - 2 * (params.getPadding() + shadowSize);
        int height = params.getTargetHeight() - 2 * (params.getPadding() + shadowSize);
        // The filter only shrinks, so images already inside the box keep their own size and the
        // icon can come out smaller than the target.
        FilteredImageSource source = new FilteredImageSource(baseImage.getSource(),
                new AutoscaleFilter(width, height));
        BufferedImage sourceImage = BufferedImageCreatingConsumer.getFilteredBufferedImage(source);

        // Step 2: create a new buffered image big enough to fit shadow and original.
        // note that we assume the shadow makes the image 2*shadowSize larger in each dimension.
        BufferedImage image = new BufferedImage(
                sourceImage.getWidth() + 2 * shadowSize, sourceImage.getHeight() + 2 * shadowSize,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();

        // Step 3: draw the drop shadow.
        if (shadowSize > 0) {
            // The shadow step builds a kernel of shadowSize entries, and a zero-length kernel
            // cannot be built, so a size of 0 skips it.
            drawShadow(graphics, sourceImage, image.getWidth(), image.getHeight(), shadowSize);
        }

        // Step 4: draw the image over the shadow.
        graphics.drawImage(sourceImage, shadowSize, shadowSize, null);

        // Step 5: set the icon
        graphics.dispose();
        // The image is set only after the graphics are disposed, so the icon never holds a
        // half-drawn frame.
        setImage(image);
    }

    /**
     * Draws a blurred, translucent black copy of the image onto graphics; width and height are the
     * full canvas including the shadow margin.
     */
    private void drawShadow(Graphics2D graphics, BufferedImage image, int width, int height, int shadowSize) throws InterruptedException {
        // Step 1: create a stencil of the image - make it black and translucent.
        BufferedImage stencilImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D stencilGraphics = stencilImage.createGraphics();
        // The stencil is offset by shadowSize so the blur has empty margin to spread into on every
        // side.
        stencilGraphics.translate(shadowSize, shadowSize);
        stencilGraphics.drawImage(image, 0, 0, null);
        stencilGraphics.dispose();

        int[] pixels = new int[width * height];
        stencilImage.getRGB(0, 0, width, height, pixels, 0, width);

        // Keeps only alpha and forces it to 0x3f for every pixel, including fully transparent
        // ones, so the whole canvas becomes a flat translucent black.
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0x3f << 24;
        stencilImage.setRGB(0, 0, width, height, pixels, 0, width);

        // Step 2: blur the stencil image to soften the edges.
        float[] convolution = new float[shadowSize];
        // Box kernel whose weights add up to 1, e.g. shadowSize 4 gives four weights of 0.25, so
        // overall brightness is kept.
        Arrays.fill(convolution, 1/((float) convolution.length));
        ConvolveOp gaussianX = new ConvolveOp(new Kernel(convolution.length, 1, convolution));
        ConvolveOp gaussianY = new ConvolveOp(new Kernel(1, convolution.length, convolution));

        BufferedImage tmpImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        BufferedImage blurredImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // doing this more than once so the blur is softer, less "well-defined"
        for (int i = 0; i < 2; i++) {
            tmpImage = gaussianX.filter(stencilImage, tmpImage);
            stencilImage = gaussianY.filter(tmpImage, blurredImage);
        }

        // Fixed 2-pixel offset pushes the shadow down and right of the image; it does not scale
        // with shadowSize.
        graphics.drawImage(blurredImage, 2, 2, null);
    }
}
