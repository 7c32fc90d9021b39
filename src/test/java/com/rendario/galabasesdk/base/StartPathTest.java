/*
 * Robolectric tests of the SDK start path. They use a minimal Launcher subclass of
 * GalaBaseInitActivity that starts a bare Game activity and records which of its normal or
 * duplicate hooks ran. The helpers launch an intent and idle the main looper, click a dialog view
 * and idle again, and store the permission-switch mode that each agreement test sets before
 * launching. The first three tests cover agreeing, refusing, and a remembered agreement with a
 * deep link. The last drives a SplashScreenNode and a RunnableNode through a SimpleChain and
 * checks that the game step waits for both splashes.
 */
package com.rendario.galabasesdk.base;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.base.splash.SplashScreen;
import com.rendario.galabasesdk.base.splash.SplashScreenConfig;
import com.rendario.galabasesdk.base.splash.SplashScreenNode;
import com.rendario.galabasesdk.base.ui.FullscreenVideoView;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.chain.impl.RunnableNode;
import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 启动流程：application 初始化、协议/权限链条、进入游戏、启动方式；开屏页按顺序播放后才显示游戏画面 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalaBaseApplication.class)
public class StartPathTest {

    public static class Launcher extends GalaBaseInitActivity {
        /**
         * Set by whichever of the two hooks the base class calls, so a test can tell a normal
         * launch from a duplicate one; it stays null if neither runs.
         */
        String hook;

        @Override
        public void initSplashData() {
        }

        @Override
        public void initGame() {
            // Starting Game is the step the tests observe through getNextStartedActivity.
            baseStartActivity(Game.class);
        }

        @Override
        public void doWhenActivityNormal() {
            hook = "normal";
        }

        @Override
        public void doWhenActivityDuplicate() {
            hook = "duplicate";
        }
    }

    /**
     * An empty activity: the tests check only that its class name is the started component.
     */
    public static class Game extends Activity {
    }

    private static Launcher launch(Intent intent) {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, intent).setup();
        // idle() runs the work posted to the main looper during setup, so dialogs and the game
        // start can be seen once this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Written as decimal text through String.valueOf into the application's preferences before the
     * launcher reads them.
     */
    private static void setPermissionSwitch(int mode) {
        SharedPreferenceManager.putString(GalaPermissionManager.KEY_PERMISSION_SWITCH, String.valueOf(mode), RuntimeEnvironment.getApplication());
    }

    @Test
    public void agreeingToBothDialogsStartsTheGameAndIsRemembered() {
        // With MODE_ONLY_POLICY two dialogs appear in turn: the user agreement, then the
        // permission agreement.
        setPermissionSwitch(GalaPermissionManager.MODE_ONLY_POLICY);
        Launcher launcher = launch(new Intent());

        Dialog userAgreement = ShadowDialog.getLatestDialog();
        assertTrue(userAgreement.isShowing());
        assertEquals(launcher.getString(R.string.gala_user_agreement_title),
                ((TextView) userAgreement.findViewById(R.id.gala_agreement_title)).getText().toString());
        // No game has started while the first dialog is open.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        click(userAgreement, R.id.gala_agreement_agree);
        // The latest dialog after the click is the next one, so agreeing to the first leads
        // straight to the second.
        Dialog permissionAgreement = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.gala_permission_agreement_title),
                ((TextView) permissionAgreement.findViewById(R.id.gala_agreement_title)).getText().toString());
        click(permissionAgreement, R.id.gala_agreement_agree);

        // Agreeing to both starts Game, finishes the launcher and stores KEY_AGREEMENTS_APPROVED
        // as true for the next start.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Game.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertTrue(SharedPreferenceManager.getInstance(launcher).getBoolean(GalaPermissionManager.KEY_AGREEMENTS_APPROVED, false));
        // application 启动时注册的回调与 OAID 流程
        assertNotNull(GalaContext.applicationContext);
        assertTrue(GalaActivityLifecycleCallbacks.collectNecessaryInfo(launcher).contains("Launcher"));
        // By this point the OAID step has finished and left its not-supported JSON in
        // MSAManager.OAID_ids.
        assertEquals("{\"isSupport\":\"false\"}", MSAManager.OAID_ids);
    }

    @Test
    public void refusingTheAgreementDoesNotStartTheGame() {
        // Only the user agreement dialog is expected here, so the latest dialog is the one
        // refused.
        setPermissionSwitch(GalaPermissionManager.MODE_ONLY_USER_AGREEMENT);
        Launcher launcher = launch(new Intent());

        click(ShadowDialog.getLatestDialog(), R.id.gala_agreement_refuse);

        // Refusing finishes the launcher without starting Game and leaves the approval flag false.
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(SharedPreferenceManager.getInstance(launcher).getBoolean(GalaPermissionManager.KEY_AGREEMENTS_APPROVED, false));
    }

    @Test
    public void secondStartSkipsAgreedDialogsAndKeepsTheDeepLink() {
        setPermissionSwitch(GalaPermissionManager.MODE_ONLY_POLICY);
        // With the approval flag already true, no agreement dialog should open.
        SharedPreferenceManager.putBoolean(GalaPermissionManager.KEY_AGREEMENTS_APPROVED, true, RuntimeEnvironment.getApplication());
        Dialog before = ShadowDialog.getLatestDialog();

        // The galalinkdata value in this VIEW link is what gala_base_app_start_way returns below.
        Launcher launcher = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("galagame://start?galalinkdata=invite_42")));

        // The latest dialog is the same as before the launch, which shows that no dialog opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(Game.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals("invite_42", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_app_start_way").call("", launcher));

        // 第一个启动页还在时再启动一个：走重复的回调
        assertEquals("duplicate", launch(new Intent()).hook);
    }

    @Test
    public void splashesPlayInOrderBeforeTheGameView() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SplashScreenConfig config = new SplashScreenConfig();
        SplashScreen image = new SplashScreen(new View(activity));
        // A 300 ms image splash; idling 400 ms below takes the chain past it, while the game step
        // must still wait for the video.
        image.setDuration(300);
        config.getSplashList().add(image);
        // The second entry is a video splash, the last one before the game step.
        config.getSplashList().add(SplashScreen.video(1));

        final List<String> events = new ArrayList<>();
        SplashScreenNode node = new SplashScreenNode(activity, config);
        // The listener receives each splash's view, its index and the list size; only the index is
        // recorded.
        node.setOnSplashStartListener((view, index, size) -> events.add("splash" + index));
        // Nodes run in the order added: the splash node first, then the game step.
        Chain chain = new SimpleChain();
        chain.addNode(node);
        chain.addNode(new RunnableNode(() -> events.add("game")));
        chain.start();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("splash0", events.get(0));
        assertFalse(events.contains("game"));
        // 视频开屏的布局在后台线程加载
        FullscreenVideoView videoView = null;
        // Polls up to 200 times, 10 ms apart (about 2 s), running the looper each time until the
        // video view appears.
        for (int i = 0; i < 200 && videoView == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            videoView = activity.findViewById(R.id.videoView);
        }
        assertEquals("[splash0, splash1]", events.toString());
        // The video has already been started by the time its view is found.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        // Finishing the video ends the splash node; no looper idle follows, so the game step runs
        // within this completion call.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals("[splash0, splash1, game]", events.toString());
    }
}
