/*
 * A strategy for building the two cells of one attribute row: a component for the name and one for
 * the value. The value can be given as text or as a ready-made component, which may be passed
 * through. The shared constant builds read-only labels.
 */
package ning.uploader.info;

import javax.swing.JComponent;
import javax.swing.JLabel;

public interface AttributeComponentCreator {

    /** For normal, non-editable attributes. The name is in a JLabel, the value in a JLabel */
    AttributeComponentCreator FIXED_ATTRIBUTE_CREATOR = new AttributeComponentCreator() {
        public JComponent createNameComponent(String name, String value) {
            JLabel nameLabel = new JLabel(name);
            nameLabel.setHorizontalAlignment(JLabel.RIGHT);
            nameLabel.setVerticalAlignment(JLabel.TOP);
            // Disabling the name label gives it the look's dimmed text, setting it apart from the
            // value.
            nameLabel.setEnabled(false);
            return nameLabel;
        }

        public JComponent createValueComponent(String name, String value) {
            JLabel valueLabel = new JLabel(value);
            valueLabel.setHorizontalAlignment(JLabel.LEFT);
            valueLabel.setVerticalAlignment(JLabel.TOP);
            // The tooltip repeats the whole value so it can still be read when the label is cut
            // short.
            valueLabel.setToolTipText(value);
            return valueLabel;
        }

        // Ready-made value components are returned as they are.
        public JComponent createValueComponent(String name, JComponent component) {
            return component;
        }

        public JComponent createValueComponent(JComponent component) {
            return component;
        }
    };

    JComponent createNameComponent(String name, String value);

    JComponent createValueComponent(String name, String value);

    JComponent createValueComponent(String name, JComponent component);

    JComponent createValueComponent(JComponent component);
}
