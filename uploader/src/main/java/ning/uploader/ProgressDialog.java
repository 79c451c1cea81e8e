/*
 * Turns the upload poster's callbacks into alerts. The first item opens a status alert with a
 * Cancel choice, later items retitle it, and progress updates fill its bar. Pressing Cancel drops
 * the status alert and asks a yes/no question: Yes cancels the HTTP post, while No reopens the
 * status only if the upload is still running. popup, statusTitle and running are volatile because
 * the alerter's callbacks and the poster's callbacks read and write them. Every ending callback
 * first runs close. After that, onSuccess shows an info alert and sends the browser to the success
 * URL, and the error callbacks show a mapped error alert, except when the upload was cancelled.
 */
package ning.uploader;

import java.applet.AppletContext;
import java.net.URL;

import ning.uploader.alerter.Alerter;
import ning.uploader.alerter.AlerterHelper;
import ning.uploader.alerter.Callback;
import ning.uploader.alerter.Choices;
import ning.uploader.alerter.Chosen;
import ning.uploader.alerter.Popup;
import ning.uploader.http.HttpPost;
import ning.uploader.http.UploadCancelledException;
import ning.uploader.http.UploadFailedException;
import ning.uploader.http.UploadItemPoster;
import ning.uploader.http.UploadStatus;
import ning.uploader.model.UploadItem;
import ning.uploader.resources.Strings;
import ning.uploader.uploadlist.UploadListModel;

/**
 * Shows the upload's progress in a status alert whose Cancel, once confirmed, stops it, and the
 * outcome in an alert of its own. After a successful upload the browser goes to the success URL.
 */
public class ProgressDialog extends UploadItemPoster
{
    /**
     * Also kept here so that a confirmed cancel can reach the same post the poster runs.
     */
    private final HttpPost httpPost;
    private final Alerter alerter;
    private final AppletContext context;
    private final URL successUrl;

    /**
     * The status alert; null while the cancel question is open.
     */
    private volatile Popup popup;
    /**
     * Remembered so that a status alert reopened after a No answer shows the current item count.
     */
    private volatile String statusTitle;
    /**
     * Set in onStart and cleared by close. It stops a No answer from reopening the status after
     * the upload has already ended.
     */
    private volatile boolean running;

    public ProgressDialog(HttpPost httpPost, UploadListModel model, Alerter alerter, AppletContext context, URL successUrl)
    {
        super(httpPost, model);
        this.httpPost = httpPost;
        this.alerter = alerter;
        this.context = context;
        this.successUrl = successUrl;
    }

    private void showStatus()
    {
        popup = alerter.status(statusTitle, Strings.UPLOADING_INSTRUCTIONS.get(), Choices.CANCEL, new Callback() {
            public void onChosen(Chosen chosen)
            {
                // Cleared first, so progress and title updates skip the alert while the question
                // is open. Progress made meanwhile appears at the next update after the alert
                // reopens.
                popup = null;
                AlerterHelper.warning(alerter, Strings.CANCEL_UPLOAD_TITLE, Strings.CANCEL_UPLOAD_DESCRIPTION, Choices.YES_NO, new Callback() {
                    public void onChosen(Chosen chosen)
                    {
                        if (chosen == Chosen.YES) {
                            httpPost.cancel();
                        } else if (running) {
                            // Reopens the status alert with the latest title if the upload has not
                            // ended while the question was open.
                            showStatus();
                        }
                    }
                });
            }
        });
    }

    private void close()
    {
        running = false;
        // A local copy, because the Cancel callback can set popup to null between the check and
        // the call.
        Popup current = popup;
        if (current != null) {
            current.close();
        }
    }

    private void setProgress(UploadStatus status)
    {
        Popup current = popup;
        if (current != null) {
            // The cast makes this a fractional division. For example, 512,000 of 2,048,000 bytes
            // sent gives 0.25.
            current.setProgress((double) status.getBytesSent() / status.getTotalBytes());
        }
    }

    @Override
    protected void onStart(UploadStatus status)
    {
        running = true;
    }

    /**
     * The status alert opens with the first item: a title set on it before the alerter has shown
     * it would be overwritten.
     */
    @Override
    protected void onItemStart(UploadStatus status, UploadItem item)
    {
        // For example, the 2nd item of 5 passes "2" and "5" into the status text.
        statusTitle = Strings.UPLOADING_STATUS.get(Integer.toString(status.getSent()), Integer.toString(status.getTotal()));
        Popup current = popup;
        if (status.getSent() == 1) {
            showStatus();
        } else if (current != null) {
            current.setTitle(statusTitle);
        }
    }

    @Override
    protected void onItemProgress(UploadStatus status, UploadItem item)
    {
        setProgress(status);
    }

    @Override
    protected void onItemSuccess(UploadStatus status, UploadItem item)
    {
        setProgress(status);
    }

    @Override
    protected void onSuccess(UploadStatus status, boolean pendingApproval)
    {
        // The status alert is closed before the success alert opens, so the two are never shown
        // together.
        close();
        AlerterHelper.info(alerter, Strings.UPLOAD_SUCCESSFUL_TITLE,
                           pendingApproval ? Strings.UPLOAD_PENDING_DESCRIPTION : Strings.UPLOAD_SUCCESSFUL_DESCRIPTION);
        context.showDocument(successUrl);
    }

    @Override
    protected void onItemError(UploadStatus status, UploadItem item, Exception e)
    {
        close();
        // A cancel the user confirmed needs no alert. close has already run, so a No answer cannot
        // bring the status back.
        if (e instanceof UploadCancelledException) {
            return;
        }
        Strings title = Strings.ERROR_UPLOAD_UNEXPECTED_TITLE;
        Strings description = Strings.ERROR_UPLOAD_UNEXPECTED_DESCRIPTION;
        if (e instanceof UploadFailedException) {
            // Only three server codes get their own texts. Any other code, and any other
            // exception, keeps the unexpected-error texts.
            switch (((UploadFailedException) e).getResponse().getCode()) {
                case NOT_A_MEMBER:
                    title = Strings.ERROR_NOT_A_MEMBER_TITLE;
                    description = Strings.ERROR_NOT_A_MEMBER_DESCRIPTION;
                    break;
                case CONTENT_TYPE_NOT_ALLOWED:
                    title = Strings.ERROR_CONTENT_TYPE_NOT_ALLOWED_TITLE;
                    description = Strings.ERROR_CONTENT_TYPE_NOT_ALLOWED_DESCRIPTION;
                    break;
                case UNSUPPORTED_FORMAT:
                    title = Strings.ERROR_UNSUPPORTED_FORMAT_TITLE;
                    description = Strings.ERROR_UNSUPPORTED_FORMAT_DESCRIPTION;
                    break;
                default:
                    break;
            }
        }
        AlerterHelper.error(alerter, title, description);
    }

    @Override
    protected void onError(UploadStatus status, Exception e)
    {
        close();
        AlerterHelper.error(alerter, Strings.ERROR_UNEXPECTED_TITLE, Strings.ERROR_UNEXPECTED_DESCRIPTION);
    }
}
