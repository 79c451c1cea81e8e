package ning.uploader.http;

import java.io.File;
import java.net.URLConnection;

/**
 * Content types of uploaded files, by their names.
 */
public class MimeTypes
{
    public String getMimeType(File file)
    {
        // Guessed from the name's extension alone; a name with no known type is sent as generic
        // binary data.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }
}
