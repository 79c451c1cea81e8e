/*
 * Draws FileElement rows with their own icon, falling back to the platform system icon, and marks
 * rows disabled when the element reports itself disabled. A value that is not a FileElement gets
 * the root icon when it is the model's last row. The renderer serves both the file list and the
 * breadcrumb combo box.
 */
package ning.uploader.filelist;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

import ning.uploader.filebrowser.FileElement;

public class FileListCellRenderer extends DefaultListCellRenderer
{

    // -------------------------------------------------------------------------
    // Static (and other such fields)
    // -------------------------------------------------------------------------

    private static final FileSystemView FILE_SYSTEM_VIEW = FileSystemView.getFileSystemView();

    // -------------------------------------------------------------------------
    // Overridden implementation
    // -------------------------------------------------------------------------

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        // Delegate to default implementation to set up text and colors
        super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

        // Text and colors already come from the superclass, which uses FileElement.toString for
        // the label.
        Icon icon = null;
        if (value instanceof FileElement) {
            FileElement fileElement = (FileElement) value;
            // Get the icon
            icon = fileElement.getIcon();
            if ((icon == null) && (fileElement.getFile() != null))
                icon = FILE_SYSTEM_VIEW.getSystemIcon(fileElement.getFile());

            setEnabled(fileElement.isEnabled());

        } else if (index == list.getModel().getSize() - 1) {
            setIcon(FileElement.getRootIcon());
        }

        if (icon != null) {
            setIcon(icon);
        }
        // Disabled rows reuse the normal icon instead of a derived greyed image.
        setDisabledIcon(getIcon());

        return this;
    }
}
