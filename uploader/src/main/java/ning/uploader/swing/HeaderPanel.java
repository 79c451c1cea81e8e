/*
 * Header strip styled like a table header, using the look-and-feel's table header border and font.
 * It holds up to three labels, in the west, centre and east regions of a BorderLayout.
 */
package ning.uploader.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class HeaderPanel extends JPanel {

    public HeaderPanel() {
        super(new BorderLayout());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    public HeaderPanel(String leftLabel) {
        this();
        setLeftLabel(leftLabel, SwingConstants.LEFT, true);
    }

    public void setLeftLabel(String label, int alignment, boolean enabled) {
        // The leading space keeps the text off the left edge, as the trailing space does for the
        // right label.
        add(createLabel(" " + label, alignment, enabled), BorderLayout.WEST);
    }

    public void setCenterLabel(String label, int alignment, boolean enabled) {
        add(createLabel(label, alignment, enabled), BorderLayout.CENTER);
    }

    public void setRightLabel(String label, int alignment, boolean enabled) {
        add(createLabel(label + " ", alignment, enabled), BorderLayout.EAST);
    }

    private Component createLabel(String label, int alignment, boolean enabled) {
        JLabel result = new JLabel(label);
        result.setHorizontalAlignment(alignment);
        result.setEnabled(enabled);
        // The empty border drops any default label border. The font is overridden only when the
        // look-and-feel defines a table header font.
        result.setBorder(BorderFactory.createEmptyBorder());

        final Font font = UIManager.getFont("TableHeader.font");
        if (font != null)
            result.setFont(font);

        return result;
    }
}
