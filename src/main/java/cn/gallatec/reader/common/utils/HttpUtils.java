/*
 * Sends one HTTP request through HttpURLConnection and returns the response body as UTF-8 text, or
 * null on any failure. Callers cannot tell a transport error from an empty error response, because
 * both give null, and a 4xx or 5xx body comes back as ordinary text. The connection is always
 * released in the finally block.
 */
package cn.gallatec.reader.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain HTTP calls that answer the response text, or null when the call fails.
 */
public class HttpUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);

    /**
     * Sends no body, so no Content-Type is set and no output stream is opened.
     */
    public static String doRequest(String url, String method) {
        return doRequest(url, method, null);
    }

    /**
     * Sends body (if any) as UTF-8 JSON.
     */
    public static String doRequest(String url, String method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting may take up to 10 seconds and each read up to 30 seconds; a timeout ends
            // in the catch block and returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and above reads the error stream, so the server's error text is returned
            // instead of an IOException from getInputStream.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when the server sent no body.
            if (in == null) {
                return null;
            }
            // Both streams are closed by try-with-resources, even if reading fails.
            try (InputStream stream = in; ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                stream.transferTo(buffer);
                return buffer.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.error("http {} {} failed : {}", method, url, e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
