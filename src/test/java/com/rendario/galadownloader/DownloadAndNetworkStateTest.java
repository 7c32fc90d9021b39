package com.rendario.galadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.rendario.galabasesdk.base.functions.DownloadFunctionsTest;
import com.rendario.galabasesdk.utils.network.NetworkStateManager;
import com.rendario.galadownloader.gala.GalaDownloadTask;
import com.rendario.galadownloader.sys.SystemDownloadManager;

import gala.okhttp3.OkHttpClient;
import gala.okhttp3.Protocol;
import gala.okhttp3.Response;
import gala.okhttp3.ResponseBody;
import gala.okio.Buffer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

/** Download managers and tasks at their edges, and a network state delivered at registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadFunctionsTest.PendingDownloadManager.class, DownloadAndNetworkStateTest.EagerConnectivityManager.class})
public class DownloadAndNetworkStateTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private Activity activity;
    private DownloadConfig config;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new DownloadConfig.Builder(activity).setDownloadPath(root.getRoot().getPath()).build();
    }

    /** Writes down the events a download reports, in order. */
    static class Events implements DownloadCallback {
        final List<String> list = Collections.synchronizedList(new ArrayList<>());
        GalaDownloadTask task;
        public void onStart(long totalLength) { list.add("start"); }
        public void onProgress(long currentLength, long totalLength) { list.add("progress"); }
        public void onPause() { list.add("pause"); }
        public void onCancel() { list.add("cancel"); }
        public void onComplete(File file) { list.add("complete"); }
        public void onError(String errorMsg) { list.add("error"); }
        boolean ended() { return list.contains("cancel") || list.contains("error") || list.contains("complete"); }
    }

    /** Runs the main looper (the system manager posts its callbacks there) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    // The in-flight check compares whole URLs.
    @Test
    public void systemDownloadOfAUrlInsideAnotherRunningUrlStartsItsOwnTask() throws Exception {
        SystemDownloadManager manager = SystemDownloadManager.getInstance();
        manager.init(config);
        String longer = "http://127.0.0.1:1/pack.zip?v=2", shorter = "http://127.0.0.1:1/pack.zip";
        Events first = new Events(), second = new Events();
        assertEquals(longer, manager.download(longer, "", "", true, false, first));
        assertEquals(shorter, manager.download(shorter, "", "", true, false, second));
        assertFalse(second.list.contains("error")); // a refusal is reported at once
        manager.cancel(longer);
        manager.cancel(shorter);
        await(() -> first.ended() && second.ended());
    }

    // A row that vanished while the poller watches it is a cancel.
    @Test
    public void systemDownloadWhoseRowIsGoneReportsCancel() throws Exception {
        SystemDownloadManager manager = SystemDownloadManager.getInstance();
        manager.init(config);
        String url = "http://127.0.0.1:1/gone.zip";
        Events events = new Events();
        manager.download(url, "", "", true, false, events);
        manager.cancel(url); // the system's row is removed; no broadcast comes here
        await(events::ended);
        assertTrue(events.list.toString(), events.list.contains("cancel") && !events.list.contains("error"));
    }

    // Release leaves the monitor free to watch the next download.
    @Test
    public void systemDownloadAfterReleaseIsStillWatched() throws Exception {
        SystemDownloadManager manager = SystemDownloadManager.getInstance();
        manager.init(config);
        manager.download("http://127.0.0.1:1/before.zip", "", "", true, false, new Events());
        manager.release();
        manager.init(config);
        String url = "http://127.0.0.1:1/after.zip";
        Events events = new Events();
        manager.download(url, "", "", true, false, events);
        manager.cancel(url); // only the monitor sees the row go
        await(events::ended);
        assertTrue(events.list.toString(), events.list.contains("cancel"));
    }

    // The cancel seen in the copy loop is reported once, by the status check after it.
    @Test
    public void galaTaskCancelledWhileDataFlowsReportsOneCancel() throws Exception {
        Events events = new Events() {
            @Override
            public void onProgress(long currentLength, long totalLength) {
                super.onProgress(currentLength, totalLength);
                if (!list.contains("cancelling")) {
                    list.add("cancelling");
                    task.cancel();
                }
            }
        };
        events.task = new GalaDownloadTask("http://127.0.0.1:1/big.bin", "", config, events);
        // The body is held in memory, so data still flows after the call is cancelled.
        answer(events.task, ResponseBody.create(null, new byte[100_000]));
        events.task.run();
        assertEquals("[start, progress, cancelling, cancel]", events.list.toString());
    }

    // A body of unknown length (chunked) is complete when its stream ends.
    @Test
    public void galaTaskOfUnknownLengthCompletes() throws Exception {
        Events events = new Events();
        GalaDownloadTask task = new GalaDownloadTask("http://127.0.0.1:1/chunked.bin", "", config, events);
        answer(task, ResponseBody.create(null, -1, new Buffer().write(new byte[100_000])));
        task.run();
        assertEquals("complete", events.list.get(events.list.size() - 1));
        assertEquals(100_000, new File(root.getRoot(), "chunked.bin").length());
    }

    /** Makes the task's requests answer 200 with this body. */
    private static void answer(GalaDownloadTask task, ResponseBody body) throws Exception {
        Field client = GalaDownloadTask.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        client.set(task, new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body).build()).build());
    }

    /** The system may deliver a network's state as soon as the callback is registered; this one does. */
    @Implements(ConnectivityManager.class)
    public static class EagerConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            callback.onAvailable(ShadowNetwork.newInstance(100));
        }
    }

    // The game's callback is in place before the system can call.
    @Test
    public void networkStateDeliveredAtRegistrationReachesTheGame() {
        List<String> seen = new ArrayList<>();
        NetworkStateManager.getInstance().startMonitoring(activity, new NetworkStateManager.NetworkStateCallback() {
            public void onAvailable(int networkType, String ipAddress) { seen.add("available " + networkType); }
            public void onLost(int networkType, String ipAddress) { seen.add("lost " + networkType); }
        });
        NetworkStateManager.getInstance().stopMonitoring(activity);
        assertEquals(Arrays.asList("available " + NetworkCapabilities.TRANSPORT_CELLULAR,
                "available " + NetworkCapabilities.TRANSPORT_WIFI), seen);
    }
}
