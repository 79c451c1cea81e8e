package ning.uploader.filter;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A file filter for music files
 */
public class MusicFilter extends FileExtensionFilter {
    public MusicFilter() {
        // Entries are compared without case by the parent filter.
        super(new HashSet<String>(Arrays.asList(
                "mp3"
        )));
    }
}
