/*
 * Process-wide singleton that holds at most one current LoadingDialog, creates it on the
 * Activity's UI thread and forwards dismiss to its hideDialog. show ignores calls while a dialog
 * is showing or within 500 ms of the last one created. A volatile token in pendingShow lets
 * dismiss cancel a show that has not run yet. The layout id and animation source are read when the
 * queued show runs, so set them before calling show.
 */
package com.rendario.galaapplicationbasesdk.util;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.rendario.galaapplicationbasesdk.base.ILoadingAnim;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

public class LoadingManager {

    private LoadingDialog loadingDialog;
    private ILoadingAnim animClass;
    private AnimatorSet animatorSet = null;
    /**
     * Set when a dialog is created, not when show is called; it starts at 0, so the first show
     * always passes.
     */
    private long lastTime;//500ms内快速调用防抖
    private int resourceID;
    // 尚未在 UI 线程执行的 show，dismiss 时取消
    private volatile Runnable pendingShow;

    private LoadingManager() {
    }
    public static LoadingManager getInstance() {
        return LoadingManager.Holder.INSTANCE;
    }
    private static class Holder {
        private static LoadingManager INSTANCE = new LoadingManager();
    }

    public void show(Context context) {
        GalaLogManager.LogD("LoadingManager:show");
        if ((loadingDialog != null && loadingDialog.isShowing()) ||
                (System.currentTimeMillis() - lastTime) < 500) {
            GalaLogManager.LogD("LoadingManager: 不重复 show");
            return;
        }

        // context must be an Activity, because the cast and runOnUiThread need one.
        if(context== null || ((Activity)context).isFinishing()){
            Log.e("GalaLogManager", "LoadingManager: mContext error");
            return;
        }

        pendingShow = new Runnable() {
            @Override
            public void run() {
                // Only the latest queued Runnable goes ahead; a newer show or a dismiss has
                // replaced or cleared the token.
                if (pendingShow != this) {
                    return;
                }
                pendingShow = null;
                lastTime = System.currentTimeMillis();
                loadingDialog = null;
                loadingDialog = new LoadingDialog(context, resourceID, animClass);
                loadingDialog.showDialog();
            }
        };
        ((Activity) context).runOnUiThread(pendingShow);
    }

    /**
     * Dismiss the loading bar
     */
    public void dismiss() {
        GalaLogManager.LogD("LoadingManager: dismiss");
        pendingShow = null;
        if (loadingDialog != null) {
            // hideDialog may keep the old dialog visible up to its minimum time, but the reference
            // is dropped either way.
            loadingDialog.hideDialog();
        }
        loadingDialog = null;
    }

    public void SetResourceID(int id){
        resourceID = id;
    }
    public void setAnimatorClass(ILoadingAnim animClass){this.animClass = animClass;}
}
