/*
 * Searches a directory for a file whose MD5 matches a target and reports the outcome to the game
 * as a download-state event. The result is delivered through the search callback and notifyResult,
 * not through the return value, which is always "".
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFileByMd5Function implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            String targetMd5 = json.getString("targetMd5");
            // Both targetMd5 and searchDirectory are required; a missing key throws, is logged,
            // and no event is sent.
            String directory = json.getString("searchDirectory");
            if (TextUtils.isEmpty(directory)) {
                // getExternalFilesDir can return null when external storage is unavailable; the
                // resulting NullPointerException is caught below and no search runs.
                directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }

            Utils.findFileByMD5(new File(directory), targetMd5, new Utils.FileFoundCallback() {
                @Override
                public void onFileFound(File file) {
                    notifyResult(file);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    private void notifyResult(File file) {
        // The event carries the MD5-check sub-type and an empty url, and filePath becomes "" when
        // the callback passes a null file.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "on_base_call_back_gala_download_check_md5");
            json.put("url", "");
            json.put("filePath", file == null ? "" : file.getAbsolutePath());
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        // Dispatch happens even if building the JSON failed, so the game may receive an event with
        // fewer keys.
        GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_download_state_changed", json.toString());
    }
}
