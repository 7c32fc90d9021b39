/*
 * Opens the store listing for a package so the user can rate it, first with a market scheme intent
 * and then with the store web page in a browser.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;

/**
 * 去应用商店评分，data: 包名（为空时用本应用）；没有应用商店时用浏览器打开商店网页
 */
public class GoEvaluateFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        // A null or empty data means the calling app's own package.
        String packageName = TextUtils.isEmpty(data) ? activity.getPackageName() : data;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the market scheme; the same package id is put
            // into the web URL.
            JumpAppFunction.JumpByBrowser(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
        return "";
    }
}
