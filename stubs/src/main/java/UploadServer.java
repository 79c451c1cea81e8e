/*
 * Stand-in for the upload site's server, which can't be had here. It takes the upload applet's
 * posts: a multipart/form-data body of fields and the file as the part "content". It saves the
 * file under its name in the folder, writes the other fields beside it in <name>.properties, and
 * answers 201; or an error with the site's <error code="media-uploader:N"> body: 405 (4) to any
 * other method, 400 (1) to a body it can't parse or one with no file, 415 (5) to an image/... part
 * that is no image.
 *
 * Usage: UploadServer <port> <folder>   (it listens on 127.0.0.1 only)
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UploadServer implements HttpHandler {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("(?i)Content-Disposition:.*?\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)Content-Disposition:.*?\\bfilename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^Content-Type:\\s*(\\S+)");

    private final File folder;

    public UploadServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new UploadServer(folder));
        server.start();
        System.out.println("Upload server on http://localhost:" + server.getAddress().getPort() + "/ saving to " + folder);
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "media-uploader:4");
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
            if (!boundary.find()) {
                answer(exchange, 400, "media-uploader:1");
                return;
            }
            // Bytes kept one to one as characters, so the file's bytes come back unchanged.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Properties fields = new Properties();
            String fileName = null;
            byte[] content = null;
            String fileType = null;
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                String value = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = NAME.matcher(headers);
                if (!name.find()) {
                    continue;
                }
                Matcher file = FILENAME.matcher(headers);
                if ("content".equals(name.group(1)) && file.find()) {
                    fileName = new File(file.group(1)).getName();
                    content = value.getBytes(StandardCharsets.ISO_8859_1);
                    Matcher type = TYPE.matcher(headers);
                    fileType = type.find() ? type.group(1) : "";
                } else {
                    fields.setProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            if (fileName == null || fileName.isEmpty()) {
                answer(exchange, 400, "media-uploader:1");
                return;
            }
            if (fileType.startsWith("image/") && ImageIO.read(new ByteArrayInputStream(content)) == null) {
                answer(exchange, 415, "media-uploader:5");
                return;
            }
            File saved = new File(folder, fileName);
            try (OutputStream out = new FileOutputStream(saved)) {
                out.write(content);
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName + ".properties")), StandardCharsets.UTF_8)) {
                fields.store(out, null);
            }
            System.out.println("saved " + saved);
            answer(exchange, 201, null);
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String errorCode) throws IOException {
        byte[] body = errorCode == null ? new byte[0]
                : String.format("<error code=\"%s\"></error>", errorCode).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
