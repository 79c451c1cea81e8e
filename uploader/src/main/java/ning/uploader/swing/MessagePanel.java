/*
 * Shows a message either as a right-aligned plain label or, when the text contains a link, as
 * read-only HTML. Links are coloured blue, and hyperlink events go to the given listener. setText
 * shows one of the two components and hides the other, and can be called again to switch. Both use
 * the table header font at 10 points when the look-and-feel has one.
 */
package ning.uploader.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class MessagePanel extends JPanel {
    /**
     * Matches from "<a" to the next "</a>" with no '<' in between, so an anchor that wraps other
     * tags is not matched.
     */
    private final Pattern linkPattern = Pattern.compile("<a[^<]+</a>");
    private final JEditorPane htmlMessage;
    private final JLabel textMessage;

    public MessagePanel(String text, final HyperlinkListener listener) {
        super(new BorderLayout());
        setBorder(new FourSidedBorder(new Insets(0, 0, 1, 0), Color.WHITE));

        Font font = UIManager.getFont("TableHeader.font");
        if (font != null)
            setFont(font.deriveFont(10.0f));

        textMessage = new JLabel();
        // getFont returns the 10-point font set above, or the inherited default when no header
        // font exists.
        textMessage.setFont(getFont());
        textMessage.setForeground(new Color(0x333333));
        textMessage.setHorizontalAlignment(SwingConstants.RIGHT);
        textMessage.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        htmlMessage = new JEditorPane("text/html","");
        htmlMessage.setEditable(false);
        htmlMessage.setBackground(new Color(0xdfdfdf));
        htmlMessage.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Must run after both components exist, because setText sets the visibility of both.
        setText(text);
        htmlMessage.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event) {
                // Every hyperlink event, including enter and exit, is passed to the caller's
                // listener.
                listener.hyperlinkUpdate(event);
            }
        });

        JPanel paddingPanel = new JPanel(new BorderLayout());
        paddingPanel.setBorder(new FourSidedBorder(new Insets(0, 0, 1, 0), new Color(0xc1c1c1)));
        paddingPanel.setBackground(new Color(0xdfdfdf));
        paddingPanel.setOpaque(true);
        paddingPanel.add(htmlMessage, BorderLayout.EAST);
        paddingPanel.add(textMessage, BorderLayout.CENTER);

        add(paddingPanel, BorderLayout.CENTER);
    }

    public void setText(String text) {
        // Only the literal closing tag switches to HTML mode; any other text goes to the plain
        // label.
        if (text.contains("</a>")) {
            Matcher m = linkPattern.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find())
                m.appendReplacement(sb, Matcher.quoteReplacement(
                        String.format("<font color='#0000FF'>%s</font>", m.group(0))));
            m.appendTail(sb);
            text = sb.toString();

            // The face attribute holds the font's family name.
            text = String.format("<font face='%s' size='2' color='#333333'>%s</font>", getFont().getFamily(), text);
            htmlMessage.setText(text);
            textMessage.setVisible(false);
            htmlMessage.setVisible(true);
        } else {
            textMessage.setText(text);

            textMessage.setVisible(true);
            htmlMessage.setVisible(false);
        }
    }
}
