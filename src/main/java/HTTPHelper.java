import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HTTPHelper {
    private static final String USER_AGENT_PROPERTY_NAME = "User-Agent";

    private static final String MIDP_USER_AGENT = "Profile/MIDP-1.0 Configuration/CLDC-1.0";

    private static final String CONTENT_LANGUAGE_PROPERTY_NAME = "Content-Language";

    private static final String US_ENGLISH_LANGUAGE = "en-US";

    private static final int READ_BUFFER_SIZE = 512;

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * This class is not instantiable.
     */
    private HTTPHelper() {
    }

    /**
     * Appends a set of key/value pairs to the base URL as a query string.
     * Returns the base URL unchanged if there are no parameters.
     */
    private static String constructURL(String baseUrl, Hashtable params) {
        // A null or empty table leaves the URL unchanged, so no bare "?" is appended.
        if (params == null || params.isEmpty()) return baseUrl;
        return baseUrl + "?" + createQueryString(params);
    }

    /**
     * Utility function to construct request string from a key and value pair in the form key=value. Blank characters ie
     * " " are converted to + to make valid request.
     *
     * @param key   - eg course
     * @param value - eg constructing
     * @return - eg course=constructing
     */
    private static String getRequestParameterString(String key, String value) {
        return encodeComponent(key) + "=" + encodeComponent(value);
    }

    /**
     * Encodes the UTF-8 bytes of s. Letters, digits and - _ . * pass through, a space becomes '+',
     * and every other byte becomes %XX in upper-case hex. For example, "a b/é" gives
     * "a+b%2F%C3%A9". If UTF-8 is unavailable, the platform default encoding is used.
     */
    private static String encodeComponent(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // A Java byte is signed. Masking gives 0..255, so b >> 4 and b & 0x0f always index
            // within HEX_DIGITS. Without the mask, 0xC3 would give -61 and charAt would throw.
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                sb.append('%');
                sb.append(HEX_DIGITS.charAt(b >> 4));
                sb.append(HEX_DIGITS.charAt(b & 0x0f));
            }
        }
        return sb.toString();
    }

    /**
     * Reads at most length bytes and stops early if the stream ends first. The bytes are decoded
     * with the platform default charset.
     */
    private static String readBody(InputStream is, int length) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[READ_BUFFER_SIZE];
        int total = 0;
        while (total < length) {
            // Limiting the read to length - total keeps it from consuming bytes past the declared
            // Content-Length.
            int count = is.read(buf, 0, Math.min(buf.length, length - total));
            if (count == -1) break;
            out.write(buf, 0, count);
            total += count;
        }
        return new String(out.toByteArray());
    }

    private static String createQueryString(Hashtable params) {
        final StringBuffer requestString = new StringBuffer();
        // Hashtable enumeration order is unspecified, so parameter order in the result is not
        // fixed.
        for (Enumeration paramNames = params.keys(); paramNames.hasMoreElements(); ) {
            final Object key = paramNames.nextElement();
            final Object value = params.get(key);
            requestString.append(getRequestParameterString(key.toString(), value.toString()));
            // Adds a separator only between pairs, so no trailing '&' is produced.
            if (paramNames.hasMoreElements()) requestString.append("&");
        }
        return requestString.toString();
    }

    /**
     * Performs an HTTP GET and returns the payload as a String.
     *
     * @param url The URL to request.
     * @return The server response.
     * @throws IOException if there was a problem communicating with the server.
     */
    public static String get(String url) throws IOException {
        HttpConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestProperty(USER_AGENT_PROPERTY_NAME, MIDP_USER_AGENT);
            connection.setRequestProperty(CONTENT_LANGUAGE_PROPERTY_NAME, US_ENGLISH_LANGUAGE);
            int responseCode = connection.getResponseCode();
            // Any status other than 200, including redirects, ends in an IOException.
            if (responseCode == HttpConnection.HTTP_OK) {
                is = connection.openInputStream();
                int length = (int) connection.getLength();
                // getLength() is -1 when the length is unknown. Both that and a zero length fall
                // through to reading until end of stream.
                if (length > 0) {
                    return readBody(is, length);
                }
                // length not known.
                StringBuffer message = new StringBuffer();
                int ch;
                while ((ch = is.read()) != -1) {
                    // Each byte becomes one char in the range 0..255. No charset decoding happens
                    // here.
                    message.append((char) ch);
                }
                return message.toString();
            } else {
                throw new IOException("Server response not OK");
            }
        } finally {
            if (is != null) is.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Performs an HTTP GET and returns the payload as a String.
     *
     * @param url The URL to request.
     * @param params parameters to construct into the URL String
     * @return The server response.
     * @throws IOException if there was a problem communicating with the server.
     */
    public static String get(String url, Hashtable params) throws IOException {
        return get(constructURL(url, params));
    }

    /**
     * Performs an HTTP POST and returns the payload as a String.
     *
     * @param url The URL to post to.
     * @param contentType The MIME Content-Type
     * @param params parameters to append to the URL String
     * @param data The data to be sent
     * @return The server response.
     * @throws IOException if there was a problem communicating with the server.
     */
    public static String post(String url, String contentType, Hashtable params, byte data[])
            throws IOException {
        HttpConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            url = constructURL(url, params);
            connection = (HttpConnection) Connector.open(url);
            // The method and headers must be set before openOutputStream. Opening the output
            // stream ends the connection's setup state.
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty(USER_AGENT_PROPERTY_NAME, MIDP_USER_AGENT);
            connection.setRequestProperty(CONTENT_LANGUAGE_PROPERTY_NAME, US_ENGLISH_LANGUAGE);
            os = connection.openOutputStream();
            // The body is written and flushed before getResponseCode, because reading the status
            // is what completes the request.
            os.write(data);
            os.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                is = connection.openInputStream();
                final String contentTypeRecd = connection.getType();
                if (contentTypeRecd != null && contentTypeRecd.startsWith("text")) {
                    int length = (int) connection.getLength();
                    if (length > 0) {
                        return readBody(is, length);
                    }
                    // content length is unknown, so read until end of stream.
                    StringBuffer sb = new StringBuffer();
                    int ch;
                    while ((ch = is.read()) != -1) {
                        sb.append((char) ch);
                    }
                    return sb.toString();
                } else {
                    throw new IOException("Unexpected Content-Type: " + contentTypeRecd);
                }
            } else {
                throw new IOException("Server response not OK");
            }
        } finally {
            // Streams are closed before the connection they came from.
            if (is != null) is.close();
            if (os != null) os.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Posts the set of key value pairs specified
     *
     * @param url          The URL to post to.
     * @param params       The key/value pairs to be sent as a form body.
     * @return The server response.
     * @throws IOException if there was a problem communicating with the server
     *                     or it did not get an OK result from the server.
     */
    public static String post(String url, Hashtable params) throws IOException {
        // params must be non-null here, because createQueryString enumerates it directly. The
        // encoded pairs are plain ASCII, so getBytes() is unaffected by the default charset.
        return post(url, "application/x-www-form-urlencoded", null, createQueryString(params).getBytes());
    }


    /**
     * Performs an HTTP POST and returns the payload as a String.
     *
     * @param url The URL to post to.
     * @param data The data to be sent
     * @return The server response.
     * @throws IOException if there was a problem communicating with the server.
     */
    public static String post(String url, byte data[]) throws IOException {
        return post(url, null, null,data);
    }

    /**
     * Performs an HTTP POST and returns the payload as a String.
     *
     * @param url The URL to post to.
     * @param params parameters to construct into the URL String
     * @param data The data to be sent
     * @return The server response.
     * @throws IOException if there was a problem communicating with the server.
     */
    public static String post(String url, Hashtable params, byte data[]) throws IOException {
        return post(url, null, params, data);
    }



}
