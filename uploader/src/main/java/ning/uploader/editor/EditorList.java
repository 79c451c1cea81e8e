/*
 * Shows one editor row per item of an UploadListModel and keeps those rows in step with the model
 * through a ListDataListener. Above the rows sits a batch editor, and every value it changes is
 * copied into each row. The rows are striped, and each row's kill button removes its item from the
 * backing list. editorItems and the children of itemPanel must stay aligned index by index with
 * the model, and both are changed only while holding the AWT tree lock. The Upload and Back
 * buttons only notify their registered listeners.
 */
package ning.uploader.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import ning.uploader.focus.TabFocusTraversalPolicy;
import ning.uploader.icon.ScalingParameters;
import ning.uploader.info.EditableAttributeCreator;
import ning.uploader.logging.Logger;
import ning.uploader.model.UploadItem;
import ning.uploader.resources.IconCreator;
import ning.uploader.resources.ResourceLoader;
import ning.uploader.resources.Strings;
import ning.uploader.swing.FooterPanel;
import ning.uploader.swing.FourSidedBorder;
import ning.uploader.swing.MessagePanel;
import ning.uploader.uploadlist.UploadListModel;

public class EditorList extends JPanel {
    private final Logger log = Logger.getLogger(EditorList.class);
    /**
     * Used on even (white) rows, and only while the list holds more than one item.
     */
    private final ImageIcon killIcon = new ImageIcon(ResourceLoader.loadImage("close.png"));
    /**
     * Used on odd (striped) rows, which exist only when there are at least two items.
     */
    private final ImageIcon altKillIcon = new ImageIcon(ResourceLoader.loadImage("close-alt.png"));
    private final IconCreator iconCreator;
    private final ScalingParameters iconParams;
    private final UploadListModel backingList;
    private final JPanel itemPanel = new JPanel();
    /**
     * Index i here is the row whose panel is child i of itemPanel and whose item is element i of
     * backingList.
     */
    private final ArrayList<Item> editorItems = new ArrayList<Item>();
    /**
     * Copy-on-write lets a listener add or remove listeners while a button is notifying them,
     * without a ConcurrentModificationException.
     */
    private final List<UploadListener> uploadListeners = new CopyOnWriteArrayList<UploadListener>();
    private final List<CancelListener> cancelListeners = new CopyOnWriteArrayList<CancelListener>();

    public static interface UploadListener {
        void onUpload();
    }

    public static interface CancelListener {
        void onCancel();
    }

    /**
     * Tracking the viewport width makes rows fit the visible width, which matches the disabled
     * horizontal scroll bar. Not tracking the height lets the rows grow taller than the viewport
     * so the vertical bar can scroll them.
     */
    private class ListWrapper extends JPanel implements Scrollable {
        public ListWrapper() {
            super(new BorderLayout());
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return EditorList.this.getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // The vertical bar's explicit unit increment of 25, set in the constructor, takes
            // precedence over this value for that bar.
            return 1;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A block scroll (page up/down) moves exactly one visible screen height.
            return visibleRect.height;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    /**
     * One row of the list. The components map ties attribute names to widgets that can be
     * rewritten, so values pushed from the batch editor also show up in the fields.
     */
    private class Item {
        private final UploadItem item;
        private final ItemEditor editor;
        private final JPanel editorPanel;
        private final JPanel killButtonSpacer;
        private final Map<String, MutableComponent> components;
        private JButton killButton;

        public Item(UploadItem item) {
            this.item = item;
            components = new HashMap<String, MutableComponent>();
            editor = new ItemEditor(item, iconCreator, iconParams, new EditableAttributeCreator() {
                @Override
                public JComponent createValueComponent(String name, String value) {
                    JComponent result = super.createValueComponent(name, value);

                    // Only mutable widgets and plain text fields are registered. Other component
                    // types get no entry, so setValue for them only logs a warning.
                    if (result instanceof MutableComponent) {
                        components.put(name, (MutableComponent) result);
                    } else if (result instanceof JTextField) {
                        components.put(name, new MutableComponent() {
                            private final JTextField field = (JTextField) result;

                            public void setText(String text) {
                                // Skipping an unchanged value avoids replacing the field's
                                // document and firing document events for nothing.
                                if (!field.getText().equals(text)) {
                                    field.setText(text);
                                }
                            }
                        });
                    }

                    return result;
                }

                @Override
                public JComponent createValueComponent(String name, JComponent component) {
                    JComponent result = super.createValueComponent(name, component);

                    // An empty name falls back to the component's own name as the map key.
                    if ("".equals(name)) name = result.getName();

                    if (result instanceof MutableComponent) {
                        components.put(name, (MutableComponent) result);
                    }

                    return result;
                }
            });

            editor.addValueChangeListener(new ValueChangeListener() {
                public void onValueChanged(String name, String value) {
                    EditorList.this.repaint();
                }
            });

            // The spacer holds the kill button at the row's top-right with 5 px top and right
            // padding. It is opaque so it takes the row's stripe colour.
            killButtonSpacer = new JPanel(new BorderLayout());
            killButtonSpacer.setOpaque(true);
            killButtonSpacer.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));

            editorPanel = new JPanel(new BorderLayout());
            // Transparent, so the row colour comes only from the editor and the spacer, both set
            // in setBackground.
            editorPanel.setOpaque(false);
            editorPanel.add(killButtonSpacer, BorderLayout.EAST);
            editorPanel.add(editor, BorderLayout.CENTER);
        }

        public void setBackground(Color background) {
            editor.setBackground(background);
            killButtonSpacer.setBackground(background);
        }

        /**
         * A null icon removes the button. A non-null icon reuses the existing button if there is
         * one, and otherwise creates and attaches a new one.
         */
        public void setIcon(Icon icon) {
            if (icon == null) {
                if (killButton != null && killButtonSpacer.equals(killButton.getParent())) {
                    killButtonSpacer.remove(killButton);
                    killButton = null;
                }
            } else if (killButton != null) {
                killButton.setIcon(icon);
            } else {
                killButton = new JButton(icon);
                killButton.setVerticalAlignment(SwingConstants.TOP);
                killButton.setAlignmentY(0);
                killButton.setBorderPainted(false);
                killButton.setOpaque(false);
                killButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Only the model is changed here. The row itself is dropped only by the
                        // list listener's intervalRemoved.
                        backingList.remove(item);
                    }
                });
                killButtonSpacer.add(killButton, BorderLayout.NORTH);
            }
        }

        /**
         * Updates the editor's value first, then mirrors it into the matching widget so the row
         * displays it.
         */
        public void setValue(String name, String value) {
            editor.setValue(name, value);

            MutableComponent component = components.get(name);
            if (component != null) {
                component.setText(value);
            } else {
                log.warn(String.format("Tried to set %s => %s on immutable component", name, value));
            }
        }

        public JPanel getEditorPanel() {
            return editorPanel;
        }
    }

    /**
     * item seeds the batch editor; listener receives hyperlink clicks from the message panel at
     * the bottom.
     */
    public EditorList(final IconCreator iconCreator, final ScalingParameters iconParams, final UploadListModel backingList, UploadItem item, HyperlinkListener listener) {
        super(new BorderLayout());

        this.iconCreator = iconCreator;
        this.iconParams = iconParams;
        this.backingList = backingList;

        // Makes Tab and Shift-Tab cycle within this panel, in the order chosen by
        // TabFocusTraversalPolicy.
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(new TabFocusTraversalPolicy());

        itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.Y_AXIS));

        final FourSidedBorder batchBorder = new FourSidedBorder(new Insets(1, 1, 0, 1), new Color(0xDD, 0xDD, 0xDD));
        batchBorder.setBottomColor(new Color(0xA3, 0xA3, 0xA3));

        final BatchEditor batchEditor = new BatchEditor(item, iconParams);
        batchEditor.setBorder(batchBorder);
        batchEditor.addValueChangeListener(new ValueChangeListener() {
            public void onValueChanged(String name, String value) {
                // Taken because the list listener changes editorItems under the same lock, so the
                // loop never sees the rows mid-change.
                synchronized (getTreeLock()) {
                    for (Item editorItem : editorItems) {
                        editorItem.setValue(name, value);
                    }
                }

                EditorList.this.repaint();
            }
        });

        backingList.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                synchronized (getTreeLock()) {
                    // Indices rise through the inclusive interval, so each insert at i lands after
                    // the one before it. Adding 2..3 to two existing rows yields rows 0,1
                    // unchanged, then new rows 2 and 3.
                    for (int i = e.getIndex0(); i <= e.getIndex1(); ++i) {
                        Item editorItem = new Item((UploadItem) backingList.getElementAt(i));
                        editorItems.add(i, editorItem);
                        itemPanel.add(editorItem.getEditorPanel(), i);
                    }

                    // type -1 marks the events synthesized by contentsChanged
                    if (e.getType() != -1) {
                        // Inserting shifts the parity of later rows, so all stripes and kill icons
                        // are recomputed.
                        updateBackground();
                    }

                    // Batch editing is offered only when there are at least two items.
                    batchEditor.setVisible(backingList.size() > 1);
                }
            }

            public void intervalRemoved(ListDataEvent e) {
                synchronized (getTreeLock()) {
                    // Removed from the last down, so each removal leaves the lower indices in place.
                    for (int i = e.getIndex1(); i >= e.getIndex0(); --i) {
                        editorItems.remove(i);
                        // Child index i of itemPanel is the same row as editorItems index i, so
                        // both lists stay aligned.
                        itemPanel.remove(i);
                    }

                    if (e.getType() != -1) {
                        updateBackground();
                    }

                    batchEditor.setVisible(backingList.size() > 1);
                }
            }

            public void contentsChanged(ListDataEvent e) {
                // Rebuilds every row: all current rows are removed, then the model is re-added in
                // full. With 3 rows and a model of 2, rows 2..0 are removed and then 0..1 are
                // added.
                intervalRemoved(new ListDataEvent(backingList, -1, 0, editorItems.size() - 1));
                intervalAdded(new ListDataEvent(backingList, -1, 0, backingList.size() - 1));
            }
        });

        // Putting itemPanel at NORTH stacks the rows at the top, and any leftover height shows the
        // wrapper's white background.
        JPanel itemPanelWrapper = new ListWrapper();
        itemPanelWrapper.add(itemPanel, BorderLayout.NORTH);
        itemPanelWrapper.setBackground(Color.WHITE);

        JScrollPane itemScrollPane = new JScrollPane(itemPanelWrapper);
        itemScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Each arrow click or wheel step scrolls 25 px.
        itemScrollPane.getVerticalScrollBar().setUnitIncrement(25);
        itemScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        JButton uploadButton = new JButton(Strings.UPLOAD_BUTTON.get());
        uploadButton.setOpaque(false);
        uploadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Notified in registration order. This panel does nothing else on Upload.
                for (UploadListener listener : uploadListeners) {
                    listener.onUpload();
                }
            }
        });

        JButton backButton = new JButton(Strings.BACK_BUTTON.get());
        backButton.setOpaque(false);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (CancelListener listener : cancelListeners) {
                    listener.onCancel();
                }
            }
        });

        FooterPanel footer = new FooterPanel();
        footer.add(uploadButton, BorderLayout.EAST);
        footer.add(backButton, BorderLayout.WEST);

        JPanel panelContainer = new JPanel(new BorderLayout());
        panelContainer.setBorder(new FourSidedBorder(new Insets(1, 1, 0, 1), new Color(0xC3, 0xC3, 0xC3)));
        panelContainer.add(batchEditor, BorderLayout.NORTH);
        panelContainer.add(itemScrollPane, BorderLayout.CENTER);
        // Shown below the scrolling rows and above the footer, outside the scroll pane.
        panelContainer.add(new MessagePanel(Strings.I_HAVE_THE_RIGHT.get(), listener), BorderLayout.SOUTH);

        add(panelContainer, BorderLayout.CENTER);
        add(footer, BorderLayout.SOUTH);
    }

    /**
     * Alternates white and stripe backgrounds by position. With 3 items, rows 0 and 2 are white
     * with killIcon and row 1 is striped with altKillIcon. With 1 item, row 0 is white with no
     * button, so the last item cannot be removed from here.
     */
    public void updateBackground() {
        synchronized (getTreeLock()) {
            Color stripe = new Color(0xEF, 0xF3, 0xF9);
            int index = 0;
            boolean multipleItems = backingList.size() > 1;

            for (Item editor : editorItems) {
                if (index++ % 2 == 0) {
                    editor.setBackground(Color.WHITE);
                    editor.setIcon(multipleItems ? killIcon : null);
                } else {
                    editor.setBackground(stripe);
                    editor.setIcon(altKillIcon);
                }
            }
        }
    }

    /**
     * Listeners are called on each Upload click, in the order they were added.
     */
    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public void removeUploadListener(UploadListener listener) {
        uploadListeners.remove(listener);
    }

    /**
     * Listeners are called on each Back click, in the order they were added.
     */
    public void addCancelListener(CancelListener listener) {
        cancelListeners.add(listener);
    }

    public void removeCancelListener(CancelListener listener) {
        cancelListeners.remove(listener);
    }
}
