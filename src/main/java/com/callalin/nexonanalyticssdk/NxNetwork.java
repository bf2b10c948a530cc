package com.callalin.nexonanalyticssdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls of the send and time-sync workers; never called on the main thread. Failures
 * come back as false or null, never as an exception.
 */
class NxNetwork {
    private static final NxNetwork instance = new NxNetwork();
    /**
     * Ten seconds for connecting and ten more for reading, so one call blocks its worker for at
     * most about that long per phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    static NxNetwork getInstance() {
        return instance;
    }

    /**
     * Each call opens its own connection, so there is nothing to set up; kept for the manager's
     * initialize.
     */
    void initialize() {
    }

    /**
     * Posts a JSON array of logs; true only on a 2xx answer.
     */
    boolean postNxLog(String body, String url) {
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            out = connection.getOutputStream();
            // Sent as UTF-8 bytes to match the JSON content type; getResponseCode then finishes
            // the request and reads the answer.
            out.write(body.getBytes(StandardCharsets.UTF_8));
            int status = connection.getResponseCode();
            NxLogcat.d("postNxLog : " + status);
            // Any 2xx counts as sent, e.g. 200 or 204; a 3xx, 4xx or 5xx answer returns false.
            return status / 100 == 2;
        } catch (IOException e) {
            NxLogcat.e("postNxLog : " + e.getMessage());
            return false;
        } finally {
            // Runs on success, on failure and on early return alike; the stream is closed before
            // the connection is dropped.
            NxUtils.close(out);
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The body of a GET as text, or null when the answer is not 200 or the call fails.
     */
    String getInfo(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = open(url);
            // Only 200 has its body read; every other code, other 2xx answers included, gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                NxLogcat.e("getInfo : " + connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Read in 4 KB chunks to the end of stream and decoded once at the end, so a UTF-8
            // character split across two chunks stays whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            NxLogcat.e("getInfo : " + e.getMessage());
            return null;
        } finally {
            NxUtils.close(in);
            if (connection != null) connection.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }
}
