/*
 * Shows the files queued for upload as a wrapping grid of square cells and lets the user add,
 * reorder and remove them. Files arrive by drag-and-drop from outside or from a file chooser
 * through onFilesChosen. Directories are expanded on the calling thread, items are built on a
 * single background thread, and the finished batch is added to the model on the event thread.
 * Dragging selected cells inside the list moves them to the slot under the pointer, and releasing
 * outside the list removes them. The drag fields are written by the mouse handlers and read back
 * on release, so the code relies on press, drag and release arriving in that order.
 */
package ning.uploader.uploadlist;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ning.uploader.alerter.Alerter;
import ning.uploader.alerter.AlerterHelper;
import ning.uploader.alerter.Callback;
import ning.uploader.alerter.Choices;
import ning.uploader.alerter.Chosen;
import ning.uploader.dnd.AbstractDragInsteadOfSelect;
import ning.uploader.filebrowser.FileChoiceListener;
import ning.uploader.icon.ScalingParameters;
import ning.uploader.logging.Logger;
import ning.uploader.model.UploadItem;
import ning.uploader.model.UploadItemFactory;
import ning.uploader.resources.IconCreator;
import ning.uploader.resources.ResourceLoader;
import ning.uploader.resources.Strings;
import ning.uploader.swing.Beardifier;
import ning.uploader.swing.FourSidedBorder;
import ning.uploader.swing.MultiLineLabel;

public class UploadList extends JList implements FileChoiceListener
{
    private static final Logger log = Logger.getLogger(UploadList.class);

    /**
     * Upper bound on the total number of items in the model, checked by canAdd; setMaxItems never
     * raises it above 100.
     */
    private int maxItems = 100;

    /**
     * A single worker thread, so batches of added files are processed one after another in
     * submission order, and item creation and unsupported-file prompts stay off the event thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final FileFilter filter;
    private final UploadItemFactory factory;

    private final UploadListModel model;

    /**
     * Set by the first mouseDragged after a press and cleared on release or at the end of any
     * external drop. While it is true, setSelectionInterval ignores selection changes and
     * updateActiveInsertionIndex tracks the pointer.
     */
    private final AtomicBoolean doingDrag = new AtomicBoolean(false);
    /**
     * True when the last drag motion was outside the list bounds; a release then removes the
     * dragged items instead of moving them.
     */
    private final AtomicBoolean dropIsOutside = new AtomicBoolean(false);
    /**
     * Indices selected at mouse press, taken and nulled at release as the items to move or remove.
     */
    private final AtomicReference<int[]> dragElements = new AtomicReference<int[]>();
    /**
     * Cell index that dragged items will follow, where -1 means before cell 0; null when no drag
     * is active.
     */
    private volatile Integer insertionIndex = null;

    private final int cellSize;
    private final int borderInset = 1;
    private final Alerter alerter;
    private Cursor dragCursor;
    /**
     * Slot whose marker is currently drawn, so mouseDragged can erase it in white before drawing
     * the new one.
     */
    private Integer dragInsertionIndex = null;

    /**
     * Instruction text shown when the list is empty. It is not added to the component tree but
     * painted by paintComponent, so its repaint requests are forwarded to the list, and only while
     * the list is empty, the one time it is visible.
     */
    private MultiLineLabel uploadMessage = new MultiLineLabel() {
        public void repaint()
        {
            if (model.size() == 0) {
                UploadList.this.repaint();
            }
        }
    };

    /**
     * Receives the selection that was held back at press time so a multi-selection can be dragged,
     * and applies it as a single-cell selection.
     */
    private AbstractDragInsteadOfSelect<Integer> dragInsteadOfSelect = new AbstractDragInsteadOfSelect<Integer>() {
        @Override
        public void setSelection(Integer pendingSelection) {
            UploadList.this.setSelectionInterval(pendingSelection, pendingSelection);
        }
    };

    public UploadList(IconCreator iconCreator, ScalingParameters iconParams, UploadListModel backingList, FileFilter filter, UploadItemFactory factory, Alerter alerter)
    {
        super(backingList);
        this.filter = filter;
        this.factory = factory;
        this.cellSize = iconParams.getTargetWidth();
        this.alerter = alerter;
        // Keeps the typed model so the UploadListModel operations used below (add, move, remove)
        // need no cast at each call.
        this.model = (UploadListModel) getModel();

        // Light grey line on top, left and right only; the bottom inset is 0.
        final FourSidedBorder border = new FourSidedBorder(new Insets(1,1,0,1), new Color(240, 240, 240));
        setBorder(border);

        final BufferedImage dragCursorImage = ResourceLoader.loadImage("batch-small.png");
        // Hot spot at the image centre, e.g. a 32 by 32 image gives (16, 16), so the pointer
        // position lies at the middle of the cursor.
        Point hotSpot = new Point(dragCursorImage.getWidth() / 2 , dragCursorImage.getHeight() / 2);
        dragCursor = Toolkit.getDefaultToolkit().createCustomCursor(dragCursorImage, hotSpot, "Dragging Cursor");

        uploadMessage.setText(Strings.DRAG_IN_INSTRUCTIONS.get());
        uploadMessage.setFont(getFont().deriveFont(Font.BOLD, 18f));
        uploadMessage.setForeground(new Color(204, 204, 204, 255));
        uploadMessage.setLineSpacing(1.4f);

        final BufferedImage arrowImage = ResourceLoader.loadImage("drop-arrow.png");
        // When the image is null the message is shown as text only.
        if (arrowImage != null) {
            uploadMessage.setIcon(new ImageIcon(arrowImage));
        }

        setCellRenderer(new UploadListCellRenderer(iconCreator, iconParams, borderInset));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With a visible row count of -1 and horizontal wrap, Swing fills each row with as many
        // cells as fit the width and adds rows as needed.
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        setVisibleRowCount(-1);

        initializeDropTarget();

        dragInsteadOfSelect.install(this);

        // Attached only between mouse press and release, so it sees motion only during a drag that
        // started inside the list.
        final MouseMotionListener motionListener = new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent mouseEvent) {
                doingDrag.set(true);
                // The release handler reads this last value to choose between remove and move.
                dropIsOutside.set(! contains(mouseEvent.getPoint()));
                setCursor(dragCursor);

                updateActiveInsertionIndex();

                // Drawing straight onto getGraphics shows the marker at once without a full
                // repaint; the graphics copy is disposed before the lock is left.
                synchronized (getTreeLock()) {
                    final Graphics graphics = getGraphics();
                    final Integer index = getActiveInsertionIndex();

                    // Redraws only when the slot changes, so the line does not flicker on every
                    // motion event. There is no slot while the pointer is outside the list.
                    if (index != null && (dragInsertionIndex == null || !dragInsertionIndex.equals(index))) {
                        if (dragInsertionIndex != null) {
                            drawInsertion(graphics, dragInsertionIndex, Color.WHITE, Color.WHITE);
                        }
                        dragInsertionIndex = index;
                        drawInsertion(graphics, index, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
                    }
                    graphics.dispose();
                }
            }

            // Marks a slot with a vertical line two pixels inside the right edge of cell index and
            // one on the left edge of cell index + 1. Either half is skipped when that cell has no
            // bounds, e.g. slot -1 draws only the left edge of cell 0 and the last slot only the
            // right edge of the last cell.
            private void drawInsertion(Graphics graphics, int index, Color left, Color right) {
                Rectangle bounds = getCellBounds(index, index);
                if (bounds != null) {
                    graphics.setColor(left);
                    graphics.drawLine(bounds.x + bounds.width - 2, bounds.y, bounds.x + bounds.width - 2, bounds.y + bounds.height);
                }
                bounds = getCellBounds(index + 1, index + 1);
                if (bounds != null) {
                    graphics.setColor(right);
                    graphics.drawLine(bounds.x , bounds.y, bounds.x, bounds.y + bounds.height);
                }
            }
        };
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                // Snapshot taken at every press; a plain click stores it too, but only a following
                // drag uses it.
                dragElements.set(getSelectedIndices());
                // Removed again in mouseReleased.
                addMouseMotionListener(motionListener);
                repaint();
            }
            @Override
            public void mouseReleased(MouseEvent mouseEvent) {
                // Read before doingDrag is cleared, because once it is false the
                // updateActiveInsertionIndex call below sets the slot to null.
                final Integer insertionIndex = getActiveInsertionIndex();
                // getAndSet lets a release count as a drag only once and resets the flag for the
                // next press.
                if (doingDrag.getAndSet(false)) {
                    final boolean dropIsOutside = UploadList.this.dropIsOutside.getAndSet(false);
                    final int[] dragElements = UploadList.this.dragElements.getAndSet(null);
                    if (dragElements != null && dragElements.length > 0) {
                        clearSelection();
                        if (dropIsOutside) {
                            model.removeElements(dragElements);
                        } else if (insertionIndex != null) {
                            // The slot is the index the items follow, so they go in at slot + 1:
                            // slot 2 inserts at 3 and slot -1 inserts at 0. With a null slot
                            // nothing moves.
                            model.moveElementsTo(insertionIndex + 1, dragElements);
                        }
                    }
                    setCursor(Cursor.getDefaultCursor());
                }
                removeMouseMotionListener(motionListener);
                // With doingDrag now false, this sets insertionIndex to null.
                updateActiveInsertionIndex();
                // The repaint erases the line, so the next drag draws its first slot anew.
                dragInsertionIndex = null;
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                try {
                    // Acts only on a double click with Shift, Ctrl, Meta and Alt all held, reading
                    // the selected item's file as an image and attaching a Beardifier built from
                    // it to this list. Any exception is logged at info level and otherwise
                    // ignored.
                    long mask = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
                    if (e.getClickCount() == 2 && ((e.getModifiersEx() & mask) == mask)) {
                        UploadItem item = (UploadItem) model.getElementAt(getSelectedIndex());
                        new Beardifier(ImageIO.read(item.getFile())).attach(UploadList.this);
                    }
                }
                catch (Exception ex) {
                    log.info("No easter egg for you!", ex);
                }
            }
        });

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Delete or Backspace removes every selected item; with nothing selected an empty
                // index array is passed to removeElements.
                if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    model.removeElements(getSelectedIndices());
                }
            }
        });
    }

    /**
     * Reports whether the latest drag motion was outside the list; false again once a release has
     * consumed it.
     */
    public boolean dropIsOutside()
    {
        return dropIsOutside.get();
    }

    /**
     * Width and height both come from the icon target width, so every cell is square; the setters
     * below refuse changes.
     */
    public int getFixedCellWidth() {
        return cellSize;
    }

    public void setFixedCellWidth(int width) {
        throw new UnsupportedOperationException(String.format("Cell size is fixed at %d", cellSize));
    }

    public int getFixedCellHeight() {
        return cellSize;
    }

    public void setFixedCellHeight(int height) {
        throw new UnsupportedOperationException(String.format("Cell size is fixed at %d", cellSize));
    }

    /**
     * Overridden so selection does not change while a drag is in progress and so
     * dragInsteadOfSelect can hold back a single-cell click selection, which it may later apply
     * through its setSelection.
     */
    public void setSelectionInterval(int anchor, int lead) {
        // Don't _set_ selection if we're doing a drag
        if (! doingDrag.get()) {
            // And don't let a selection happen if we're doing a multi-selection drag setup (==> caused by a mouse click)
            if (anchor != lead || (! dragInsteadOfSelect.delaySelect(anchor, isSelectedIndex(anchor)))) {
                super.setSelectionInterval(anchor, lead);
            }
        }
    }

    /**
     * Computes the slot from the mouse position while a drag is active and clears it otherwise.
     * When the pointer is off the component, getMousePosition is null and the last slot is kept.
     */
    public void updateActiveInsertionIndex() {
        Integer updatedIndex = null;
        
        if (doingDrag.get()) {
            Point point = getMousePosition();
            if (point != null) {
                final int index = locationToIndex(point);
                final Rectangle bounds = getCellBounds(index, index);
                // The slot is the cell before the pointer's cell when the pointer is in that
                // cell's left half, else the cell itself: with 100-pixel cells and cell 3 starting
                // at x 300, x 340 gives slot 2 and x 370 gives slot 3. A pointer lower than the
                // cell's top plus its width (cells are square) gives the cell's own index, and
                // missing bounds give 0.
                updatedIndex = bounds == null ? 0 : // couldn't find the cell boundary
                               point.y > bounds.y + bounds.width ? index : // beyond the last item
                               (point.x - bounds.x) < (bounds.width / 2) ? index - 1 :
                               index;
                // The volatile field is written only when the slot changes.
                if (! updatedIndex.equals(insertionIndex)) {
                    insertionIndex = updatedIndex;
                }
            }
        }
        else {
            if (insertionIndex != null) {
                insertionIndex = null;
            }
        }
    }

    public Integer getActiveInsertionIndex() {
        return insertionIndex;
    }

    public int getMaxItems() {
        return maxItems;
    }

    /**
     * Caps the limit at 100, e.g. 250 becomes 100 and 40 stays 40.
     */
    public void setMaxItems(int maxItems) {
        this.maxItems = Math.min(maxItems, 100);
    }

    protected void paintComponent(Graphics graphics) {
        // For an empty list, fills the background and draws the message into the middle two
        // thirds, offset by one sixth on each side: 600 by 300 bounds give a 400 by 200 message
        // box at offset (100, 50). It works on a copy of the Graphics so the translation does not
        // carry into later painting.
        if (model.size() == 0) {
            Rectangle bounds = getBounds();
            Graphics2D g2 = (Graphics2D) graphics.create();
            g2.setColor(getBackground());
            g2.fill(bounds);
            g2.translate(bounds.x + bounds.width / 6, bounds.y + bounds.height / 6);
            uploadMessage.setBounds(0, 0, 2 * bounds.width / 3, 2 * bounds.height / 3);
            uploadMessage.paint(g2);
            g2.dispose();
        }
        else {
            super.paintComponent(graphics);
        }
    }

    private void initializeDropTarget()
    {
        // Accepts a copy or move drop when the transferable offers any flavor the factory
        // supports; drag enter and drag over also take keyboard focus for the list.
        new DropTarget(this, new DropTargetListener() {
            private boolean canAccept(DropTargetDragEvent dtde) {
                return canAccept(dtde.getDropAction(), dtde.getTransferable());
            }
            private boolean canAccept(DropTargetDropEvent dtde) {
                return canAccept(dtde.getDropAction(), dtde.getTransferable());
            }
            private boolean canAccept(int action, Transferable transferable) {
                // Bitwise test that is true when the action includes copy, move or both.
                if ((action & DnDConstants.ACTION_COPY_OR_MOVE) > 0) {
                    for (DataFlavor f : factory.getSupportedFlavors()) {
                        if (transferable.isDataFlavorSupported(f)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            public void dragEnter(DropTargetDragEvent dtde) {
                if (canAccept(dtde)) {
                    dtde.acceptDrag(dtde.getDropAction());
                    UploadList.this.requestFocus();
                }
                else {
                    dtde.rejectDrag();
                }
                repaint();
            }
            public void dragOver(DropTargetDragEvent dtde) {
                if (canAccept(dtde)) {
                    dtde.acceptDrag(dtde.getDropAction());
                    UploadList.this.requestFocus();
                }
                else {
                    dtde.rejectDrag();
                }
                repaint();
            }
            public void dropActionChanged(DropTargetDragEvent dtde) {
                if (canAccept(dtde)) {
                    dtde.acceptDrag(dtde.getDropAction());
                }
                else {
                    dtde.rejectDrag();
                }
                repaint();
            }
            public void dragExit(DropTargetEvent dte) {
                repaint();
            }

            // A file list goes through addFiles, which applies the limit and filter itself; any
            // other accepted transferable becomes one item when one more fits. An exception after
            // acceptance falls through to rejectDrop. The finally block clears the drag flag and
            // selection on every drop, accepted or not.
            public void drop(DropTargetDropEvent dtde) {
                try {
                    if (canAccept(dtde)) {
                        dtde.acceptDrop(dtde.getDropAction());
                        try {
                            Transferable transferable = dtde.getTransferable();
                            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                                addFiles((List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor));
                            }
                            else if (canAdd(1)) {
                                try {
                                    model.addElementsAt(model.getSize(), factory.createItem(transferable));
                                }
                                catch (Exception e) {
                                    log.info(String.format("Unexpected exception adding %s", transferable), e);
                                    AlerterHelper.error(alerter, Strings.ERROR_UNEXPECTED_TITLE, Strings.ERROR_UNEXPECTED_DESCRIPTION);
                                }
                            }
                            dtde.dropComplete(true);
                            return;
                        } catch (Exception e) {
                            log.warn("Failed to drop", e);
                        }
                    }
                    dtde.rejectDrop();
                }
                finally {
                    doingDrag.set(false);
                    clearSelection();
                    repaint();
                }
            }
        });
    }

    /**
     * Files chosen in the file browser take the same path as dropped files.
     */
    @Override
    public void onFilesChosen(File... files) {
        addFiles(Arrays.asList(files));
    }

    /**
     * True when size more items fit under maxItems; otherwise it warns the user with the limit and
     * returns false. With 98 in the model and a limit of 100, size 2 passes and size 3 warns.
     */
    private boolean canAdd(int size)
    {
        if (model.getSize() + size > maxItems) {
            AlerterHelper.warning(alerter, Strings.ERROR_TOO_MANY_TITLE, Strings.ERROR_TOO_MANY_DESCRIPTION, Integer.toString(maxItems));
            return false;
        }
        return true;
    }

    /**
     * Returns at once; prompts and item creation happen on the executor thread. Items collect in a
     * local list and reach the model in one call, so a batch appears together or, when nothing was
     * accepted, not at all.
     */
    private void addFiles(final List<File> files)
    {
        final List<File> flattenedFiles = flattenDirectories(files);
        executor.submit(new Runnable() {
            public void run()
            {
                try {
                    final List<UploadItem> items = new ArrayList<UploadItem>();
                    for (File f : flattenedFiles) {
                        // Stops at the first file that would pass the limit, after one warning;
                        // items already built are still added.
                        if (! canAdd(items.size() + 1)) {
                            break;
                        }
                        else if (filter.accept(f)) {
                            try {
                                items.add(factory.createItem(f));
                            }
                            catch (Exception e) {
                                // A file whose item cannot be built is reported and skipped, and
                                // the rest of the batch goes on.
                                log.info(String.format("Unexpected exception adding %s", f), e);
                                AlerterHelper.error(alerter, Strings.ERROR_UNEXPECTED_TITLE, Strings.ERROR_UNEXPECTED_DESCRIPTION);
                            }
                        }
                        else if (! shouldContinue(f, flattenedFiles.size() == 1 ? Choices.OKAY : Choices.CANCEL_CONITNUE)) {
                            // An unsupported file prompts the user, offering only OKAY for a lone
                            // file and cancel or continue in a batch; the loop stops unless
                            // shouldContinue returns true.
                            break;
                        }
                    }
                    if (! items.isEmpty()) {
                        // Added on the event thread, which paints the list: the model's listeners
                        // take the tree lock, which painting holds while it reads the model.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                model.addElementsAt(model.getSize(), items);
                            }
                        });
                    }
                }
                catch (Throwable t) {
                    // Catches Throwable so a failure in the task is logged rather than held unseen
                    // in the executor's Future.
                    log.info("Error adding files", t);
                }
            }
        });
    }

    /**
     * Breadth-first walk that replaces each directory by its contents, level by level; the visited
     * set skips a directory path seen before. Files named directly are kept even when the filter
     * rejects them, so addFiles can prompt about them, while files found inside directories are
     * kept only when the filter accepts them.
     */
    private List<File> flattenDirectories(List<File> files) {
        List<File> results = new ArrayList<File>();
        List<File> toVisit = new ArrayList<File>(files);
        Set<File> visited = new HashSet<File>();
        while (! toVisit.isEmpty()) {
            final File f = toVisit.remove(0);
            if (f.isDirectory()) {
                if (! visited.contains(f)) {
                    visited.add(f);
                    // listFiles() yields null for unreadable directories
                    final File[] children = f.listFiles();
                    if (children != null) {
                        toVisit.addAll(Arrays.asList(children));
                    }
                }
            }
            else if (files.contains(f) || filter.accept(f)) {
                results.add(f);
                // Stops after maxItems + 1 files, e.g. 101 with a limit of 100, which is already
                // enough for canAdd to refuse later.
                if (results.size() > maxItems) {
                    return results; // we're going to get canceled eventually anyway...
                }
            }
        }
        return results;
    }

    /**
     * Blocks the calling thread until the alert callback releases the semaphore, then returns true
     * only if the user chose CONTINUE. If the wait is interrupted the interrupt flag is restored
     * and the current value, normally false, is returned, which stops the batch.
     */
    private boolean shouldContinue(File unsupportedFile, Choices choices)
    {
        final AtomicBoolean continueWithOthers = new AtomicBoolean(false);
        final Semaphore choiceMade = new Semaphore(0);

        AlerterHelper.warning(alerter,
                              Strings.ERROR_UNSUPPORTED_FILE_TITLE,
                              Strings.ERROR_UNSUPPORTED_FILE_DESCRIPTION,
                              choices,
                              new Callback() {
                                  public void onChosen(Chosen chosen) {
                                      continueWithOthers.set(chosen == Chosen.CONTINUE);
                                      choiceMade.release();
                                  }
                              },
                              unsupportedFile.getName());

        try {
            choiceMade.acquire();
        }
        catch (InterruptedException e) {
            log.info("Interrupted waiting for choice to be made", e);
            Thread.currentThread().interrupt();
        }

        return continueWithOthers.get();
    }

}
