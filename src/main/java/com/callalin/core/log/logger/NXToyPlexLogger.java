/*
 * Sends DEBUG-and-higher log entries as JSON POSTs to a log server through a dedicated Volley
 * request queue. addLog builds each entry on a single-thread scheduled executor: it adds context
 * fields and wraps the JSON in a request. Entries above DEBUG are then sent at once and put at the
 * front of the buffer. DEBUG entries are appended for the periodic pass while sending is enabled
 * and dropped otherwise. The periodic pass, on the same executor, sends entries not yet marked
 * sent. A successful response removes an entry from the buffer, and a failed one clears its sent
 * flag so a later pass retries it. Every change to the LinkedList buffer and every walk over it
 * run on that one executor thread, so the list needs no lock.
 */
package com.callalin.core.log.logger;

import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.callalin.core.log.constant.NXToyLogLevel;
import com.callalin.core.log.model.NXToyLog;
import com.callalin.core.log.model.NXToyLogRequest;
import com.callalin.core.log.model.NXToyStackTraceInfo;
import com.callalin.core.log.util.NXToyLogUtil;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NXToyPlexLogger extends NXToyLogger {

    /**
     * Once 1000 entries are held, addLog drops new entries silently until successful sends remove
     * some.
     */
    private final int MAXIMUM_LOG_BUFFER_SIZE = 1000;
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private final LinkedList<NXToyLogRequest> logBuffer = new LinkedList<NXToyLogRequest>();
    /**
     * Per-process identifier sent with every entry: the current millis times 10000 plus a draw in
     * 0–9998. For example, 1,000 ms with a draw of 42 gives 10000042.
     */
    private final String instanceID = "" + (System.currentTimeMillis() * 10000 + new Random(System.currentTimeMillis()).nextInt(9999));
    /**
     * With NoCache and a HurlStack network, POSTs never come from a cache; the queue's worker
     * threads start in the constructor.
     */
    private final RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    private final int SCHEDULED_LOGGING_SECOND = 60;
    private final int TIME_OUT_MILLISECOND = 10 * 1000;
    /**
     * With zero retries and the 10 s timeout, Volley gives up after one attempt, and retrying is
     * left to the periodic pass through the error listener.
     */
    private final int RETRY_COUNT = 0;
    private final float backoffMultiplier = 0.0f;
    private final int MAXIMUM_SEND_LOG_COUNT = 200;

    private final String PLEX_SERVER_URL = "https://log.toy.example";   // log
    private final String PLEX_OLD_SERVER_URL = "http://test-log.toy.example:5050"; // log-test
    private final String GOOGLE_CLOUD_TEST_SERVER_URL = "http://203.0.113.10:8888/result.json"; // test
    private final String LOCAL_TEST_SERVER_URL = "http://10.10.44.152:8888/result.json"; // test

    /**
     * volatile because setEnableSend is called from application threads while the executor thread
     * reads the flag.
     */
    private volatile boolean enableSend = false;

    public NXToyPlexLogger() {
        // Fixed delay: the first pass runs 60 s after construction and each later pass 60 s after
        // the previous one ends, so passes never overlap.
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                int sendLogCount = 0;
                for(NXToyLogRequest toyLogRequest : logBuffer) {
                    // The post-increment lets up to 201 entries be handled per pass, counting
                    // skipped ones.
                    if(sendLogCount++ > MAXIMUM_SEND_LOG_COUNT) {
                        break;
                    }
                    // An entry handed to the queue but not yet answered stays flagged as sent, so
                    // it is not queued twice.
                    if(toyLogRequest.isSentLog()) {
                        continue;
                    }

                    // Levels at INFO or higher are resent whatever enableSend says.
                    if(toyLogRequest.getToyLog().getLogLevel().getValue() >= NXToyLogLevel.INFO.getValue()) {
                        sendLogToServer(toyLogRequest);
                        continue;
                    }

                    if(enableSend){
                        sendLogToServer(toyLogRequest);
                        continue;
                    }
                    // An unsent entry below INFO found while sending is disabled ends the pass,
                    // leaving it and every later entry for a future pass.
                    break;
                }
            }
        }, SCHEDULED_LOGGING_SECOND, SCHEDULED_LOGGING_SECOND, TimeUnit.SECONDS);

        requestQueue.start();
    }

    @Override
    public void addLog(final NXToyStackTraceInfo stackTraceInfo, final NXToyLogLevel logLevel, final String message, final Object... args) {
        // VERBOSE and DEVELOP entries are never buffered for the server.
        if(logLevel.getValue() >= NXToyLogLevel.DEBUG.getValue()) {
            scheduledExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if(logBuffer.size() < MAXIMUM_LOG_BUFFER_SIZE) {
                        final String log = NXJsonUtil.toJsonString(putAdditionalFields(stackTraceInfo, logLevel, message, args));
                        final NXToyLog toyLog = new NXToyLog(logLevel, log);
                        final NXToyLogRequest toyLogRequest = new NXToyLogRequest();

                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Clearing the flag makes the entry eligible again on the next
                                // periodic pass; the entry stays in the buffer meanwhile.
                                toyLogRequest.setSentLog(false);
                            }
                        };
                        Response.Listener successListener = new Response.Listener<byte[]>() {
                            @Override
                            public void onResponse(byte[] response) {
                                // Volley runs response listeners on its own delivery thread, so
                                // the removal is posted back to the executor instead of touching
                                // the LinkedList here.
                                scheduledExecutorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        logBuffer.remove(toyLogRequest);
                                    }
                                });
                            }
                        };

                        NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(Request.Method.POST, PLEX_SERVER_URL, successListener, errorListener) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put("Content-Type", "application/json");
                                return headers;
                            }

                            @Override
                            public byte[] getBody() {
                                return log.getBytes();
                            }

                            @Override
                            public Priority getPriority() {
                                // Above-DEBUG entries go ahead of queued DEBUG ones inside the
                                // request queue.
                                return logLevel.getValue() > NXToyLogLevel.DEBUG.getValue() ? Priority.IMMEDIATE : Priority.NORMAL;
                            }
                        };
                        byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECOND, RETRY_COUNT, backoffMultiplier));

                        toyLogRequest.setByteArrayRequest(byteArrayRequest);
                        toyLogRequest.setToyLog(toyLog);

                        if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) { // above debug: sent right away
                            // Putting already-sent entries at the front lets the periodic pass
                            // skip past them before it reaches DEBUG entries, though they still
                            // count toward the per-pass limit.
                            logBuffer.offerFirst(toyLogRequest);
                            sendLogToServer(toyLogRequest);
                        } else if (enableSend) { // debug: left for the scheduled send, and kept only while
                            // sending is enabled, so that unsendable entries do not fill the buffer
                            logBuffer.add(toyLogRequest);
                        }
                    }
                }
            });
        }
    }

    public void setEnableSend(boolean enable) {
        this.enableSend = enable;
    }

    private void sendLogToServer(NXToyLogRequest toyLogRequest) {
        if(toyLogRequest != null && toyLogRequest.getByteArrayRequest() != null) {
            toyLogRequest.setSentLog(true);
            requestQueue.add(toyLogRequest.getByteArrayRequest());
        }
    }

    private Map<String, Object> putAdditionalFields(NXToyStackTraceInfo stackTraceInfo, NXToyLogLevel logLevel, String message, Object... args) {
        // The copy keeps the caller's key order, and the fixed fields put after it overwrite any
        // caller key with the same name, such as logLevel.
        Map<String, Object> logs = new LinkedHashMap<String, Object>(NXToyLogUtil.parseVarargs(message, args));

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; UTC
        // makes times from devices in any zone directly comparable.
        SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateAsString = outputFmt.format(Calendar.getInstance().getTime());
        logs.put("createDate", dateAsString);
        logs.put("logLevel", logLevel.toString());
        // A level not listed here gets no log_type key at all.
        switch(logLevel) {
            case INFO:
            case DEBUG:
                logs.put("log_type", "toy.sdk.aos-debug");
                break;

            case DEVELOP:
            case VERBOSE:
                logs.put("log_type", "toy.sdk.aos-verbose");
                break;

            case ERROR:
                logs.put("log_type", "toy.sdk.aos-error");
                break;

            default:
                break;
        }
        logs.put("className", stackTraceInfo.getClassName());
        logs.put("methodName", stackTraceInfo.getMethodName());
        logs.put("lineNumber", stackTraceInfo.getLineNumber());
        logs.put("instanceID", instanceID);

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        SharedPreferences preference = commonPreferenceController.getPreference();
        // Without a loaded preference store, both uuid fields are sent as empty strings instead of
        // being read.
        logs.put("uuid", preference == null ? "" : commonPreferenceController.getUUID());
        logs.put("uuid2", preference == null ? "" : commonPreferenceController.getUUID2());

        NXToySession session = NXToySessionManager.getInstance().getSession();
        logs.put("serviceID", session == null ? "" : session.getServiceId());
        // With no session, npsn is sent as the string "0" and serviceID as empty, so both keys are
        // always present.
        logs.put("npsn", session == null ? "0" : "" + session.getNpsn());

        return logs;
    }
}
