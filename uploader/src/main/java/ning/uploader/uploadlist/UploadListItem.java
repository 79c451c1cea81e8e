/*
 * Cell label used by UploadListCellRenderer: transparent, in the default label font, and
 * remembering the list index it was last rendered for.
 */
package ning.uploader.uploadlist;

import javax.swing.UIManager;

import ning.uploader.swing.MultiLineLabel;

public class UploadListItem extends MultiLineLabel
{
    private int index;

    public UploadListItem()
    {
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
