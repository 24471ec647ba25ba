/*
 * Each test starts a JDK HttpServer on a free loopback port, points HTTPHelper at its "/path" URL,
 * and checks both what the helper returns and what the server captured. The handler stores the
 * last exchange and its request body in fields. It then answers with whatever status,
 * Content-Type, body and length mode the test set beforehand, so a test changes those fields
 * between calls to vary the reply. Setup and teardown run around every test, so each test gets a
 * fresh server and the default reply values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Calls HTTPHelper as a MIDP application does, against a server started on 127.0.0.1.
 */
public class HTTPHelperTest {
    private HttpServer server;

    private String url;

    /** What the server replies with; a test sets these before calling HTTPHelper. */
    private int replyStatus = 200;

    private String replyType = "text/plain";

    private String replyBody = "hello";

    private boolean replyWithLength = true;

    /** The last request the server received. */
    private HttpExchange request;

    private byte[] requestBody;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when the URL is built;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange;
            // The request body is read before the response is sent and kept, so that post tests
            // can compare the exact bytes sent.
            requestBody = exchange.getRequestBody().readAllBytes();
            final byte[] body = replyBody.getBytes("US-ASCII");
            // A null type sends no Content-Type header at all, which the last test expects
            // HTTPHelper to report as "null".
            if (replyType != null) exchange.getResponseHeaders().set("Content-Type", replyType);
            // A length of 0 makes the server send the reply chunked, with no Content-Length.
            exchange.sendResponseHeaders(replyStatus, replyWithLength ? body.length : 0);
            // Closing the response stream completes the exchange for the client.
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/path";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Arguments alternate key and value, so params("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count throws on the last key.
     */
    private static Hashtable params(String... keysAndValues) {
        final Hashtable params = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private String requestHeader(String name) {
        return request.getRequestHeaders().getFirst(name);
    }

    @Test
    public void getReturnsBodyWithAndWithoutContentLength() throws IOException {
        assertEquals("hello", HTTPHelper.get(url));
        assertEquals("GET", request.getRequestMethod());
        assertEquals("Profile/MIDP-1.0 Configuration/CLDC-1.0", requestHeader("User-Agent"));
        assertEquals("en-US", requestHeader("Content-Language"));

        // The second call checks that the body is still read in full when the reply is chunked and
        // has no length.
        replyWithLength = false;
        replyBody = "read to end of stream";
        assertEquals("read to end of stream", HTTPHelper.get(url));
    }

    @Test
    public void getWithParamsSendsEncodedQuery() throws IOException {
        HTTPHelper.get(url, params("q", "a b/é"));
        // The expected encoding turns the space into "+", the slash into "%2F" and é into its two
        // UTF-8 bytes, %C3%A9.
        assertEquals("q=a+b%2F%C3%A9", request.getRequestURI().getRawQuery());

        HTTPHelper.get(url, params("a", "1", "b", "2"));
        final String query = request.getRequestURI().getRawQuery();
        // Hashtable order is unspecified, so either pair order is accepted.
        assertTrue(query, query.equals("a=1&b=2") || query.equals("b=2&a=1"));

        HTTPHelper.get(url, new Hashtable());
        // An empty table is expected to add no "?" to the URL.
        assertEquals("/path", request.getRequestURI().toString());
    }

    @Test
    public void postFormSendsPairsAsBody() throws IOException {
        replyBody = "posted";
        assertEquals("posted", HTTPHelper.post(url, params("name", "J Doe")));
        assertEquals("POST", request.getRequestMethod());
        assertEquals("application/x-www-form-urlencoded", requestHeader("Content-Type"));
        assertEquals("name=J+Doe", new String(requestBody, "US-ASCII"));
        // Form pairs are expected only in the body, never in the URL.
        assertEquals(null, request.getRequestURI().getRawQuery());
    }

    @Test
    public void postDataSendsBytesTypeAndQuery() throws IOException {
        final byte[] data = {0, 1, (byte) 0xff};
        assertEquals("hello", HTTPHelper.post(url, "application/octet-stream", params("id", "7"), data));
        assertArrayEquals(data, requestBody);
        assertEquals("application/octet-stream", requestHeader("Content-Type"));
        assertEquals("id=7", request.getRequestURI().getRawQuery());
        assertEquals("Profile/MIDP-1.0 Configuration/CLDC-1.0", requestHeader("User-Agent"));

        assertEquals("hello", HTTPHelper.post(url, params("id", "8"), data));
        assertArrayEquals(data, requestBody);
        assertEquals("id=8", request.getRequestURI().getRawQuery());

        // This covers the data-only overload against a chunked reply.
        replyWithLength = false;
        assertEquals("hello", HTTPHelper.post(url, data));
        assertArrayEquals(data, requestBody);
        assertEquals(null, request.getRequestURI().getRawQuery());
    }

    @Test
    public void statusOtherThanOkEndsInIOException() {
        replyStatus = 404;
        assertEquals("Server response not OK",
                assertThrows(IOException.class, () -> HTTPHelper.get(url)).getMessage());
        assertEquals("Server response not OK",
                assertThrows(IOException.class, () -> HTTPHelper.post(url, new byte[] {1})).getMessage());
    }

    @Test
    public void postReplyThatIsNotTextEndsInIOException() {
        replyType = "application/json";
        assertEquals("Unexpected Content-Type: application/json",
                assertThrows(IOException.class, () -> HTTPHelper.post(url, new byte[] {1})).getMessage());

        // With the header omitted, the message is expected to end in "null".
        replyType = null;
        assertEquals("Unexpected Content-Type: null",
                assertThrows(IOException.class, () -> HTTPHelper.post(url, new byte[] {1})).getMessage());
    }
}
