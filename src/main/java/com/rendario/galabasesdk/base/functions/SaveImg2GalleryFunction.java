/*
 * Saves a shared image into the device gallery as the "Gallery" share way. sdkShare reads imageUrl
 * from the JSON data and hands it to ImageUtils.loadBitmap. In the success callback, save encodes
 * the bitmap as PNG through write and then sends gala_base_sdk_share_success to the game. A
 * failure in parsing, loading or writing ends in ShareFunction.dispatchResult with code 2002 and
 * this share way. The bitmap is recycled after the save attempt, whether or not it succeeded.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithShare;
import com.rendario.galabasesdk.utils.image.ImageUtils;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 分享方式 "Gallery"：把 imageUrl（本地路径或 http 地址）的图片存入系统相册。
 * Android 10 起写入 MediaStore（Pictures/应用包名），无需存储权限；更低版本写入公共 Pictures 目录并通知媒体扫描。
 */
public class SaveImg2GalleryFunction implements IGalaSDKManagerWithShare {
    /**
     * Share-way label sent with each failure result, so the game can tell which share target
     * failed.
     */
    private static final String SHARE_WAY_TYPE = "Gallery";

    @Override
    public void sdkShare(final Activity activity, String data) {
        try {
            String imageUrl = new JSONObject(data).optString("imageUrl");
            ImageUtils.loadBitmap(activity, imageUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onSuccess(String imageFilePath, Bitmap bitmap) {
                    try {
                        // Exceptions thrown while writing go through this callback's own onFail,
                        // so write errors and load errors reach the game as the same 2002 result.
                        save(activity, bitmap);
                        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_success", null);
                    } catch (Exception e) {
                        onFail(e);
                    } finally {
                        // Recycled in finally so the bitmap memory is freed on both success and
                        // failure; nothing may use the bitmap after save returns.
                        bitmap.recycle();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    GalaLogManager.e(e);
                    ShareFunction.dispatchResult(2002, "保存相册失败" + e.getMessage(), SHARE_WAY_TYPE);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
            ShareFunction.dispatchResult(2002, "程序错误" + e.getMessage(), SHARE_WAY_TYPE);
        }
    }

    /**
     * 以 PNG 写入相册
     */
    private void save(Activity activity, Bitmap bitmap) throws IOException {
        // A timestamped name such as gala_<millis>.png keeps repeated saves from colliding.
        String name = "gala_" + System.currentTimeMillis() + ".png";
        OutputStream out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + activity.getPackageName());
            // IS_PENDING 1 hides the entry from other apps while the PNG is being written; it is
            // set back to 0 after write so the image becomes visible.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null Uri or a null stream aborts the save with an IOException, which sdkShare
            // reports as a 2002 failure.
            if (uri == null || (out = resolver.openOutputStream(uri)) == null) {
                throw new IOException("MediaStore insert failed");
            }
            write(bitmap, out);
            // values is cleared so that the update only flips IS_PENDING and does not rewrite the
            // name, type or path.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // mkdirs is tried only when the directory is missing; if it fails, the save stops
            // before any file is opened.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, name);
            write(bitmap, new FileOutputStream(target));
            // The media scan makes the new file appear in gallery apps on these older versions,
            // which lack the MediaStore pending flag.
            MediaScannerConnection.scanFile(activity, new String[]{target.getPath()}, new String[]{"image/png"}, null);
        }
    }

    /**
     * Encodes the bitmap as lossless PNG, where the quality value 100 has no effect. finally
     * closes the stream even when compress returns false or throws.
     */
    private static void write(Bitmap bitmap, OutputStream out) throws IOException {
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        } finally {
            out.close();
        }
    }
}
