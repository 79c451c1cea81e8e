/*
 * Checks the photo uploader's file browser against a home folder that holds Pictures, which
 * contains barn.png, notes.txt and a trip folder with sea.png. The list tests open folders by
 * double click, go back up through the path combo box, and find notes.txt either hidden or shown
 * disabled. The tree tests check which node is expanded and that a deeply nested home folder is
 * scrolled into view. The last test follows the selection through the information panel: the
 * thumbnails of a hundred photos, then a folder's count and size. It also checks that the panel's
 * labels change only on the event thread.
 */
package ning.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import ning.uploader.filebrowser.FileElement;
import ning.uploader.filetree.FileTree;
import ning.uploader.filetree.FileTreeModel;
import ning.uploader.icon.ScaledFileIcon;
import ning.uploader.swing.MultiLineLabel;

/**
 * Browsing the computer as a list or a tree, and the information on what is selected.
 */
public class FileBrowserTest {
    private final Harness harness;
    private final File pictures;

    public FileBrowserTest() throws Exception {
        harness = new Harness();
        pictures = new File(harness.home, "Pictures");
        Harness.photo(pictures, "barn.png", Color.RED);
        Harness.photo(new File(pictures, "trip"), "sea.png", Color.BLUE);
        Harness.file(pictures, "notes.txt", "not a photo");
    }

    /**
     * Sorted, so the assertions don't depend on the order in which the browser lists its entries.
     */
    private static List<String> names(JList list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i).toString());
        }
        Collections.sort(names);
        return names;
    }

    private static FileElement element(JList list, String name) {
        return (FileElement) list.getModel().getElementAt(indexOf(list, name));
    }

    /**
     * Sends one synthetic MOUSE_CLICKED with a click count of 2, five pixels inside the named
     * cell, on the event thread. The index is looked up first, on the test thread.
     */
    private static void doubleClick(final JList list, String name) throws Exception {
        final int index = indexOf(list, name);
        Harness.onEdt(new Runnable() {
            public void run() {
                Rectangle cell = list.getCellBounds(index, index);
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2, false));
            }
        });
    }

    private static int indexOf(JList list, String name) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (list.getModel().getElementAt(i).toString().equals(name)) {
                return i;
            }
        }
        // Fails the test and lists the names present, rather than returning -1.
        throw new AssertionError(name + " not in " + names(list));
    }

    @Test
    public void listOpensFoldersHidesOtherTypesAndGoesBackUp() throws Exception {
        harness.openPhotos();
        JList list = harness.find(JList.class);
        // Only Pictures shows at home. Once it is opened, notes.txt is left out of a photo browser
        // and trip is listed next to barn.png.
        assertEquals(Arrays.asList("Pictures"), names(list));
        doubleClick(list, "Pictures");
        assertEquals(Arrays.asList("barn.png", "trip"), names(list));

        final JComboBox path = harness.find(JComboBox.class);
        // Item 0 of the combo box is the folder shown and item 1 its parent, here the home folder.
        // Choosing item 1 goes up one level.
        assertEquals("Pictures", path.getItemAt(0).toString());
        assertEquals(harness.home.getName(), path.getItemAt(1).toString());
        Harness.onEdt(new Runnable() {
            public void run() {
                path.setSelectedIndex(1);
            }
        });
        assertEquals(Arrays.asList("Pictures"), names(list));
    }

    @Test
    public void disabledFilesAreShownGreyedWhenAskedFor() throws Exception {
        harness.openPhotos("show-disabled-files=true");
        JList list = harness.find(JList.class);
        doubleClick(list, "Pictures");
        assertEquals(Arrays.asList("barn.png", "notes.txt", "trip"), names(list));
        // With show-disabled-files=true the text file is listed, but its element reports itself
        // disabled.
        assertFalse(element(list, "notes.txt").isEnabled());
        assertTrue(element(list, "barn.png").isEnabled());
    }

    @Test
    public void treeShowsTheSameFoldersOpenedOnHome() throws Exception {
        harness.openPhotos("file-browser-type=TREE");
        FileTree tree = harness.find(FileTree.class);
        FileTreeModel model = (FileTreeModel) tree.getModel();
        TreePath home = model.getPathForFile(harness.home);
        // The tree opens with the home folder expanded. Its first child is Pictures, whose
        // children are the same two entries the list shows.
        assertTrue(tree.isExpanded(home));
        FileElement picturesNode = (FileElement) model.getChild(home.getLastPathComponent(), 0);
        assertEquals("Pictures", picturesNode.toString());
        List<String> names = new ArrayList<String>();
        for (FileElement child : picturesNode.getChildren()) {
            names.add(child.toString());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("barn.png", "trip"), names);
    }

    @Test
    public void treeOpensScrolledToTheHomeFolderAndItsFiles() throws Exception {
        // Thirty folders down: more rows above the home folder than the tree shows.
        for (int i = 0; i < 30; i++) {
            // Each step nests the home folder one level deeper. open later sets user.home from
            // this field.
            harness.home = new File(harness.home, "folder" + i);
        }
        Harness.photo(harness.home, "barn.png", Color.RED);
        harness.openPhotos("file-browser-type=TREE");
        final FileTree tree = harness.find(FileTree.class);
        final TreePath home = ((FileTreeModel) tree.getModel()).getPathForFile(harness.home);
        Harness.waitFor("the home folder and its photo in view", new Callable<Boolean>() {
            public Boolean call() {
                Rectangle view = tree.getVisibleRect();
                Rectangle rows = tree.getPathBounds(home);
                // The band from the home row through the row after it, which is its first child
                // once expanded, must lie within the visible rectangle. Only the vertical range is
                // compared.
                rows.add(tree.getRowBounds(tree.getRowForPath(home) + 1));
                return view.y <= rows.y && rows.y + rows.height <= view.y + view.height;
            }
        });
    }

    @Test
    public void informationFollowsTheSelection() throws Exception {
        for (int i = 0; i < 100; i++) {
            Harness.photo(pictures, "photo" + i + ".png", Color.GRAY);
        }
        harness.openPhotos();
        final JList list = harness.find(JList.class);
        final FileBrowserPanel browser = harness.find(FileBrowserPanel.class);
        List<String> empty = Harness.labels(browser);
        // With nothing selected, the panel shows Name with -- and Size, and its first
        // MultiLineLabel asks the user to select a photo.
        assertTrue(empty.toString(), empty.containsAll(Arrays.asList("Name", "--", "Size")));
        assertEquals("Select a Photo", Harness.findAll(browser, MultiLineLabel.class).get(0).getText());

        doubleClick(list, "Pictures");
        Harness.onEdt(new Runnable() {
            public void run() {
                list.setSelectedIndex(indexOf(list, "barn.png"));
            }
        });
        List<String> one = Harness.labels(browser);
        // A selected file shows its name and its length as File.length gives it; for example, a
        // 1234-byte file shows 1234 bytes.
        assertTrue(one.toString(), one.containsAll(Arrays.asList("barn.png", new File(pictures, "barn.png").length() + " bytes")));
        // Each photo's thumbnail, made while its information is shown, ends up shown.
        for (int i = 0; i < 100; i++) {
            // Photos are selected one at a time, and each must get a ScaledFileIcon label before
            // the next one is selected.
            final int index = indexOf(list, "photo" + i + ".png");
            Harness.onEdt(new Runnable() {
                public void run() {
                    list.setSelectedIndex(index);
                }
            });
            Harness.waitFor("the thumbnail of photo" + i, new Callable<Boolean>() {
                public Boolean call() {
                    for (JLabel label : Harness.findAll(browser, JLabel.class)) {
                        if (label.getIcon() instanceof ScaledFileIcon) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        // The count and size, worked out in the background, are shown by the event thread.
        final List<String> offEdt = new CopyOnWriteArrayList<String>();
        // Replaces the global repaint manager with one that records a label's text whenever that
        // label is marked dirty off the event thread by a call stack passing through
        // DefaultFileInfoRenderer. The dirty component is cast to JLabel, so only labels are
        // expected there. The call to super keeps painting as before.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread() && Arrays.toString(new Throwable().getStackTrace()).contains("DefaultFileInfoRenderer")) {
                    offEdt.add(((JLabel) c).getText());
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        Harness.onEdt(new Runnable() {
            public void run() {
                list.setSelectedIndex(indexOf(list, "trip"));
            }
        });
        // The trip folder holds only sea.png, so its photo count is 1 and its total size is that
        // file's length.
        final String size = new File(new File(pictures, "trip"), "sea.png").length() + " bytes";
        Harness.waitFor("the folder's count and size", new Callable<Boolean>() {
            public Boolean call() {
                return Harness.labels(browser).containsAll(Arrays.asList("Photos", "1", "Total Size", size));
            }
        });
        // Checked after the wait, so every update of the folder's figures has already passed
        // through the recording manager.
        assertEquals("labels changed off the event thread", new ArrayList<String>(), offEdt);
    }
}
