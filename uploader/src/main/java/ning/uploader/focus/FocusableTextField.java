package ning.uploader.focus;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field that takes part in the tab focus cycle
 */
public class FocusableTextField extends JTextField implements TabFocus {
    /**
     * Default constructor
     */
    public FocusableTextField() {
    }

    /**
     * These constructors only pass through to JTextField; the TabFocus marker is what lets the
     * traversal policy stop on this field.
     */
    public FocusableTextField(String s) {
        super(s);
    }

    public FocusableTextField(int i) {
        super(i);
    }

    public FocusableTextField(String s, int i) {
        super(s, i);
    }

    public FocusableTextField(Document document, String s, int i) {
        super(document, s, i);
    }
}
