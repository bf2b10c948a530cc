package com.callalin.nexonanalyticssdk;

import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import kr.co.callalin.npaccount.stats.NXLog;

/**
 * The game's logs through NXLog, as NPAccount hands them on, to the stand-in's log host. The
 * scheduler sends every minute, so a test runs the send worker itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLogTest {

    private final NXLog nxLog = NXLog.getInstance();

    /** The logs the stand-in's log host has taken that match. */
    private static List<JsonObject> received(Predicate<JsonObject> match) {
        List<JsonObject> logs = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(
                new URL("https://jp.livelog.example/stand-in/received").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement log : JsonParser.parseReader(in).getAsJsonArray()) {
                if (match.test(log.getAsJsonObject())) logs.add(log.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return logs;
    }

    private static Predicate<JsonObject> type(String type) {
        return log -> log.get("type").getAsString().equals(type);
    }

    /** Runs the send worker until the host has taken one more match, which it returns; then nothing is left stored. */
    private static JsonObject sendUntilReceived(Predicate<JsonObject> match) {
        int before = received(match).size();
        idleUntil(() -> {
            new NxLogSendWorker().run();
            return received(match).size() > before;
        });
        assertEquals(0, NxDatabase.getInstance().getLogCount());
        return received(match).get(before);
    }

    private static JsonObject stability(String comment) {
        return sendUntilReceived(type("stability").and(log -> log.getAsJsonObject("stability").has("comment")
                && log.getAsJsonObject("stability").get("comment").getAsString().equals(comment)));
    }

    /** Waits for the handler thread to store this many logs in this test's database (each test leaves its own empty). */
    private static void storedLogs(int count) {
        idleUntil(() -> NxDatabase.getInstance().getLogCount() == count);
    }

    /** The app start has handed analytics its initialize; the handler thread opens the database. */
    @Before
    public void databaseOpen() {
        idleUntil(() -> NxDatabase.getInstance() != null);
    }

    @Test
    public void analyticsStartsWithTheApp() {
        JsonObject log = sendUntilReceived(type("initialize"));
        assertEquals("2.1.3.0", log.getAsJsonObject("initialize").get("moduleVersion").getAsString());
        assertEquals("77", log.get("serviceid").getAsString());
    }

    @Test
    public void funnelLogGoesOncePerStage() {
        assertTrue(nxLog.sendFunnel("tutorial-done", "{\"step\":3}"));
        assertFalse(nxLog.sendFunnel("tutorial-done", null));

        JsonObject log = sendUntilReceived(type("Mobile_Funnel").and(l ->
                l.getAsJsonObject("Mobile_Funnel").get("funnelstagename").getAsString().equals("tutorial-done")));
        JsonObject body = log.getAsJsonObject("Mobile_Funnel");
        assertEquals(3, body.getAsJsonObject("funnelinfo").get("step").getAsInt());
        assertEquals("android", body.get("os_platform").getAsString());
        assertEquals(log.get("mid").getAsString(), body.get("uuid").getAsString());
        assertEquals("77", log.get("serviceid").getAsString());
        assertEquals("1.0.0", log.get("version").getAsString());
        assertEquals(4, log.get("currentstep").getAsInt());
        assertFalse(log.get("adid").getAsString().isEmpty());
        assertTrue(log.get("sequenceno").getAsLong() > 0);
        assertTrue(log.get("createdate").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
    }

    @Test
    public void stageLogCarriesThePreviousStage() {
        assertTrue(nxLog.enqueueStageLog(10, "stage-a"));
        assertTrue(nxLog.enqueueStageLog(20, "stage-b"));

        JsonObject body = stability("stage-b").getAsJsonObject("stability");
        assertEquals(20, body.get("stage").getAsInt());
        assertEquals(10, body.get("prevStage").getAsInt());
        assertEquals(-9999, body.get("errorCode").getAsInt());
    }

    @Test
    public void errorLogCarriesTheLastStage() {
        nxLog.enqueueStageLog(30, null);
        assertTrue(nxLog.enqueueErrorLog(501, "error-a"));

        JsonObject body = stability("error-a").getAsJsonObject("stability");
        assertEquals(30, body.get("stage").getAsInt());
        assertEquals(-9999, body.get("prevStage").getAsInt());
        assertEquals(501, body.get("errorCode").getAsInt());
    }

    @Test
    public void onlyOnceLogIsSentOnce() {
        assertTrue(nxLog.enqueueLogOnlyOnce("first-run", "{\"device\":\"new\"}"));
        assertFalse(nxLog.enqueueLogOnlyOnce("first-run", "{\"device\":\"new\"}"));

        assertEquals("new", sendUntilReceived(type("first-run")).getAsJsonObject("first-run").get("device").getAsString());
        assertEquals(1, received(type("first-run")).size());
    }

    @Test
    public void userInfoReachesTheNextLogHeader() {
        nxLog.setUserInfo("account-7", "session-7");
        assertTrue(nxLog.sendNXLog("after-user", "{\"gold\":5}"));

        JsonObject log = sendUntilReceived(type("after-user"));
        assertEquals("account-7", log.get("accountno").getAsString());
        assertEquals("session-7", log.get("sessionid").getAsString());
        assertEquals(5, log.getAsJsonObject("after-user").get("gold").getAsInt());
    }

    @Test
    public void onlyOnceHoldsBackTheSameTypeOnly() {
        assertFalse(nxLog.enqueueLogOnlyOnce("once-a", "not json"));
        assertTrue(nxLog.enqueueLogOnlyOnce("once-a", "{}"));
        assertTrue(nxLog.enqueueLogOnlyOnce("once-b", "{}"));
        assertTrue(nxLog.enqueueLog("once-a", "{}"));

        sendUntilReceived(type("once-b"));
        assertEquals(2, received(type("once-a")).size());
    }

    @Test
    public void storageLimitDropsTheOldestSurplus() {
        nxLog.enqueueLog("limit-1", "{}");
        nxLog.enqueueLog("limit-2", "{}");
        nxLog.enqueueLog("limit-3", "{}");
        storedLogs(4);
        NxDatabase.getInstance().setStorageLimitCount(2);

        sendUntilReceived(type("limit-3"));
        assertEquals(1, received(type("limit-2")).size());
        assertEquals(0, received(type("limit-1")).size());
    }

    @Test
    public void exactlyTheLimitStoredIsSentWhole() {
        nxLog.enqueueLog("at-limit", "{}");
        storedLogs(2);
        NxDatabase.getInstance().setStorageLimitCount(2);

        sendUntilReceived(type("at-limit"));
    }

    @Test
    public void failedSendKeepsTheLogs() {
        nxLog.enqueueLog("kept", "{}");
        storedLogs(2);

        // the time-sync host has no /client.all and answers 404
        NxLogSendWorker.setDomain("config.telemetry.example");
        new NxLogSendWorker().run();
        NxLogSendWorker.setDomain("jp.livelog.example");
        assertEquals(2, NxDatabase.getInstance().getLogCount());
        assertEquals(0, received(type("kept")).size());

        sendUntilReceived(type("kept"));
    }

    @Test
    public void timeSyncGivesTheLogsTheServerTime() throws Exception {
        nxLog.enqueueLog("synced", "{}");
        storedLogs(2);
        NxDatabase database = NxDatabase.getInstance();
        idleUntil(() -> database.getSummaryBeginTime() != 0);
        // as if the device clock stood at 1970 and no sync had come yet
        database.updateBaseTimeAndTimeSync(0, 0, NxLogInfo.getInstance().getCurrentLogKey());

        long before = System.currentTimeMillis();
        new NxTimeSyncWorker(new NxScheduler(RuntimeEnvironment.getApplication())).run();
        long after = System.currentTimeMillis();

        JsonObject log = sendUntilReceived(type("synced"));
        assertEquals("true", log.get("timesync").getAsString());
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        long createDate = rfc3339.parse(log.get("createdate").getAsString()).getTime();
        assertTrue(before <= createDate && createDate <= after);
    }
}
