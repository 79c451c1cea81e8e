/*
 * Signals that cancel() stopped the upload of the carried item; the message uses the item's string
 * form, and the cause form wraps the failure seen while cancelled.
 */
package ning.uploader.http;

import ning.uploader.model.UploadItem;

public class UploadCancelledException extends Exception
{
    private final UploadItem item;

    public UploadCancelledException(final UploadItem item)
    {
        super(String.format("Upload cancelled for %s", item));
        this.item = item;
    }
    public UploadCancelledException(final UploadItem item, final Throwable cause)
    {
        super(String.format("Upload cancelled for %s", item), cause);
        this.item = item;
    }
    public UploadItem getItem() { return this.item; }
}
