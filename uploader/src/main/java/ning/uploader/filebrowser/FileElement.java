/*
 * Wraps one file as a node of a lazily built file tree for the browser, holding the file, its
 * look-and-feel icon and whether the filter lets it be dragged. Children are listed from the
 * directory on first request, or taken from a supplied array for a fake root that groups several
 * roots under "/". A shared FileView, borrowed from the current Swing file chooser UI, supplies
 * icons and traversability. When that view is unavailable, icons stay null and callers fall back
 * to other sources. Equality and hashing use the file alone, so separately built elements for one
 * path are interchangeable.
 */
package ning.uploader.filebrowser;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FileChooserUI;

import ning.uploader.logging.Logger;

public class FileElement {
    private File file = null;
    private Icon icon = null;
    private boolean draggable = false;
    private FileFilter filter = null;
    private boolean showDisabledFiles;
    private static final Logger log = Logger.getLogger(FileElement.class);
    private FileElement[] children = null;
    private static final FileView fileView;

    private static final File ROOT = new File("/");
    private static final Icon ROOT_ICON;

    private static final boolean IS_WINDOWS = System.getProperty("os.name").startsWith("Windows");

    static {
        FileView fv = null;
        try {
            JFileChooser dummy = new JFileChooser();
            ComponentUI ui = UIManager.getUI(dummy);
            if (ui != null && ui instanceof FileChooserUI) {
                fv = ((FileChooserUI) ui).getFileView(dummy);
            }
        } catch (Throwable t) {
            log.warn("Filed to get file view -- using boring icons :(", t);
        }
        fileView = fv;

        Icon rootIcon = null;
        try {
            // With no FileView the root icon stays null; the Tree.closedIcon fallback is used only
            // when getIcon itself throws.
            if (fileView != null) {
                rootIcon = fileView.getIcon(ROOT);
            }
        } catch (Throwable t) {
            log.debug("Failed to retrieve icon for root", t);
            rootIcon  = UIManager.getIcon("Tree.closedIcon");
        }
        ROOT_ICON = rootIcon;
    }


    //-----
    // Default for new elements: whether files rejected by the filter
    // are listed as well.
    //-----
    private static boolean DEFAULT_SHOW_DISABLED_FILES = false;

    /**
     * Affects only elements built afterwards, since each constructor copies the value once;
     * existing trees keep their setting.
     */
    public static void setDefaultShowDisabledFiles(boolean defaultShowDisabledFiles) {
        DEFAULT_SHOW_DISABLED_FILES = defaultShowDisabledFiles;
    }

    /**
     * Requires a non-null filter. Directories are always draggable, so only plain files the filter
     * rejects end up neither draggable nor enabled. An icon lookup failure is logged and leaves
     * the icon null.
     */
    public FileElement(FileFilter filter, File file) {
        showDisabledFiles = DEFAULT_SHOW_DISABLED_FILES;
        this.filter = filter;
        this.file = file;
        if (fileView != null) {
            try { this.icon = fileView.getIcon(file); } catch (Exception e) {
                log.debug(String.format("Failed to retrieve icon for %s", file), e);
            }
        }
        if (filter.accept(file) || file.isDirectory())
            draggable = true;
    }

    /**
     * The given files become the children as they are, with no icon and draggable left false; if
     * no files are given, initializeChildren lists "/" instead.
     */
    public FileElement(FileFilter filter, File ... files) {
        showDisabledFiles = DEFAULT_SHOW_DISABLED_FILES;
        this.filter = filter;
        // Use a fake root here
        this.file = ROOT;
        initializeChildren(files);
    }

    public static Icon getRootIcon() {
        return ROOT_ICON;
    }

    public File getFile() {
        return file;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    // A selectable file must be a directory or a draggable.
    public boolean isSelectable() {
        return file.isDirectory() || draggable;
    }

    /**
     * A file the filter rejects is enabled only while isLeaf reports false for it, which never
     * happens for a plain file.
     */
    public boolean isEnabled() {
        return draggable || ! isLeaf();
    }

    /**
     * In normal use the listing runs at most once per element. children is set to an empty array
     * before listing, so a null listFiles result (a plain file or an unreadable directory) gives
     * zero children. The showDisabledFiles value used is the one captured at construction.
     */
    private void initializeChildren(File ... files) {
        if (children == null) {
            synchronized (this) {
                // Allow pre-populated (e.g. for root)
                if (files.length == 0) {
                    files = file.listFiles();
                }
                children =  new FileElement[0];
                if (files != null && files.length > 0) {
                    List<FileElement> childList = new ArrayList<FileElement>();
                    for (File f : files) {
                        // Under the fake root every supplied file is kept, even hidden ones.
                        // Elsewhere hidden entries are dropped, and plain files stay only if the
                        // filter accepts them or disabled files are shown.
                        if (file == ROOT || !f.isHidden() && (showDisabledFiles || f
                                .isDirectory() || filter.accept(f))) {
                            childList.add(new FileElement(filter, f));
                        }
                    }
                    // On other systems the listFiles order is kept unsorted. Example: [a.txt,
                    // Docs, b.jpg, Music] get ranks 0 to 3 and sort to [Docs, Music, a.txt,
                    // b.jpg]. The rank map is keyed by file equality, which is unique within one
                    // listing.
                    if (IS_WINDOWS) {
                        // Keep the listing order, but put directories first.
                        // Build an order map
                        final Map<FileElement, Integer> order = new HashMap<FileElement, Integer>();
                        int rank = 0;
                        for (FileElement element : childList) {
                            order.put(element, rank++);
                        }
                        Collections.sort(childList, new Comparator<FileElement>() {
                            public int compare(FileElement e1, FileElement e2) {
                                File f1 = e1.getFile();
                                File f2 = e2.getFile();
                                // Always put directories first no matter what
                                if (f1.isDirectory()) {
                                    if (! f2.isDirectory()) {
                                        return -1;
                                    }
                                }
                                else if (f2.isDirectory()) {
                                    return 1;
                                }
                                return order.get(e1) - order.get(e2);
                            }
                        });
                    }
                    // children is a zero-length array here, so toArray allocates a new array of
                    // the list's size.
                    children = childList.toArray(children);
                }
            }
        }
    }

    public FileElement getChildAt(int childIndex) {
        initializeChildren();
        // An index outside 0..getChildCount()-1 throws ArrayIndexOutOfBoundsException.
        return children[childIndex];
    }

    public int getChildCount() {
        initializeChildren();
        return children.length;
    }

    public int getIndexOf(FileElement child) {
        initializeChildren();
        // Matching uses equals, that is the file, so a freshly built element for the same path is
        // found.
        for (int i = 0; i < children.length; ++i)
            if (children[i].equals(child))
                return i;
        return -1;
    }

    public boolean isLeaf() {
        if (file == ROOT) return false;
        // Does not load children; an unloaded or empty child array falls back to asking the file
        // system. A directory whose entries were all filtered out still has listFiles entries, so
        // it is not a leaf.
        if (children == null || children.length == 0) {
            if (file.isDirectory() && file.listFiles() != null && file.listFiles().length != 0) {
                try {
                    // A non-empty directory counts as a leaf only if a FileView exists and reports
                    // it as not traversable; without a FileView it is a branch.
                    return (fileView != null && !fileView.isTraversable(file));
                } catch (Exception e) {
                    // Swallow
                    return false;
                }
            }
            // Plain files and empty or unreadable directories are leaves.
            return true;
        }
        return false;
    }

    public FileElement[] getChildren() {
        initializeChildren();
        return children;
    }

    public String toString() {
        // Roots have an empty name, so fall back to the path
        String name = file.getName();
        // Example: the Windows root C:\ has an empty name, so it takes its path "C:\" and is shown
        // as "C:".
        if (name.length() == 0) {
            name = file.getPath();
            if (name.endsWith(File.separator)) {
                name = name.substring(0, name.length() - 1);
            }
        }
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileElement that = (FileElement) o;

        // Filter, icon and flags are ignored, matching hashCode below.
        return file != null ? file.equals(that.file) : that.file == null;
    }

    public int hashCode() {
        return file != null ? file.hashCode() : 0;
    }
}
