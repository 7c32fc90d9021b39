/*
 * Lists the paths of images, videos or audio files on the device, newest first, after asking for
 * the read permission that fits the media type and OS version. call picks the MediaStore URI and
 * permission, requests the permission and returns an empty string; the listener queries the media
 * store and sends either a success event with a JSON array of paths or a failure event with a
 * reason.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.permission.GalaPermissionListener;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONArray;

/**
 * 搜索本机的多媒体文件，data: image / video / audio（默认 image）
 * 取得读取权限后回调 gala_base_get_media_files_success（文件路径的 JSON 数组，新的在前），
 * 权限未授予或查询失败回调 gala_base_get_media_files_fail
 * 权限须在应用的 AndroidManifest.xml 中声明：Android 13 起 READ_MEDIA_IMAGES/VIDEO/AUDIO，之前 READ_EXTERNAL_STORAGE
 */
public class GetMediaFilesFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, final Activity activity) {
        final Uri uri;
        String permission;
        // Any value other than "video" or "audio", including null or an empty string, selects
        // images.
        if ("video".equals(data)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            permission = "android.permission.READ_MEDIA_VIDEO";
        } else if ("audio".equals(data)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            permission = "android.permission.READ_MEDIA_AUDIO";
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            permission = "android.permission.READ_MEDIA_IMAGES";
        }
        // Below Android 13 one storage permission covers all three media types, so it replaces the
        // per-type permission chosen above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission = "android.permission.READ_EXTERNAL_STORAGE";
        }
        // The query runs only inside this listener, after the permission result is known.
        GalaPermissionManager.getInstance().requestPermission(activity, permission, new GalaPermissionListener() {
            @Override
            public void onResult(int result) {
                if (result != GalaPermissionManager.PERMISSION_GRANTED) {
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_get_media_files_fail", "permission not granted");
                    return;
                }
                JSONArray paths = new JSONArray();
                // Only the DATA column is read, and sorting by DATE_ADDED descending puts the
                // newest files first; try-with-resources closes the cursor on every path.
                try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                    // A null cursor skips the loop, so the success event carries an empty array.
                    while (cursor != null && cursor.moveToNext()) {
                        paths.put(cursor.getString(0));
                    }
                } catch (Exception e) {
                    GalaLogManager.e(e);
                    // The failure text is the exception's toString, including its class name, not
                    // just the message.
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_get_media_files_fail", e.toString());
                    return;
                }
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_get_media_files_success", paths.toString());
            }
        });
        return "";
    }
}
