/*
 * Accepts only regular files whose last extension, in any case, is one listed here: "Photo.JPG"
 * passes, "photo.jpg.txt" does not.
 */
package ning.uploader.filter;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A file filter for photos
 */
public class PhotosFilter extends FileExtensionFilter {
    public PhotosFilter() {
        super(new HashSet<String>(Arrays.asList(
                "jpg",
                "gif",
                "jpeg",
                "bmp",
                "png"
        )));
    }
}
