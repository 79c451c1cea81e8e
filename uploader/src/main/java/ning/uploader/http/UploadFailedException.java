/*
 * Wraps a reply whose Code was neither SUCCESSFUL nor PENDING_APPROVAL and keeps it for the
 * handler; the message gives the Code name and the body.
 */
package ning.uploader.http;

public class UploadFailedException extends Exception
{
    private HttpResponse response;

    public UploadFailedException(final HttpResponse response)
    {
        super(String.format("Upload got response %s: %s", response.getCode(), response.getBody()));
        this.response = response;
    }

    public HttpResponse getResponse() { return this.response; }
}
