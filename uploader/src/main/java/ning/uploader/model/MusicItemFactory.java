/*
 * Builds upload items for music files, each with a title taken from the file name, visibility for
 * all, profile use on, and a download link flag chosen by the constructor setting. Items are
 * marked as non-images, so UploadItem.getIcon hands back the generic audio icon instead of asking
 * for a thumbnail. Transfers yield no item, and only file lists are offered as flavors.
 */
package ning.uploader.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

import ning.uploader.UploaderApplet;
import ning.uploader.model.property.Downloadable;
import ning.uploader.model.property.Property;
import ning.uploader.model.property.Visibility;
import ning.uploader.resources.ResourceLoader;

public class MusicItemFactory implements UploadItemFactory
{
    private static final DataFlavor[] MUSIC_FLAVORS = {
            DataFlavor.javaFileListFlavor};

    private static final ImageIcon DEFAULT_ICON =
            new ImageIcon(ResourceLoader.getUrlFor("file-audio.png"));
    private static final ImageIcon ERROR_ICON =
            new ImageIcon(ResourceLoader.getUrlFor("file-unknown.png"));

    /**
     * When true, each item gets Downloadable.TRUE; when false, the download link is marked as
     * prohibited in the network.
     */
    private final boolean downloadEnabled;

    public MusicItemFactory(boolean downloadEnabled)
    {
        this.downloadEnabled = downloadEnabled;
    }

    public UploadItem createItem(File file)
    {
        UploadItem item = new UploadItem(UploaderApplet.Type.MUSIC,
                                         file,
                                         DEFAULT_ICON,
                                         ERROR_ICON,
                                         false);
        // getName already holds the name derived from the file, so my_song.mp3 gets the title my
        // song.
        item.set(Property.TITLE, item.getName());
        item.set(Property.VISIBILITY, Visibility.ALL);
        item.set(Property.ENABLE_PROFILE_USAGE, Boolean.TRUE);
        item.set(Property.ENABLE_DOWNLOAD_LINK,
                 downloadEnabled ? Downloadable.TRUE :
                         Downloadable.PROHIBITED_IN_NETWORK);
        return item;
    }

    public UploadItem createItem(Transferable transferable) throws
            UnsupportedFlavorException, IOException
    {
        // Transferred data is not supported for music
        return null;
    }

    public DataFlavor[] getSupportedFlavors()
    {
        return MUSIC_FLAVORS;
    }
}
