package com.rendario.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example game as Unity would: the application, the launcher (accepting the agreement), the
 * game activity, then each registry call of the calls file (-Dcalls=FILE, default src/test/example-calls.txt)
 * or of -Dcall="KEY DATA". Prints CALL, RETURN and each EVENT that reaches the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalaBaseApplication.class)
public class ExampleRunner {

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
                System.out.println("RETURN " + (function == null ? "(no function under this key)" : function.call(data, game)));
                printEvents(seen);
            }
        } finally {
            server.stop();
        }
    }

    /** Boots the launcher, agrees to each dialog it shows, and waits for the game view. */
    private static ExampleGame start() throws Exception {
        ExampleLauncher launcher = Robolectric.buildActivity(ExampleLauncher.class).setup().get();
        Dialog dialog;
        while ((dialog = ShadowDialog.getLatestDialog()) != null && dialog.isShowing()) {
            System.out.println("AGREE " + ((android.widget.TextView) dialog.findViewById(R.id.gala_agreement_title)).getText());
            dialog.findViewById(R.id.gala_agreement_agree).performClick();
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the splash layout
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher started no game", intent);
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class, intent).setup().get();
        View gameView = game.findViewById(android.R.id.content);
        for (int i = 0; i < 100 && !unityPlayerShown(game); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("the game view is shown", true, unityPlayerShown(game));
        System.out.println("GAME VIEW SHOWN");
        return game;
    }

    private static boolean unityPlayerShown(ExampleGame game) {
        View unity = ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return unity instanceof UnityPlayer && unity.getVisibility() == View.VISIBLE;
    }

    private static List<String> calls() throws Exception {
        String call = System.getProperty("call");
        List<String> lines = new ArrayList<>();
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

    /** Runs the main looper until no new event has come for a second (at most 15 s), printing each event. */
    private static void printEvents(int seen) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            ShadowLooper.idleMainLooper(Duration.ofMillis(50).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            List<String[]> sent = UnityPlayer.sentMessages();
            for (; seen < sent.size(); seen++) {
                String message = sent.get(seen)[2];
                int at = message.indexOf("{#}");
                System.out.println("EVENT " + message.substring(0, at) + " " + message.substring(at + 3));
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
