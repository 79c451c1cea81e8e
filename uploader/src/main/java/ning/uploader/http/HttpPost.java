/*
 * Sends one upload item to a fixed URL as a multipart/form-data POST and turns the reply into an
 * HttpResponse. post() builds the body twice through the same write() path. The first time it goes
 * into a CountingOutputStream to learn the exact length for fixed-length streaming. The second
 * time it goes into the connection, while copy() reports file progress to the listener. post()
 * holds a lock and records its own thread, so cancel() on another thread can set the shared flag
 * and interrupt it; copy() sees the interrupt between file buffers and post() throws
 * UploadCancelledException.
 */
package ning.uploader.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ning.uploader.logging.Logger;
import ning.uploader.model.UploadItem;

public class HttpPost
{
    private static final Logger log = Logger.getLogger(HttpPost.class);

    /**
     * Fixed at construction; each post opens a new connection to it.
     */
    private URL uploadUrl;
    
    private final MimeTypes mimeTypes = new MimeTypes();  
    /**
     * Set by cancel() and cleared at the start of each post; it stays set after post returns,
     * which is what UploadItemPoster reads once an item is done.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Holds the thread currently inside post(), or null between posts; cancel() interrupts
     * whatever it holds.
     */
    private final AtomicReference<Thread> uploadThread = new AtomicReference<Thread>();
    
    public HttpPost(final URL target)
    {
        this.uploadUrl = target;
    }

    /**
     * Returns UNEXPECTED with a null body when the request fails outside a cancel, or when a
     * non-2xx reply has no error stream; otherwise HttpResponse classifies the status and body
     * text.
     */
    public HttpResponse post(final UploadItem item, final ProgressListener progressListener) throws UploadCancelledException, InterruptedException
    {
        HttpURLConnection conn = null;
        HttpResponse result = new HttpResponse(HttpResponse.Code.UNEXPECTED, null);
        // Locking serializes posts on this instance, so uploadThread names one thread at a time.
        synchronized (uploadThread)
        {
            uploadThread.getAndSet(Thread.currentThread());
            cancelled.set(false);
            try
            {
                conn = (HttpURLConnection) uploadUrl.openConnection();
                // Redirects are not followed, so a 3xx status comes back as is and maps to
                // UNEXPECTED, since no Code has a 3xx value.
                conn.setInstanceFollowRedirects(false);
                conn.setAllowUserInteraction(false);
                conn.setUseCaches(false);
                // 90 seconds both for connecting and for each read.
                conn.setConnectTimeout(90 * 1000);
                conn.setReadTimeout(90 * 1000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                final String separator = "__NING-UPLOADER__";
                conn.setRequestProperty("Content-Encoding", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + separator);

                // First pass just counts the number of bytes we'll write to the output stream, so we can set the content length
                CountingOutputStream countOut = new CountingOutputStream();
                write(countOut, item, separator, null);
                // The count must equal the bytes written in the second pass exactly, so the file
                // must keep its size between the two passes.
                conn.setFixedLengthStreamingMode((int) countOut.getCount());
                
                // Now re-encode the post body, this time sending it out
                OutputStream out = conn.getOutputStream();
                try
                {
                    write(out, item, separator, progressListener);
                }
                finally { out.flush(); out.close(); }

                // Extract the response and parse it into an HttpResponse object
                final int code = conn.getResponseCode();
                // Non-2xx replies are read from the error stream, which can be null; then result
                // keeps its UNEXPECTED default.
                InputStream is = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
                if (is != null)
                {
                    try
                    {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        copy(is, bos, null);
                        result = new HttpResponse(code, bos.toString());
                    }
                    finally { is.close(); }
                }
            }
            catch (InterruptedException e)
            {
                // copy() throws this only while sending the file with a listener; an interrupt
                // with no cancel goes to the caller unchanged.
                if (isCancelled()) { throw new UploadCancelledException(item); }
                else { throw e; }
            }
            catch (Exception e)
            {
                // A failure while cancelled, such as closing the stream the cancel left short, is
                // the cancel. Other failures are logged and swallowed, so the caller gets the
                // UNEXPECTED result built above instead of an exception.
                if (isCancelled()) { throw new UploadCancelledException(item, e); }
                log.info("Exception posting photo", e);
            }
            finally
            {
                // Cleared before disconnecting, so a later cancel() does not interrupt a thread
                // that has already left post().
                uploadThread.set(null);
                if (conn != null) { conn.disconnect(); }
            }
        }
        return result;
    }

    public void cancel()
    {
        cancelled.set(true);
        // No thread to interrupt when no upload is running
        Thread thread = uploadThread.get();
        if (thread != null) { thread.interrupt(); }
    }
    
    public boolean isCancelled()
    {
        return cancelled.get();
    }
    
    /**
     * Each post parameter becomes its own part, and the file part comes last because writeFile
     * also writes the closing boundary.
     */
    private void write(final OutputStream out, final UploadItem item, final String separator, final ProgressListener progressListener) throws IOException, InterruptedException
    {
        for (Map.Entry<String,String> entry : item.getPostParameters().entrySet())
        {
            writeSection(out, entry.getKey(), entry.getValue(), separator);
        }
        writeFile(out, "content", item.getFile(), separator, progressListener);
    }

    private void writeSection(final OutputStream out, final String name, final String value, final String separator) throws IOException
    {
        out.write(String.format("--%s\r\n", separator).getBytes("UTF-8"));
        out.write(String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n", name).getBytes("UTF-8"));
        out.write(value.getBytes("UTF-8"));
        // The line break ends the value; the next part's opening boundary follows it.
        out.write("\r\n".getBytes("UTF-8"));
    }

    private void writeFile(final OutputStream out, final String name, final File file, final String separator, final ProgressListener progressListener) throws IOException, InterruptedException
    {
        out.write(String.format("--%s\r\n", separator).getBytes("UTF-8"));
        out.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n", name, file.getName()).getBytes("UTF-8"));
        out.write(String.format("Content-Type: %s\r\n", mimeTypes.getMimeType(file)).getBytes("UTF-8"));
        out.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes("UTF-8"));
        // In the counting pass the file's length is added without reading the file; the header
        // lines above were already counted by write().
        if (out instanceof CountingOutputStream)
        {
            ((CountingOutputStream) out).addToCount(file.length());
        }
        else
        {
            // Copy the file
            FileInputStream fin = new FileInputStream(file);
            try
            {
                copy(fin, out, progressListener);
            }
            finally { fin.close(); }
        }
        out.write(String.format("\r\n--%s--\r\n", separator).getBytes("UTF-8"));        
    }
    
    /**
     * Copies in 16 KiB chunks and returns the byte count. The listener gets the running total
     * after each chunk, so for the file this counts file bytes only, not multipart headers.
     */
    private long copy(final InputStream in, final OutputStream out, final ProgressListener progressListener) throws IOException, InterruptedException
    {
        byte[] buffer = new byte[16 * 1024];
        int read;
        long total = 0;
        while ((read = in.read(buffer, 0, buffer.length)) != -1)
        {
            // The file being sent stops at the interrupt of cancel(); the response, read with no
            // listener, is always read whole.
            if (progressListener != null && Thread.interrupted()) { throw new InterruptedException(); }
            out.write(buffer, 0, read);
            total += read;
            if (progressListener != null) { progressListener.updateProgress(this, total); }
        }
        return total;
    }
    
    /**
     * Discards bytes and only tallies their number; close and flush do nothing.
     */
    private static class CountingOutputStream extends OutputStream
    {
        private long count = 0;
        public long getCount() { return count; }
        public void addToCount(final long length) { this.count += length; }
        @Override
        public void close() throws IOException {}
        @Override
        public void flush() throws IOException {}
        @Override
        public void write(byte[] bytes) throws IOException { count += bytes.length; }
        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException { count += length; }
        @Override
        public void write(int c) throws IOException { count++; }
    }
    
    /**
     * Called on the posting thread after each file chunk is written.
     */
    public interface ProgressListener
    {
        public void updateProgress(HttpPost post, long totalBytesSent);
    }

    
}
