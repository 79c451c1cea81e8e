/*
 * Checks that a file's MIME type comes from its name's extension, case-insensitively, and is
 * application/octet-stream when the extension is unknown or absent.
 */
package ning.uploader.http;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class MimeTypesTest {
    @Test
    public void aFileGetsTheTypeOfItsNameElseOctetStream() {
        MimeTypes types = new MimeTypes();
        assertEquals("image/jpeg", types.getMimeType(new File("a.jpg")));
        assertEquals("image/png", types.getMimeType(new File("a.PNG")));
        assertEquals("application/octet-stream", types.getMimeType(new File("clip.avi-not")));
        assertEquals("application/octet-stream", types.getMimeType(new File("README")));
    }
}
