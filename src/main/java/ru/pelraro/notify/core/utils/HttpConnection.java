/*
 * Performs one blocking HTTP request and reads the whole answer into memory. execute opens the
 * connection, sets 30-second connect and read timeouts and writes an optional JSON body. It then
 * picks the response or error stream by status code, reads it through readAll and disconnects in
 * every case. Network failures come out as IOException; HTTP error statuses do not.
 */
package ru.pelraro.notify.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange over HttpURLConnection.
 */
public final class HttpConnection {

    public enum Method {
        GET,
        POST,
        PUT,
    }

    private static final int TIMEOUT_MS = 30_000;

    private HttpConnection() {
    }

    /** Sends the body (JSON) when given; answers the code and body of any status. */
    public static ResponseData execute(String url, Method method, byte[] body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                final OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            final int code = connection.getResponseCode();
            // For status 400 and up, getInputStream throws, so the error stream is read instead.
            // That stream may be null when there is no body, which gives an empty array.
            final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ResponseData(code, in == null ? new byte[0] : readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until end of stream; the finally block closes the stream even
            // if a read fails.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
