/*
 * Each test logs through NPAccount or NXLog, then polls with idleUntil. It waits either for the
 * handler thread to store the log or for the send worker to deliver it, and then fetches
 * everything the log host has received as a JSON array over HTTP. Logs from earlier tests stay on
 * the host, so sendUntilReceived counts matches before sending and returns only the new one.
 * Stored counts run one above the logs a test sends, because one log is already stored when the
 * test starts. Every send must leave the database empty.
 */
package com.callalin.nexonanalyticssdk;

import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.stats.NXLog;

/**
 * The game's logs through NPAccount, which hands them on to NXLog, to the stand-in's log host. The
 * scheduler sends every minute, so a test runs the send worker itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLogTest {

    /** The game's entry to the SDK, from its Activity. */
    private static NPAccount account() {
        // setup() takes the Activity through create, start and resume, and a new Activity is built
        // on each call.
        return NPAccount.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** The logs the stand-in's log host has taken that match. */
    private static List<JsonObject> received(Predicate<JsonObject> match) {
        List<JsonObject> logs = new ArrayList<>();
        // The host's list is fetched again on every call, so counts taken before and after a send
        // can be compared.
        try (InputStreamReader in = new InputStreamReader(
                new URL("https://jp.livelog.example/stand-in/received").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement log : JsonParser.parseReader(in).getAsJsonArray()) {
                if (match.test(log.getAsJsonObject())) logs.add(log.getAsJsonObject());
            }
        } catch (IOException e) {
            // A failed fetch fails the test instead of looking like zero matches.
            throw new AssertionError(e);
        }
        return logs;
    }

    private static Predicate<JsonObject> type(String type) {
        // get("type") returns null for a log without a type, and the predicate would then throw.
        return log -> log.get("type").getAsString().equals(type);
    }

    /** Runs the send worker until the host has taken one more match, which it returns; then nothing is left stored. */
    private static JsonObject sendUntilReceived(Predicate<JsonObject> match) {
        // Counted before sending, so a match left from an earlier test is not taken for this one;
        // get(before) is then the first new match.
        int before = received(match).size();
        idleUntil(() -> {
            // A fresh worker runs on each poll, so a send that left logs behind is simply tried
            // again.
            new NxLogSendWorker().run();
            return received(match).size() > before;
        });
        // The send must have emptied the database of every stored log, not just delivered the
        // match.
        assertEquals(0, NxDatabase.getInstance().getLogCount());
        return received(match).get(before);
    }

    private static JsonObject stability(String comment) {
        // Stability logs share one type, so the comment field tells apart the stage and error logs
        // of different tests; has() skips logs without a comment.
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
        // This is the same analytics service id that AppStartTest reads from the config manager.
        assertEquals("77", log.get("serviceid").getAsString());
    }

    @Test
    public void funnelLogGoesOncePerStage() {
        assertTrue(account().sendFunnel("tutorial-done", "{\"step\":3}"));
        // The repeat of a stage name is refused, here with null info, and only the first log's
        // info reaches the host.
        assertFalse(account().sendFunnel("tutorial-done", null));

        JsonObject log = sendUntilReceived(type("Mobile_Funnel").and(l ->
                l.getAsJsonObject("Mobile_Funnel").get("funnelstagename").getAsString().equals("tutorial-done")));
        JsonObject body = log.getAsJsonObject("Mobile_Funnel");
        assertEquals(3, body.getAsJsonObject("funnelinfo").get("step").getAsInt());
        assertEquals("android", body.get("os_platform").getAsString());
        // The body's uuid must equal the header's mid.
        assertEquals(log.get("mid").getAsString(), body.get("uuid").getAsString());
        assertEquals("77", log.get("serviceid").getAsString());
        assertEquals("1.0.0", log.get("version").getAsString());
        assertEquals(4, log.get("currentstep").getAsInt());
        assertFalse(log.get("adid").getAsString().isEmpty());
        assertTrue(log.get("sequenceno").getAsLong() > 0);
        // createdate is UTC with milliseconds, the form that timeSyncGivesTheLogsTheServerTime
        // parses.
        assertTrue(log.get("createdate").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
    }

    @Test
    public void stageLogCarriesThePreviousStage() {
        assertTrue(account().sendStageLog(10, "stage-a"));
        assertTrue(account().sendStageLog(20, "stage-b"));

        // The second stage log is found by its comment, and its prevStage is the first log's
        // stage, 10.
        JsonObject body = stability("stage-b").getAsJsonObject("stability");
        assertEquals(20, body.get("stage").getAsInt());
        assertEquals(10, body.get("prevStage").getAsInt());
        // A stage log's errorCode is -9999, just as the error log below has -9999 as its
        // prevStage.
        assertEquals(-9999, body.get("errorCode").getAsInt());
    }

    @Test
    public void errorLogCarriesTheLastStage() {
        // A stage log with a null comment still sets the last stage, 30, which the error log then
        // carries.
        account().sendStageLog(30, null);
        assertTrue(account().sendErrorLog(501, "error-a"));

        JsonObject body = stability("error-a").getAsJsonObject("stability");
        assertEquals(30, body.get("stage").getAsInt());
        assertEquals(-9999, body.get("prevStage").getAsInt());
        assertEquals(501, body.get("errorCode").getAsInt());
    }

    @Test
    public void userInfoReachesTheNextLogHeader() {
        // The user info set before a log appears in that log's header as accountno and sessionid,
        // while the log's own JSON sits under its type.
        account().setNexonAnalyticsUserInfo("account-7", "session-7");
        assertTrue(account().sendNXLog("after-user", "{\"gold\":5}"));

        JsonObject log = sendUntilReceived(type("after-user"));
        assertEquals("account-7", log.get("accountno").getAsString());
        assertEquals("session-7", log.get("sessionid").getAsString());
        assertEquals(5, log.getAsJsonObject("after-user").get("gold").getAsInt());
    }

    @Test
    public void onlyOnceHoldsBackTheSameTypeOnly() {
        // Text that is not JSON is refused without marking the type, so the next call for once-a
        // still goes through.
        assertFalse(account().sendOnlyOnceLog("once-a", "not json"));
        assertTrue(account().sendOnlyOnceLog("once-a", "{}"));
        assertFalse(account().sendOnlyOnceLog("once-a", "{}"));
        assertTrue(account().sendOnlyOnceLog("once-b", "{}"));
        // sendLog ignores the once-only mark, so once-a reaches the host twice: once from
        // sendOnlyOnceLog and once from this call.
        assertTrue(account().sendLog("once-a", "{}"));

        // Waiting for once-b is enough, because the worker must empty the whole database before
        // sendUntilReceived returns.
        sendUntilReceived(type("once-b"));
        assertEquals(2, received(type("once-a")).size());
    }

    @Test
    public void storageLimitDropsTheOldestSurplus() {
        account().sendLog("limit-1", "{}");
        account().sendLog("limit-2", "{}");
        account().sendLog("limit-3", "{}");
        // Four logs are stored: the three sent here plus the one that was already stored.
        storedLogs(4);
        // The limit is lowered only after all four are stored; with a limit of 2, the two oldest
        // (the earlier log and limit-1) are dropped, and limit-2 and limit-3 are sent.
        NxDatabase.getInstance().setStorageLimitCount(2);

        sendUntilReceived(type("limit-3"));
        assertEquals(1, received(type("limit-2")).size());
        assertEquals(0, received(type("limit-1")).size());
    }

    @Test
    public void exactlyTheLimitStoredIsSentWhole() {
        account().sendLog("at-limit", "{}");
        storedLogs(2);
        // Two logs stored with a limit of 2 is nothing over the limit, so at-limit must still
        // arrive.
        NxDatabase.getInstance().setStorageLimitCount(2);

        sendUntilReceived(type("at-limit"));
    }

    @Test
    public void failedSendKeepsTheLogs() {
        account().sendLog("kept", "{}");
        storedLogs(2);

        // the time-sync host has no /client.all and answers 404
        NxLogSendWorker.setDomain("config.telemetry.example");
        new NxLogSendWorker().run();
        // The log host is set back before the assertions, so a failing assertion cannot leave the
        // worker pointed at the time-sync host.
        NxLogSendWorker.setDomain("jp.livelog.example");
        assertEquals(2, NxDatabase.getInstance().getLogCount());
        assertEquals(0, received(type("kept")).size());

        sendUntilReceived(type("kept"));
    }

    @Test
    public void timeSyncGivesTheLogsTheServerTime() throws Exception {
        NXLog.getInstance().enqueueLog("synced", "{}");
        storedLogs(2);
        NxDatabase database = NxDatabase.getInstance();
        // Waits until the handler thread has set the summary begin time before the base time is
        // overwritten.
        idleUntil(() -> database.getSummaryBeginTime() != 0);
        // as if the device clock stood at 1970 and no sync had come yet
        database.updateBaseTimeAndTimeSync(0, 0, NxLogInfo.getInstance().getCurrentLogKey());

        long before = System.currentTimeMillis();
        // The time-sync worker runs once with its own scheduler, and before and after bracket that
        // run.
        new NxTimeSyncWorker(new NxScheduler(RuntimeEnvironment.getApplication())).run();
        long after = System.currentTimeMillis();

        JsonObject log = sendUntilReceived(type("synced"));
        assertEquals("true", log.get("timesync").getAsString());
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        long createDate = rfc3339.parse(log.get("createdate").getAsString()).getTime();
        // A createdate inside the bracket, together with timesync true, shows that the stored log
        // now carries the synced time instead of the zeroed base time.
        assertTrue(before <= createDate && createDate <= after);
    }
}
