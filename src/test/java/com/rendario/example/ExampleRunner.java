package com.rendario.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.base.GalaBaseApplication;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.unity3d.player.UnityPlayer;

import device.FakeCalendarProvider;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * -Dlink=URI opens the launcher with that link; a line "link URI" hands the running game a new VIEW intent, and
 * "click ID" taps the view with that id in the dialog on top, as the user would.
 * The device has what Robolectric's lacks: a calendar provider, a network location fix and a browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalaBaseApplication.class)
public class ExampleRunner {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static ActivityController<ExampleGame> gameController;

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start(18931, new File("src/test/example-files"));
        try {
            ExampleGame game = start();
            for (String line : calls()) {
                int space = line.indexOf(' ');
                String key = space < 0 ? line : line.substring(0, space);
                String data = space < 0 ? "" : line.substring(space + 1);
                int seen = UnityPlayer.sentMessages().size();
                Dialog before = ShadowDialog.getLatestDialog();
                if (key.equals("link")) { // Android hands a link to the running game as a new intent
                    System.out.println("LINK " + data);
                    gameController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
                } else if (key.equals("click")) {
                    System.out.println("CLICK " + data);
                    before.findViewById(game.getResources().getIdentifier(data, "id", game.getPackageName())).performClick();
                } else {
                    System.out.println("CALL " + key + " " + data);
                    GalaSdkIFunction function = GalaBaseSdkManager.getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction(key);
                    System.out.println("RETURN " + (function == null ? "(no function under this key)" : function.call(data, game)));
                }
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

    /** Boots the launcher (with -Dlink's link), agrees to each dialog it shows, and waits for the game view. */
    private static ExampleGame start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the device's id, calendar provider, location fix and browser (Robolectric's device has none)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        Robolectric.setupContentProvider(FakeCalendarProvider.class, "com.android.calendar");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        String link = System.getProperty("link");
        Intent launch = null;
        if (link != null) {
            System.out.println("LINK " + link);
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        ExampleLauncher launcher = Robolectric.buildActivity(ExampleLauncher.class, launch).setup().get();
        Dialog dialog;
        while ((dialog = ShadowDialog.getLatestDialog()) != null && dialog.isShowing()) {
            System.out.println("AGREE " + ((TextView) dialog.findViewById(R.id.gala_agreement_title)).getText());
            dialog.findViewById(R.id.gala_agreement_agree).performClick();
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the splash layout
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher started no game", intent);
        gameController = Robolectric.buildActivity(ExampleGame.class, intent).setup();
        ExampleGame game = gameController.get();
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
            System.out.println("STARTED " + intent.toInsecureString());
            if (intent.getComponent() != null && game.getPackageName().equals(intent.getComponent().getPackageName())) {
                ActivityInfo info = intent.resolveActivityInfo(game.getPackageManager(), 0); // an activity-alias names its target
                String name = info.targetActivity != null ? info.targetActivity : info.name;
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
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
