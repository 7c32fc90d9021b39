/*
 * Runs the log system end to end against a LocalServer on a fixed port. Logs enter through the SDK
 * functions or LogManager, are stored in a database through LogExecutors.DATA_EXECUTOR, and are
 * uploaded to /log. Tests read rows by upload status through the manager's private logContext.
 * Other tests cover TA events to /ta, network diagnosis steps reported to Unity, clearing the
 * database, and uploading logcat files on a server directive. LogManager is a singleton, so
 * tearDown stops its uploads and clears its context, letting the next test's init start from
 * nothing.
 */
package com.rendario.galabasesdk.galalog.log;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.rendario.galabasesdk.galalog.log.db.LogBean;
import com.rendario.galabasesdk.galalog.log.db.LogDataManager;
import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.galabasesdk.galalog.log.internal.LogContext;
import com.rendario.galabasesdk.galalog.logcat.online.DeviceLogChecker;
import com.rendario.galabasesdk.galalog.ta.TAManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaSdkCallUnityHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The log system end to end: the game config's logSystemServer (src/test/assets) points at a LocalServer on 18931.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSystemTest {

    /**
     * Fixed rather than 0, because the server address is read from settings files and must match
     * this port.
     */
    private static final int PORT = 18931;
    private static final String URL = "http://127.0.0.1:" + PORT;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    private Activity activity;
    /**
     * The Unity message count before the test, so messages() returns only this test's messages.
     */
    private int seenMessages;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(PORT, tmp.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalaContext.applicationContext = activity.getApplicationContext();
        GalaBaseSdkInteractionHelper.setGameInteractionListener(new GalaSdkCallUnityHelper());
        seenMessages = UnityPlayer.sentMessages().size();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Runs even when no init happened; resetLogManager then finds a null context and only
        // clears the field.
        resetLogManager();
    }

    @Test
    public void gameLogIsStoredAndReachesServer() throws Exception {
        // Logged before init, yet after init the row ends up uploaded, so the call is accepted
        // before the manager is set up.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_log").call("{\"logWayType\":\"Kibana\",\"logType\":\"Info\",\"logContent\":\"hello\",\"extraInfos\":\"t\"}", activity);
        init();
        await(() -> logInfos(LogBean.STATUS_UPLOADED).contains("hello"));
        // The upload body holds a logs array. Its first row carries the content as logInfo and the
        // game tag as tag.
        JSONObject row = new JSONObject(server.received("/log").get(0).text()).getJSONArray("logs").getJSONObject(0);
        assertEquals("hello", row.getString("logInfo"));
        assertEquals(LogManager.GalaLog.TAG_GAME, row.getInt("tag"));
    }

    @Test
    public void failedUploadIsDeferredAndRetriedAfterADay() throws Exception {
        // With no server, the upload fails and the row is marked deferred rather than dropped.
        server.stop();
        server = null;
        LogManager.game().error("lost", "t");
        init();
        await(() -> logInfos(LogBean.STATUS_DEFERRED).contains("lost"));

        // a day later the app starts again, with the server up
        List<LogBean> deferred = context().logDataOperator.queryAllByUploadStatus(LogBean.STATUS_DEFERRED, -1);
        for (LogBean log : deferred) {
            // Moves uploadTime back 25 hours, so a row deferred just now looks a day and an hour
            // old and is due for retry.
            log.uploadTime -= 25L * 60 * 60 * 1000;
        }
        context().logDataOperator.updateAll(deferred);
        // Reset followed by init acts as an app restart. The new context finds the deferred row
        // and uploads it to the restarted server.
        resetLogManager();
        server = LocalServer.start(PORT, tmp.getRoot());
        init();
        await(() -> logInfos(LogBean.STATUS_UPLOADED).contains("lost"));
        assertTrue(server.received("/log").get(0).text().contains("\"lost\""));
    }

    @Test
    public void taEventArrives() throws Exception {
        // gameType 9 is given here and expected back in the uploaded event.
        TAManager.getInstance().init(activity, 9, URL);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_log_ta").call("{\"eventName\":\"level_up\",\"ext\":\"lv3\"}", activity);
        await(() -> !server.received("/ta").isEmpty());
        JSONObject event = new JSONObject(server.received("/ta").get(0).text());
        assertEquals("level_up", event.getString("eventName"));
        assertEquals("lv3", event.getString("ext"));
        assertEquals(9, event.getInt("gameType"));
    }

    @Test
    public void diagnosisReportsItsStepsInOrder() throws Exception {
        // A 4096-byte file for the download step to fetch from this server.
        Files.write(new File(tmp.getRoot(), "speed.bin").toPath(), new byte[4096]);
        init();
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_log").call(new JSONObject().put("logWayType", "ALL").put("logType", "CheckUrl")
                .put("logContent", "diag").put("checkUrl", URL + "/").put("socketHost", "127.0.0.1").put("socketPort", PORT).put("pingCount", 1)
                .put("serverList", "[\"127.0.0.1:" + PORT + "\", \"127.0.0.1:1\"]").put("downloadTestUrl", URL + "/speed.bin")
                .put("shouldPublishProgress", true).toString(), activity);
        // The diagnosis stores its report as a log starting with "diag\n". Finding it either ready
        // or already uploaded means every step has finished.
        await(() -> logInfos(LogBean.STATUS_READY).stream().anyMatch(l -> l.startsWith("diag\n"))
                || logInfos(LogBean.STATUS_UPLOADED).stream().anyMatch(l -> l.startsWith("diag\n")));
        List<String> steps = new ArrayList<>();
        for (String message : messages()) {
            if (message.contains("network_diagnose_step_start")) {
                steps.add("start");
            } else if (message.contains("network_diagnose_step_end")) {
                // Each end message holds JSON starting at {"step", from which the step name and
                // result code are taken.
                JSONObject end = new JSONObject(message.substring(message.indexOf("{\"step\"")));
                steps.add(end.getString("step") + "=" + end.getInt("code"));
            }
        }
        // Expected order: ping, socket, each listed server in turn, then download, each preceded
        // by a start. The reachable server gives code 0, while the one on port 1 is expected to
        // give code 1.
        assertEquals(Arrays.asList("start", "ping=0", "start", "socket=0", "start", "server 127.0.0.1:" + PORT + "=0",
                "start", "server 127.0.0.1:1=1", "start", "download=0"), steps);
    }

    @Test
    public void clearLocalDataEmptiesTheStore() throws Exception {
        init();
        LogManager.game().info("a", "");
        assertTrue(count() > 0);
        // The argument names which local store to clear.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_clear_localdata").call("KibanaDatabase", activity);
        assertEquals(0, count());
    }

    @Test
    public void serverDirectiveUploadsTheLogcatFiles() throws Exception {
        String ossUrl = URL + "/oss/device.zip";
        byte[] directive = new byte[ossUrl.length() + 4];
        directive[0] = 0x0A; // field 1 (oss_url), length-delimited
        directive[1] = (byte) ossUrl.length();
        System.arraycopy(ossUrl.getBytes(StandardCharsets.US_ASCII), 0, directive, 2, ossUrl.length());
        directive[ossUrl.length() + 2] = 0x10; // field 2 (collect_type) = 1
        directive[ossUrl.length() + 3] = 1;
        // The local server serves this file from the temporary folder. The test then waits for an
        // upload to the URL it names and for the logcat file to be removed.
        Files.write(new File(tmp.getRoot(), "deviceLogOss").toPath(), directive);
        File logDir = new File(activity.getFilesDir(), "gala_logcat");
        logDir.mkdirs();
        Files.write(new File(logDir, "logcat.log").toPath(), "line".getBytes(StandardCharsets.UTF_8));
        DeviceLogChecker.check(activity, logDir);
        await(() -> !server.received("/oss/device.zip").isEmpty());
        // The logcat file is deleted after the upload, so its absence marks the end of the work.
        await(() -> !new File(logDir, "logcat.log").exists());
    }

    private void init() {
        // The server URL is the game settings' logSystemServer, which is why PORT is fixed.
        LogManager.getInstance().init(activity, new LogConfig.Builder().gameType(9)
                .serverUrl(PropertiesHelper.getGameConfig(activity).getString("logSystemServer")).build());
    }

    /** logInfo of the rows of that status, once every queued database task has run. */
    private List<String> logInfos(int status) throws Exception {
        LogExecutors.DATA_EXECUTOR.submit(() -> { }).get();
        List<String> list = new ArrayList<>();
        for (LogBean log : context().logDataOperator.queryAllByUploadStatus(status, -1)) {
            list.add(log.logInfo);
        }
        return list;
    }

    /** Every stored row, once every queued database task has run. */
    private long count() throws Exception {
        LogExecutors.DATA_EXECUTOR.submit(() -> { }).get();
        // Opens its own LogDataManager to count rows in the gala_log table. The try block closes
        // it afterwards.
        try (LogDataManager db = new LogDataManager(activity)) {
            return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "gala_log");
        }
    }

    private LogContext context() throws Exception {
        Field field = LogManager.class.getDeclaredField("logContext");
        field.setAccessible(true);
        return (LogContext) field.get(LogManager.getInstance());
    }

    /** The singleton keeps its context: stop its uploads and forget it, as a new process would. */
    private void resetLogManager() throws Exception {
        // Waits for pending database work, so no queued task touches the context after it is
        // cleared.
        LogExecutors.DATA_EXECUTOR.submit(() -> { }).get();
        LogContext context = context();
        if (context != null && context.uploadLogService != null) {
            // Stops the old context's uploads, so they cannot reach a server started by a later
            // test or step.
            context.uploadLogService.markShutdown();
        }
        Field field = LogManager.class.getDeclaredField("logContext");
        field.setAccessible(true);
        field.set(LogManager.getInstance(), null);
    }

    /** Messages that reached the Unity stand-in during this test. */
    private List<String> messages() {
        List<String> list = new ArrayList<>();
        List<String[]> sent = UnityPlayer.sentMessages();
        for (String[] message : sent.subList(seenMessages, sent.size())) {
            // Joins the object, method and data with spaces, so diagnosis steps can be found by
            // substring.
            list.add(String.join(" ", message));
        }
        return list;
    }

    /**
     * Unlike UnityEventLog.await, this fails through assertTrue after 15 s. It idles the main
     * looper between checks, so callbacks posted there run.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
