/*
 * Sends a Volley request and hands its answer body over as raw bytes, leaving decoding to the
 * listener. The body's content type follows any Content-Type header the request sets.
 */
package com.callalin.core.requestpostman.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Volley request whose answer is the raw body bytes.
 */
public class NXToyByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public NXToyByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are not parsed here. The cache entry is built from the response headers, so
        // Volley caches according to what the server sent.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // With a null listener the answer is dropped; errors still reach the error listener given
        // to Volley.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * The Content-Type of the headers, so that no form type is sent beside it.
     */
    @Override
    public String getBodyContentType() {
        // The lookup is case-sensitive on "Content-Type". If getHeaders throws AuthFailureError,
        // the exception is swallowed and Volley's default form type is used.
        try {
            Map<String, String> headers = getHeaders();
            if (headers != null && headers.get("Content-Type") != null) {
                return headers.get("Content-Type");
            }
        } catch (AuthFailureError ignore) {
        }
        return super.getBodyContentType();
    }
}
