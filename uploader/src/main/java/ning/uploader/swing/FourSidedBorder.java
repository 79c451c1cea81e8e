/*
 * Border that fills each edge's inset strip with its own colour, set all at once or per side, and
 * skips any edge whose colour is the TRANSPARENT constant. The Insets object passed in is kept and
 * returned as is from getBorderInsets.
 */
package ning.uploader.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class FourSidedBorder implements Border {
    /**
     * paintBorder compares against this instance by reference, so only this exact object makes an
     * edge be skipped.
     */
    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    
    private Color leftColor;
    private Color rightColor;
    private Color topColor;
    private Color bottomColor;

    private final Insets insets;

    public FourSidedBorder(Insets insets, Color color) {
        this.insets = insets;
        bottomColor = color;
        topColor = color;
        rightColor = color;
        leftColor = color;
    }

    public FourSidedBorder(int padding, Color color) {
        this(new Insets(padding, padding, padding, padding), color);
    }

    /**
     * Each edge's thickness is its own inset. The top and bottom strips start left of x and are
     * widened by the left and right insets, while the side strips span the full height. With
     * insets (0, 0, 1, 0), only a one-pixel bottom line appears.
     */
    public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
        if (topColor != TRANSPARENT) {
            graphics.setColor(topColor);
            graphics.fillRect(x - insets.left, y, width + insets.left + insets.right, insets.top);
        }

        if (bottomColor != TRANSPARENT) {
            graphics.setColor(bottomColor);
            graphics.fillRect(x - insets.left, y + height - insets.bottom, width + insets.left + insets.right, insets.bottom);
        }

        if (leftColor != TRANSPARENT) {
            graphics.setColor(leftColor);
            graphics.fillRect(x, y, insets.left, height);
        }
        
        if (rightColor != TRANSPARENT) {
            graphics.setColor(rightColor);
            graphics.fillRect(x + width - insets.right, y, insets.right, height);
        }
    }

    public Insets getBorderInsets(Component component) {
        return insets;
    }

    /**
     * Edges may be skipped or translucent, so the border does not claim to fill its whole area.
     */
    public boolean isBorderOpaque() {
        return false;
    }

    public void setColors(Color color) {
        this.bottomColor = color;
        this.rightColor = color;
        this.topColor = color;
        this.leftColor = color;
    }

    /**
     * Arguments run left, top, right, bottom, which is not the order of Insets.
     */
    public void setColors(Color leftColor, Color topColor, Color rightColor, Color bottomColor) {
        this.leftColor = leftColor;
        this.topColor = topColor;
        this.rightColor = rightColor;
        this.bottomColor = bottomColor;
    }

    public Color getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(Color leftColor) {
        this.leftColor = leftColor;
    }

    public Color getRightColor() {
        return rightColor;
    }

    public void setRightColor(Color rightColor) {
        this.rightColor = rightColor;
    }

    public Color getTopColor() {
        return topColor;
    }

    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    public Color getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }
}
