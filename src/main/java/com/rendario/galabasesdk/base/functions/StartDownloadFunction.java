/*
 * Starts a file download from JSON options and returns the downloader's result, or an empty string
 * when the downloader class is absent or anything fails. Each call rebuilds a DownloadConfig with
 * the requested progress-callback interval. It re-inits the GalaDownloader singleton with that
 * config, then calls download with the remaining options.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.DownloadConfig;
import com.rendario.galadownloader.GalaDownloader;

import org.json.JSONObject;

/**
 * 开始下载
 */

public class StartDownloadFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        //检查 GalaDownloader 是否已经绑定
        if (!ClassUtil.checkIfExistsClass("com.rendario.galadownloader.GalaDownloader"))
            return "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // url is the only required key; getString throws when it is missing, which ends in the
            // catch and an empty result.
            String url = jsonObject.getString("url");
            String title = jsonObject.optString("title", "");
            boolean isEnableMobile = jsonObject.optBoolean("isEnableMobile", false);
            // Only the exact text "MODE_GALA" selects GalaDownloader.MODE_GALA; any other value,
            // including a lowercase one, uses MODE_SYSTEM.
            String mode = jsonObject.optString("mode", "MODE_SYSTEM");
            boolean showNotification = jsonObject.optBoolean("showNotification", true);
            String md5 = jsonObject.optString("md5", "");
            long callbackInterval = jsonObject.optLong("callbackInterval", 1000);
            DownloadConfig.Builder builder = new DownloadConfig.Builder(activity);
            //设置下载进度回调频率（毫秒）
            builder.setProgressCallbackInterval(callbackInterval);
            // init must come before download, and because it runs on every call, the latest
            // callbackInterval applies to the shared instance.
            GalaDownloader.getInstance().init(builder.build());
            return GalaDownloader.getInstance().download(url, title, md5, isEnableMobile, showNotification, null, mode.equals("MODE_GALA") ? GalaDownloader.MODE_GALA : GalaDownloader.MODE_SYSTEM);
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "";
        }
    }
}
