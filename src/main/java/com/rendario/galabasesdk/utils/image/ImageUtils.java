/*
 * Loads an image from a local path or an http(s) URL into a Bitmap, and compresses bitmaps to
 * size-bounded JPEG bytes. Remote images are first written to cache/gala_images by download. Both
 * kinds of path then pass through decode, which checks existence, size and decodability before
 * calling back. On the worker thread, any exception from download or decode, including one thrown
 * by the callback, goes to onFail.
 */
package com.rendario.galabasesdk.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载与压缩。本地路径在调用线程上加载；http(s) 图片先在子线程下载到缓存目录，回调也在该子线程。
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    public interface LoadImageCallback {
        void onSuccess(String imageFilePath, Bitmap bitmap);

        void onFail(Exception e);
    }

    public static void loadBitmap(Activity activity, String url, LoadImageCallback callback) {
        loadBitmap(activity, url, Long.MAX_VALUE, callback);
    }

    /**
     * @param maxLength 图片文件的最大字节数，超过则失败
     */
    public static void loadBitmap(final Activity activity, final String url, final long maxLength, final LoadImageCallback callback) {
        // Only these two prefixes trigger a download; anything else, including other schemes, is
        // treated as a file path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        decode(download(activity, url, maxLength), maxLength, callback);
                    } catch (Exception e) {
                        GalaLogManager.e(TAG, "图片下载失败", e);
                        callback.onFail(e);
                    }
                }
            }).start();
        } else {
            decode(new File(url), maxLength, callback);
        }
    }

    static File download(Context context, String url, long maxLength) throws IOException {
        File dir = new File(context.getCacheDir(), "gala_images");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The cache name comes from the URL's hash, so loading the same URL again overwrites the
        // same file.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only 200 counts as success; any other status becomes an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    total += n;
                    // The limit is checked on the running total before writing, so a stream over
                    // maxLength stops without writing the chunk that crossed it.
                    if (total > maxLength) {
                        throw new IOException("image larger than " + maxLength + " bytes");
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }

    private static void decode(File file, long maxLength, LoadImageCallback callback) {
        if (!file.isFile()) {
            callback.onFail(new FileNotFoundException(file.getPath()));
            return;
        }
        // For downloaded files this repeats the limit already enforced while copying; for local
        // paths it is the only size check.
        if (file.length() > maxLength) {
            callback.onFail(new IOException("image larger than " + maxLength + " bytes"));
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            callback.onFail(new IOException("not an image: " + file.getPath()));
            return;
        }
        callback.onSuccess(file.getPath(), bitmap);
    }

    /**
     * 压成 JPEG：从 options.quality 起每次降 10，降到 10 仍超出 maxBytes 时把尺寸减半再试。
     */
    public static byte[] compressBitmapToByteArray(Bitmap bitmap, CompressOptions options) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap current = bitmap;
        int quality = options.quality;
        // Each pass re-encodes into a reset buffer. With a start quality of 80 the passes use 80,
        // 70, ..., 10, then keep 10 and halve the bitmap each time. With 85 they reach 5 before
        // halving starts.
        while (true) {
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // A 1x1 bitmap cannot shrink any further, so it ends the loop even when the output is
            // still over maxBytes, and those bytes are returned.
            if (out.size() <= options.maxBytes || (current.getWidth() <= 1 && current.getHeight() <= 1)) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                // Math.max keeps each side at least 1, so a 3x1 bitmap becomes 1x1 rather than
                // 1x0.
                Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2), Math.max(1, current.getHeight() / 2), true);
                // Only intermediate bitmaps are recycled; the caller's bitmap is left untouched.
                if (current != bitmap) {
                    current.recycle();
                }
                current = smaller;
            }
        }
        if (current != bitmap) {
            current.recycle();
        }
        return out.toByteArray();
    }
}
