package com.rendario.galabasesdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.rendario.galaapplicationbasesdk.util.LoadingManager;
import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.base.splash.SplashScreen;
import com.rendario.galabasesdk.base.splash.SplashScreenConfig;
import com.rendario.galabasesdk.base.splash.SplashScreenNode;
import com.rendario.galabasesdk.base.ui.FullscreenVideoView;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.chain.impl.RunnableNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 开屏页按顺序播放后才显示游戏画面；加载框的显示与隐藏 */
@RunWith(RobolectricTestRunner.class)
public class SplashAndLoadingTest {

    @Test
    public void splashesPlayInOrderBeforeTheGameView() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SplashScreenConfig config = new SplashScreenConfig();
        SplashScreen image = new SplashScreen(new View(activity));
        image.setDuration(300);
        config.getSplashList().add(image);
        config.getSplashList().add(SplashScreen.video(1));

        final List<String> events = new ArrayList<>();
        SplashScreenNode node = new SplashScreenNode(activity, config);
        node.setOnSplashStartListener((view, index, size) -> events.add("splash" + index));
        Chain chain = new SimpleChain();
        chain.addNode(node);
        chain.addNode(new RunnableNode(() -> events.add("game")));
        chain.start();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("[splash0]", events.toString());
        // 视频开屏的布局在后台线程加载
        FullscreenVideoView videoView = null;
        for (int i = 0; i < 200 && videoView == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            videoView = activity.findViewById(R.id.videoView);
        }
        assertEquals("[splash0, splash1]", events.toString());
        assertTrue(shadowOf(videoView).isPlaying());

        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals("[splash0, splash1, game]", events.toString());
    }

    @Test
    public void loadingDialogShowsAndHides() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadingManager.getInstance().SetResourceID(R.layout.gala_agreement_dialog);
        LoadingManager.getInstance().show(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        LoadingManager.getInstance().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
    }
}
