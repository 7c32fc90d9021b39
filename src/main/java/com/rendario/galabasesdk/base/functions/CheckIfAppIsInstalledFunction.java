/*
 * Checks whether the package named in data is installed. The answer is returned synchronously, and
 * an event is also sent to the game in the not-installed case.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * data 为包名。已安装返回 "true"；未安装返回 "false"，并以包名发送 gala_base_sdk_app_not_installed
 */
public class CheckIfAppIsInstalledFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            if (ApplicationInfoUtil.isAppInstalled(activity, data)) {
                return "true";
            }
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_app_not_installed", data);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "false";
    }
}
