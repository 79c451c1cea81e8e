/*
 * Holds a reply's classified status and its raw body text. The int constructor classifies the
 * status by scanning Code values in declaration order. It takes the first value whose status
 * matches and whose error marker, if it has one, occurs in the body. The other constructor sets
 * the Code directly.
 */
package ning.uploader.http;

public class HttpResponse
{
    private Code code;
    private String body;

    public enum Code
    {
        SUCCESSFUL(201, null), PENDING_APPROVAL(202, null), INVALID_REQUEST(400, "media-uploader:1"),
        CONTENT_TYPE_NOT_ALLOWED(403, "media-uploader:2"), NOT_A_MEMBER(403, "media-uploader:3"), NOT_POST(405, "media-uploader:4"),
        UNSUPPORTED_FORMAT(415, "media-uploader:5"), NETWORK_ERROR(500, "media-uploader:6"), UNEXPECTED(-1, null);
        private int code;
        private String errorId;
        /**
         * A non-null errorId becomes the marker text that the body must contain.
         */
        Code(final int code, final String errorId) { this.code = code; if (errorId != null) { this.errorId = String.format("<error code=\"%s\">", errorId); } }
        public int getCode() { return code; }
        public static Code valueOf(int code, String body)
        {
            // Two codes share 403, so the body marker decides between them: a 403 holding the
            // media-uploader:3 marker is NOT_A_MEMBER, and one with neither marker falls through
            // to UNEXPECTED. 201 and 202 match on status alone.
            for (Code c : values()) { if (c.code == code && (c.errorId == null || body.contains(c.errorId))) { return c; } }
            return UNEXPECTED;
        }
    }

    public HttpResponse(int code, String body)
    {
        this.code = Code.valueOf(code, body);
        this.body = body;
    }

    public HttpResponse(Code code, String body)
    {
        this.code = code;
        this.body = body;
    }

    public Code getCode()
    {
        return this.code;
    }

    public String getBody()
    {
        return body;
    }

}
