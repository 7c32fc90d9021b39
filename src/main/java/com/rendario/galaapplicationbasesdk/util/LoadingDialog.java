/*
 * Shows a full-screen, non-cancelable loading dialog with a grace period. showDialog posts the
 * show 500 ms later on a main-thread Handler. hideDialog either cancels that pending show or keeps
 * an already visible dialog up for at least 500 ms. The two Runnables share mStartTime, the posted
 * flags and mDismissed, so a hide that comes before the delayed show stops the dialog from
 * appearing. Once shown, the dialog hides itself after 10 seconds even without hideDialog. An
 * optional ILoadingAnim supplies an AnimatorSet that starts on show and is cancelled on hide.
 */
package com.rendario.galaapplicationbasesdk.util;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rendario.galaapplicationbasesdk.R;
import com.rendario.galaapplicationbasesdk.base.ILoadingAnim;

public class LoadingDialog extends Dialog {

    /**
     * Time the dialog actually became visible, or -1 while it is not shown; hideDialog treats -1
     * as "hide at once".
     */
    private long mStartTime = -1;
    /**
     * These flags stop the same Runnable being posted twice; each Runnable clears its own flag
     * when it runs.
     */
    private boolean mPostedHide = false;
    private boolean mPostedShow = false;
    /**
     * Set by hideDialog so that a show Runnable already in the queue returns without displaying
     * the dialog.
     */
    private boolean mDismissed = false;
    private static final int MIN_SHOW_TIME = 500;
    private static final int MIN_DELAY = 500;
    private static final int MAX_SHOW_DELAY = 10000;//超过10秒 dismiss
    private AnimatorSet mAnimatorSet = null;
    private ILoadingAnim mAnimClass;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            mPostedHide = false;
            // Resetting to -1 makes any further hideDialog call post an immediate hide rather than
            // a delayed one.
            mStartTime = -1;
            if(LoadingDialog.this != null && LoadingDialog.this.isShowing()) {
                LoadingDialog.this.dismiss();
            }
            animEnd();
        }
    };

    private final Runnable mDelayedShow = new Runnable() {
        public void run() {
            mPostedShow = false;
            // The dialog needs a live Activity behind its Context; a missing or finishing one
            // aborts the show.
            if(scanForActivity(getContext()) == null || scanForActivity(getContext()).isFinishing()){
                Log.e("GalaLogManager", "LoadingDialog: mContext error");
                return;
            }
            if(mDismissed) return;

            mStartTime = System.currentTimeMillis();
            LoadingDialog.this.show();
            // Safety timeout that hides the dialog after MAX_SHOW_DELAY even if hideDialog never
            // comes.
            mHandler.postDelayed(mDelayedHide, MAX_SHOW_DELAY);
            //dialog宽高，全屏
            Window window = getWindow();

            // Stretches the dialog window to fill the screen after it has been shown.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);

            window.setWindowAnimations(R.style.PopWindowAnimStyle);
            //加载进度动画
            if(mAnimClass != null) {
                // The set is built from this dialog at each show and started here; mDelayedHide
                // cancels it.
                mAnimatorSet = mAnimClass.getAnimSet(LoadingDialog.this);
                animStart();
            }
        }
    };

    public LoadingDialog(Context context, int resourceID, ILoadingAnim animClass) {
        super(context, R.style.MyDialogStyle);
        // A non-positive layout id skips inflation and leaves mAnimClass null, so no animation is
        // ever started.
        if(resourceID <= 0) return;
        mAnimClass = animClass;
        //准备布局
        View view = LayoutInflater.from(getContext()).inflate(resourceID ,null);
        setContentView(view);
        //设置dialog参数
        setCancelable(false);
        setCanceledOnTouchOutside(false);//点击Dialog外部不消失
        //设置布局
        setContentView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public void showDialog() {
        // Clearing the start time and any pending hide starts a fresh cycle, so a hide queued by
        // an earlier hideDialog cannot close the new dialog.
        mStartTime = -1;
        mDismissed = false;
        mHandler.removeCallbacks(mDelayedHide);
        mPostedHide = false;
        if (!mPostedShow) {
            // Because of this delay, loads that call hideDialog within 500 ms never show the
            // dialog at all.
            mHandler.postDelayed(mDelayedShow, MIN_DELAY);
            mPostedShow = true;
        }
    }

    /* 隐藏
     */
    public void hideDialog() {
        mDismissed = true;
        mHandler.removeCallbacks(mDelayedShow);
        mPostedShow = false;
        // Example: shown at 1000 ms and hidden at 1200 ms gives diff 200, so the hide is posted
        // 300 ms later; if the dialog was never shown, the hide runs on the next loop.
        long diff = System.currentTimeMillis() - mStartTime;
        if (diff >= MIN_SHOW_TIME || mStartTime == -1) {
            //如果dialog显示的时长大于等于0.5秒，则直接隐藏dialog
            mHandler.post(mDelayedHide);
        } else {
            //dialog显示的时长小于0.5s,延时一段时间再隐藏dialog
            if (!mPostedHide) {
                mHandler.postDelayed(mDelayedHide, MIN_SHOW_TIME - diff);
                mPostedHide = true;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued Runnables so nothing runs against a detached dialog, and releases the
        // animation references.
        mHandler.removeCallbacks(mDelayedHide);
        mHandler.removeCallbacks(mDelayedShow);
        mAnimatorSet = null;
        mAnimClass = null;
    }

    public void animStart(){
        if(mAnimatorSet != null) mAnimatorSet.start();
    }

    private void animEnd(){
        if(mAnimatorSet != null) mAnimatorSet.cancel();
    }

    /**
     * 从 Context 中嗅探 Activity 实例
     */
    private Activity scanForActivity(Context context) {
        // Walks the ContextWrapper chain through getBaseContext until it finds an Activity or a
        // Context that is not a wrapper.
        if (context == null)
            return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

}
