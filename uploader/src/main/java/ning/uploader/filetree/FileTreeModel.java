package ning.uploader.filetree;

import java.io.File;
import java.io.FileFilter;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ning.uploader.filebrowser.FileElement;

/**
 * The file system model for use in the file tree
 */
public class FileTreeModel implements TreeModel {
    private final FileFilter filter;
    private final FileElement root;

    private final boolean singleRoot;

    /**
     * Construct the file system model
     */
    public FileTreeModel(FileFilter filter) {
        // The filter is kept so that elements built later in getPathForFile use the same filter as
        // the root.
        this.filter = filter;

        File[] roots = File.listRoots();

        // With one file system root, such as "/", that root is the tree root; with several, such
        // as drive letters, a synthetic element holding all roots becomes the tree root.
        singleRoot = roots.length == 1;

        if (singleRoot) {
            root = new FileElement(filter, roots[0]);
        } else {
            root = new FileElement(filter, roots);
        }
    }

    /**
     * Get the root element
     *
     * @return The root element
     */
    public Object getRoot() {
        return root;
    }

    /**
     * Get the tree path for the given file within the tree model
     *
     * @param f The file for which to find the tree path
     * @return The tree path for the given file, null otherwise
     */
    public TreePath getPathForFile(File f) {
        // Builds the path by recursing up to a file system root, then appending a fresh
        // FileElement for each level; for "/a/b" on a single root this gives [/, /a, /a/b].
        if (f == null) {
            return null;
        }

        if (f.getParent() == null) {
            if (singleRoot) {
                // A root file is itself the tree root here, so its path has one element.
                return new TreePath(new FileElement(filter, f));
            }

            // With several roots, a root file sits one level under the synthetic root.
            return new TreePath(root).pathByAddingChild(new FileElement(filter, f));
        }

        return getPathForFile(new File(f.getParent())).pathByAddingChild(new FileElement(filter, f));
    }

    /**
     * Get the file element at the given index from the parent element
     *
     * @param parent The parent element
     * @param index  The index of the requested element in the list of all child elements
     * @return The file element
     */
    public Object getChild(Object parent, int index) {
        return ((FileElement) parent).getChildAt(index);
    }

    /**
     * Get the number of child elements the parent element has
     *
     * @param parent The parent element
     * @return The child element count
     */
    public int getChildCount(Object parent) {
        return ((FileElement) parent).getChildCount();
    }

    /**
     * Get a boolean indicating whether the requested element is a leaf element
     *
     * @param node The element to check for leaf status
     * @return True when the element is a leaf node, false otherwise
     */
    public boolean isLeaf(Object node) {
        return ((FileElement) node).isLeaf();
    }

    /**
     * Get the index of the child element within the parent element
     *
     * @param parent The parent element within which the index should be found
     * @param child  The child element
     * @return The index of the child element within the parent element
     */
    public int getIndexOfChild(Object parent, Object child) {
        return ((FileElement) parent).getIndexOf((FileElement) child);
    }

    /**
     * The tree is read-only and sends no change events, so these are empty and listeners are never
     * called.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }
}
