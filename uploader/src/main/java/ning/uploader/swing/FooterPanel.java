/*
 * Footer panel with a light grey background and a one-pixel grey border whose top edge is white,
 * with a one-pixel vertical gap between layout regions.
 */
package ning.uploader.swing;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class FooterPanel extends JPanel {
    public static final Color BORDER_COLOR = new Color(195, 195, 195);
    public static final Color BACKGROUND_COLOR = new Color(238, 238, 238);

    public FooterPanel() {
        super(new BorderLayout(0, 1), true);
        setBackground(BACKGROUND_COLOR);
        setOpaque(true);

        FourSidedBorder border = new FourSidedBorder(1, BORDER_COLOR);
        border.setTopColor(Color.WHITE);
        setBorder(border);
    }
}
