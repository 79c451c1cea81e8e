/*
 * Builds upload items for video files, each with a title from the file name and visibility for
 * all, but with no download or profile settings, unlike music. Items are non-images, so
 * UploadItem.getIcon returns the video file icon without a thumbnail.
 */
package ning.uploader.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

import ning.uploader.UploaderApplet;
import ning.uploader.model.property.Property;
import ning.uploader.model.property.Visibility;
import ning.uploader.resources.ResourceLoader;

public class VideoItemFactory implements UploadItemFactory
{
    /**
     * Only file lists are offered, which matches createItem(Transferable) always returning null.
     */
    private static final DataFlavor[] VIDEO_FLAVORS = {
            DataFlavor.javaFileListFlavor};

    private static final ImageIcon DEFAULT_ICON =
            new ImageIcon(ResourceLoader.getUrlFor("file-video.png"));
    private static final ImageIcon ERROR_ICON =
            new ImageIcon(ResourceLoader.getUrlFor("file-unknown.png"));


    public UploadItem createItem(File file)
    {
        UploadItem item = new UploadItem(UploaderApplet.Type.VIDEOS,
                                         file,
                                         DEFAULT_ICON,
                                         ERROR_ICON,
                                         false);
        // holiday_clip.mov gets the title holiday clip, because the name drops the last extension
        // and turns underscores into spaces.
        item.set(Property.TITLE, item.getName());
        item.set(Property.VISIBILITY, Visibility.ALL);
        return item;
    }

    public UploadItem createItem(Transferable transferable) throws
            UnsupportedFlavorException, IOException
    {
        // Transferred data is not supported for videos
        return null;
    }

    public DataFlavor[] getSupportedFlavors()
    {
        return VIDEO_FLAVORS;
    }
}
