/*
 * Runs the quick-auth login in Robolectric. A deep-link scheme goes to GalaQuickAuthManager, which
 * fetches localized text from a LocalServer serving a prepared language file, and
 * gala_base_quick_auth_login then shows a dialog whose buttons are clicked. setUp writes the
 * language file, starts the server on port 18931 and registers a browser for https VIEW intents so
 * the confirm redirect can start. The tests check the request the server received, the dialog
 * text, the callback query and which callback hosts get an auth code.
 */
package com.rendario.galabasesdk.integration;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.TextView;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.quickauthlogin.GalaQuickAuthManager;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The deep link hands the quick-auth scheme to GalaQuickAuthManager (as BaseGameLifecycleObserver does), which asks
 * the language server; gala_base_quick_auth_login then shows the dialog and confirm/cancel return to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAuthLoginTest {
    private static final String SCHEME = "galademo://open?authorize=1&callback_url=https%3A%2F%2F127.0.0.1%2Fcb";
    /**
     * The authToken holds "+", "/", "%" and "&" to show that it reaches the callback's code
     * parameter unchanged.
     */
    private static final String USER = "{\"serverId\":\"S1\",\"nickname\":\"Ann\",\"uid\":\"u-7\",\"whitelistEnabled\":true,\"authToken\":\"t+k/9%&x\"}";
    private Activity activity;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh temp directory per test serves as the server root, with the language file at
        // configC/pt/client.
        File root = Files.createTempDirectory("langsrv").toFile();
        new File(root, "configC/pt").mkdirs();
        // The reply has ret 0 and a data field that is itself an escaped JSON string, holding a
        // languageGroup with the confirm button text "Log in".
        Files.write(new File(root, "configC/pt/client").toPath(), ("{\"ret\":0,\"data\":\"{\\\"languageGroup\\\":"
                + "{\\\"gala_sdk_quick_login_confirm_btn\\\":\\\"Log in\\\"}}\"}").getBytes(StandardCharsets.UTF_8));
        // chooseServer in src/test/assets/gala_game_config.properties
        server = LocalServer.start(18931, root);
        // a browser for the callback URL
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // The filter accepts ACTION_VIEW with DEFAULT category on https, so the callback intent
        // resolves to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server after every test frees the fixed port for the next one.
        server.stop();
    }

    private Dialog openDialogFromDeepLink() throws Exception {
        GalaQuickAuthManager manager = GalaQuickAuthManager.getInstance();
        manager.init(activity);
        // handleScheme returns true because the callback host is on the allowed list.
        assertTrue(manager.handleScheme(SCHEME));
        manager.initializeLanguageData(activity);
        // Polls up to 400 times, 25 ms apart (about 10 seconds), until the fetched text "Log in"
        // is available, since the language data arrives asynchronously.
        for (int i = 0; i < 400 && !"Log in".equals(manager.getLocalizedText("gala_sdk_quick_login_confirm_btn", "")); i++) {
            Thread.sleep(25);
        }
        GalaSdkIFunction function = getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_quick_auth_login");
        // The call answers "false" and shows the dialog; the login continues through its buttons.
        assertEquals("false", function.call(USER, activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void confirmOpensCallbackUrlWithAuthCode() throws Exception {
        Dialog dialog = openDialogFromDeepLink();
        // The first request to the language path carries a JSON body naming the game and channel.
        JSONObject asked = new JSONObject(server.received("/configC/pt/client").get(0).text());
        System.out.println("language request -> " + asked);
        assertEquals("examplegame", asked.getString("game"));
        assertEquals("example", asked.getString("channel"));
        TextView confirm = dialog.findViewById(R.id.btn_confirm);
        TextView nickname = dialog.findViewById(R.id.tv_nickname);
        System.out.println("dialog -> " + nickname.getText() + " / " + confirm.getText());
        assertEquals("Log in", confirm.getText().toString());
        assertEquals("昵称：Ann", nickname.getText().toString());

        // Confirm closes the dialog and starts a VIEW intent whose query carries code set to the
        // authToken and os set to android.
        confirm.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("confirm -> " + browser.getData());
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("t+k/9%&x", browser.getData().getQueryParameter("code"));
        assertEquals("android", browser.getData().getQueryParameter("os"));
        // Once confirmed, another call with empty data gets "false".
        assertEquals("false", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_quick_auth_login").call("", activity));
    }

    @Test
    public void callbackOnUnlistedHostGetsNoAuthCode() throws Exception {
        GalaQuickAuthManager manager = GalaQuickAuthManager.getInstance();
        manager.init(activity);
        // gala_base_quick_auth_hosts in src/test/assets/gala_sdk_config.properties lists 127.0.0.1 only
        assertFalse(manager.handleScheme("galademo://open?authorize=1&callback_url=https%3A%2F%2Fweb.example%2Fcb"));
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_quick_auth_login").call(USER, activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The dialog still opens, but confirm starts no activity, so no auth code leaves.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelClosesWithoutRedirect() throws Exception {
        Dialog dialog = openDialogFromDeepLink();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After cancel, no redirect is started and quick auth reports itself disabled.
        assertFalse(GalaQuickAuthManager.getInstance().isQuickAuthEnabled());
    }
}
