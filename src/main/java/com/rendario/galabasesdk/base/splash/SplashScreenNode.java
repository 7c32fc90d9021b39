/*
 * Shows the configured splash pages one after another over the activity's content, then hands
 * control back to the chain through controller.next(). process moves to the UI thread and starts
 * at index 0. showSplash checks the index and the failure history, getView inflates or reuses the
 * page's view, and MyOnGetViewAsyncListener then runs either an alpha animation or a video with
 * fading overlay images. When a page ends, the optional end listener decides whether the node
 * removes the view and moves on to index + 1; returning false leaves the rest to the caller. A
 * recorded video failure makes video pages fall back to the image path for 72 hours.
 */
package com.rendario.galabasesdk.base.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.util.Consumer;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.base.AbstractActivityLifecycleCallbacks;
import com.rendario.galabasesdk.base.ui.FullscreenVideoView;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.deviceInfo.DisplayUtils;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 处理开屏页展示的节点
 */
public class SplashScreenNode extends AbstractActivityNode {

    private static final String TAG = "SplashScreenNode";

    /**
     * The failure stamp is written when a video fails and removed after a later success; the
     * success stamp is only read back for log messages.
     */
    private static final String KEY_VIDEO_PLAY_FAIL_TIMESTAMP = "video_play_fail_timestamp";
    private static final String KEY_VIDEO_PLAY_SUCCESS_TIMESTAMP = "video_play_success_timestamp";

    /** 视频开屏，如果上一次播放失败距离当前时间小于该间隔，则使用图片开屏 */
    private static final long VIDEO_PLAY_RETRY_AFTER_FAILURE_INTERVAL_MS = 72 * 60 * 60 * 1000L;

    /**
     * Read by index throughout. Its SplashScreen objects are mutated when a video falls back, so
     * the fallback also sticks for later uses of the same config objects.
     */
    private final List<SplashScreen> splashScreenList;

    /**
     * Read afresh at each callback, so setting a listener after process has begun still affects
     * pages that have not started or ended yet.
     */
    private OnSplashStartListener onSplashStartListener;
    private OnSplashEndListener onSplashEndListener;

    public SplashScreenNode(Activity activity, SplashScreenConfig splashScreenConfig) {
        super(activity);
        splashScreenList = splashScreenConfig.getSplashList();
    }

    /**
     * With no activity the node is skipped. Otherwise the sequence is posted to the UI thread,
     * because views are added and animators started there.
     */
    @Override
    public void process(final Chain.Controller controller) {
        final Activity activity = getActivity();
        if (activity == null) {
            controller.next();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplash(activity, controller, 0);
            }
        });
    }

    /**
     * An index past the end, including size after the last page, or a negative one, ends the
     * sequence. Example: a failure stamped 10 hours ago gives 10 h < 72 h, so a video page is
     * downgraded before its view is chosen.
     */
    private void showSplash(Activity activity, Chain.Controller controller, int index) {
        if (index < 0 || index >= splashScreenList.size()) {
            controller.next();
            return;
        }
        final SplashScreen splashScreen = splashScreenList.get(index);
        if (splashScreen.isVideoSplash()) {
            long lastFailTimeStamp = SharedPreferenceManager.getLong(KEY_VIDEO_PLAY_FAIL_TIMESTAMP, 0L, activity);
            // The default 0 means no failure has been recorded.
            if (lastFailTimeStamp > 0) {
                long now = System.currentTimeMillis();
                if (now - lastFailTimeStamp < VIDEO_PLAY_RETRY_AFTER_FAILURE_INTERVAL_MS) {
                    splashScreen.setVideoSplash(false);
                }
            }
        }
        // The listener keeps the index so the asynchronous callback looks up the same page.
        getView(activity, splashScreen, controller, new MyOnGetViewAsyncListener(activity, controller, index));
    }

    /**
     * Video and layout pages are inflated off the main thread, with no parent, into either the
     * library's splash_video layout or the given layout. The result arrives in the listener on the
     * main thread. An inflation exception ends the node. A ready-made View is handed over
     * synchronously with resid 0.
     */
    private void getView(Activity activity, SplashScreen splashScreen, Chain.Controller controller,
            AsyncLayoutInflater.OnInflateFinishedListener listener) {

        if (splashScreen.isVideoSplash() || splashScreen.getLayoutId() != 0) {
            try {
                new AsyncLayoutInflater(activity).inflate(splashScreen.isVideoSplash() ? R.layout.splash_video : splashScreen.getLayoutId(), null, listener);
            } catch (Exception e) {
                GalaLogManager.e(e);
                controller.next();
            }
            return;
        }
        View view = splashScreen.getView();
        // A page with no layout and no view, such as a downgraded video page, is skipped by
        // finishing the whole node.
        if (listener == null || view == null) {
            controller.next();
            return;
        }
        listener.onInflateFinished(view, 0, null);
    }

    public void setOnSplashStartListener(OnSplashStartListener onSplashStartListener) {
        this.onSplashStartListener = onSplashStartListener;
    }

    public void setOnSplashEndListener(OnSplashEndListener onSplashEndListener) {
        this.onSplashEndListener = onSplashEndListener;
    }

    /**
     * One instance per page. It holds the activity weakly so that a pending inflation does not
     * keep it alive. onCompletion is filled in only by videoSplash.
     */
    private class MyOnGetViewAsyncListener implements AsyncLayoutInflater.OnInflateFinishedListener {

        private final WeakReference<Activity> activityWeakRef;

        private final Chain.Controller controller;
        private final int index;

        private Consumer<Boolean> onCompletion;

        MyOnGetViewAsyncListener(Activity activity, Chain.Controller controller, int index) {
            this.activityWeakRef = new WeakReference<>(activity);
            this.controller = controller;
            this.index = index;
        }

        /**
         * If the activity is gone or finishing, the remaining pages are abandoned and the chain
         * continues.
         */
        @Override
        public void onInflateFinished(View view, int resid, ViewGroup parent) {
            final Activity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                controller.next();
                return;
            }
            final SplashScreen splashScreen = splashScreenList.get(index);
            if (splashScreen.isVideoSplash()) {
                // Any exception while setting up the video ends the node instead of trying the
                // image fallback.
                try {
                    videoSplash(activity, view, splashScreen);
                } catch (Exception e) {
                    GalaLogManager.e(e);
                    controller.next();
                }
            } else {
                imageSplash(activity, view, splashScreen);
            }
        }

        /**
         * The default keyframes are 7 values over 6 equal steps of 2000 ms, about 333 ms each: a
         * fade in over the first step, full opacity for four steps, and a fade out over the last.
         */
        private void imageSplash(final Activity activity, final View view, SplashScreen splashScreen) {
            float[] values = splashScreen.getValues();
            if (values == null) {
                values = new float[]{0f, 1f, 1f, 1f, 1f, 1f, 0f};
            }
            long duration = splashScreen.getDuration();
            if (duration <= 0) {
                duration = 2000;
            }
            // The view is added only in onAnimationStart, so it first appears at the first
            // keyframe's alpha.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", values);
            objectAnimator.setDuration(duration);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A finishing activity skips the rest at both the start and the end of the
                    // animation.
                    if (activity.isFinishing()) {
                        controller.next();
                        return;
                    }
                    OnSplashStartListener onSplashStartListener = SplashScreenNode.this.onSplashStartListener;
                    if (onSplashStartListener != null) {
                        onSplashStartListener.onSplashStart(view, index, splashScreenList.size());
                    }
                    // Full-size layout params over the existing content make the splash cover the
                    // whole window.
                    activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (activity.isFinishing()) {
                        controller.next();
                        return;
                    }
                    // With no end listener, the node always removes the view and advances.
                    boolean result = true;
                    OnSplashEndListener onSplashEndListener = SplashScreenNode.this.onSplashEndListener;
                    if (onSplashEndListener != null) {
                        result = onSplashEndListener.onSplashEnd(controller, new SplashViewControllerImpl(view), index, splashScreenList.size());
                    }
                    // The view was added in onAnimationStart, so its parent is the content
                    // container here, unless the listener detached it itself.
                    if (result) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        // After the last page, index + 1 equals size and showSplash calls
                        // controller.next().
                        showSplash(activity, controller, index + 1);
                    }
                }
            });
            objectAnimator.start();
        }

        /**
         * Example: a 1080×1920 screen gives 0.5625 ≤ 1.5, so largerDrawableRes and a design height
         * of 2048 are used; a 2560×1600 screen gives 1.6, so drawableRes and 1440 are used.
         */
        private void videoSplash(final Activity activity, final View view, final SplashScreen splashScreen) {
            int screenWidth = DisplayUtils.getScreenWidth(activity);
            int screenHeight = DisplayUtils.getScreenHeight(activity);

            // 设计稿高度：宽高比不大于 3:2 时为 2048，否则为 1440
            int designedHeightPixel;
            int[] drawableRes;
            if (screenWidth * 1f / screenHeight <= 3f / 2) {
                drawableRes = splashScreen.getLargerDrawableRes();
                designedHeightPixel = 2048;
            } else {
                drawableRes = splashScreen.getDrawableRes();
                designedHeightPixel = 1440;
            }
            // Entry 0 is the warning image and entry 1 the bottom image; further entries are
            // ignored, and a missing entry gives height 0.
            if (drawableRes == null) {
                drawableRes = new int[0];
            }

            final FullscreenVideoView videoView = view.findViewById(R.id.videoView);
            final ImageView warningIv = view.findViewById(R.id.warningIv);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource fills only outHeight and allocates no
            // bitmap. The same options object is reused, so the second decode overwrites
            // outHeight.
            options.inJustDecodeBounds = true;
            final int warningImageHeight;
            if (drawableRes.length > 0) {
                int drawable = drawableRes[0];
                warningIv.setImageResource(drawable);
                BitmapFactory.decodeResource(activity.getResources(), drawable, options);
                warningImageHeight = options.outHeight;
            } else {
                warningImageHeight = 0;
            }
            final ImageView bottomIv = view.findViewById(R.id.bottomIv);
            final int bottomImageHeight;
            if (drawableRes.length > 1) {
                int drawable = drawableRes[1];
                bottomIv.setImageResource(drawable);
                BitmapFactory.decodeResource(activity.getResources(), drawable, options);
                bottomImageHeight = options.outHeight;
            } else {
                bottomImageHeight = 0;
            }

            videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + splashScreen.getVideoResId()));

            // Both overlays fade from 0 to 1 over 500 ms after a 1500 ms delay. The set is started
            // from onInfo when the first video frame renders.
            ObjectAnimator warningAnimator = ObjectAnimator.ofFloat(warningIv, "alpha", 0f, 1f);
            ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomIv, "alpha", 0f, 1f);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(warningAnimator, bottomAnimator);
            animatorSet.setStartDelay(1500);
            animatorSet.setDuration(500);

            final int finalDesignedHeightPixel = designedHeightPixel;
            // The volume is applied here, once a MediaPlayer exists. The layout work is posted so
            // that the video view's measured size is available.
            videoView.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, final int videoWidth, final int videoHeight) {
                    float volume = splashScreen.getVolume();
                    mp.setVolume(volume, volume);
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            int videoViewWidth = videoView.getMeasuredWidth();
                            int videoViewHeight = videoView.getMeasuredHeight();
                            float videoRatio = videoWidth * 1f / videoHeight;
                            float videoViewRatio = videoViewWidth * 1f / videoViewHeight;

                            ViewGroup.MarginLayoutParams warningIvParams = (ViewGroup.MarginLayoutParams) warningIv.getLayoutParams();
                            ViewGroup.MarginLayoutParams bottomIvParams = (ViewGroup.MarginLayoutParams) bottomIv.getLayoutParams();
                            int bottomMargin;
                            // The view is wider than the video, so the surface is taller than the
                            // screen. croppedHeight is half of that overflow, and it is subtracted so the
                            // margin stays measured from the visible bottom.
                            if (videoRatio < videoViewRatio) {
                                // 视频被截掉的高度
                                int croppedHeight = (videoViewHeight - screenHeight) / 2;
                                bottomMargin = (int) (videoViewHeight * 0.4f) - croppedHeight;
                            } else {
                                // Without cropping the margin is 40% of the view height; for
                                // example, 1920 gives 768.
                                bottomMargin = (int) (videoViewHeight * 0.4f);
                            }

                            // For example, with screenHeight 1080, design height 1440, ratio 0.75,
                            // images 200 and 100, and no crop: imagesHeight = 340 × 0.75 = 255 and
                            // bottomMargin = 432. The warning gets height 150 and margin
                            // (432−255)×3/5 + 140×0.75 ≈ 211. The bottom image gets height 75 and
                            // margin 30.
                            float heightRatio = screenHeight * 1f / finalDesignedHeightPixel;
                            // （图片高度 warningImageHeight + bottomImageHeight + ( 20 + 20 )）* 屏幕高度与设计高度的比值
                            // 留出 2 / 5 的空白
                            float imagesHeight = ((warningImageHeight + bottomImageHeight + (20 + 20)) * heightRatio);
                            warningIvParams.height = (int) (warningImageHeight * heightRatio);
                            warningIvParams.bottomMargin = (int) ((bottomMargin - imagesHeight) * 3 / 5 + (bottomImageHeight + 40) * heightRatio);
                            bottomIvParams.height = (int) (bottomImageHeight * heightRatio);
                            bottomIvParams.bottomMargin = (int) (40 * heightRatio);

                            bottomIv.setLayoutParams(bottomIvParams);
                        }
                    });
                }
            });
            // The first rendered frame starts the overlay fade. A "video not playing" report goes
            // down the same failure path as onError. Returning true marks the event as handled.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    String msg = "videoView onInfo, what: " + what + ", extra: " + extra;
                    GalaLogManager.i(TAG, msg);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        animatorSet.start();
                        return true;
                    } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING) {
                        // 视频无法播放，按失败处理
                        long lastSuccessTimeStamp = SharedPreferenceManager.getLong(KEY_VIDEO_PLAY_SUCCESS_TIMESTAMP, 0L, activity);
                        LogManager.platform().error(msg + "， 上次播放成功时间戳：" + lastSuccessTimeStamp, "视频闪屏");
                        // 需要有手动 stopPlayback()
                        onVideoCompletion(false);
                        return true;
                    }
                    return false;
                }
            });
            // Keeps playback in step with the lifecycle: pause records the position, and resume
            // seeks back to it and restarts. lastPosition starts at 0.
            final AbstractActivityLifecycleCallbacks callbacks = new AbstractActivityLifecycleCallbacks() {

                private int lastPosition;

                @Override
                public void onActivityResumed(Activity activity) {
                    videoView.seekTo(lastPosition);
                    videoView.start();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    videoView.pause();
                    lastPosition = videoView.getCurrentPosition();
                }

                // 开屏页面被销毁时不再监控
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    // Compared with the captured splash activity, so callbacks stop only when that
                    // activity is destroyed.
                    if (destroyed == activity) {
                        destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            };

            // The single end path for completion, error and "not playing". It unregisters the
            // lifecycle callbacks and stops playback before anything else. On success it stores
            // the success stamp, clears any failure stamp and advances. On failure it stamps the
            // failure, clears videoSplash and re-shows the same index through the image path. If
            // the end listener returns false, no stamp is written and the node does not advance.
            onCompletion = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
                    videoView.stopPlayback();
                    if(activity.isFinishing()) {
                        controller.next();
                        return;
                    }
                    boolean result = true;
                    OnSplashEndListener onSplashEndListener = SplashScreenNode.this.onSplashEndListener;
                    if (onSplashEndListener != null) {
                        result = onSplashEndListener.onSplashEnd(controller, new SplashViewControllerImpl(view), index, splashScreenList.size());
                    }
                    if (result) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        if (success) {
                            SharedPreferenceManager.putLong(KEY_VIDEO_PLAY_SUCCESS_TIMESTAMP, System.currentTimeMillis(), activity);
                            long lastFailTimeStamp = SharedPreferenceManager.getLong(KEY_VIDEO_PLAY_FAIL_TIMESTAMP, 0L, activity);
                            // 本地存储中如果上次播放有播放失败，后面再播一次成功则移除
                            if (lastFailTimeStamp > 0) {
                                LogManager.platform().info("视频闪屏播放成功, 上次播放失败时间戳：" + lastFailTimeStamp, "视频闪屏");
                                SharedPreferenceManager.remove(KEY_VIDEO_PLAY_FAIL_TIMESTAMP, activity);
                            }
                            showSplash(activity, controller, index + 1);
                        } else {
                            SharedPreferenceManager.putLong(KEY_VIDEO_PLAY_FAIL_TIMESTAMP, System.currentTimeMillis(), activity);
                            // 如果播放失败，则改用图片开屏重新展示当前页
                            splashScreen.setVideoSplash(false);
                            showSplash(activity, controller, index);
                        }
                    }
                }
            };

            // Reaching the natural end of the video counts as success.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoCompletion(true);
                }
            });

            // Returning true tells MediaPlayer the error is handled, so the completion listener is
            // not called as well.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    long lastSuccessTimeStamp = SharedPreferenceManager.getLong(KEY_VIDEO_PLAY_SUCCESS_TIMESTAMP, 0L, activity);
                    LogManager.platform().error("videoView onError, what: " + what + ", extra: " + extra + "， 上次播放成功时间戳：" + lastSuccessTimeStamp, "视频闪屏");
                    // 需要有手动 stopPlayback()
                    onVideoCompletion(false);
                    return true;
                }
            });
            // The view is attached and the lifecycle callbacks registered before start(). The
            // start listener is told only after playback has been requested.
            activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // activity 生命周期监控，只在开屏期间
            activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
            videoView.start();

            OnSplashStartListener onSplashStartListener = SplashScreenNode.this.onSplashStartListener;
            if (onSplashStartListener != null) {
                onSplashStartListener.onSplashStart(view, index, splashScreenList.size());
            }
        }

        /**
         * The null check covers a player callback that arrives before onCompletion is assigned,
         * since the listeners are set up first.
         */
        private void onVideoCompletion(boolean success) {
            if (onCompletion != null) {
                onCompletion.accept(success);
            }
        }
    }

    /**
     * Passed to the end listener so the caller can take the splash down itself after returning
     * false.
     */
    private static class SplashViewControllerImpl implements SplashViewController {

        private View splashView;

        public SplashViewControllerImpl(View splashView) {
            this.splashView = splashView;
        }

        @Override
        public View getSplashView() {
            return splashView;
        }

        /**
         * A view that is already detached is tolerated; after removal the reference is dropped, so
         * getSplashView returns null.
         */
        @Override
        public void removeSplashView() {
            final ViewGroup parent = (ViewGroup) splashView.getParent();
            if (parent != null) {
                parent.removeView(splashView);
            }
            splashView = null;
        }
    }

    public interface OnSplashStartListener {
        /**
         * 开屏页开始展示
         * @param view 开屏页根 view
         * @param index 开屏页在列表中的位置，从零计数
         * @param size 开屏页列表大小
         */
        void onSplashStart(View view, int index, int size);
    }

    public interface OnSplashEndListener {
        /**
         * 开屏页结束展示
         * @param controller 链条控制器
         * @param splashViewController {@link SplashViewController}
         * @param index 开屏页在列表中的位置，从零计数
         * @param size 开屏页列表大小
         * @return 当前开屏页是否展示结束，当此回调返回 true 时，根布局被移除并沿着链条继续回调，返回 false 时则用户处理后续的事情
         */
        boolean onSplashEnd(Chain.Controller controller, SplashViewController splashViewController, int index, int size);
    }

    public interface SplashViewController {

        View getSplashView();

        /**
         * 手动移除开屏 View，需要在 OnSplashEndListener 回调中返回 false 再移除
         */
        void removeSplashView();
    }
}
