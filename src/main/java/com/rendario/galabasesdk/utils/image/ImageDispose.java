/*
 * Downloads an image URL into the app cache on a new thread and hands the local path to the
 * listener on the main thread. The download goes through ImageUtils.download with no size cap and
 * needs GalaContext.applicationContext to be set beforehand.
 */
package com.rendario.galabasesdk.utils.image;

import android.os.Handler;
import android.os.Looper;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

/**
 * Description: 网络图片下载到本地
 */
public class ImageDispose {

    public interface ImageListener {
        /**
         * @param imagePath 本地图片路径，失败时为空
         */
        void onResult(String imagePath);
    }

    /**
     * 在子线程下载，结果回到主线程
     */
    public static void downloadImage(final String url, final ImageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = download(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(path);
                    }
                });
            }
        }).start();
    }

    private static String download(String url) {
        try {
            // Exceptions, including a response other than 200, are logged and mapped to "" rather
            // than propagated out of the thread.
            return ImageUtils.download(GalaContext.applicationContext, url, Long.MAX_VALUE).getAbsolutePath();
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "";
        }
    }
}
