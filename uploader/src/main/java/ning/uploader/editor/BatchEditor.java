/*
 * A collapsible panel whose header label shows or hides an ItemEditor; an apply button sends the
 * editor's current values to this panel's own ValueChangeListeners. The editor is built with an
 * attribute creator that gives each value component, except check-box components and the apply
 * row, a leading include checkbox, recorded by property name. Any value change reported by the
 * editor or by a wrapped component ticks that property's include box. On apply, only ticked
 * properties and properties without a box are sent. The panel paints a white-to-grey vertical
 * gradient behind its children.
 */
package ning.uploader.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import ning.uploader.icon.ScalingParameters;
import ning.uploader.info.EditableAttributeCreator;
import ning.uploader.model.UploadItem;
import ning.uploader.resources.ResourceLoader;
import ning.uploader.resources.Strings;

public class BatchEditor extends JPanel implements ValueChangeAnnouncer
{
    private final ItemEditor editor;

    private final ImageIcon icon = new ImageIcon(ResourceLoader.loadImage(
            "batch.png"));
    /**
     * Bottom colour of the background gradient painted in paintComponent.
     */
    private final Color backgroundColor = new Color(223, 223, 223);
    private final JLabel label;
    private ImageIcon closedIcon = new ImageIcon(ResourceLoader.loadImage(
            "batch-closed.png"));

    private ImageIcon expandedIcon = new ImageIcon(ResourceLoader.loadImage(
            "batch-expanded.png"));

    /**
     * Starts false, but the constructor calls setExpanded(true), so the panel opens expanded.
     */
    private boolean expanded = false;
    /**
     * Property name to include checkbox, filled by wrapComponent as the editor creates value
     * components; apply sends any property with no entry here unconditionally.
     */
    private final Map<String, JCheckBox> propertyCheckBox =
            new HashMap<String, JCheckBox>();

    public BatchEditor(UploadItem item, ScalingParameters iconParams)
    {
        super (new BorderLayout(), true);
        setOpaque(false);
        this.label = new JLabel(Strings.BATCH_EDITOR_LABEL.get());
        label.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setOpaque(false);
        label.setIcon(closedIcon);
        label.setIconTextGap(5);
        // May be null under some look and feels; the label and button then keep their default
        // fonts.
        final Font f = UIManager.getFont("TableHeader.font");
        if (f != null)
        {
            label.setFont(f.deriveFont(Font.BOLD));
        }
        label.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent mouseEvent)
            {
                // A click anywhere on the header toggles the editor in or out.
                setExpanded(!expanded);
            }
        });

        JPanel applyPanel = new JPanel (new BorderLayout());
        JButton applyButton = new JButton(Strings.APPLY_THIS_INFO.get());
        applyPanel.add(applyButton, BorderLayout.WEST);
        applyPanel.setOpaque(false);
        if (f != null)
        {
            applyButton.setFont(f);
        }
        
        applyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // For each listener the editor's values are read again and every included property
                // is sent. With no listeners, nothing is read or sent.
                for (ValueChangeListener l : listeners)
                {
                    for (Map.Entry<String, String> e :
                        editor.getValues().entrySet())
                    {
                        JCheckBox cb = propertyCheckBox.get(e.getKey());
                        // A null box means the property was never wrapped, as with check-box
                        // components, so it is always sent.
                        if (cb == null || cb.isSelected())
                        {
                            l.onValueChanged(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        });

        // Shared by the editor and each wrapped component; a change ticks the named property's
        // box, and names without a box are ignored.
        final ValueChangeListener listener = new ValueChangeListener()
        {
            @Override
            public void onValueChanged(String name, String newValue)
            {
                JCheckBox cb = propertyCheckBox.get(name);
                if (cb != null)
                {
                    cb.setSelected(true);
                }
            }
        };

        this.editor = new ItemEditor(item, iconParams,
                new EditableAttributeCreator()
        {
            @Override
            public JComponent createValueComponent(String propertyName,
                    String currentValue)
            {
                return wrapComponent(propertyName, super.createValueComponent(
                        propertyName, currentValue));
            }

            @Override
            public JComponent createValueComponent(String propertyName,
                    JComponent comp)
            {
                // The apply row is passed through unwrapped, so the button gets no include box.
                if (comp == applyPanel)
                {
                    return comp;
                }
                return wrapComponent(propertyName, super.createValueComponent(
                        propertyName, comp));
            }

            private JComponent wrapComponent(String propertyName,
                    final JComponent component)
            {
                // Check-box properties get no include box, so apply always sends them.
                if (component instanceof CheckBoxComponent)
                {
                    return component;
                }
                JCheckBox cb = new JCheckBox();
                propertyCheckBox.put(propertyName, cb);
                // Font changes set on the row are forwarded to the wrapped value component, which
                // would otherwise keep its old font.
                JPanel result = new JPanel(new BorderLayout())
                {
                    @Override
                    public void setFont(Font f)
                    {
                        component.setFont(f);
                        super.setFont(f);
                    }
                };
                result.setOpaque(false);
                result.add(cb, BorderLayout.WEST);
                result.add(component, BorderLayout.CENTER);
                if (component instanceof ValueChangeAnnouncer)
                {
                    ((ValueChangeAnnouncer) component).addValueChangeListener(listener);
                }
                if (component instanceof RadioButtonComponent)
                {
                    final RadioButtonComponent radioComponent =
                            (RadioButtonComponent) component;
                    // Radio groups start with nothing chosen; unticking the box clears them, and
                    // ticking it with nothing chosen selects the first button (index 0).
                    radioComponent.deselectAll();
                    cb.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent event)
                        {
                            if (!cb.isSelected())
                            {
                                radioComponent.deselectAll();
                            }
                            else if (!radioComponent.isButtonSelected())
                            {
                                radioComponent.selectButton(0);
                            }
                        }
                    });
                }
                return result;
            }
        });
        // Changes announced by the editor itself also tick the matching box.
        editor.addValueChangeListener(listener);
        editor.setIcon(icon);
        editor.setOpaque(false);
        editor.addComponent("", applyPanel);
        // During construction getParent() is still null, so setExpanded only adds the editor and
        // sets the icon, with no validate.
        setExpanded(true);
        add(label, BorderLayout.NORTH);
    }

    private void setExpanded(boolean val)
    {
        // Locking on the editor makes each toggle apply its add or remove and its icon change as
        // one step.
        synchronized (editor)
        {
            this.expanded = val;
            if (val)
            {
                label.setIcon(expandedIcon);
                // Adding to CENTER again replaces whatever BorderLayout held there.
                add(editor, BorderLayout.CENTER);
            }
            else
            {
                label.setIcon(closedIcon);
                remove(editor);
            }
            // The parent is revalidated so its layout follows the editor being added or removed;
            // this is skipped until the panel has a parent.
            if (getParent() != null)
            {
                getParent().validate();
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // Painting on a copy keeps the gradient paint from leaking into super.paintComponent;
        // because the panel is not opaque, super does not fill over the gradient.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(getWidth() / 2, 0, Color.WHITE,
                getWidth() / 2, getHeight(), backgroundColor));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
        super.paintComponent(g);
    }

    /**
     * Copy-on-write lets listeners be added or removed while an apply loop is iterating.
     */
    private final List<ValueChangeListener> listeners =
            new CopyOnWriteArrayList<ValueChangeListener>();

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
}
