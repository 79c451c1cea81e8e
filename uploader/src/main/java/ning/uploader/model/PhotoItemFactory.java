/*
 * Builds upload items for photos, either from files or from an image carried by a Transferable.
 * File items get a title from the file name and visibility for all. Items are flagged as images,
 * so UploadItem.getIcon asks the icon creator for a real thumbnail. A transferred image is saved
 * as a temporary PNG file that becomes the item's file, with an empty name and no properties set.
 */
package ning.uploader.model;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import ning.uploader.UploaderApplet;
import ning.uploader.model.property.Property;
import ning.uploader.model.property.Visibility;
import ning.uploader.resources.ResourceLoader;

public class PhotoItemFactory implements UploadItemFactory
{
    private static final DataFlavor JAVA_IMAGE_FLAVOR =
            new DataFlavor("image/x-java-image; class=java.awt.Image",
                           "image/x-java-image");
    /**
     * File lists come first, then the in-memory Java image flavor handled by
     * createItem(Transferable).
     */
    private static final DataFlavor[] IMAGE_FLAVORS = {
            DataFlavor.javaFileListFlavor, JAVA_IMAGE_FLAVOR};
    private static final ImageIcon DEFAULT_ICON =
            new ImageIcon(ResourceLoader.getUrlFor("spinner.gif"));
    private static final ImageIcon ERROR_ICON =
            new ImageIcon(ResourceLoader.getUrlFor("file-photo.png"));

    public UploadItem createItem(File file)
    {
        UploadItem item = new UploadItem(UploaderApplet.Type.PHOTOS,
                                         file,
                                         DEFAULT_ICON,
                                         ERROR_ICON,
                                         true);
        item.set(Property.TITLE, item.getName());
        item.set(Property.VISIBILITY, Visibility.ALL);
        return item;
    }

    public UploadItem createItem(Transferable transferable)
            throws UnsupportedFlavorException, IOException
    {
        if (transferable.isDataFlavorSupported(JAVA_IMAGE_FLAVOR)) {
            // The temporary file is deleted only when the JVM exits, so it stays readable for the
            // upload during the session.
            File tempFile = File.createTempFile("uploader", "tmp");
            System.out.println(tempFile.getAbsolutePath());
            tempFile.deleteOnExit();

            Image image = (Image) transferable.getTransferData(JAVA_IMAGE_FLAVOR);
            // ImageIO can write only images that expose their pixels as a RenderedImage, such as a
            // BufferedImage; any other Image, or a transfer without the image flavor, yields null.
            if (image instanceof RenderedImage) {
                ImageIO.write((RenderedImage) image, "png", tempFile);
                return new UploadItem(UploaderApplet.Type.PHOTOS,
                                      "",
                                      tempFile,
                                      DEFAULT_ICON,
                                      ERROR_ICON,
                                      true);
            }
        }

        return null;
    }

    public DataFlavor[] getSupportedFlavors()
    {
        return IMAGE_FLAVORS;
    }
}
