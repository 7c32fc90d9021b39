/*
 * Describes one splash page: either an image splash drawn from a layout resource id or a
 * ready-made View, or a video splash built by the static video factory. It also carries the alpha
 * keyframes, the duration, the playback volume and two arrays of overlay image ids for the video
 * page. SplashScreenNode picks one of those arrays by screen shape, and may clear videoSplash so
 * that the same object is shown through the image path instead.
 */
package com.rendario.galabasesdk.base.splash;

import android.view.View;

/** 开屏页 */
public class SplashScreen {

    /**
     * Zero means "no layout"; the node then falls back to the view field.
     */
    private int layoutId;

    private View view;

    /** 透明度渐变值，{@link android.animation.ObjectAnimator#ofFloat(Object, String, float...)} */
    private float[] values;

    private long duration;

    /** 视频开屏 */
    private int videoResId = 0;

    // 背景大图：屏幕比例大
    private int[] drawableRes;
    // 背景大图：屏幕比例小
    private int[] largerDrawableRes;

    private boolean videoSplash = false;

    private float volume = 1f;

    /**
     * Used only by video(), which leaves layoutId at 0 and view null.
     */
    private SplashScreen() {

    }

    public SplashScreen(int layoutId) {
        this.layoutId = layoutId;
    }

    public SplashScreen(View view) {
        this.view = view;
    }

    /**
     * Once videoSplash is cleared, the page shows as an image only if setLayoutId or setView also
     * gave it content.
     */
    public static SplashScreen video(int videoResId) {
        SplashScreen splashScreen = new SplashScreen();
        splashScreen.videoResId = videoResId;
        splashScreen.videoSplash = true;
        return splashScreen;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public float[] getValues() {
        return values;
    }

    /**
     * Stores the varargs array itself, so a caller's array is shared rather than copied.
     */
    public void setValues(float... values) {
        this.values = values;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getVideoResId() {
        return videoResId;
    }

    public int[] getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int[] drawableRes) {
        this.drawableRes = drawableRes;
    }

    public int[] getLargerDrawableRes() {
        return largerDrawableRes;
    }

    public void setLargerDrawableRes(int[] largerDrawableRes) {
        this.largerDrawableRes = largerDrawableRes;
    }

    public boolean isVideoSplash() {
        return videoSplash;
    }

    public void setVideoSplash(boolean videoSplash) {
        this.videoSplash = videoSplash;
    }

    /** 视频开屏播放音量, 0~1 */
    public float getVolume() {
        return volume;
    }

    /**
     * Clamps into [0, 1]: 1.5 is stored as 1 and -0.2 as 0. NaN fails both comparisons and is
     * stored unchanged.
     */
    public void setVolume(float volume) {
        if (volume < 0f) {
            volume = 0f;
        } else if (volume > 1f) {
            volume = 1f;
        }
        this.volume = volume;
    }
}
