package ning.uploader.filelist;

import java.io.File;

import javax.swing.AbstractListModel;

import ning.uploader.filebrowser.FileElement;
import ning.uploader.filter.FileExtensionFilter;

/**
 * Flat list model over one directory's children, with the top-level listing kept for returning to
 * the root.
 */
public class FileListModel extends AbstractListModel
{
    private FileElement[] contents;
    private FileElement[] rootContents;

    public FileListModel(FileExtensionFilter filter) {
        // Note that we need a fake root here to handle multiple roots (e.g. Windows)
        File[] roots = File.listRoots();
        // With a single root, such as "/", its children are shown directly. With several roots
        // (drive letters), the roots themselves are listed under a pseudo-root.
        boolean singleRoot = (roots.length == 1);
        FileElement root;
        if (singleRoot) {
            root = new FileElement(filter, roots[0]);
        } else {
            root = new FileElement(filter, roots);
        }
        contents = rootContents = root.getChildren();
    }

    public FileElement[] getRootContents()
    {
        return rootContents;
    }

    /**
     * Resizes through add or remove events and then refreshes the shared range. Each event is
     * fired after the change, with the inclusive index range that the list events use.
     */
    public synchronized void setContents(FileElement[] contents) {
        int length = this.contents.length;
        if (length < contents.length) {
            this.contents = contents;
            fireIntervalAdded(this, length, contents.length - 1);
            fireContentsChanged(this, 0, length - 1);
        } else if (length > contents.length) {
            this.contents = contents;
            fireIntervalRemoved(this, contents.length, length - 1);
            fireContentsChanged(this, 0, contents.length - 1);
        } else {
            this.contents = contents;
            fireContentsChanged(this, 0, length - 1);
        }
    }

    public synchronized int getSize()
    {
        return contents.length;
    }

    public synchronized Object getElementAt(int i)
    {
        return contents[i];
    }
}
