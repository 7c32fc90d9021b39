package com.rendario.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.base.GalaBaseApplication;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.unity3d.player.UnityPlayer;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example game as Unity would: the application, the launcher (accepting the agreement), the
 * game activity, then each registry call of the calls file (-Dcalls=FILE, default src/test/example-calls.txt)
 * or of -Dcall="KEY DATA". Prints CALL and RETURN lines, STARTED for each activity a call starts (the SDK's own
 * are opened), GRANT for a permission request it allows, as a user would, and DIALOG for a dialog it shows; the Unity stand-in prints each event it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalaBaseApplication.class)
public class ExampleRunner {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start(18931, new File("src/test/example-files"));
        try {
            ExampleGame game = start();
            for (String line : calls()) {
                int space = line.indexOf(' ');
                String key = space < 0 ? line : line.substring(0, space);
                String data = space < 0 ? "" : line.substring(space + 1);
                System.out.println("CALL " + key + " " + data);
                GalaSdkIFunction function = GalaBaseSdkManager.getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction(key);
                int seen = UnityPlayer.sentMessages().size();
                Dialog before = ShadowDialog.getLatestDialog();
                System.out.println("RETURN " + (function == null ? "(no function under this key)" : function.call(data, game)));
                awaitEvents(game, seen);
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != before && shown != null && shown.isShowing()) {
                    System.out.println("DIALOG " + shown.getClass().getName());
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Boots the launcher, agrees to each dialog it shows, and waits for the game view. */
    private static ExampleGame start() throws Exception {
        // the device's id (Robolectric's device has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        ExampleLauncher launcher = Robolectric.buildActivity(ExampleLauncher.class).setup().get();
        Dialog dialog;
        while ((dialog = ShadowDialog.getLatestDialog()) != null && dialog.isShowing()) {
            System.out.println("AGREE " + ((TextView) dialog.findViewById(R.id.gala_agreement_title)).getText());
            dialog.findViewById(R.id.gala_agreement_agree).performClick();
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the splash layout
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher started no game", intent);
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class, intent).setup().get();
        for (int i = 0; i < 100 && !unityPlayerShown(game); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("the game view is shown", unityPlayerShown(game));
        System.out.println("GAME VIEW SHOWN");
        return game;
    }

    private static boolean unityPlayerShown(ExampleGame game) {
        View unity = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return unity instanceof UnityPlayer && unity.getVisibility() == View.VISIBLE;
    }

    private static List<String> calls() throws Exception {
        List<String> lines = new ArrayList<>();
        String call = System.getProperty("call");
        if (call != null) {
            lines.add(call);
            return lines;
        }
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "src/test/example-calls.txt")).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Runs the main looper, the started activities and services until no new event has come for a second (at most 15 s). */
    private static void awaitEvents(Activity game, int seen) throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            runStartedActivities(game);
            runStartedServices();
            if (UnityPlayer.sentMessages().size() > seen) {
                seen = UnityPlayer.sentMessages().size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Prints each activity the game started; opens those of this app (the SDK's own screens), as Android would. */
    @SuppressWarnings("unchecked")
    private static void runStartedActivities(Activity game) throws Exception {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(game).getNextStartedActivityForResult()) != null) {
            String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (names != null) { // the system's permission dialog: the user allows
                System.out.println("GRANT " + Arrays.toString(names));
                shadowOf(game.getApplication()).grantPermissions(names);
                shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
            }
        }
        Intent intent;
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            System.out.println("STARTED " + intent);
            if (intent.getComponent() != null && game.getPackageName().equals(intent.getComponent().getPackageName())) {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            }
        }
    }

    /** Runs the services the SDK started, as Android would. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
    }
}
