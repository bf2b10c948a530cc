/*
 * Sends the SDK's requests through one shared Volley queue, either blocking on a future or through
 * a callback, and turns every outcome into an NXToyResult of the request's own result class. Both
 * paths wrap the request in an NXToyByteArrayRequest that reads headers and body from it and apply
 * the same retry policy. On success, bolt responses are decrypted with the request's key or the
 * session's NPSN before JSON parsing, while other bodies are parsed as plain text. A bolt reply
 * carrying the token-expired code can trigger one token refresh, a session update and a single
 * replay. Transport failures and HTTP error bodies are mapped to error codes by
 * convertVolleyErrorToToyResult, and initialize must have run before either post method adds to
 * requestQueue.
 */
package com.callalin.core.requestpostman;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Actual request layer between requests(request classes) and connector
 *
 */
public class NXToyRequestPostman {

    /**
     * Volley makes one first attempt plus this many retries, so each request gets up to four
     * attempts.
     */
    public final int MAX_RETRIES_COUNT = 3;
    /**
     * Used twice: as Volley's initial per-attempt socket timeout, and as the cap on how long
     * postSyncRequest blocks on its future.
     */
    public final int TIME_OUT_MILLISECONDS = 30000;

    /**
     * Instance variable of singleton class
     */
    private static class Singleton {
        /**
         * Holder idiom: the JVM builds the instance when Singleton is first touched, which is the
         * first getInstance call, and class initialization makes that creation thread-safe.
         */
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    /**
     * Shared by both post methods and null until initialize runs, so posting before initialize
     * fails with a NullPointerException at requestQueue.add.
     */
    private RequestQueue requestQueue;

    /**
     * Get NXToyRequestPostman
     * @return NXToyRequestPostman instance
     */
    public static NXToyRequestPostman getInstance() {
        return Singleton.instance;
    }

    /**
     * Initialize method
     * @param context the context used to create the request queue
     */
    public void initialize(Context context) {
        // Only the first call creates a queue; later calls, even with another Context, keep the
        // existing one. Volley.newRequestQueue also starts the queue's dispatcher threads.
        if( null == requestQueue ) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Execute a request. This method should be called from non-ui thread.
     * @param request the request to be executed
     * @return the result of the request
     */
    public NXToyResult postSyncRequest(final NXToyRequest request) {

        // The future is passed as both listener and error listener, so get() either returns the
        // body bytes or throws an ExecutionException wrapping the VolleyError.
        final RequestFuture<byte[]> future = RequestFuture.newFuture();
        // Headers and body are not copied here; they are read from the request each time Volley
        // performs the call, so they reflect the request's state at send time.
        NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> returnHeader = request.getMessageHeader();
                ToyLog.d("Set request header : " + returnHeader.toString());
                return returnHeader;
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };
        // With a 30000 ms timeout, 3 retries and the default backoff, Volley grows the per-attempt
        // timeout after each failure. With the default multiplier of 1 the four attempts wait 30 s,
        // 60 s, 120 s and 240 s.
        byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Only the enqueue happens on this thread; the network work runs on Volley's threads. On
        // the UI thread, the delivery that completes the future would queue behind this blocked
        // call, and the wait could only end by timeout.
        requestQueue.add(byteArrayRequest);

        byte[] response = null;
        NXToyResult result = null;

        try {
            // The wait covers one TIME_OUT_MILLISECONDS span, 30 s in total, which is shorter than
            // the retry schedule. If the first attempt takes the full 30 s, the caller gets
            // NETWORK_TIMEOUT from the TimeoutException branch while Volley may still be retrying.
            response = future.get(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            VolleyError error = null;
            // A VolleyError cause gets the same mapping as the asynchronous error listener. Any
            // other cause is reported as NETWORK_CONNECTION_LOST with its message.
            if (e.getCause() instanceof VolleyError) {
                error = (VolleyError) e.getCause();
                result = convertVolleyErrorToToyResult(error, request);
                clearMessageBody(request);
                return result;
            } else {
                ToyLog.d("Catch exception. message is " + e.getMessage());
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Fail to post request.", NXToyRequestPostman.class.getSimpleName() + " fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                clearMessageBody(request);
                return result;
            }
        } catch (InterruptedException e) {
            ToyLog.d("Catch interrupt signal exception, but not receive response, message : " + e.getMessage());
            // An interrupt while waiting is reported as NETWORK_CONNECTION_LOST, the same code as
            // an unknown execution failure.
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Catch interrupt signal exception, but not receive response.", request.getClass().getSimpleName() + " catch interrupt signal exception, but not receive response. fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            clearMessageBody(request);
            return result;
        } catch (TimeoutException e) {
            ToyLog.d("Catch Network time out, Please check your network environment. ");
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.", NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + e, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            return result;
        }

        // After a successful transfer, the request's type decides how the bytes are read. A
        // request of none of the three types leaves result null, and null is what this method
        // returns.
        if( request instanceof NXToyBoltRequest ) {
            String decryptedString = null;
            try {
                NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
                long decryptKey = boltRequest.getCryptoKey();
                // Any key below 1 counts as unset. For example, a key of 0 is replaced by the
                // session's NPSN, while a key of 5 is used as it is.
                if (decryptKey < 1) decryptKey = NXToySessionManager.getInstance().getSession().getNpsn();// fall back to the session's NPSN
                decryptedString = decryptResponse(response, boltRequest.getDecryptType(), decryptKey);
                ToyLog.d("Decrypt response : " + decryptedString);
            } catch (Exception e) {
                e.printStackTrace();
                ToyLog.d("Catch exception. during decryption. message : " + e.getMessage());
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Response decrypt fail.", NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is " + e.getMessage(), request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                clearMessageBody(request);
                return result;
            }
            // The decrypted text is parsed into the request's result class; an empty string yields
            // a SUCCESS result.
            result = convertSuccessResponseToToyResult(decryptedString, request.getResultClass());
            // An expired-token error triggers one token request. On success, the original request
            // is replayed with the new header, and the replay's result is returned in place of
            // this one. The token request and the replay hand an expired answer back as it is.
            if( result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode() && ((NXToyBoltRequest) request).isRefreshTokenOnExpired() ) {
                /* Refresh token due to Token expired */
                NXToyCreateNPTokenRequest tokenRequest = new NXToyCreateNPTokenRequest();
                // Switching refresh off on the token request limits the recursion to this call,
                // one token call and one replay.
                tokenRequest.setRefreshTokenOnExpired(false);
                // This blocks the same thread again, for up to another 30 s. Any non-SUCCESS code
                // from the token request, including its own timeout, leads to the INVALID_NETWORK
                // branch.
                result = postSyncRequest(tokenRequest);
                if( result.errorCode == NXToyErrorCode.SUCCESS.getCode() ) {
                    // The cast relies on a SUCCESS result from the token request being an
                    // NXToyCreateTokenResult, the type its result class yields.
                    String refreshedToken = ((NXToyCreateTokenResult)result).result.npToken;
                    ToyLog.d("Refresh token : " + refreshedToken);
                    NXToySessionManager manager = NXToySessionManager.getInstance();
                    // The new token is stored in the session and saved before the replay, so it
                    // outlasts this call; setRequestHeader then rebuilds the headers from that
                    // session.
                    manager.getSession().setNPToken(refreshedToken);
                    manager.saveSession();
                    ((NXToyBoltRequest) request).setRequestHeader(manager.getSession());
                    ((NXToyBoltRequest) request).setRefreshTokenOnExpired(false);
                    // The replay clears the message body itself when it ends, so this branch
                    // returns without clearing it. The original body is still in place because it
                    // has not been cleared yet.
                    result = postSyncRequest(request);
                    return result;
                } else {
                    ToyLog.e("Refresh token fail.");
                    // The token request's own error code and text are dropped; the caller only
                    // sees INVALID_NETWORK.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Token refresh fail.", "Token refresh fail.", request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                    clearMessageBody(request);
                    return result;
                }
            }
        } else if( request instanceof NXToyPushRequest ) {
            // Push and store bodies are plain text, decoded with the platform default charset,
            // which is UTF-8 on Android.
            result = convertSuccessResponseToToyResult(new String(response), request.getResultClass());
        } else if( request instanceof NXToyStoreRequest ) {
            result = convertSuccessResponseToToyResult(new String(response), request.getResultClass());
        }

        clearMessageBody(request);
        return result;
    }

    /**
     * Execute a request asynchronously.
     * @param request the request to be executed
     * @param callback the listener to be called when the request is completed
     */
    public void postRequest(final NXToyRequest request, final NXToyRequestListener callback) {
        // build a request and post through request queue
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this on its delivery thread, which is the main thread for a queue
                // built by Volley.newRequestQueue. A null callback makes the post fire-and-forget.
                NXToyResult result = convertVolleyErrorToToyResult(error, request);
                clearMessageBody(request);
                if (callback != null) callback.onComplete(result);
            }
        };

        Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                NXToyResult result;

                if (request instanceof NXToyBoltRequest) {
                    NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
                    String decryptedString;
                    try {
                        long decryptKey = boltRequest.getCryptoKey();
                        // The key rule is the same as in the synchronous path: any value below 1
                        // uses the session's NPSN.
                        if( decryptKey < 1 ) decryptKey = NXToySessionManager.getInstance().getSession().getNpsn();// fall back to the session's NPSN
                        decryptedString = decryptResponse(response, boltRequest.getDecryptType(), decryptKey);
                        ToyLog.d("Decrypt result : " + decryptedString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d("Decrypt fail, and catch exception. message is : " + e.getMessage());
                        // Decryption failure is reported as PARSE_ERR5 here, while the synchronous
                        // path reports PARSE_ERR1 for the same case.
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(), " fail to decrypt.", NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. message is : " + e.getMessage(), boltRequest.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                        clearMessageBody(request);
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                        return;
                    }

                    result = convertSuccessResponseToToyResult(decryptedString, boltRequest.getResultClass());
                    // The asynchronous refresh mirrors the synchronous one. The token request is
                    // posted first, and only its completion decides whether the original request
                    // is replayed. The token request and the replay hand an expired answer back.
                    if (result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode() && boltRequest.isRefreshTokenOnExpired()) {
                        /* Refresh token due to Token expired */
                        ToyLog.d("Refresh token due to token expired.");
                        NXToyCreateNPTokenRequest tokenRequest = new NXToyCreateNPTokenRequest();
                        tokenRequest.setRefreshTokenOnExpired(false);
                        // The token request goes through this same method, so its reply is
                        // decrypted and mapped like any bolt reply. Only its completion callback
                        // decides whether the original request is replayed.
                        postRequest(tokenRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                // This parameter shadows the outer result; only the token
                                // request's outcome is checked here.
                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    String refreshedToken = ((NXToyCreateTokenResult) result).result.npToken;
                                    ToyLog.d("Refresh token success : " + refreshedToken);
                                    NXToySessionManager manager = NXToySessionManager.getInstance();
                                    manager.getSession().setNPToken(refreshedToken);
                                    manager.saveSession();
                                    boltRequest.setRequestHeader(manager.getSession());
                                    boltRequest.setRefreshTokenOnExpired(false);
                                    // The replay reuses the caller's callback, so on this path the
                                    // caller gets exactly one onComplete, from the replay.
                                    postRequest(request, callback);
                                } else {
                                    ToyLog.e("Fail to refresh token.");
                                    NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Token refresh fail.", "Token refresh fail.", request.getResultClass());
                                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                                    // The body is cleared only on failure; on success the replay
                                    // clears it when it completes.
                                    clearMessageBody(request);
                                    if (callback != null) {
                                        callback.onComplete(errorResult);
                                    }
                                }
                            }
                        });
                        // Returning skips the final onComplete below. The caller is notified later
                        // from the token request's callback.
                        return;
                    }

                } else {
                    // Every non-bolt type is read as plain text here, not only push and store,
                    // unlike the synchronous path.
                    result = convertSuccessResponseToToyResult(new String(response), request.getResultClass());
                }

                ToyLog.d("Post " + request.getClass().getSimpleName() + " and receive success result : " + result);
                clearMessageBody(request);
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        };

        NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> returnHeader = request.getMessageHeader();
                ToyLog.d("Request header : " + returnHeader.toString());
                return returnHeader;
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };
        // Same policy as the synchronous path: four attempts, with the timeout doubling after each
        // failure.
        byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(byteArrayRequest);
    }

    /**
     * Parses a success body into resultClass through NXJsonUtil. A null class gives PARSE_ERR3, an
     * empty or null body gives a SUCCESS result, and a parse exception gives PARSE_ERR1.
     */
    private NXToyResult convertSuccessResponseToToyResult(String response, Class<? extends NXToyResult> resultClass) {
        NXToyResult result;

        if (resultClass == null) {
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass is null, parsing fail", "Response parsing fail", resultClass);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else if (TextUtils.isEmpty(response)) {
            // An empty response body is treated as success.
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Success", "Success", resultClass);
        } else {
            try {
                // Any exception from the JSON mapping is caught below, so a malformed body never
                // escapes as an exception.
                result = NXJsonUtil.fromObject(response, resultClass);
            } catch (Exception e) {
                if( response != null && response.length() > 0 ) {
                    // The raw response text is passed into the error result, so the body that
                    // failed to parse reaches the caller.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class", response, resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                } else {
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR2.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response parsing fail", "Response parsing fail", resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }
            }
        }
        return result;
    }

    /**
     * The order of checks matters. A NoConnectionError whose cause is an UnknownHostException
     * matches the first branch and becomes NETWORK_UNAVAILABLE, not NETWORK_CONNECTION_LOST. Only
     * ServerError bodies are read, and a null error or null request gets UNKNOWN_ERROR.
     */
    private NXToyResult convertVolleyErrorToToyResult(VolleyError error, NXToyRequest request) {
        NXToyResult result;
        if (error != null && request != null) {
            if (error.getCause() instanceof UnknownHostException) {
                // occurred when network unavailable
                UnknownHostException unknownHostException = (UnknownHostException) error.getCause();
                ToyLog.d("Catch Network unavailable exception, Please check your network environment. " + unknownHostException.getMessage());
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), "Network unavailable.", NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please check your network environment. : " + unknownHostException.getMessage(), request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            } else if (error.getCause() instanceof ConnectException || error instanceof NoConnectionError) {
                // connection refused or no connection
                ToyLog.d("Catch Connect exception, Please check Toy Server environment. " + error.getMessage());
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Network connection exception.", NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, Please check Toy Server environment.: " + error, request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            } else if (error instanceof TimeoutError) {
                // Network time out
                ToyLog.d("Catch Network time out, Please check your network environment. " + error.getMessage());
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.", NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + error, request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            } else if (error instanceof ServerError) {
                // HTTP error response from the server
                if (error.networkResponse != null && error != null) {
                    // The error body is decoded with the platform default charset before JSON
                    // parsing.
                    String errorString = new String(error.networkResponse.data);
                    JsonParser jsonParser = new JsonParser();
                    JsonObject errorJsonObject;
                    try {
                        // Gson parses an empty body to JsonNull and a body such as "[]" to a
                        // non-object, and both take the PARSE_ERR1 branch below. Malformed text
                        // throws JsonSyntaxException, a JsonParseException, which is caught
                        // further down.
                        JsonElement errorJsonElement = jsonParser.parse(errorString);
                        if( errorJsonElement.isJsonNull() || !errorJsonElement.isJsonObject()) {
                            ToyLog.d("Catch Server error, but Error string is null or not Json String. " + errorString);
                            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string is null or not Json String.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but string is null or not Json String. : " + errorString, request.getResultClass());
                            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                            return result;
                        }
                        errorJsonObject = errorJsonElement.getAsJsonObject();
                        ToyLog.d("Server error, Json Error String : " + errorJsonObject);
                    } catch (JsonParseException e) {
                        ToyLog.e("Catch Server error, but string is not Json String. " + errorString);
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string is not Json String.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + errorString, request.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                        return result;
                    }

                    // A body must be a JSON object to get this far. For example, a 502 carrying an
                    // HTML page already ended as PARSE_ERR1, while a 503 with a JSON body becomes
                    // TOYSERVER_INTERNAL_SERVER_ERROR whatever its fields say.
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode >= 400 && statusCode < 500) {
                        // The error body format depends on the request type.
                        try {
                            if (request instanceof NXToyPushRequest) {
                                // For 4xx responses, the server's own numeric code becomes the
                                // result's code. Push bodies use "error"/"errorDescription", bolt
                                // bodies use "errorText"/"errorDetail", and store bodies use
                                // snake_case names.
                                result = NXNetworkUtil.makeErrorResult(errorJsonObject.get("errorCode").getAsInt(), errorJsonObject.get("error").getAsString(), errorJsonObject.get("errorDescription").getAsString(), request.getResultClass());
                            } else if (request instanceof NXToyBoltRequest) {
                                result = NXNetworkUtil.makeErrorResult(errorJsonObject.get("errorCode").getAsInt(), errorJsonObject.get("errorText").getAsString(), errorJsonObject.get("errorDetail").getAsString(), request.getResultClass());
                            } else if( request instanceof NXToyStoreRequest) {
                                result = NXNetworkUtil.makeErrorResult(errorJsonObject.get("error_code").getAsInt(), errorJsonObject.get("error").getAsString(), errorJsonObject.get("error_description").getAsString(), request.getResultClass());
                            } else {
                                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Unknown request type.", NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type.", request.getResultClass());
                            }
                        } catch (RuntimeException e) {
                            // A body without the schema's fields, such as a gateway's own error
                            // page, can't be read either.
                            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string lacks the error fields.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string lacks the error fields. : " + errorString, request.getResultClass());
                        }
                    } else if (statusCode >= 500 && statusCode < 600) {
                        // A 5xx body's fields are ignored; only the status range picks the code.
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), "Internal server error.", "Request success but toy internal server error. Please Check Toy Server environment.", request.getResultClass());
                    } else if (statusCode >= 200 && statusCode < 300) {
                        // A 2xx reaching this path is reported with the SUCCESS code, together
                        // with a redirection text.
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Need to redirection.", "Request success but need to redirection. Please Check Toy's request postman.", request.getResultClass());
                    } else if (statusCode >= 300 && statusCode < 400) {
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(), "Need to additional action.", "Request success but need to additional action. Please Check Toy's request postman.", request.getResultClass());
                    } else {
                        // Statuses outside 200–599, such as 100, end here as INVALID_ARGS.
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), request.getResultClass() + "Unknown error", "Please Check toy's request postman.", request.getResultClass());
                    }
                    // Every status branch above, including the missing-fields fallback, is
                    // localized here in one place.
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                    ToyLog.e("Convert Error response to error Result, HttpStatusCode : " + statusCode + ", Error result is : \n " + result.toString());
                } else {
                    ToyLog.d("Catch Server error, but not returns more detail info. " + error.getMessage());
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "Server error, but not returns more detail info.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + error.getMessage(), request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }
            } else if (error instanceof ParseError) {
                // Volley could not parse the response
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Fail to parsing ErrorResponse.", NXToyRequestPostman.class.getSimpleName() + " fail to parsing ErrorResponse. Volley's response parsingError. : " + error, request.getResultClass());
                // ParseError comes from Volley's own response parsing, not from the JSON handling
                // above.
                ToyLog.e("Fail to parsing ErrorResponse.", "result", result);
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            } else {
                ToyLog.e("Fail to convert error result. UnknownError.");
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Fail to convert errorResponse ", request.getResultClass() + " fail to convert error result. UnknownError.", request.getResultClass());
            }
        } else {
            // VolleyError or request is null.
            ToyLog.d("VolleyError is null or request is null");
            // The request is checked again so that a null request still yields a result without
            // dereferencing it.
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "VolleyError or request is null.", NXToyRequestPostman.class.getSimpleName() + "'s VolleyError or request is null.", request == null ? null : request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        }
        return result;
    }

    /**
     * Decrypts with the request's crypto type and the chosen key, then decodes the plain bytes
     * with the platform default charset. Any failure propagates to the caller's catch.
     */
    private String decryptResponse(byte[] response, NXToyCryptoType cryptoType, long decryptNPSNKey) throws Exception {
        ToyLog.d("Decrypt response, using decrypt npsn key is : " + decryptNPSNKey);
        NXCrypto crypto = new NXCrypto();
        byte[] decryptedBytes;
        decryptedBytes = crypto.decrypt(response, cryptoType, decryptNPSNKey);
        return new String(decryptedBytes);
    }

    private void clearMessageBody(NXToyRequest request) {
        if (request != null) {
            // The body is replaced with an empty array rather than null, so a later getMessageBody
            // returns empty bytes and a reused request sends an empty body unless it is set again.
            request.setMessageBody(new byte[]{});
        }
    }
}
