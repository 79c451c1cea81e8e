/*
 * Swing tree over FileElement nodes that reports file selections and double-click choices to
 * listeners registered through its add/remove methods, and lets the selected files be dragged out.
 * Selection events and drags both read getSelectedElements, so only FileElement nodes whose
 * isDraggable is true take part. Every setSelectionPath call first goes to dragInsteadOfSelect,
 * which may hold the selection back so that pressing on an already selected row can start a drag
 * instead. FileDragSource then clears that held selection once a drag starts.
 */
package ning.uploader.filetree;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ning.uploader.dnd.AbstractDragInsteadOfSelect;
import ning.uploader.dnd.FileDragSource;
import ning.uploader.dnd.FileDragSourceDelegate;
import ning.uploader.filebrowser.FileChoiceListener;
import ning.uploader.filebrowser.FileElement;
import ning.uploader.filebrowser.FileListenerHandler;
import ning.uploader.filebrowser.FileSelectionListener;

/**
 * A tree representation of a file system
 */
public class FileTree extends JTree {
    /* Listener handler */
    private final FileListenerHandler listeners = new FileListenerHandler();

    /**
     * Holds back a selection when delaySelect asks for it. setSelection applies a held path
     * through this tree's own setSelectionPath, so it goes through the override below.
     */
    private AbstractDragInsteadOfSelect<TreePath> dragInsteadOfSelect = new AbstractDragInsteadOfSelect<TreePath>() {
        @Override
        public void setSelection(TreePath pendingSelection) {
            FileTree.this.setSelectionPath(pendingSelection);
        }
    };

    /**
     * Construct the file tree representation using the given file system model
     *
     * @param newModel The file system model
     */
    public FileTree(TreeModel newModel) {
        super(newModel);

        // A single click expands or collapses a node, rather than the default double click.
        setToggleClickCount(1);

        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                List<File> files = new ArrayList<File>();

                // Only draggable FileElement nodes reach the listeners. When nothing is selected,
                // an empty array is fired, not null.
                for (FileElement element : getSelectedElements().values()) {
                    files.add(element.getFile());
                }

                listeners.fireFileSelectionChanged(files.toArray(new File[0]));
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A press with click count 2 is treated as a double click. Presses outside any
                // row, where the path is null, and nodes that are not FileElement are ignored.
                if (e.getClickCount() == 2) {
                    TreePath path = getPathForLocation(e.getX(), e.getY());

                    if (path != null && path.getLastPathComponent() instanceof FileElement) {
                        // Listeners receive one file per double click, even when several rows are
                        // selected.
                        listeners.fireFilesChosen(((FileElement) path.getLastPathComponent()).getFile());
                    }
                }
            }
        });

        dragInsteadOfSelect.install(this);

        // Each drag value pairs a path with its element: the key supplies row bounds and
        // rendering, and the value supplies the dragged file.
        FileDragSource.install(this, new FileDragSourceDelegate<Map.Entry<TreePath, FileElement>>() {
            public Iterable<Map.Entry<TreePath, FileElement>> getSelectedValues() {
                return getSelectedElements().entrySet();
            }

            public Rectangle getValueBounds(Map.Entry<TreePath, FileElement> value) {
                return getPathBounds(value.getKey());
            }

            public void renderValue(Graphics2D g2, Rectangle bounds, Map.Entry<TreePath, FileElement> value) {
                TreePath p = value.getKey();

                // Each row is drawn as unselected, unfocused and at row 0, so the drag image uses
                // the plain node look.
                JComponent cell = (JComponent) getCellRenderer().getTreeCellRendererComponent(
                        FileTree.this, p.getLastPathComponent(), false,
                        isExpanded(p), getModel().isLeaf(p.getLastPathComponent()),
                        0, false
                );

                // Sizing the renderer to the row's bounds makes it paint at that size. Turning
                // opacity off keeps the background out of the drag image.
                cell.setBounds(bounds);
                cell.setOpaque(false);

                cell.paint(g2);
            }

            public File getFileForValue(Map.Entry<TreePath, FileElement> value) {
                return value.getValue().getFile();
            }

            public void startDrag(Iterable<Map.Entry<TreePath, FileElement>> selectedValues) {
                // Discarding the held selection stops the press that began the drag from changing
                // the selection afterwards.
                dragInsteadOfSelect.clearPending();
            }

            public void completeDrag(Iterable<Map.Entry<TreePath, FileElement>> selectedValues) {
            }
        });
    }

    @Override
    public void setSelectionPath(TreePath path) {
        // Whether the path is already selected is passed along, so delaySelect can choose to defer
        // the selection.
        if (!dragInsteadOfSelect.delaySelect(path, isPathSelected(path))) {
            super.setSelectionPath(path);
        }
    }

    /**
     * Builds a map in getSelectionPaths order. For example, selecting a draggable file and a
     * non-draggable node yields one entry.
     */
    private Map<TreePath, FileElement> getSelectedElements() {
        Map<TreePath, FileElement> selectedElements = new LinkedHashMap<TreePath, FileElement>();

        TreePath[] paths = getSelectionPaths();

        // JTree returns null when nothing is selected, so both null and empty give an empty map.
        if (paths == null || paths.length == 0) {
            return selectedElements;
        }

        for (TreePath p : paths) {
            if (p.getLastPathComponent() instanceof FileElement) {
                FileElement element = (FileElement) p.getLastPathComponent();

                if (element.isDraggable()) {
                    selectedElements.put(p, element);
                }
            }
        }

        return selectedElements;
    }

    /**
     * Register a file selection listener
     *
     * @param listener The file selection listener
     */
    public void addSelectionListener(FileSelectionListener listener) {
        listeners.addSelectionListener(listener);
    }

    /**
     * Remove a file selection listener
     *
     * @param listener The file selection listener
     */
    public void removeSelectionListener(FileSelectionListener listener) {
        listeners.removeSelectionListener(listener);
    }

    /**
     * Register a file choice selection listener
     *
     * @param listener The file choice selection listener
     */
    public void addChoiceListener(FileChoiceListener listener) {
        listeners.addChoiceListener(listener);
    }

    /**
     * Remove a file choice listener
     *
     * @param listener The file choice listener
     */
    public void removeChoiceListener(FileChoiceListener listener) {
        listeners.removeChoiceListener(listener);
    }
}
