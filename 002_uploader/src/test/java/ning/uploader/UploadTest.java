package ning.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ning.uploader.model.UploadItem;
import ning.uploader.uploadlist.UploadList;
import ning.uploader.uploadlist.UploadListModel;

/**
 * U8: uploading through the upload server stand-in.
 */
public class UploadTest {
    private final Harness harness;
    private final File pictures;
    private final File uploads;
    private final HttpServer server;
    private final String site;
    private UploadListModel model;

    public UploadTest() throws Exception {
        harness = new Harness();
        pictures = new File(harness.home, "Pictures");
        uploads = new File(harness.home, "uploads");
        // The server stands in the unnamed package, which named packages can't import.
        server = (HttpServer) Class.forName("UploadServer").getMethod("start", int.class, File.class).invoke(null, 0, uploads);
        site = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void upload(File... files) throws Exception {
        harness.open("uploader-type=PHOTOS", "upload-url=" + site + "upload", "success-url=" + site + "done");
        UploadList uploadList = harness.find(UploadList.class);
        model = (UploadListModel) uploadList.getModel();
        uploadList.onFilesChosen(files);
        harness.waitForItems(model, files.length);
        harness.click("Next >");
        harness.click("Upload");
    }

    private Properties fields(String name) throws Exception {
        Properties fields = new Properties();
        InputStream in = new FileInputStream(new File(uploads, name + ".properties"));
        try {
            fields.load(in);
        } finally {
            in.close();
        }
        return fields;
    }

    @Test
    public void postsEachPhotoWithItsFieldsThenGoesToTheSuccessPage() throws Exception {
        File barn = Harness.photo(pictures, "red_barn.png", Color.RED);
        File field = Harness.photo(pictures, "field.jpg", Color.GREEN);
        upload(barn, field);
        harness.waitForAlert("Upload Completed\nPlease wait while we take you to your photos…");
        Harness.waitFor("the success page", new Callable<Boolean>() {
            public Boolean call() {
                return harness.out.toString().contains("showDocument: " + site + "done _self\n");
            }
        });
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(barn.toPath()),
                java.nio.file.Files.readAllBytes(new File(uploads, "red_barn.png").toPath())));
        assertEquals("red barn", fields("red_barn.png").getProperty("title"));
        assertEquals("all", fields("red_barn.png").getProperty("visibility"));
        assertEquals("field", fields("field.jpg").getProperty("title"));
        assertEquals(0, model.getSize());
    }

    @Test
    public void aPhotoThatIsNoImageGetsTheFormatAlertAndStaysAtTheTop() throws Exception {
        File good = Harness.photo(pictures, "good.png", Color.RED);
        File broken = Harness.file(pictures, "broken.png", "not an image");
        upload(good, broken);
        harness.waitForAlert("Oops!\nWe're sorry, but you can only upload .jpg, .gif, .bmp or .png format images.");
        assertEquals(1, model.getSize());
        assertEquals(broken, ((UploadItem) model.getElementAt(0)).getFile());
        assertTrue(new File(uploads, "good.png").exists());
        assertFalse(new File(uploads, "broken.png").exists());
        assertFalse(harness.out.toString().contains("showDocument"));
    }
}
