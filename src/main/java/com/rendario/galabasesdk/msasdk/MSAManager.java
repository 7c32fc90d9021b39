/*
 * Lazily created singleton that fetches device identifiers through MiitHelper. Init must run
 * before GetDeviceIds, which otherwise only logs an error and never calls the listener. The result
 * is posted to the main thread, cached in OAID_ids when it is not empty, and delivered once to the
 * most recently registered listener.
 */
package com.rendario.galabasesdk.msasdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 获取MSA相关服务的id
 */
public class MSAManager {
    private GetDeviceIdListener _listener;
    private boolean isInitialized;
    private static MSAManager _msaManager;
    /**
     * Last non-empty identifier JSON received; an empty result never overwrites it.
     */
    public static String OAID_ids = "";

    public static MSAManager getInstance() {
        if (_msaManager == null) {
            _msaManager = new MSAManager();
        }
        return _msaManager;
    }

    private MSAManager() {
    }

    /**
     * 初始化，返回单例
     *
     * @param context
     */
    public MSAManager Init(Context context) {
        try {
            // Set before load, so the manager counts as initialized even if load throws.
            isInitialized = true;
            InitSo.load(context);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        return _msaManager;
    }

    /**
     * 获取设备标识
     *
     * @param context
     */
    public void GetDeviceIds(Context context, GetDeviceIdListener listener) {
        if (!isInitialized) {
            Log.e("GALA-ANDROID", "oaid未初始化");
            return;
        }
        // A later call replaces a pending listener, so only the newest caller gets the result.
        _listener = listener;

        try {
            MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
            miitHelper.getDeviceIds(context.getApplicationContext());

        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }

    public interface GetDeviceIdListener {
        void OnGet(String ids);
    }

    private MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {

        @Override
        public void OnIdsAvailable(String ids) {
            // Reposts to the main looper, so the cache update and the listener both run on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GalaLogManager.LogD("获取到的设备标识-->" + ids);

                    if (!"".equals(ids)) {
                        OAID_ids = ids;
                    }

                    if (_listener != null) {
                        _listener.OnGet(ids);
                        // Cleared after delivery, so a later callback without a new GetDeviceIds
                        // call reaches no one.
                        _listener = null;
                    }
                }
            });
        }
    };
}
