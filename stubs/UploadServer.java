/*
 * Stand-in for the web site's upload handler, which is not part of this program.
 * Run: java stubs/UploadServer.java PORT FOLDER   (listens on 127.0.0.1)
 * POST /upload takes a multipart/form-data request, saves each file part under its file name in
 * FOLDER and answers 200 with a plain-text list of the fields and files. A Cookie holding
 * uploads=N is answered with Set-Cookie: uploads=N+1, and the list starts with that count.
 * Other paths get 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern COOKIE = Pattern.compile("(?:^|;)\\s*uploads=(\\d+)");

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
        System.out.println("Upload server on http://127.0.0.1:" + args[0] + "/upload saving into " + folder);
    }

    private static void handle(HttpExchange exchange, File folder) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!exchange.getRequestURI().getPath().equals("/upload") || !exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 404, "Not found: " + exchange.getRequestURI().getPath());
            return;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher uploads = COOKIE.matcher(cookie == null ? "" : cookie);
        StringBuilder listing = new StringBuilder();
        if (uploads.find()) {
            String count = String.valueOf(Integer.parseInt(uploads.group(1)) + 1);
            exchange.getResponseHeaders().add("Set-Cookie", "uploads=" + count + "; Path=/");
            listing.append("upload ").append(count).append(": ");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with "--boundary"; a CRLF is put before it so every delimiter looks alike.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            name.find();
            if (fileName.find()) {
                String saved = new File(fileName.group(1)).getName();
                Files.write(new File(folder, saved).toPath(), content);
                listing.append("file ").append(name.group(1)).append(": ").append(saved).append(", ").append(content.length).append(" bytes; ");
            } else {
                listing.append("field ").append(name.group(1)).append(" = ").append(new String(content, StandardCharsets.UTF_8)).append("; ");
            }
            start = next;
        }
        answer(exchange, 200, listing.toString());
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
