/*
 * Runs the ping, batch ping, route trace and upload functions through the SDK manager against
 * loopback addresses and a LocalServer rooted in a temporary folder. Each test starts its own
 * server on a free port and stops it afterwards. Results come back asynchronously, so event and
 * eventData wait on the log for the first event of a name and return its data.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import localserver.LocalServer;

import org.json.JSONArray;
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
 * Ping and OSS upload functions, as Unity calls them; uploads go to a LocalServer.
 */
@RunWith(RobolectricTestRunner.class)
public class NetFunctionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    private Activity activity;
    private UnityEventLog events;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the server's file root is this test's temporary folder.
        server = LocalServer.start(0, tmp.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new UnityEventLog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pingOfLoopbackGivesResultEvent() throws Exception {
        // Ping answers the empty string at once; its result comes only as an event.
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_ping").call("{\"address\":\"127.0.0.1\",\"count\":1}", activity));
        JSONObject result = event("on_base_call_back_ping_result");
        assertEquals("127.0.0.1", result.getString("address"));
        // The result field holds the ping's text output for the address.
        assertTrue(result.getString("result").contains("bytes from 127.0.0.1"));
    }

    @Test
    public void gameFilesAreZippedAndUploaded() throws Exception {
        File save = tmp.newFile("save.txt");
        Files.write(save.toPath(), "save".getBytes(StandardCharsets.UTF_8));
        // filePaths joins paths with {#}. The second path doesn't exist, yet the success event is
        // still sent and the first zip entry is save.txt.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_call_upload_file").call(new JSONObject().put("ossUrl", server.url() + "/oss/game.zip")
                .put("filePaths", save.getPath() + "{#}/no/such/file").toString(), activity);
        event("gala_base_on_upload_file_succ");
        // server.received lists the requests that reached that path; the first request's body is
        // the zip archive.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.received("/oss/game.zip").get(0).body));
        // The entry is named by the file name alone, not the full path.
        assertEquals("save.txt", zip.getNextEntry().getName());
        assertEquals("save", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void missingFileGivesFailedUploadResult() throws Exception {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_upload_any_file").call(new JSONObject().put("ossUrl", server.url() + "/oss/any")
                .put("filePath", "/no/such/file").toString(), activity);
        JSONObject result = event("on_base_call_back_upload_oss_result");
        // A path that doesn't exist gives a result of false, not an exception.
        assertFalse(result.getBoolean("result"));
    }

    @Test
    public void batchPingReportsEachAddressInOrder() throws Exception {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_batch_ping").call("{\"addresses\":\"127.0.0.1{#}127.0.0.2\",\"count\":1}", activity);
        // One event carries a JSON array of results for every address.
        JSONArray results = new JSONArray(eventData("on_base_call_back_batch_ping_result"));
        // Index 1 holds the second address given, so results keep the input order.
        assertEquals("127.0.0.2", results.getJSONObject(1).getString("address"));
        assertTrue(results.getJSONObject(1).getString("result").contains("bytes from 127.0.0.2"));
    }

    @Test
    public void mtrOfLoopbackEndsAtFirstHop() throws Exception {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_network_mtr_test").call("{\"address\":\"127.0.0.1\",\"maxHops\":3}", activity);
        // Even with maxHops 3, the first step-end event is hop 1 with code 0 and the loopback
        // address as data.
        assertEquals("{\"step\":\"hop 1\",\"code\":0,\"data\":\"127.0.0.1\"}", eventData("on_base_call_back_network_diagnose_step_end"));
    }

    /** The data of the first such event that reaches the Unity stand-in during this test. */
    private JSONObject event(String name) throws Exception {
        return new JSONObject(eventData(name));
    }

    /**
     * Waits until at least one event with this name is logged, then returns the data of the first.
     */
    private String eventData(String name) throws Exception {
        UnityEventLog.await(() -> !events.data(name).isEmpty());
        return events.data(name).get(0);
    }
}
