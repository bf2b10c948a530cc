package com.callalin.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Waits for answers that reach the paused main looper, and talks to the stand-in server.
 */
public final class TestSupport {

    private static final long TIME_LIMIT_MILLIS = 20000;

    private TestSupport() {
    }

    /** Runs the main looper until done holds, or fails after the time limit. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIME_LIMIT_MILLIS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Posts a request through the postman and waits for its result. */
    @SuppressWarnings("unchecked")
    public static <T extends NXToyResult> T post(NXToyRequest request) {
        waitForServer();
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, result::set);
        idleUntil(() -> result.get() != null);
        return (T) result.get();
    }

    /** The stand-in's own control call on the Bolt host. */
    public static int controlBolt(String path, String json) throws Exception {
        waitForServer();
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://m-api.platform.example" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    /** Maven starts the stand-in server beside the tests; it may still be coming up. */
    private static void waitForServer() {
        long end = System.currentTimeMillis() + TIME_LIMIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
