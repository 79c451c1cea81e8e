/*
 * Builds editable rows: the name in a label and the value in a text field capped at 512
 * characters. Each change to a field's text tells every registered listener the attribute name and
 * the field's whole current text. When a field gains focus, it asks its enclosing components to
 * scroll it into view.
 */
package ning.uploader.info;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import ning.uploader.editor.ValueChangeAnnouncer;
import ning.uploader.editor.ValueChangeListener;
import ning.uploader.focus.FocusableTextField;

/** For editable attributes. The name is in a JLabel, the value in a JTextField */
public class EditableAttributeCreator implements AttributeComponentCreator, ValueChangeAnnouncer {

    /**
     * The cap is enforced in the document's insertString, so it covers typed text as well as text
     * that is pasted in.
     */
    private final int MAX_LENGTH = 512;

    /**
     * A copy-on-write list lets listeners be added or removed while an event is being delivered;
     * each delivery walks a snapshot.
     */
    private final List<ValueChangeListener> listeners = new CopyOnWriteArrayList<ValueChangeListener>();

    public JComponent createNameComponent(String name, String value) {
        JLabel nameLabel = new JLabel(name);
        nameLabel.setHorizontalAlignment(JLabel.RIGHT);
        nameLabel.setVerticalAlignment(JLabel.TOP);
        return nameLabel;
    }

    public JComponent createValueComponent(final String name, String value) {
        final JTextField valueField = new FocusableTextField(new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // Keeps only as much as still fits; for example with 500 characters present and 20
                // pasted, 12 are kept, and at 512 an empty string is inserted.
                if (str != null)
                    str = str.substring(0, Math.min(str.length(), MAX_LENGTH - getLength()));
                super.insertString(offs, str, a);
            }
        }, value, 0);
        // Both removal and insertion notify, so replacing a selection can report twice, first the
        // shortened text and then the final text.
        valueField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent documentEvent) { fireEvent(); }
            public void removeUpdate(DocumentEvent documentEvent) { fireEvent(); }
            public void changedUpdate(DocumentEvent documentEvent) { fireEvent(); }
            public void fireEvent() {
                for (ValueChangeListener listener : listeners)
                    listener.onValueChanged(name, valueField.getText());
            }
        });
        valueField.setEditable(true);
        // scroll rectangle to visible when focused
        valueField.addFocusListener(new FocusListener() {
            // Stops at the nearest JComponent ancestor; its scrollRectToVisible passes the request
            // further up until an enclosing viewport can scroll.
            public void focusGained(FocusEvent focusEvent) {
                Component parent = valueField.getParent();
                while (parent != null) {
                    if (parent instanceof JComponent) {
                        ((JComponent)parent).scrollRectToVisible(valueField.getBounds());
                        return;
                    }
                    parent = parent.getParent();
                }
            }
            public void focusLost(FocusEvent focusEvent) { /* do nothing */ }
        });
        return valueField;
    }

    /**
     * Ready-made value components are returned without change.
     */
    public JComponent createValueComponent(String name, JComponent component) {
        return component;
    }

    public JComponent createValueComponent(JComponent component) {
        return component;
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        listeners.add(listener);
    }

    public void removeValueChangeListener(ValueChangeListener listener) {
        listeners.remove(listener);
    }
}
