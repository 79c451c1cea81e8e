/*
 * Uploads every item in an UploadListModel one after another on a pooled background thread and
 * reports through abstract callbacks that subclasses implement. A run calls onStart, then for each
 * item onItemStart, onItemProgress per file chunk and onItemSuccess, and removes the item from the
 * model. The first item failure calls onItemError and ends the run, leaving that item and any
 * later ones in the model. A run that reaches the end calls onSuccess, a failure outside an item's
 * post calls onError, and uploadInProgress keeps runs from overlapping.
 */
package ning.uploader.http;

import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import ning.uploader.model.UploadItem;
import ning.uploader.uploadlist.UploadListModel;

public abstract class UploadItemPoster
{
    /**
     * Each doPost task may get its own thread; the uploadInProgress check inside run() turns extra
     * tasks into no-ops.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    private final AtomicBoolean uploadInProgress = new AtomicBoolean(false);
    private final HttpPost httpPost;
    private final UploadListModel model;

    protected UploadItemPoster(final HttpPost httpPost, final UploadListModel model)
    {
        this.httpPost = httpPost;
        this.model = model;
    }
    public UploadItemPoster(final URL target, final UploadListModel model)
    {
        this(new HttpPost(target), model);
    }

    public void doPost()
    {
        executor.execute(new Runnable()
        {
            public void run()
            {
                // A second doPost while a run is active returns here without any callback.
                if (uploadInProgress.getAndSet(true)) { return; } // upload already running, nothing to do here
                // The finally below resets the guard on every exit, so a later doPost can start a
                // new run.
                try
                {
                    boolean pendingApproval = false;
                    // Item count and byte total are fixed here for every status of this run.
                    int totalCount = model.getSize();
                    int totalBytes = 0;
                    for (UploadItem item : model)
                    {
                        totalBytes += item.getSize();
                    }
                    onStart(new UploadStatus(0, totalCount, 0, totalBytes));
                    int itemCount = 0;
                    int totalBytesSent = 0;
                    Iterator<UploadItem> iter = model.iterator();
                    // Exceptions from iterating the model, or from callbacks outside an item's
                    // post, go to onError.
                    try
                    {
                        for (; iter.hasNext(); )
                        {
                            final UploadItem item = iter.next();
                            itemCount++;
                            // In item statuses, sent is the 1-based index of the current item,
                            // e.g. 2 of 3 while the second item is being sent.
                            onItemStart(new UploadStatus(itemCount, totalCount, totalBytesSent, totalBytes), item);
                            // Any exception from post, including UploadCancelledException, goes to
                            // onItemError and ends the run.
                            try
                            {
                                UploadStatus status = new UploadStatus(itemCount, totalCount, totalBytesSent, totalBytes);
                                HttpResponse result = httpPost.post(item, new HttpPost.ProgressListener()
                                {
                                    public void updateProgress(HttpPost post, long totalBytesSent)
                                    {
                                        // Adds this post's file bytes to the bytes of earlier
                                        // finished items: with 1000 bytes done and 500 bytes of
                                        // the current file copied, the update reports 1500.
                                        UploadStatus update = new UploadStatus(status.getSent(), totalCount, (int) (status.getBytesSent() + totalBytesSent), status.getTotalBytes());
                                        onItemProgress(update, item);
                                    }
                                });
                                switch (result.getCode())
                                {
                                    // PENDING_APPROVAL records the flag and falls through to
                                    // SUCCESSFUL's break; any other code ends the run through
                                    // onItemError with an UploadFailedException.
                                    case PENDING_APPROVAL: pendingApproval = true;
                                    case SUCCESSFUL: break;
                                    default: onItemError(new UploadStatus(itemCount, totalCount, totalBytesSent, totalBytes), item, new UploadFailedException(result)); return;
                                }
                            }
                            catch (Exception e) { onItemError(new UploadStatus(itemCount, totalCount, totalBytesSent, totalBytes), item, e); return; }
                            // Bytes advance by the item's declared size, not by the bytes copied.
                            totalBytesSent += item.getSize();
                            // Removal goes through the model's iterator, so only items that got a
                            // success reply leave the model.
                            iter.remove();
                            onItemSuccess(new UploadStatus(itemCount, totalCount, totalBytesSent, totalBytes), item);
                            // A cancel while an item's file is sent stops it: post() throws
                            // UploadCancelledException, onItemError gets it and the item stays.
                            // One that comes after the file was sent lets the item finish, and the
                            // run ends here, after the last item too, without onSuccess.
                            if (httpPost.isCancelled()) { return; }
                        }
                    }
                    catch (Exception e) { onError(new UploadStatus(itemCount, totalCount, totalBytesSent, totalBytes), e); return; }
                    // pendingApproval is true if any item got a 202 reply.
                    onSuccess(new UploadStatus(itemCount, totalCount, totalBytesSent, totalBytes), pendingApproval);
                }
                finally { uploadInProgress.set(false); }
            }
        });
    }

    protected abstract void onStart(final UploadStatus status);
    protected abstract void onSuccess(final UploadStatus status, boolean pendingApproval);
    protected abstract void onError(final UploadStatus status, Exception e);

    protected abstract void onItemStart(final UploadStatus status, UploadItem item);
    protected abstract void onItemProgress(final UploadStatus status, UploadItem item);
    protected abstract void onItemSuccess(final UploadStatus status, UploadItem item);
    protected abstract void onItemError(final UploadStatus status, UploadItem item, Exception e);

}
