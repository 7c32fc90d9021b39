package com.rendario.galabasesdk.utils.image;

import android.os.Handler;
import android.os.Looper;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        HttpURLConnection connection = null;
        try {
            String name = Integer.toHexString(url.hashCode());
            int dot = url.lastIndexOf('.');
            if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
                name += url.substring(dot);
            }
            File file = new File(GalaContext.applicationContext.getExternalFilesDir("gala_image"), name);
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                GalaLogManager.e("ImageDispose", "download fail, code: " + connection.getResponseCode() + " url: " + url);
                return "";
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
