/*
 * Tests the SDK's base pieces directly, without function.call. It covers events sent to Unity from
 * a worker thread, the node chain with its shared bundle, and the lifecycle manager's fan-out of
 * callbacks and key events. It also covers settings read from the properties files and emptying
 * the temporary copy directory. The lifecycle test removes its observers in a finally block, so
 * the shared LifecycleManager keeps none of them even when an assertion fails.
 */
package com.rendario.galabasesdk.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.chain.impl.RunnableNode;
import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaSdkCallUnityHelper;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void eventFromWorkerThreadReachesUnity() throws Exception {
        // installed as GalaBaseApplication.initGalaBaseApplication installs it
        GalaBaseSdkInteractionHelper.setGameInteractionListener(new GalaSdkCallUnityHelper());
        // The message list may already hold earlier messages, so the count taken here lets the
        // test check only what the worker sends.
        int before = UnityPlayer.sentMessages().size();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", "order-1");
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_success", null);
            }
        });
        worker.start();
        // After join, both dispatches have returned, and the list is read with no looper idling in
        // between.
        worker.join();
        List<String[]> sent = UnityPlayer.sentMessages();
        assertEquals(before + 2, sent.size());
        // Each message targets GalaSdkManager.OnSdkEvent with "name{#}data". The null data sent
        // second becomes an empty string after the separator.
        assertArrayEquals(new String[]{"GalaSdkManager", "OnSdkEvent", "gala_base_sdk_pay_fail{#}order-1"}, sent.get(before));
        assertEquals("gala_base_sdk_share_success{#}", sent.get(before + 1)[2]);
    }

    @Test
    public void chainRunsNodesInOrderSharesBundleAndEndsWithRunnable() throws Exception {
        final List<String> order = new ArrayList<>();
        // Built but not set up, since the node only needs the Activity object.
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final Chain chain = new SimpleChain();
        chain.addNode(new AbstractActivityNode(activity) {
            @Override
            public void process(final Chain.Controller controller) {
                order.add("activity:" + (getActivity() == activity));
                // The first node writes the key and the final runnable reads it through
                // chain.getController(), which shows one bundle travels along the chain.
                controller.getBundle().putBoolean("agreements_approved", true);
                // hands on later, from another thread, as dialog/animation callbacks do
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The chain moves on only when a node calls next(), here from a new
                        // thread. Order therefore follows the next() calls, not the thread making
                        // them.
                        controller.next();
                    }
                }).start();
            }
        });
        chain.addNode(new Chain.Node() {
            @Override
            public void process(Chain.Controller controller) {
                order.add("second");
                controller.next();
            }
        });
        // The final runnable sets this. The loop below polls it for up to about one second (200 ×
        // 5 ms) because the chain continues on another thread.
        final Thread[] end = new Thread[1];
        chain.addNode(new RunnableNode(new Runnable() {
            @Override
            public void run() {
                order.add("runnable:" + chain.getController().getBundle().getBoolean("agreements_approved", false));
                end[0] = Thread.currentThread();
            }
        }));
        chain.start();
        for (int i = 0; i < 200 && end[0] == null; i++) {
            Thread.sleep(5);
        }
        assertEquals("[activity:true, second, runnable:true]", order.toString());
        // after the last node next() does nothing
        chain.getController().next();
        assertEquals(3, order.size());
    }

    @Test
    public void lifecycleManagerForwardsCallbacksAndKeyEvents() {
        final List<String> calls = new ArrayList<>();
        AbstractLifecycleObserver first = new AbstractLifecycleObserver() {
            @Override
            public void onResume(Activity activity) {
                calls.add("first.onResume");
            }

            @Override
            public boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
                calls.add("first.key");
                // Returns true only for the back key, which decides whether later observers are
                // asked.
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        };
        AbstractLifecycleObserver second = new AbstractLifecycleObserver() {
            @Override
            public void onResume(Activity activity) {
                calls.add("second.onResume");
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                calls.add("second.result:" + requestCode);
            }

            @Override
            public boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
                calls.add("second.key");
                return false;
            }
        };
        LifecycleManager manager = LifecycleManager.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        manager.addLifecycleObserver(first);
        manager.addLifecycleObserver(second);
        try {
            manager.onResume(activity);
            // Only the second observer overrides onActivityResult, so only it records request code
            // 7.
            manager.onActivityResult(activity, 7, Activity.RESULT_OK, null);
            // For the back key, the first observer returns true and the second is never asked. For
            // volume up, both are asked and both return false, so the manager returns false.
            assertTrue(manager.dispatchKeyEvent(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(manager.dispatchKeyEvent(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        } finally {
            manager.removeLifecycleObserver(first);
            manager.removeLifecycleObserver(second);
        }
        // Observers are called in the order they were added.
        assertEquals("[first.onResume, second.onResume, second.result:7, first.key, first.key, second.key]", calls.toString());
    }

    @Test
    public void settingsAreReadFromTheSettingsFiles() {
        Context context = RuntimeEnvironment.getApplication();
        GalaBaseSdkConfig config = GalaBaseSdkConfig.getInstance();
        // The expected values come from the test settings files: one switch on, another off, and
        // chooseServer equal to the local server address.
        assertTrue(config.getSdkSwitch(context, GalaBaseSdkConfig.sdkConfigNames.gala_base_logmanager_switch.name()));
        assertFalse(config.getSdkSwitch(context, GalaBaseSdkConfig.sdkConfigNames.gala_base_wechat_switch.name()));
        assertEquals("http://127.0.0.1:18931", PropertiesHelper.getGameConfig(context).getString("chooseServer"));
        // The same chooseServer value is read through both PropertiesHelper and FileUtil.
        assertEquals("http://127.0.0.1:18931", FileUtil.readGamePropertyInfo(context, "chooseServer"));
        // callers use the values without null checks
        assertEquals("", FileUtil.readSDKPropertyInfo(context, "gala_base_no_such_key"));
    }

    @Test
    public void tempDirForCopyingFilesIsEmptiedOnClean() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = FileUtil.getTempDirForCopyingFiles(context);
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdirs());
        assertTrue(new File(sub, "a.zip").createNewFile());
        // Cleaning removes nested folders and files but keeps the directory itself. Otherwise
        // dir.list() would return null and the length check would throw.
        FileUtil.cleanTempDirForCopyingFiles(context);
        assertEquals(0, dir.list().length);
    }
}
