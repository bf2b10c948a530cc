/*
 * The stand-in's analytics hosts: the log collector (https://jp.livelog.example, POST /client.all
 * with a JSON array of logs) and the configuration service's time sync
 * (https://config.telemetry.example/v2/configurations/na_time_sync?key-path=<analytics service id>).
 * Logs that arrive are kept in memory in arrival order; GET /stand-in/received on the log host, the
 * stand-in's own control, gives them back as one JSON array. A batch that isn't a JSON array of
 * logs is refused whole with a 4xx answer, which the client takes as a failed send.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Analytics {

    static final String LOG_HOST = "jp.livelog.example";
    static final String TIME_HOST = "config.telemetry.example";

    /** Every log taken, in arrival order. */
    private static final JsonArray received = new JsonArray();

    private Analytics() {
    }

    static synchronized StandInServer.Reply handle(String host, HttpExchange exchange, byte[] body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (host.equals(TIME_HOST)) {
            if (!path.equals("/v2/configurations/na_time_sync")) {
                return error(404, "no such configuration: " + path);
            }
            return method.equals("GET") ? timeSync(exchange) : error(405, "GET only");
        }
        if (path.equals("/stand-in/received") && method.equals("GET")) {
            return StandInServer.Reply.json(200, received.toString());
        }
        if (!path.equals("/client.all")) {
            return error(404, "no such path: " + path);
        }
        if (!method.equals("POST")) {
            return error(405, "POST only");
        }
        JsonArray logs;
        try {
            logs = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(400, "the body is not a JSON array: " + e.getMessage());
        }
        if (logs.isEmpty()) {
            return error(400, "no logs");
        }
        for (JsonElement log : logs) {
            String fault = fault(log);
            if (fault != null) {
                return error(400, fault + ": " + log);
            }
        }
        received.addAll(logs);
        JsonObject answer = new JsonObject();
        answer.addProperty("taken", logs.size());
        return StandInServer.Reply.json(200, answer.toString());
    }

    /** What a log lacks, or null: a type with its body object, a sequence number, a service id, a date and the sync flag. */
    private static String fault(JsonElement element) {
        if (!element.isJsonObject()) {
            return "a log is not an object";
        }
        JsonObject log = element.getAsJsonObject();
        if (!log.has("type") || !log.get("type").isJsonPrimitive()) {
            return "no type";
        }
        JsonElement logBody = log.get(log.get("type").getAsString());
        if (logBody == null || !logBody.isJsonObject()) {
            return "no body under its type";
        }
        if (!log.has("sequenceno") || !log.has("serviceid")) {
            return "no sequenceno or serviceid";
        }
        if (!log.has("timesync") || !log.get("timesync").getAsString().matches("true|false")) {
            return "timesync is not true or false";
        }
        try {
            utcFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(log.has("createdate") ? log.get("createdate").getAsString() : "");
        } catch (ParseException e) {
            return "createdate is not a date";
        }
        return null;
    }

    /** The server's own time, as UTC wall-clock text, for the service named by key-path. */
    private static StandInServer.Reply timeSync(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        String serviceId = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("key-path=")) {
                serviceId = pair.substring("key-path=".length());
            }
        }
        if (!serviceId.matches("\\d+")) {
            return error(400, "key-path is not an analytics service id: " + query);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("key-path", serviceId);
        answer.addProperty("time", utcFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        return StandInServer.Reply.json(200, answer.toString());
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    private static StandInServer.Reply error(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return StandInServer.Reply.json(status, answer.toString());
    }
}
