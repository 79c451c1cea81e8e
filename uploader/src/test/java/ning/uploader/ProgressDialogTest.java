/*
 * Calls ProgressDialog's outcome handlers directly, with an Alerter and an AppletContext that only
 * record what they are asked to do, and compares the recorded lines with the expected text.
 * onItemError receives HTTP failures with various codes and bodies, an IOException and a
 * cancellation. onSuccess is called with both flag values, and the documents the context is told
 * to show are checked as well.
 */
package ning.uploader;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ning.uploader.alerter.Alerter;
import ning.uploader.alerter.Callback;
import ning.uploader.alerter.Choices;
import ning.uploader.alerter.Popup;
import ning.uploader.http.HttpPost;
import ning.uploader.http.HttpResponse;
import ning.uploader.http.UploadCancelledException;
import ning.uploader.http.UploadFailedException;
import ning.uploader.http.UploadStatus;
import ning.uploader.model.PhotoItemFactory;
import ning.uploader.model.UploadItem;
import ning.uploader.resources.Strings;
import ning.uploader.uploadlist.UploadListModel;

/**
 * The alert ProgressDialog picks for each outcome.
 */
public class ProgressDialogTest {
    /** The alerts shown, as "kind: title / message (choices)". */
    private final List<String> alerts = new ArrayList<String>();
    /**
     * Each AppletContext call made, recorded as the method name followed by its first argument.
     */
    private final List<String> documents = new ArrayList<String>();

    private final Alerter alerter = new Alerter() {
        public Popup info(String title, String message, Choices choices, Callback callback) { return show("info", title, message, choices, callback); }
        public Popup warning(String title, String message, Choices choices, Callback callback) { return show("warning", title, message, choices, callback); }
        public Popup error(String title, String message, Choices choices, Callback callback) { return show("error", title, message, choices, callback); }
        public Popup status(String title, String message, Choices choices, Callback callback) { return show("status", title, message, choices, callback); }
    };

    private Popup show(String kind, String title, String message, Choices choices, Callback callback) {
        // Choices are recorded through their toString, which the assertions expect to read OKAY.
        alerts.add(String.format("%s: %s / %s (%s)", kind, title, message, choices));
        return new Popup() {
            // close and setTitle also record lines, so a close or a retitle between two alerts
            // would shift the index of the later alert.
            public void close() { alerts.add("closed"); }
            public void setProgress(double value) {}
            public void setTitle(String text) { alerts.add("title: " + text); }
            public void setMessage(String text) {}
        };
    }

    private final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletContext.class}, new InvocationHandler() {
                // Records the name and first argument of each call and returns null.
                public Object invoke(Object proxy, Method method, Object[] args) {
                    documents.add(method.getName() + " " + args[0]);
                    return null;
                }
            });

    private final ProgressDialog dialog;
    /**
     * The photo item is made from a bare file name; the test only passes it on to the handlers.
     */
    private final UploadItem item = new PhotoItemFactory().createItem(new File("barn.png"));
    private final UploadStatus status = new UploadStatus(1, 2, 0, 100);

    public ProgressDialogTest() throws Exception {
        // Set before the dialog is built, so its texts are the photo versions, as in "photo
        // uploading" and "your photos".
        Strings.setTypePrefix("PHOTOS");
        dialog = new ProgressDialog(new HttpPost(new URL("http://localhost:1/upload")), new UploadListModel(), alerter, context, new URL("http://localhost:1/done"));
    }

    /**
     * Returns the most recent alert, which is the one this error caused.
     */
    private String errorFor(int code, String body) {
        dialog.onItemError(status, item, new UploadFailedException(new HttpResponse(code, body)));
        return alerts.get(alerts.size() - 1);
    }

    @Test
    public void eachResponseGetsItsOwnAlert() {
        assertEquals("error: Not Allowed / We're sorry, but you need to be a member to upload. (OKAY)",
                errorFor(403, "<error code=\"media-uploader:3\">"));
        assertEquals("error: Not Allowed / We're sorry, but photo uploading has been disabled. (OKAY)",
                errorFor(403, "<error code=\"media-uploader:2\">"));
        assertEquals("error: Oops! / We're sorry, but you can only upload .jpg, .gif, .bmp or .png format images. (OKAY)",
                errorFor(415, "<error code=\"media-uploader:5\">"));
        String unexpected = "error: Oops! / There appears to be a problem with the photo at the top of the list."
                + " Please remove it before uploading the rest of your photos. (OKAY)";
        // A 500, a 403 whose body has no error code, and a plain IOException all fall back to this
        // same message.
        assertEquals(unexpected, errorFor(500, "<error code=\"media-uploader:6\">"));
        assertEquals(unexpected, errorFor(403, ""));
        dialog.onItemError(status, item, new IOException("connection refused"));
        assertEquals(unexpected, alerts.get(alerts.size() - 1));

        alerts.clear();
        dialog.onItemError(status, item, new UploadCancelledException(item));
        // A cancelled upload shows no alert at all.
        assertEquals(new ArrayList<String>(), alerts);

        dialog.onSuccess(status, true);
        // With true, the completion alert says the photos are awaiting approval.
        assertEquals("info: Upload Completed / Your photos were successfully uploaded and are awaiting approval. (OKAY)",
                alerts.get(0));
        dialog.onSuccess(status, false);
        assertEquals("info: Upload Completed / Please wait while we take you to your photos… (OKAY)", alerts.get(1));
        // Two context calls are recorded across both successes, and the first is showDocument with
        // the done URL given to the constructor.
        assertEquals(2, documents.size());
        assertEquals("showDocument http://localhost:1/done", documents.get(0));
    }
}
