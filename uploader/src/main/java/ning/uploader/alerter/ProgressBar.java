/*
 * Paints a flat horizontal bar: a white track inside the border insets and a gray fill whose width
 * is the stored fraction of that track.
 */
package ning.uploader.alerter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * ProgressBar panel.
 */
public class ProgressBar extends JPanel
{
    private double value = 0;
    private final Color barColor = new Color(0x666666);

    /**
     * Sets the progress.
     * 
     * @param  value
     *      Progress value (e.g. {@code 0.5} for 50%).
     */
    public void setValue(double value)
    {
        // Clamps to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; the preferred size lets the layout
        // stretch the bar and sets its height to 24.
        this.value = Math.min(Math.max(value, 0), 1);
        this.setPreferredSize(new Dimension(Integer.MAX_VALUE, 24));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Insets insets = getInsets();
        int height = getHeight() - 1 - insets.top - insets.bottom;
        int width = getWidth() - 1 - insets.left - insets.right;
        g.setColor(Color.WHITE);
        g.fillRect(insets.left, insets.top, width, height);
        g.setColor(barColor);
        // For a 201-pixel track and a value of 0.5, the fill is (int) 100.5 = 100 pixels wide.
        g.fillRect(insets.left, insets.top, (int) (value * width), height);
        this.paintBorder(g);
    }
}
