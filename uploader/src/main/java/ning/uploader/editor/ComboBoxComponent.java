/*
 * Wraps a combo box over a fixed array of strings and reports the chosen item to
 * ValueChangeListeners under the component's name. Both user choices and setSelectedItem or
 * setText calls go through setSelectedItem's rules, so a listener hears each change once.
 */
package ning.uploader.editor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import ning.uploader.focus.TabFocus;

/**
 * Wrapper around a combo box that takes a list of strings
 */
public class ComboBoxComponent extends JPanel implements ValueChangeAnnouncer,
        MutableComponent
{
    private final List<ValueChangeListener> listeners =
            new CopyOnWriteArrayList<ValueChangeListener>();
    private final String name;
    private final TabFocusComboBox comboBox;
    private class TabFocusComboBox extends JComboBox implements TabFocus
    {
        public TabFocusComboBox (String[] children)
        {
            super (children);
        }
    }
    public ComboBoxComponent(final String name, String[] items)
    {
        super(new BorderLayout());
        setOpaque (false);
        this.name = name;
        comboBox = new TabFocusComboBox(items);
        // Look-and-feel hints stored as client properties; look and feels that do not read them
        // ignore them.
        comboBox.putClientProperty("JComboBox.isSquare", Boolean.TRUE);
        comboBox.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        comboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent ae)
            {
                for (ValueChangeListener l : listeners)
                {
                    // Fires for user choices and for programmatic setSelectedItem calls that
                    // change the selection.
                    l.onValueChanged(name, comboBox.getSelectedItem().toString());
                }
            }
        });
        add(comboBox, BorderLayout.CENTER);
    }

    @Override
    public void setFont(Font f)
    {
        super.setFont(f);
        if (comboBox != null)
        {
            comboBox.setFont(f);
        }
    }

    public void setSelectedItem(String choice)
    {
        // An equal choice fires nothing. A choice among the items is announced by the combo's
        // action event; listeners are told any other requested string here, and the combo keeps
        // its old selection.
        if (!choice.equals(comboBox.getSelectedItem()))
        {
            comboBox.setSelectedItem(choice);
            // For example, with items {"a","b"} and "a" selected, setSelectedItem("c") leaves "a"
            // selected and listeners receive "c"; setSelectedItem("b") is announced only by the
            // combo's action event.
            if (!choice.equals(comboBox.getSelectedItem()))
            {
                for (ValueChangeListener listener : listeners)
                {
                    listener.onValueChanged(name, choice);
                }
            }
        }
    }

    @Override
    public void addValueChangeListener(ValueChangeListener vcl)
    {
        listeners.add(vcl);
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener vcl)
    {
        listeners.remove(vcl);
    }
    
    @Override
    public void setText (String s)
    {
        // A string is applied exactly as a choice passed to setSelectedItem.
        setSelectedItem (s);
    }
}
