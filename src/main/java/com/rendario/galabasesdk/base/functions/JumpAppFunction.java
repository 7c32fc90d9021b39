/*
 * Launches another installed app by package name. When that package has no launch intent, it opens
 * the supplied URL in an external browser or tells the game the app is missing. The static browser
 * helper is shared, since other functions call it as their fallback, and it copes with a null
 * activity by starting from the application context.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import org.json.JSONObject;

/**
 * 跳转到其他应用，data: {"packageName", "url"}
 * 应用未安装时用浏览器打开 url；没有 url 时回调 gala_base_sdk_app_not_installed（数据为包名）
 */
public class JumpAppFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            // getString throws when packageName is absent, which skips every branch and only logs.
            String packageName = json.getString("packageName");
            String url = json.optString("url");
            // 未安装时没有启动 Intent
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                activity.startActivity(intent);
                return "";
            }
            // An empty url, including a missing one because optString returns an empty string,
            // sends the not-installed event instead.
            if (!TextUtils.isEmpty(url)) {
                JumpByBrowser(activity, url);
            } else {
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_app_not_installed", packageName);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    /**
     * 用外部浏览器打开网页，activity 为空时用 Application 打开
     */
    public static void JumpByBrowser(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Context context = activity;
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only on this path.
            if (context == null) {
                context = GalaContext.applicationContext;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Failures such as no browser being available are logged and swallowed, and the caller
            // gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }
}
