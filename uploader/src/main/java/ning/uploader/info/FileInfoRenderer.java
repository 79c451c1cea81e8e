/*
 * Contract for building a component that describes selected files, including cancelling background
 * work.
 */
package ning.uploader.info;

import java.awt.Font;
import java.io.File;

import javax.swing.JComponent;

public interface FileInfoRenderer {
    void setFont(Font font);
    void cancelPendingCalculations();
    JComponent getComponentForFiles(File... files);
}
