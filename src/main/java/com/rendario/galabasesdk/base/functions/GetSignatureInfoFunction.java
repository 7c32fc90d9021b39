/*
 * Reads the app's signature information on a new thread and sends it to the game as the
 * on_base_call_back_signature_info event, while call returns an empty string at once.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.appinfo.SignUtils;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

public class GetSignatureInfoFunction implements GalaSdkIFunction {
    @Override
    public Object call(String msgInfo, Activity thisActivity) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_signature_info", SignUtils.getSignatureInfo(thisActivity));
                }
            }).start();
        } catch (Exception e) {
            // The "unknown" fallback is sent only when creating or starting the thread throws;
            // anything thrown later inside run never reaches this catch.
            GalaLogManager.e(e);
            GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_signature_info", "unknown");
        }
        return "";
    }

}
