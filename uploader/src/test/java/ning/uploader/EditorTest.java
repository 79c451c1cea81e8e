/*
 * Drives the uploader through Harness. Each test opens it with a type and some files, waits until
 * the upload list holds them all, presses Next and then reads or changes the editor's rows. The
 * tests check four things: every photo row gets a scaled thumbnail; a row's remove button takes
 * the item out of the same model the upload list uses; Apply in the batch editor writes into every
 * remaining item, and Back shows the upload panel again; a song row has its own fields, and edits
 * to them reach the item's properties.
 */
package ning.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

import ning.uploader.editor.BatchEditor;
import ning.uploader.editor.EditorList;
import ning.uploader.icon.ScaledFileIcon;
import ning.uploader.model.UploadItem;
import ning.uploader.model.property.Property;
import ning.uploader.swing.MultiLineLabel;
import ning.uploader.uploadlist.UploadList;
import ning.uploader.uploadlist.UploadListModel;

/**
 * The editor opened by Next, its batch editor, a row's remove button, and Back.
 */
public class EditorTest {
    private final Harness harness;
    private final File pictures;

    public EditorTest() throws Exception {
        harness = new Harness();
        pictures = new File(harness.home, "Pictures");
    }

    /**
     * Opens the applet as the given uploader type, with download enabled, and hands the files to
     * the upload list as if the user had chosen them. It returns only once the model holds one
     * item per file, so callers can press Next at once.
     */
    private UploadListModel open(String type, File... files) throws Exception {
        harness.open("uploader-type=" + type, "upload-url=http://localhost:1/u", "success-url=http://localhost:1/s",
                "download-enabled=true");
        UploadList uploadList = harness.find(UploadList.class);
        UploadListModel model = (UploadListModel) uploadList.getModel();
        uploadList.onFilesChosen(files);
        harness.waitForItems(model, files.length);
        return model;
    }

    /**
     * Sets the text on the event thread. The song test expects this alone, without Enter or a
     * change of focus, to update the item.
     */
    private static void type(final JTextField field, final String text) throws Exception {
        Harness.onEdt(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    @Test
    public void eachRowShowsItsPhotosThumbnail() throws Exception {
        File[] photos = new File[30];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = Harness.photo(pictures, i + ".png", Color.GRAY);
        }
        open("PHOTOS", photos);
        harness.click("Next >");
        final EditorList editor = harness.find(EditorList.class);
        Harness.waitFor("each row's thumbnail", new Callable<Boolean>() {
            public Boolean call() {
                int thumbnails = 0;
                for (MultiLineLabel label : Harness.findAll(editor, MultiLineLabel.class)) {
                    if (label.getIcon() instanceof ScaledFileIcon) {
                        thumbnails++;
                    }
                }
                // Thirty photos give thirty rows, and each row must end with a ScaledFileIcon. The
                // check is polled because the icons may appear after the rows.
                return thumbnails == 30;
            }
        });
    }

    @Test
    public void aRowCanBeRemovedTheBatchEditsEveryRowAndBackReturns() throws Exception {
        final UploadListModel model = open("PHOTOS", Harness.photo(pictures, "a.png", Color.RED),
                Harness.photo(pictures, "b.png", Color.GREEN), Harness.photo(pictures, "c.png", Color.BLUE));
        // As a drag in the upload list does: c to the front.
        Harness.onEdt(new Runnable() {
            public void run() {
                // Moves the item at index 2, c, to index 0, giving the order c, a, b.
                model.moveElementsTo(0, new int[] {2});
            }
        });
        harness.click("Next >");
        EditorList editor = harness.find(EditorList.class);
        assertTrue(editor.isShowing());
        List<String> labels = Harness.labels(editor);
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Title", "Description", "Tags", "Can be viewed by")));

        List<JButton> removeButtons = new ArrayList<JButton>();
        // Remove buttons are told apart from other buttons by having an icon and no text.
        for (JButton button : Harness.findAll(editor, JButton.class)) {
            if (button.getText().isEmpty() && button.getIcon() != null) {
                removeButtons.add(button);
            }
        }
        assertEquals(3, removeButtons.size());
        // The first remove button belongs to the front row, which is c after the move, so a and b
        // remain in that order. Item names carry no extension.
        removeButtons.get(0).doClick();
        assertEquals(Arrays.asList("a", "b"), Harness.names(model));

        BatchEditor batch = harness.find(BatchEditor.class);
        // The batch editor's second text field is the one whose value lands in each item's
        // DESCRIPTION, as the loop below checks.
        type(Harness.findAll(batch, JTextField.class).get(1), "holiday");
        harness.click("Apply this info to the photos below");
        for (UploadItem item : model) {
            assertEquals(item.getName(), "holiday", item.get(Property.DESCRIPTION));
        }

        harness.click("Back");
        assertTrue(harness.find(UploadPanel.class).isShowing());
    }

    @Test
    public void songsAreEditedWithTheirOwnFields() throws Exception {
        UploadListModel model = open("MUSIC", Harness.file(pictures, "my_song.mp3", "not really a song"));
        harness.click("Next >");
        EditorList editor = harness.find(EditorList.class);
        List<String> labels = Harness.labels(editor);
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Song Title", "Artist", "Album", "License")));
        // button throws an AssertionError when no showing button has this text, so these two lines
        // only check that the song row offers both buttons.
        Harness.button(editor, "Enable download link");
        Harness.button(editor, "Allow people to put this song on their pages");
        List<JTextField> fields = new ArrayList<JTextField>();
        for (JTextField field : Harness.findAll(editor, JTextField.class)) {
            // Only showing fields are kept, so the indexes below count the row's visible fields.
            if (field.isShowing()) {
                fields.add(field);
            }
        }
        // The first field holds a title taken from the file name: my_song.mp3 becomes my song.
        assertEquals("my song", fields.get(0).getText());
        type(fields.get(1), "The Band");
        assertEquals("The Band", ((UploadItem) model.getElementAt(0)).get(Property.ARTIST));
    }
}
