/*
 * Drives the SDK's registry functions for login, pay, share, SDK init, order ending, trace, user
 * info and reward video inside a Robolectric activity. Each result is checked where it lands: the
 * return value of call, the messages UnityPlayer records, started intents, toasts, logcat, shared
 * preferences or the content resolver. setUp points GalaContext at the activity, installs a
 * GalaSdkCallUnityHelper as the game interaction listener and records the current message count,
 * so events() shows only this test's messages. Asynchronous outcomes are polled for with
 * awaitEvent.
 */
package com.rendario.galabasesdk.integration;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.rendario.galabasesdk.base.functions.UnityEventLog;
import com.rendario.galabasesdk.shanyan.GalaShanYanManager;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.TraceLogManager;
import com.rendario.galabasesdk.wechat.WeChatManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaSdkCallUnityHelper;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/** Login, pay and share through the registry functions; events are read where Unity receives them. */
@RunWith(RobolectricTestRunner.class)
public class LoginPayShareTest {
    /**
     * Built fresh for every test and passed as the context to each registry call.
     */
    private Activity activity;
    /**
     * Index into UnityPlayer.sentMessages() where this test's messages begin; some tests move it
     * forward mid-test so a later step is checked on its own.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so it can serve as a
        // context and record the activities it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The static contexts are refilled each time, so no field still refers to an earlier
        // test's activity.
        GalaContext.applicationContext = activity.getApplicationContext();
        GalaContext.mainActivityContext = activity;
        GalaBaseSdkInteractionHelper.setGameInteractionListener(new GalaSdkCallUnityHelper());
        // Taken last, so messages sent by earlier tests are not counted.
        seen = UnityPlayer.sentMessages().size();
    }

    @After
    public void tearDown() throws Exception {
        // Run after every test so that switches set through sdkConfig do not carry into the next
        // test.
        UnityEventLog.sdkConfig(null);
    }

    /** Unity messages ("event{#}data") sent since setUp. */
    private String events() {
        // Element 2 of each message is its payload; every payload gets a trailing newline, so an
        // event with empty data reads "gala_base_sdk_share_success{#}\n".
        StringBuilder sb = new StringBuilder();
        // With seen at 3 and five messages sent, the sublist holds messages 3 and 4.
        for (String[] message : UnityPlayer.sentMessages().subList(seen, UnityPlayer.sentMessages().size())) {
            sb.append(message[2]).append('\n');
        }
        return sb.toString();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), and returns the first line with the
     * prefix; on timeout the error lists every event seen.
     */
    private String awaitEvent(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // events() is rebuilt on each pass so that messages sent while the test sleeps are
            // picked up.
            for (String line : events().split("\n")) {
                if (line.startsWith(prefix)) return line;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in\n" + events());
    }

    @Test
    @Config(qualifiers = "land")
    public void shanYanLoginEndsInLoginFailEvent() throws Exception {
        // A non-empty app id makes OneKeyLoginManager.init report success (1022).
        UnityEventLog.sdkConfig("gala_base_shanyan_switch", "true", "gala_base_shanyan_appid", "demo-app", "gala_base_shanyan_theme", "dialog");
        // The manager is initialized before login so the failure seen comes from the authorization
        // step, not from a missing init.
        new GalaShanYanManager().sdkInit(activity);
        // The call returns "" at once; the login outcome only arrives later as a Unity event.
        Object ret = getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_login").call("{\"loginWayType\":\"ShanYan\",\"loginInfo\":\"378|228|true\"}", activity);
        assertEquals("", ret);
        String event = awaitEvent("gala_base_sdk_login_fail");
        System.out.println("ShanYan login -> " + event);
        // 1023 is OneKeyLoginManager.CODE_NO_GATEWAY, which its openLoginAuth always answers; the
        // SDK forwards it with the channel name "SY".
        assertEquals("gala_base_sdk_login_fail{#}{\"errorCode\":1023,\"sdkChannelName\":\"SY\"}", event);
    }

    @Test
    public void loginWithChannelSwitchedOffFails() throws Exception {
        // With the ShanYan switch off, the login is refused and the fail payload names the
        // requested loginWayType; only that part is asserted.
        UnityEventLog.sdkConfig("gala_base_shanyan_switch", "false");
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_login").call("{\"loginWayType\":\"ShanYan\",\"loginInfo\":\"\"}", activity);
        assertTrue(awaitEvent("gala_base_sdk_login_fail").contains("\"loginWayType\":\"ShanYan\""));
    }

    @Test
    public void alipayPayEndsInFailEventWithOrderId() throws Exception {
        // Pay also returns "" at once and reports later.
        Object ret = getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay").call("{\"payWayType\":\"Alipay\",\"paySandbox\":\"false\",\"orderId\":\"order-42\","
                + "\"orderInfo\":\"app_id=2021000000000000&biz_content=%7B%7D&method=alipay.trade.app.pay&sign=x\"}", activity);
        assertEquals("", ret);
        // The shorter prefix matches both pay_success and pay_fail, so the assertion below shows
        // which one came.
        String event = awaitEvent("gala_base_sdk_pay_");
        System.out.println("Alipay pay -> " + event);
        // The fail payload is just the orderId, which lets Unity match the result to its order.
        assertEquals("gala_base_sdk_pay_fail{#}order-42", event);

        // 两笔支付同时进行，各自带回自己的订单号
        seen = UnityPlayer.sentMessages().size();
        String order = "\"payWayType\":\"Alipay\",\"paySandbox\":\"false\",\"orderInfo\":\"app_id=2021000000000000&sign=x\"";
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay").call("{" + order + ",\"orderId\":\"order-1\"}", activity);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay").call("{" + order + ",\"orderId\":\"order-2\"}", activity);
        // awaitEvent scans every line, so waiting for order-2 first still passes whatever order
        // the two arrive in; both must appear with their own id.
        awaitEvent("gala_base_sdk_pay_fail{#}order-2");
        awaitEvent("gala_base_sdk_pay_fail{#}order-1");
    }

    @Test
    public void weChatShareWithoutWeChatFallsBack() throws Exception {
        // The same request is sent with the switch off and then on.
        String data = "{\"shareWayType\":\"WeChatFriend\",\"shareType\":\"Text\",\"content\":\"hi\"}";
        // WeChat switch off: intent share to WeChat, which is not installed (2001)
        UnityEventLog.sdkConfig("gala_base_wechat_switch", "false");
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_share").call(data, activity);
        String event = awaitEvent("gala_base_sdk_share_fail");
        System.out.println("WeChat share, switch off -> " + event);
        // The shareWayType comes back as WECHAT_FRIEND although the request says WeChatFriend.
        assertEquals("gala_base_sdk_share_fail{#}{\"code\":2001,\"message\":\"应用未安装\",\"shareWayType\":\"WECHAT_FRIEND\"}", event);
        // WeChat switch on: the WeChat SDK path asks the user to install WeChat, and sends no event
        seen = UnityPlayer.sentMessages().size();
        UnityEventLog.sdkConfig("gala_base_wechat_switch", "true");
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_share").call(data, activity);
        // The toast is posted to the main looper, which has to be run before the latest toast can
        // be read.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("WeChat share, switch on -> toast " + ShadowToast.getTextOfLatestToast());
        assertEquals("尚未安装微信客户端,请安装后重试", ShadowToast.getTextOfLatestToast());
        // An empty string proves this path sends no event at all.
        assertEquals("", events());
    }

    @Test
    public void intentShareStartsInstalledApp() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registering LINE's package makes the intent share find an installed app, unlike the
        // WeChat case above.
        shadowOf(activity.getPackageManager()).installPackage(line);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_share").call("{\"shareWayType\":\"Line\",\"shareType\":\"Text\",\"content\":\"hello\"}", activity);
        // getNextStartedActivity removes the intent it returns, so the second share below reads
        // its own intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Line share -> " + started + " text=" + started.getStringExtra(Intent.EXTRA_TEXT) + ", " + events());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("jp.naver.line.android", started.getPackage());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
        // A successful intent share sends success with empty data, synchronously, since no await
        // precedes this check.
        assertEquals("gala_base_sdk_share_success{#}\n", events());
        // a Url share sends the link, not the text beside it
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_share").call("{\"shareWayType\":\"Line\",\"shareType\":\"Url\",\"content\":\"Join me\",\"link\":\"https://game.example/invite\"}", activity);
        assertEquals("https://game.example/invite", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weChatPayNeedsWeChat() throws Exception {
        // Without WeChat, init pay fails and check_login answers the string "false".
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_init_pay").call("{\"payWayType\":\"WeChat\"}", activity);
        assertEquals("false", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay_check_login").call("WeChat", activity));
        UnityEventLog.sdkConfig("gala_base_wechat_switch", "false");
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay").call("{\"payWayType\":\"WeChat\",\"orderId\":\"wx-1\"}", activity);
        System.out.println("WeChat init pay / pay -> " + events());
        // Both events are read without waiting, so init pay and pay with the switch off each
        // report before their call returns.
        assertEquals("gala_base_sdk_init_pay_fail{#}WeChat\ngala_base_sdk_pay_fail{#}wx-1\n", events());
    }

    @Test
    public void galleryShareSavesImageToMediaStore() throws Exception {
        // A real 4x4 PNG is written to the cache dir so the gallery share has a readable image
        // file.
        File png = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_share").call("{\"shareWayType\":\"Gallery\",\"imageUrl\":\"" + png.getPath() + "\"}", activity);
        System.out.println("Gallery -> " + events());
        assertEquals("gala_base_sdk_share_success{#}\n", events());
        // The first insert into the content resolver carries the image/png MIME type.
        assertEquals("image/png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void initSdkStartsSwitchedOnSdks() throws Exception {
        UnityEventLog.sdkConfig("gala_base_shanyan_switch", "true", "gala_base_shanyan_appid", "demo-app");
        // Init returns "true" and has already sent its success event when it returns.
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_init_sdk").call("{}", activity));
        assertEquals("gala_base_init_sdk_success{#}\n", events());
    }

    @Test
    public void payEndOrderEndsWaitingWeChatOrderOnce() {
        // Leaves a WeChat order waiting; the first matching endorder ends it and returns "true",
        // and the second finds nothing and returns "false".
        WeChatManager.orderId = "wx-9"; // as the WeChat pay leaves it
        String data = "{\"payWayType\":\"WeChat\",\"orderId\":\"wx-9\"}";
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay_endorder").call(data, activity));
        assertEquals("false", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay_endorder").call(data, activity));
    }

    @Test
    public void traceWritesToLogcat() {
        // Trace is switched on only for this call and then off again, so later tests log nothing
        // under "trace".
        TraceLogManager.setTraceOn(true);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_trace").call("{\"action\":\"open_shop\"}", activity);
        TraceLogManager.setTraceOn(false);
        // The data is logged word for word as the first entry under the tag "trace".
        assertEquals("{\"action\":\"open_shop\"}", ShadowLog.getLogsForTag("trace").get(0).msg);
    }

    @Test
    public void createOrderParameterCarriesChannelAndWeChatAppId() throws Exception {
        UnityEventLog.sdkConfig("gala_base_wechat_appid", "wx-app");
        // The result is a JSON string; joining the five fields with "|" lets one assertion compare
        // them all.
        JSONObject parameters = new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_pay_create_order_parameter").call("WeChat", activity));
        assertEquals("WeChat|example|example|wx-app|" + activity.getPackageName(),
                parameters.getString("payWayType") + "|" + parameters.getString("channel") + "|" + parameters.getString("channelInfo") + "|" + parameters.getString("appid") + "|" + parameters.getString("packageName"));
    }

    @Test
    public void updateUserInfoKeepsRoleId() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_update_userinfo").call("{\"type\":\"enterServer\",\"roleId\":\"r1\",\"zoneId\":\"z1\",\"zoneName\":\"Zone 1\"}", activity);
        // The roleId from enterServer is stored in shared preferences under "roleId".
        assertEquals("r1", SharedPreferenceManager.getString("roleId", null, activity));
    }

    @Test
    public void rewardVideoReportsLoadFail() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_ad_reward_video").call("{\"adUnitId\":\"reward_c\"}", activity);
        // The load failure is reported synchronously, inside the JSON payload of
        // gala_base_reward_video_event.
        assertEquals("gala_base_reward_video_event{#}{\"adUnitId\":\"reward_c\",\"event\":\"loadFail\",\"message\":\"no ad SDK in this build\"}\n", events());
    }
}
