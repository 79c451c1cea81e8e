/*
 * An immutable set of four sizes that describe the icon to build: target width and height, padding
 * and shadow size. Equality and hashing cover all four fields, so two instances with the same
 * numbers compare equal and hash alike.
 */
package ning.uploader.icon;

public class ScalingParameters {

    private final int targetWidth;
    private final int targetHeight;
    private final int padding;
    private final int shadowSize;

    public ScalingParameters(int targetWidth, int targetHeight, int padding, int shadowSize) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.padding = padding;
        this.shadowSize = shadowSize;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getPadding() {
        return padding;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass comparison means an instance never equals an instance of a subclass, even
        // with the same four fields.
        if (o == null || getClass() != o.getClass())
            return false;

        ScalingParameters that = (ScalingParameters) o;

        if (padding != that.padding)
            return false;
        if (shadowSize != that.shadowSize)
            return false;
        if (targetHeight != that.targetHeight)
            return false;
        if (targetWidth != that.targetWidth)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the usual multiplier of 31; for example (1, 2, 3, 4) gives 1, then
        // 33, then 1026, then 31810.
        int result = targetWidth;
        result = 31 * result + targetHeight;
        result = 31 * result + padding;
        result = 31 * result + shadowSize;
        return result;
    }
}
