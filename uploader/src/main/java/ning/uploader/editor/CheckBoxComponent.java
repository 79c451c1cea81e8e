/*
 * Wraps one labelled checkbox so its state is reported to ValueChangeListeners as the string
 * "true" or "false", keyed by the checkbox text. User clicks are reported through the action
 * listener. Programmatic changes through setSelected or setText are reported directly, and only
 * when the state actually changes.
 */
package ning.uploader.editor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ning.uploader.focus.TabFocus;

/**
 * A wrapper around a checkbox which will then fire change events as the button
 * are pressed
 */
public class CheckBoxComponent extends JPanel implements ValueChangeAnnouncer,
        MutableComponent
{
    private final List<ValueChangeListener> listeners =
            new CopyOnWriteArrayList<ValueChangeListener>();
    private final TabFocusCheckBox checkBox;
    private final String name;
    /**
     * Marked with TabFocus, which carries no members here.
     */
    private class TabFocusCheckBox extends JCheckBox implements TabFocus
    {
        public TabFocusCheckBox (String nm)
        {
            super (nm);
        }
    }

    public CheckBoxComponent(final String name)
    {
        super(new BorderLayout());
        setOpaque(false);
        this.name = name;
        this.checkBox = new TabFocusCheckBox(name);
        this.checkBox.setOpaque(false);
        checkBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent ae)
            {
                for (ValueChangeListener l : listeners)
                {
                    // The key is the checkbox text, which is the constructor's name unless the
                    // text is changed later.
                    l.onValueChanged(CheckBoxComponent.this.checkBox.getText(),
                            Boolean.toString(CheckBoxComponent
                            .this.checkBox.isSelected()));
                }
            }
        });
        add(checkBox, BorderLayout.WEST);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void setFont(Font f)
    {
        super.setFont(f);
        // JPanel's constructor can call setFont while installing the look and feel, before
        // checkBox is assigned, hence the null check.
        if (checkBox != null)
        {
            checkBox.setFont(f);
        }
    }

    public void setSelected(boolean selected)
    {
        // Setting the current state fires nothing. JCheckBox.setSelected does not fire an action
        // event, so this loop is the only notification of a programmatic change.
        if (checkBox.isSelected() != selected)
        {
            checkBox.setSelected(selected);
            for (ValueChangeListener l : listeners)
            {
                l.onValueChanged(checkBox.getText(),
                        Boolean.toString(selected));
            }
        }
    }
    @Override
    public void addValueChangeListener (ValueChangeListener vcl)
    {
        listeners.add(vcl);
    }

    @Override
    public  void removeValueChangeListener (ValueChangeListener vcl)
    {
        listeners.remove(vcl);
    }
    
    @Override
    public void setText(String t)
    {
        // Boolean.valueOf is true only for "true" in any letter case; any other string, null
        // included, unticks the box.
        setSelected (Boolean.valueOf(t));
    }
}
