/*
 * Opens the applet with different parameter sets and checks what it shows: the selection screen's
 * labels for each uploader type, the error alert when the type or upload URL is missing or
 * unknown, and memory statuses printed when debug-memory is on.
 */
package ning.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The selection screen, the alert when the applet can't start, and the memory status.
 */
public class UploaderAppletTest {
    private final Harness harness;

    public UploaderAppletTest() throws Exception {
        harness = new Harness();
    }

    /**
     * Port 1 is used, and these tests never upload, so the URL only has to be well formed.
     */
    private static final String URLS = "http://localhost:1/upload";

    @Test
    public void opensTheSelectionScreenWithTheTextsOfItsType() throws Exception {
        // Each row holds the uploader-type value followed by the labels its upload panel must
        // contain.
        String[][] expected = {
                {"PHOTOS", "Photos to Upload", "Drag photos out to remove them", "You can upload 100 photos"},
                {"VIDEOS", "Videos to Upload", "Drag videos out to remove them", "You can upload 30 videos"},
                {"MUSIC", "Songs to Upload", "Drag songs out to remove them", "You can upload 100 songs"}};
        for (String[] type : expected) {
            harness.open("uploader-type=" + type[0], "upload-url=" + URLS, "success-url=" + URLS);
            harness.find(FileBrowserPanel.class);
            List<String> labels = Harness.labels(harness.find(UploadPanel.class));
            for (int i = 1; i < type.length; i++) {
                assertTrue(labels + " for " + type[0], labels.contains(type[i]));
            }
            assertTrue(Harness.labels(harness.find(FileBrowserPanel.class)).containsAll(
                    java.util.Arrays.asList("My Computer", "Information")));
        }
    }

    @Test
    public void aMissingOrUnknownTypeOrUrlShowsTheAlertInstead() throws Exception {
        // The three cases are: no uploader-type, an unknown type, and no upload-url.
        String[][] cases = {
                {"upload-url=" + URLS, "success-url=" + URLS},
                {"uploader-type=PICTURES", "upload-url=" + URLS, "success-url=" + URLS},
                {"uploader-type=PHOTOS", "success-url=" + URLS}};
        for (String[] params : cases) {
            harness.open(params);
            assertEquals("Oops!\nThere's been an error. Please try again.", harness.alert());
            // After the alert the selection screen must not be built.
            assertTrue(Harness.findAll(harness.applet.getContentPane(), UploadPanel.class).isEmpty());
        }
    }

    @Test
    public void debugMemoryShowsMemoryUseInTheStatus() throws Exception {
        harness.open("uploader-type=PHOTOS", "upload-url=" + URLS, "success-url=" + URLS, "debug-memory=true");
        Harness.waitFor("two memory statuses", new Callable<Boolean>() {
            public Boolean call() {
                // (?s) lets . cross line breaks, and {2} requires two status lines such as
                // "status: 12MB / 256MB (4%)".
                return harness.out.toString().matches("(?s).*(status: \\d+MB / \\d+MB \\(\\d+%\\)\n.*){2}");
            }
        });
    }
}
