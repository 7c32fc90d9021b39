/*
 * Checks the SDK's download and file functions end to end against a LocalServer that serves files
 * from a temporary folder. Gala-mode downloads go through GalaDownloadService: a test first calls
 * start to queue an intent, then runs the service on it with runService or withIntent. System-mode
 * downloads go through DownloadManager, and the test performs that fetch itself. Progress and
 * results arrive as JSON on the download-state callback, which states filters by type field, and
 * UnityEventLog.await waits for the asynchronous ones.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.rendario.galadownloader.gala.GalaDownloadManager;
import com.rendario.galadownloader.gala.GalaDownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadFunctionsTest {
    /**
     * Every download result and md5 search result is reported under this one callback name; the
     * type field inside the JSON tells them apart.
     */
    private static final String STATE = "on_base_call_back_download_state_changed";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private LocalServer server;
    private Activity activity;
    private UnityEventLog events;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and server.url() gives the address actually
        // used.
        server = LocalServer.start(0, root.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new UnityEventLog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable for a given size, and the returned
        // array is what the downloaded file is compared against.
        new Random(size).nextBytes(bytes);
        Files.write(new File(root.getRoot(), name).toPath(), bytes);
        return bytes;
    }

    private String start(String url, String mode) throws Exception {
        // Mobile data is allowed so the network type does not hold the download back; in Gala mode
        // the function returns the url it accepted.
        return (String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_start_download").call(new JSONObject().put("url", url).put("mode", mode)
                .put("isEnableMobile", true).toString(), activity);
    }

    /** Gala mode hands the work to GalaDownloadService; this runs the service on the intent it was sent. */
    private ServiceController<GalaDownloadService> runService() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        // startCommand with id 1 delivers the first command; later commands in these tests arrive
        // as id 2 through withIntent.
        return Robolectric.buildService(GalaDownloadService.class, intent).create().startCommand(0, 1);
    }

    private List<String> states(String type) {
        List<String> list = events.data(STATE);
        // The match is a plain substring test on the serialized JSON, so it relies on the
        // "type":"..." form having no spaces.
        list.removeIf(s -> !s.contains("\"type\":\"" + type + "\""));
        return list;
    }

    @Test
    public void galaModeDownloadEndsInCompleteAndTheFileOnDisk() throws Exception {
        byte[] bytes = serve("pkg.bin", 300_000);
        String url = server.url() + "/pkg.bin";
        assertEquals(url, start(url, "MODE_GALA"));
        runService();
        UnityEventLog.await(() -> !states("on_base_call_back_gala_download_complete").isEmpty());

        JSONObject complete = new JSONObject(states("on_base_call_back_gala_download_complete").get(0));
        // The complete event's filePath must hold exactly the served bytes, with exactly one start
        // event and no error event.
        assertArrayEquals(bytes, Files.readAllBytes(new File(complete.getString("filePath")).toPath()));
        assertEquals(1, states("on_base_call_back_gala_download_start").size());
        assertTrue(states("on_base_call_back_gala_download_error").isEmpty());
    }

    @Test
    public void cancelEndsInOneCancelEvent() throws Exception {
        // The 8 MB file keeps the download running long enough for the cancel to reach it before
        // it completes.
        serve("big.bin", 8_000_000);
        String url = server.url() + "/big.bin";
        start(url, "MODE_GALA");
        ServiceController<GalaDownloadService> service = runService();
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_cancel_download").call(url, activity);
        // The cancel function queues its own service intent, which only takes effect once
        // delivered here as the second command.
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        UnityEventLog.await(() -> !states("on_base_call_back_gala_download_cancel").isEmpty());
        // The pause and the already-satisfied await give late events time to arrive, so a second
        // cancel or a stray complete would be counted.
        Thread.sleep(300);
        UnityEventLog.await(() -> true);

        assertEquals(1, states("on_base_call_back_gala_download_cancel").size());
        assertTrue(states("on_base_call_back_gala_download_complete").isEmpty());
        assertTrue(states("on_base_call_back_gala_download_error").isEmpty());
    }

    // The service stop set five minutes after an APK arrived spares a download started since.
    @Test
    public void apkStopTimerSparesALaterDownload() throws Exception {
        serve("game.apk", 1000);
        start(server.url() + "/game.apk", "MODE_GALA");
        ServiceController<GalaDownloadService> service = runService();
        UnityEventLog.await(() -> !states("on_base_call_back_gala_download_complete").isEmpty());
        // The socket accepts a connection but never answers, so the next download stays in
        // progress while time is advanced; closing it at the end of the block frees the port.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            start("http://127.0.0.1:" + silent.getLocalPort() + "/next.bin", "MODE_GALA"); // answers nothing yet
            service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
            // Advancing the main looper five minutes runs the stop timer scheduled when the APK
            // finished.
            ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
        }
    }

    // With no config in the manager the service's notification is built from the defaults.
    @Test
    public void serviceWithoutConfigShowsItsNotification() throws Exception {
        serve("pkg.bin", 1000);
        GalaDownloadManager.getInstance().init(null);
        // The intent is built by hand with the action, url and showNotification extra the service
        // reads, bypassing the start function.
        Intent intent = new Intent(activity, GalaDownloadService.class).setAction("start_download")
                .putExtra("url", server.url() + "/pkg.bin").putExtra("showNotification", true);
        GalaDownloadService service = Robolectric.buildService(GalaDownloadService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    /** Robolectric's request starts at status 0; the system's starts pending, which this restores. */
    @Implements(DownloadManager.class)
    public static class PendingDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            // The status is set after the superclass has stored the request, so the request seen
            // by the SDK starts out pending.
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            return id;
        }
    }

    @Config(shadows = PendingDownloadManager.class)
    @Test
    public void systemModeCompletesWhenTheSystemHasFetchedTheFile() throws Exception {
        byte[] bytes = serve("sys.zip", 50_000);
        String url = server.url() + "/sys.zip";
        start(url, "MODE_SYSTEM");
        ShadowDownloadManager dm = (ShadowDownloadManager) Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request just enqueued by the start call is the last one the shadow holds.
        DownloadManager.Request request = dm.getRequest(dm.getRequestCount() - 1);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(url, shadowRequest.getUri().toString());
        // The system's download service is not part of Robolectric: fetch as it would, into the request's destination.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, new File(shadowRequest.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Sizes and the SUCCESSFUL status are set only after the file is in place, and that status
        // is what leads the SDK to report complete.
        shadowRequest.setTotalSize(bytes.length);
        shadowRequest.setBytesSoFar(bytes.length);
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        UnityEventLog.await(() -> !states("on_base_call_back_gala_download_complete").isEmpty());

        JSONObject complete = new JSONObject(states("on_base_call_back_gala_download_complete").get(0));
        // The completed path ends in the file name taken from the url.
        assertTrue(complete.getString("filePath").endsWith("/sys.zip"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(complete.getString("filePath")).toPath()));
    }

    @Test
    public void findByMd5GivesThePathOrEmpty() throws Exception {
        File dir = activity.getExternalFilesDir("md5");
        File file = new File(dir, "a/abc.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "abc".getBytes());
        // Each search reports on the state callback whether or not it finds a match, so two calls
        // give two events.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_find_file_by_md5").call(new JSONObject().put("targetMd5", "900150983cd24fb0d6963f7d28e17f72")
                .put("searchDirectory", dir.getPath()).toString(), activity);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_find_file_by_md5").call(new JSONObject().put("targetMd5", "00000000000000000000000000000000")
                .put("searchDirectory", dir.getPath()).toString(), activity);
        UnityEventLog.await(() -> events.data(STATE).size() == 2);

        String found = events.data(STATE).toString();
        // The event JSON writes each slash as \/, so the expected path is escaped the same way,
        // and the other event carries an empty filePath.
        assertTrue(found, found.contains(file.getAbsolutePath().replace("/", "\\/")) && found.contains("\"filePath\":\"\""));
    }

    @Test
    public void deleteRemovesListedFilesThenTheDirectory() throws Exception {
        File dir = activity.getExternalFilesDir("del");
        for (String name : new String[]{"a.txt", "b.txt", "keep.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        }
        // Names in fileList are separated by commas and may carry spaces, as in "a.txt, b.txt";
        // files not listed are kept.
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_delete_directory_or_file").call(new JSONObject().put("directory", dir.getPath())
                .put("fileList", "a.txt, b.txt").toString(), activity));
        assertFalse(new File(dir, "a.txt").exists() || new File(dir, "b.txt").exists());
        assertTrue(new File(dir, "keep.txt").exists());
        // Without a fileList the whole directory is removed.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_delete_directory_or_file").call(new JSONObject().put("directory", dir.getPath()).toString(), activity);
        assertFalse(dir.exists());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void signatureInfoDigestsTheSigningCertificate() throws Exception {
        // The package's signatures are replaced with one three-byte certificate, so the digest has
        // a known input.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_signature_info").call("", activity);
        // The signature info arrives asynchronously on its own callback, as upper-case hex with no
        // separators.
        UnityEventLog.await(() -> !events.data("on_base_call_back_signature_info").isEmpty());
        // SHA-1 of the bytes 01 02 03
        assertEquals("7037807198C22A7D2B0807371D763779A84FDFCF",
                new JSONObject(events.data("on_base_call_back_signature_info").get(0)).getString("sha1"));
    }
}
