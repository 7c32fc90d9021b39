/*
 * Fetches the remote size of a URL's file, then searches a local directory for a file of exactly
 * that length and tells the game whether one exists. Both steps report through callbacks, so the
 * result is not part of the return value, which is always "".
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.network.FileSizeFetcher;
import com.rendario.galadownloader.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 通过 URL获取文件的长度 检查本地文件是否存在
 */
public class FindFileByUrlFileLengthFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            String url = json.getString("url");
            String searchDirectory = json.getString("searchDirectory");
            // Both url and searchDirectory are required; an empty searchDirectory falls back to
            // the external Downloads directory.
            String directory = TextUtils.isEmpty(searchDirectory)
                    ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() : searchDirectory;
            // directory is assigned once through the ternary so that it stays effectively final
            // and can be captured by these lambdas.
            FileSizeFetcher.getFileSize(url, urlFileSize -> {
                Utils.findFileByLength(new File(directory), urlFileSize, file -> {
                    JSONObject returnJson = new JSONObject();
                    try {
                        // isExist is sent as the string "true" or "false"; for example, a local
                        // 2048-byte file matching a 2048-byte remote size yields isExist "true"
                        // and size 2048.
                        String existStr = "false";
                        if (file != null) {
                            existStr = "true";
                        }
                        returnJson.put("isExist", existStr);
                        returnJson.put("size", urlFileSize);
                    } catch (Exception exception) {
                        GalaLogManager.e(exception);
                    }
                    // Sent even when a put failed, so the game may receive a JSON object missing
                    // isExist or size.
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_check_file_by_url_file_length_result", returnJson.toString());
                });
            });

        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
