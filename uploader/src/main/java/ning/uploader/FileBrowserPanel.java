package ning.uploader;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import ning.uploader.filebrowser.FileSelectionListener;
import ning.uploader.filelist.FileList;
import ning.uploader.filetree.FileTree;
import ning.uploader.filetree.FileTreeModel;
import ning.uploader.filetree.FileTreeSelectionModel;
import ning.uploader.filter.FileExtensionFilter;
import ning.uploader.info.FileInfoRenderer;
import ning.uploader.resources.Strings;
import ning.uploader.swing.HeaderPanel;
import ning.uploader.uploadlist.UploadList;

/**
 * The computer's files, as a list or a tree, opened on the user's home folder, over the
 * information on the selected files. A file chosen in the browser is added to the upload list.
 */
public class FileBrowserPanel extends JPanel
{
    public static enum Type { LIST, TREE }

    private final JPanel infoPanel = new JPanel(new BorderLayout());
    private JComponent info;

    public FileBrowserPanel(Type type, FileExtensionFilter filter, final FileInfoRenderer renderer, UploadList uploadList)
    {
        super(new BorderLayout());
        // The home folder comes from the user.home system property, and both views open on it.
        File home = new File(System.getProperty("user.home"));

        // Both views share this listener, and each selection change rebuilds the info component
        // from the chosen files.
        FileSelectionListener selectionListener = new FileSelectionListener() {
            public void onFileSelectionChanged(File... files)
            {
                // Called on every selection change, before the new component is built.
                renderer.cancelPendingCalculations();
                showInfo(renderer.getComponentForFiles(files));
            }
        };

        // The file list scrolls inside itself, below its path box; the tree gets a scroll pane.
        JComponent browser;
        if (type == Type.TREE) {
            final FileTreeModel model = new FileTreeModel(filter);
            final FileTree tree = new FileTree(model);
            tree.setSelectionModel(new FileTreeSelectionModel());
            tree.addSelectionListener(selectionListener);
            tree.addChoiceListener(uploadList);
            final TreePath homePath = model.getPathForFile(home);
            // Expanded before the tree is shown, so its children are rows that the scroll below
            // can count.
            tree.expandPath(homePath);
            // Scrolled to when the tree first shows, laid out in its scroll pane: before that there
            // is nothing to scroll. Its last file first, then the home folder, which stays in view.
            tree.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e)
                {
                    if (tree.isShowing()) {
                        // Removed on the first event that finds the tree showing, so the scroll
                        // happens once and later hierarchy changes leave the view alone.
                        tree.removeHierarchyListener(this);
                        // With home expanded, its last child's row is home's row plus its child
                        // count. For example, home on row 2 with 6 children puts the last child on
                        // row 8, as long as no child is expanded.
                        tree.scrollRowToVisible(tree.getRowForPath(homePath) + model.getChildCount(homePath.getLastPathComponent()));
                        tree.scrollPathToVisible(homePath);
                    }
                }
            });
            browser = new JScrollPane(tree);
        } else {
            FileList list = new FileList(filter);
            list.addSelectionListener(selectionListener);
            list.addChoiceListener(uploadList);
            list.setDirectory(home);
            browser = list;
        }

        JPanel browserPanel = new JPanel(new BorderLayout());
        browserPanel.add(new HeaderPanel(Strings.FILE_BROWSER_HEADER.get()), BorderLayout.NORTH);
        browserPanel.add(browser, BorderLayout.CENTER);

        infoPanel.add(new HeaderPanel(Strings.FILE_INFORMATION_HEADER.get()), BorderLayout.NORTH);
        // Called with no files, so the info area shows the empty-selection component from the
        // start.
        showInfo(renderer.getComponentForFiles());

        add(browserPanel, BorderLayout.CENTER);
        add(infoPanel, BorderLayout.SOUTH);
    }

    /**
     * Removes the previous component first, so the info area never holds two. Revalidate and
     * repaint are needed because the panel may already be laid out.
     */
    private void showInfo(JComponent component)
    {
        if (info != null) {
            infoPanel.remove(info);
        }
        info = component;
        infoPanel.add(info, BorderLayout.CENTER);
        infoPanel.revalidate();
        infoPanel.repaint();
    }
}
