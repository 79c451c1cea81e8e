/*
 * Checks how the upload list fills and reorders: files double-clicked or dragged in from the file
 * browser, files picked through onFilesChosen, rejected types and the item limit, drag and drop
 * within and out of the list, Delete and Backspace, and the all-modifier double click. Each test
 * builds a fresh Harness, calls open() to start the applet and grab the UploadList and its model,
 * then acts and waits on the model's size before comparing item names. cell() turns a list index
 * into a screen point, so drops can aim at the left edge or the middle of a cell.
 */
package ning.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Test;

import ning.uploader.swing.Beardifier;
import ning.uploader.uploadlist.UploadList;
import ning.uploader.uploadlist.UploadListModel;

/**
 * Adding files to the upload list, arranging it, and the beard painter.
 */
public class UploadListTest {
    /**
     * A new Harness, and so a new home folder holding Pictures, is made for every test, because
     * JUnit creates one instance per test method.
     */
    private final Harness harness;
    private final File pictures;
    /**
     * Null until open() runs, so every test calls open() before using these.
     */
    private UploadList uploadList;
    private UploadListModel model;

    public UploadListTest() throws Exception {
        harness = new Harness();
        pictures = new File(harness.home, "Pictures");
    }

    /**
     * The params are passed on to the harness, for example "max-items=1", and the list and its
     * model are looked up again each time the applet opens.
     */
    private void open(String... params) throws Exception {
        harness.openPhotos(params);
        uploadList = harness.find(UploadList.class);
        model = (UploadListModel) uploadList.getModel();
    }

    private List<String> items() {
        return Harness.names(model);
    }

    /**
     * Returns a point dx pixels in from the cell's left edge at half its height; for bounds x=0,
     * y=40, height 20 and dx 10 this gives (10, 50). The tests use dx 10 to drop near a cell's
     * start and dx 50 to grab it.
     */
    private Point cell(JList list, int index, int dx) {
        Rectangle bounds = list.getCellBounds(index, index);
        return new Point(bounds.x + dx, bounds.y + bounds.height / 2);
    }

    @Test
    public void addsADoubleClickedFileAndTheFilesOfADraggedFolder() throws Exception {
        Harness.photo(pictures, "barn.png", Color.RED);
        Harness.photo(new File(pictures, "trip"), "sea.png", Color.BLUE);
        Harness.photo(new File(pictures, "trip"), "sky.png", Color.CYAN);
        Harness.file(new File(pictures, "trip"), "notes.txt", "not a photo");
        open();
        final JList files = harness.find(JList.class);
        Harness.onEdt(new Runnable() {
            public void run() {
                // A click count of 2 at (5, 5) double-clicks the top entry of the browser list.
                files.dispatchEvent(new MouseEvent(files, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            }
        });
        // The list order of "trip" and the barn photo is not fixed here, so the folder's index is
        // found by name and 1 - trip is the barn photo's index.
        final int trip = files.getModel().getElementAt(0).toString().equals("trip") ? 0 : 1;
        Harness.onEdt(new Runnable() {
            public void run() {
                // Double-clicking the barn photo adds it. The folder is then selected so that the
                // drag below carries it.
                files.dispatchEvent(new MouseEvent(files, MouseEvent.MOUSE_CLICKED, 0, 0, 5, cell(files, 1 - trip, 5).y, 2, false));
                files.setSelectedIndex(trip);
            }
        });
        harness.waitForItems(model, 1);
        Harness.drag(files, cell(files, trip, 10), uploadList, new Point(200, 200));
        // Dropping the folder adds its two pictures but not notes.txt, so the count goes from 1 to
        // 3 rather than 4.
        harness.waitForItems(model, 3);
        assertEquals("barn", items().get(0));
        // The order of the folder's photos is not checked, only that both are present.
        assertTrue(items().containsAll(Arrays.asList("sea", "sky")));
    }

    @Test
    public void aFileOfAnotherTypeAsksBeforeGoingOn() throws Exception {
        File notes = Harness.file(pictures, "notes.txt", "not a photo");
        File a = Harness.photo(pictures, "a.png", Color.RED);
        File b = Harness.photo(pictures, "b.gif", Color.GREEN);
        open();
        // A single file of the wrong type gets an alert that offers only Okay.
        uploadList.onFilesChosen(notes);
        assertEquals("Oops!\nnotes.txt is not a .jpg, .gif, .bmp or .png file.", harness.alert());
        harness.choose("Okay");

        // With Cancel, the photo chosen before the bad file is kept and the one after it is
        // dropped, which leaves just "a".
        uploadList.onFilesChosen(a, notes, b);
        harness.choose("Cancel");
        harness.waitForItems(model, 1);

        // With Continue, the bad file is skipped and b is still added after it.
        uploadList.onFilesChosen(notes, b);
        harness.choose("Continue");
        harness.waitForItems(model, 2);
        assertEquals(Arrays.asList("a", "b"), items());
    }

    @Test
    public void morePhotosThanMaxItemsWarn() throws Exception {
        File a = Harness.photo(pictures, "a.png", Color.RED);
        File b = Harness.photo(pictures, "b.png", Color.GREEN);
        // max-items=1 lowers the limit, so choosing two photos warns and keeps only the first.
        open("max-items=1");
        uploadList.onFilesChosen(a, b);
        assertEquals("Too Many Photos\nWe're sorry, but you can only upload 1 photos at a time.", harness.alert());
        harness.choose("Okay");
        harness.waitForItems(model, 1);
        assertEquals(Arrays.asList("a"), items());
    }

    @Test
    public void aDropJustBeforeAnItemLandsInThatGap() throws Exception {
        open();
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            uploadList.onFilesChosen(Harness.photo(pictures, name + ".png", Color.RED));
        }
        harness.waitForItems(model, 5);
        // c onto the first half of its own cell: the gap before it.
        Harness.drag(uploadList, cell(uploadList, 2, 50), uploadList, cell(uploadList, 2, 10));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), items());

        Harness.onEdt(new Runnable() {
            public void run() {
                // Selects b and d so that both move in a single drag.
                uploadList.setSelectedIndices(new int[] {1, 3});
            }
        });
        // b and d onto the gap before d.
        Harness.drag(uploadList, cell(uploadList, 3, 50), uploadList, cell(uploadList, 3, 10));
        // The selected items keep their order and land in the gap before d: a, c, b, d, e.
        assertEquals(Arrays.asList("a", "c", "b", "d", "e"), items());
    }

    @Test
    public void dragReordersDragOutAndDeleteRemoveAndTheLimitCountsDown() throws Exception {
        File a = Harness.photo(pictures, "a.png", Color.RED);
        File b = Harness.photo(pictures, "b.png", Color.GREEN);
        File c = Harness.photo(pictures, "c.png", Color.BLUE);
        open("max-items=3");
        final UploadPanel panel = harness.find(UploadPanel.class);
        final AbstractButton next = Harness.button(panel, "Next >");
        assertTrue(Harness.labels(panel).contains("You can upload 3 photos"));
        assertFalse(next.isEnabled());

        uploadList.onFilesChosen(a, b, c);
        harness.waitForItems(model, 3);
        assertTrue(Harness.labels(panel).contains("You've added the maximum number of photos."));
        assertTrue(next.isEnabled());

        // Dragging c (index 2) into the gap before a moves it to the front.
        Harness.drag(uploadList, cell(uploadList, 2, 50), uploadList, cell(uploadList, 0, 10));
        assertEquals(Arrays.asList("c", "a", "b"), items());

        // The drop point lies left of the panel's origin, outside the list, so the dragged item a
        // is removed. The label then counts one free slot: 3 - 2 = 1, in the singular.
        Harness.drag(uploadList, cell(uploadList, 1, 50), panel, new Point(-100, 100));
        assertEquals(Arrays.asList("c", "b"), items());
        assertTrue(Harness.labels(panel).contains("You can upload 1 more photo."));

        Harness.onEdt(new Runnable() {
            public void run() {
                uploadList.setSelectedIndex(0);
                // Delete removes the selected item. Index 0 is selected again so that Backspace
                // removes the next one, which empties the list.
                uploadList.dispatchEvent(new KeyEvent(uploadList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
                uploadList.setSelectedIndex(0);
                uploadList.dispatchEvent(new KeyEvent(uploadList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
            }
        });
        assertEquals(Arrays.asList(), items());
        assertTrue(Harness.labels(panel).contains("You can upload 3 photos"));
        assertFalse(next.isEnabled());
    }

    @Test
    public void aDoubleClickWithAllModifiersOpensTheBeardPainter() throws Exception {
        File a = Harness.photo(pictures, "a.png", Color.RED);
        open();
        uploadList.onFilesChosen(a);
        harness.waitForItems(model, 1);
        final Point point = cell(uploadList, 0, 20);
        // All four modifier masks are ORed together, because the painter opens only on a double
        // click with every modifier held.
        final int all = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        Harness.onEdt(new Runnable() {
            public void run() {
                uploadList.setSelectedIndex(0);
                uploadList.dispatchEvent(new MouseEvent(uploadList, MouseEvent.MOUSE_CLICKED, 0, all, point.x, point.y, 2, false));
            }
        });
        // The painter shows up as the applet's glass pane, so the test waits until that pane is a
        // visible Beardifier.
        Harness.waitFor("the beard painter", new Callable<Boolean>() {
            public Boolean call() {
                return harness.applet.getGlassPane() instanceof Beardifier && harness.applet.getGlassPane().isVisible();
            }
        });
    }
}
