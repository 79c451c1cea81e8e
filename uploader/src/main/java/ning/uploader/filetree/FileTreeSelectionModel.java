package ning.uploader.filetree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import ning.uploader.filebrowser.FileElement;

/**
 * Selection model for the file tree
 */
public class FileTreeSelectionModel extends DefaultTreeSelectionModel {
    /**
     * Set the selection to the path
     *
     * @param treePath The path
     */
    @Override
    public void setSelectionPath(TreePath treePath) {
        // Non-draggable elements cannot be selected; choosing one clears the current selection
        // instead of keeping the old one.
        if (((FileElement) treePath.getLastPathComponent()).isDraggable()) {
            super.setSelectionPath(treePath);
        } else {
            clearSelection();
        }
    }

    /**
     * Set the selection to the listed paths
     *
     * @param treePaths The paths
     */
    @Override
    public void setSelectionPaths(TreePath[] treePaths) {
        List<TreePath> selectablePaths = getSelectablePaths(treePaths);

        // If every requested path is filtered out, the selection is cleared, matching
        // setSelectionPath.
        if (!selectablePaths.isEmpty()) {
            super.setSelectionPaths(selectablePaths.toArray(new TreePath[0]));
        } else {
            super.clearSelection();
        }
    }

    /**
     * Add the path to the selection
     *
     * @param treePath The path
     */
    @Override
    public void addSelectionPath(TreePath treePath) {
        // A non-draggable path is dropped silently and the existing selection stays unchanged.
        if (((FileElement) treePath.getLastPathComponent()).isDraggable()) {
            super.addSelectionPath(treePath);
        }
    }

    /**
     * Add the listed paths to the current selection
     *
     * @param treePaths The paths
     */
    @Override
    public void addSelectionPaths(TreePath[] treePaths) {
        List<TreePath> selectablePaths = getSelectablePaths(treePaths);

        if (!selectablePaths.isEmpty()) {
            super.addSelectionPaths(selectablePaths.toArray(new TreePath[0]));
        }
    }

    // Get selectable paths
    private List<TreePath> getSelectablePaths(TreePath... paths) {
        List<TreePath> selectablePaths = new ArrayList<TreePath>();

        for (TreePath p : paths) {
            if (((FileElement) p.getLastPathComponent()).isDraggable()) {
                selectablePaths.add(p);
            }
        }

        return selectablePaths;
    }
}
