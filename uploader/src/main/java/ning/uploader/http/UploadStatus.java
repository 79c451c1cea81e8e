/*
 * Immutable snapshot of run progress, built by UploadItemPoster for each callback. It holds the
 * item index or count, the total items, the bytes sent and the total bytes, all as int.
 */
package ning.uploader.http;

public class UploadStatus
{
    private final int sent;
    private final int total;
    private final int bytesSent;
    private final int totalBytes;

    public UploadStatus(final int sent, final int total, final int bytesSent, final int totalBytes)
    {
        this.sent = sent;
        this.total = total;
        this.bytesSent = bytesSent;
        this.totalBytes = totalBytes;
    }

    public int getSent() { return this.sent; }
    public int getTotal() { return this.total; }
    public int getBytesSent() { return this.bytesSent; }
    public int getTotalBytes() {  return this.totalBytes; }
}
