/*
 * Lays out the upload list with a header above it and, below it, a message about the item limit
 * and a footer holding the Next button. A listener on the list model reruns update on every add,
 * remove or change, which refreshes the limit text and enables Next only when the model holds
 * items. Pressing Next tells each registered NextListener, in the order they were added.
 */
package ning.uploader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import ning.uploader.resources.Strings;
import ning.uploader.swing.FooterPanel;
import ning.uploader.swing.HeaderPanel;
import ning.uploader.swing.MessagePanel;
import ning.uploader.uploadlist.UploadList;
import ning.uploader.uploadlist.UploadListModel;

/**
 * The upload list under its header, with how many more items it takes and the Next button, which
 * is enabled while the list holds items.
 */
public class UploadPanel extends JPanel
{
    public static interface NextListener {
        void onNext();
    }

    /**
     * A copy-on-write list lets a listener be added, even during the button's loop, without
     * disturbing the iteration in progress.
     */
    private final List<NextListener> nextListeners = new CopyOnWriteArrayList<NextListener>();
    private final UploadList uploadList;
    private final UploadListModel model;
    private final MessagePanel limitMessage;
    private final JButton nextButton = new JButton(Strings.NEXT_BUTTON.get());

    public UploadPanel(UploadList uploadList, UploadListModel model, HyperlinkListener hyperlinkListener)
    {
        super(new BorderLayout());
        this.uploadList = uploadList;
        this.model = model;

        HeaderPanel header = new HeaderPanel(Strings.UPLOAD_HEADER.get());
        header.setRightLabel(Strings.DRAG_OUT_INSTRUCTIONS.get(), SwingConstants.RIGHT, false);

        // Given its first text here, before the listener or update exists; update rewrites it at
        // once.
        limitMessage = new MessagePanel(getLimitText(), hyperlinkListener);

        nextButton.setOpaque(false);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                for (NextListener listener : nextListeners) {
                    listener.onNext();
                }
            }
        });
        FooterPanel footer = new FooterPanel();
        footer.add(nextButton, BorderLayout.EAST);

        // Any change to the model's contents reruns update, so the message and the button follow
        // the list.
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { update(); }
            public void intervalRemoved(ListDataEvent e) { update(); }
            public void contentsChanged(ListDataEvent e) { update(); }
        });
        // The listener reacts only to later changes, so the items already in the model are
        // reflected here.
        update();

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(limitMessage, BorderLayout.NORTH);
        bottomPanel.add(footer, BorderLayout.SOUTH);

        add(header, BorderLayout.NORTH);
        add(new JScrollPane(uploadList), BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    public void addNextListener(NextListener listener)
    {
        nextListeners.add(listener);
    }

    private String getLimitText()
    {
        int maxItems = uploadList.getMaxItems();
        // An empty list shows the overall limit. Otherwise the number left is shown: for example,
        // a limit of 10 with 3 items gives "7".
        if (model.getSize() == 0) {
            return Strings.UPLOAD_LIMIT_WARNING.get(Integer.toString(maxItems));
        }
        return Strings.UPLOAD_LIMIT_COUNTDOWN.get(Integer.toString(maxItems - model.getSize()));
    }

    private void update()
    {
        limitMessage.setText(getLimitText());
        // Next is disabled for an empty list, so a NextListener is told only when there is at
        // least one item.
        nextButton.setEnabled(model.getSize() > 0);
    }
}
