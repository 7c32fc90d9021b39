/*
 * Checks two SDK functions against a real local HTTP server. The first reports the size of a
 * remote file, and the second checks whether a file of that same length exists in a local
 * directory. Both are called with JSON argument strings, and their answers are read back as events
 * sent to Unity.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote size comes from a HEAD request's Content-Length (FileSizeFetcher). */
@RunWith(RobolectricTestRunner.class)
public class RemoteSizeFunctionsTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void remoteSizeAndFindByUrlLength() throws Exception {
        // Port 0 lets the server pick any free port. It serves the temporary folder, so size.bin
        // written below is reachable under server.url().
        LocalServer server = LocalServer.start(0, root.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made before the calls, so data() sees only the events these two calls produce.
        UnityEventLog events = new UnityEventLog();
        byte[] bytes = new byte[12_345];
        Files.write(new File(root.getRoot(), "size.bin").toPath(), bytes);
        String url = server.url() + "/size.bin";
        File dir = activity.getExternalFilesDir("search");
        // The local copy has the same 12,345 bytes, so the length match should succeed and report
        // isExist as the string "true".
        Files.write(new File(dir, "local.bin").toPath(), bytes);

        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_download_file_size").call(new JSONObject().put("url", url).toString(), activity);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_find_file_by_url_length").call(new JSONObject().put("url", url).put("searchDirectory", dir.getPath()).toString(), activity);
        String sizeEvent = "on_base_call_back_on_get_download_file_size";
        String findEvent = "on_base_call_back_check_file_by_url_file_length_result";
        // Both answers arrive asynchronously, so await drains the main looper until each event is
        // logged. The server stops only afterwards so it can still answer.
        UnityEventLog.await(() -> !events.data(sizeEvent).isEmpty() && !events.data(findEvent).isEmpty());
        server.stop();

        assertEquals(12_345, new JSONObject(events.data(sizeEvent).get(0)).getLong("size"));
        assertEquals("true", new JSONObject(events.data(findEvent).get(0)).getString("isExist"));
    }
}
