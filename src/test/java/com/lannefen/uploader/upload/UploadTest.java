/*
 * Runs the upload code against an in-process HttpServer on a loopback port and checks both what
 * reached the server and what the client did afterwards. The server handler copies the raw body
 * and the Cookie and Referer headers into fields that the tests inspect once an upload returns. It
 * reads cookieSent on each request, so a test can change what the next reply sets. The settings
 * supply the outgoing cookie and referer and receive the updated cookie. Uploads go through
 * UploadDriver with a progress callback that keeps only its last values, while one test drives
 * UploadRequest directly.
 */
package com.lannefen.uploader.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.upload.multipart.SwapFileOutputStream;
import com.sun.net.httpserver.HttpServer;

public class UploadTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started during field initialisation, so each test instance gets its own server, which
     * stopServer shuts down after every test.
     */
    private final HttpServer server = startServer();
    private String received;
    private String cookieReceived;
    private String refererReceived;
    /**
     * Not final, so a test can switch the cookie the next reply sets.
     */
    private String cookieSent = "sid=new; Path=/";
    private final UploadSettings settings = settings();
    private int bytesReported;
    private float totalReported;
    private ProgressData progressReported;

    private UploadSettings settings() {
        Properties properties = new Properties();
        properties.setProperty("uploader.cookie", "a=1;sid=old");
        properties.setProperty("uploader.referer", "http://localhost/form");
        return new UploadSettings(properties);
    }

    /** /upload answers 200 in UTF-8 with a new sid cookie; /moved 302, /broken 500, others 404. */
    private HttpServer startServer() {
        try {
            // Port 0 lets the system pick a free port, which url() reads back through getAddress.
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            httpServer.createContext("/", exchange -> {
                // ISO-8859-1 maps each byte to one char, so binary and multipart bytes can be
                // matched as text with contains and indexOf.
                this.received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                this.cookieReceived = exchange.getRequestHeaders().getFirst("Cookie");
                this.refererReceived = exchange.getRequestHeaders().getFirst("Referer");
                String path = exchange.getRequestURI().getPath();
                // The status depends only on the path. The headers below are added on every reply,
                // so refused replies also carry Set-Cookie and Location.
                int status = path.equals("/upload") ? 200 : path.equals("/moved") ? 302 : path.equals("/broken") ? 500 : 404;
                exchange.getResponseHeaders().add("Set-Cookie", this.cookieSent);
                exchange.getResponseHeaders().add("Location", "http://localhost/elsewhere");
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
                // The non-ASCII reply checks that the client decodes the body with the UTF-8
                // charset named in Content-Type.
                byte[] answer = "Größe ok".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            httpServer.start();
            return httpServer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        this.server.stop(0);
    }

    private URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + this.server.getAddress().getPort() + path);
    }

    private File swapFile(String content) throws IOException {
        // Writes the content into a fresh swap file and returns that file, so it can be uploaded
        // like any other file.
        SwapFileOutputStream swap = new SwapFileOutputStream(this.settings);
        swap.write(content.getBytes(StandardCharsets.ISO_8859_1));
        return new File(swap.getSwapFilePath());
    }

    private String upload(String path, Map<File, String> files) throws Exception {
        // The callback gets current, total, rate and progress data. rate is ignored, and each call
        // overwrites the fields, so only the last report is checked.
        return new UploadDriver(this.settings, (current, total, rate, data) -> {
            this.bytesReported = current;
            this.totalReported = total;
            this.progressReported = data;
        }).upload(this.url(path), files);
    }

    @Test
    public void uploadSendsEachFileWithHeadersAndStoresTheNewCookie() throws Exception {
        File notes = this.folder.newFile("notes.txt");
        Files.write(notes.toPath(), "hello".getBytes(StandardCharsets.ISO_8859_1));
        File swap = this.swapFile("cropdata");
        Map<File, String> files = new LinkedHashMap<>();
        files.put(notes, "notes.txt");
        files.put(swap, "photo.png");

        assertEquals("Größe ok", this.upload("/upload", files));

        assertTrue(this.received.contains("filename=\"notes.txt\"\r\nContent-Type: text/plain"));
        assertTrue(this.received.contains("\r\n\r\nhello\r\n--"));
        assertTrue(this.received.contains("filename=\"photo.png\"\r\nContent-Type: image/png"));
        assertTrue(this.received.contains("\r\n\r\ncropdata\r\n--"));
        // The RequestTerminator field must come after the last file's content.
        assertTrue(this.received.indexOf("name=\"RequestTerminator\"") > this.received.indexOf("cropdata"));
        // The request carries the configured cookie unchanged, sid=old included.
        assertEquals("a=1;sid=old", this.cookieReceived);
        assertEquals("http://localhost/form", this.refererReceived);
        // Only sid is replaced from Set-Cookie. The cookie a keeps its value and its position.
        assertEquals("a=1;sid=new", this.settings.getCookies());
        // The swap file is expected to be gone after the upload, while notes.txt is not checked.
        assertFalse(swap.exists());
        // 13 = 5 bytes of "hello" + 8 of "cropdata": the count covers file content only, not
        // multipart headers.
        assertEquals(13, this.bytesReported);
        assertEquals(13, this.totalReported, 0);
        assertEquals(2, this.progressReported.getFilesDone());
        assertEquals(2, this.progressReported.getFilesTotal());

        // A server clearing the cookie sets it to an empty value.
        this.cookieSent = "sid=; Path=/";
        this.upload("/upload", files);
        // An empty value is stored as sid= rather than removing the cookie.
        assertEquals("a=1;sid=", this.settings.getCookies());
    }

    @Test
    public void aSwapFileWriteThatFailsReportsTheError() throws Exception {
        SwapFileOutputStream swap = new SwapFileOutputStream(this.settings);
        File file = new File(swap.getSwapFilePath());
        // A folder in the swap file's place makes the write fail, as a full disk would.
        assertTrue(file.delete() && file.mkdir());
        try {
            swap.write(1);
            fail("the failed write was not reported");
        } catch (IOException expected) {
        } finally {
            // Removes the folder that took the swap file's place.
            file.delete();
        }
    }

    @Test
    public void fileRegionSendsOnlyItsBytes() throws Exception {
        File digits = this.folder.newFile("digits.txt");
        Files.write(digits.toPath(), "0123456789".getBytes(StandardCharsets.ISO_8859_1));
        UploadRequest request = new UploadRequest(this.settings);
        // Expects the part to send 3 bytes starting at offset 2, so "0123456789" yields "234". The
        // form field name is built as File_ followed by the last argument.
        request.addFilePart(digits, 2, 3, digits.length(), null, "digits.txt", true, UploadStage.File, 0);
        request.send(this.url("/upload"), new DefaultHttpClient(), new BasicHttpContext());
        assertTrue(this.received.contains("name=\"File_0\"; filename=\"digits.txt\""));
        assertTrue(this.received.contains("\r\n\r\n234\r\n--"));
    }

    @Test
    public void refusedUploadsEndInUploadExceptionKeepTheCookieAndDeleteSwapFiles() throws Exception {
        // Each row holds a path, the status expected in the message and its detail: the path for
        // 404, the Location for 302 and the reason phrase for 500.
        String[][] cases = {{"/missing", "404", "/missing"}, {"/moved", "302", "http://localhost/elsewhere"}, {"/broken", "500", "Internal Server Error"}};
        for (String[] refused : cases) {
            File swap = this.swapFile("cropdata");
            Map<File, String> files = new LinkedHashMap<>();
            files.put(swap, "photo.png");
            try {
                this.upload(refused[0], files);
                fail("no UploadException for " + refused[0]);
            } catch (UploadException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("HTTP " + refused[1]));
                assertTrue(e.getMessage(), e.getMessage().contains(refused[2]));
            }
            // The swap file is deleted even when the upload fails.
            assertFalse(swap.exists());
        }
        // Each refused reply sent Set-Cookie sid=new, yet the stored cookie must remain unchanged.
        assertEquals("a=1;sid=old", this.settings.getCookies());
    }
}
