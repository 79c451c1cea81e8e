/*
 * Contract for making upload items of one media type from files or transfers, and for naming the
 * data flavors that type accepts.
 */
package ning.uploader.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

public interface UploadItemFactory<T extends UploadItem>
{
    T createItem(File file);

    T createItem(Transferable transferable)
            throws UnsupportedFlavorException, IOException;

    DataFlavor[] getSupportedFlavors();
}
