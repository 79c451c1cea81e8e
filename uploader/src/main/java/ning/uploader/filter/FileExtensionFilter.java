package ning.uploader.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A file filter matching a list of extensions
 */
public class FileExtensionFilter implements FileFilter {
    /**
     * Captures the text after the last dot; names with no dot, or ending in a dot, do not match,
     * so "a.tar.gz" gives "gz" and "README" is rejected.
     */
    private static final Pattern EXTENSION_PATTERN = Pattern.compile(".*\\.([^.]+)");

    private final Set<String> acceptableExtensions = new HashSet<String>();

    /**
     * Construct the file extension filter
     *
     * @param acceptableExtensions The collection of acceptable extensions
     */
    public FileExtensionFilter(Set<String> acceptableExtensions) {
        // Extensions are stored lower case and compared lower case, so matching ignores case.
        for (String ext : acceptableExtensions) {
            this.acceptableExtensions.add(ext.toLowerCase());
        }
    }

    public boolean accept(File f) {
        Matcher extension = EXTENSION_PATTERN.matcher(f.getName());

        // Directories are always rejected, even if their names carry an accepted extension.
        return f.isFile() && extension.matches() && acceptableExtensions.contains(extension.group(1).toLowerCase());
    }
}
