/*
 * Logs a marker through CustomFunction, then starts NetworkStateManager monitoring with a callback
 * that reports changes to the game. The event payload has the form "ispcode{#}ip". data is
 * ignored.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.network.NetworkStateManager;

public class StartNetworkMonitoringFunction implements GalaSdkIFunction {

    /// data：可选 不需要传参数
    @Override
    public Object call(String data, Activity activity) {
        CustomFunction.call("firebase_crashlytics_log", "开始网络监听");
        NetworkStateManager.getInstance().startMonitoring(activity, new NetworkStateManager.NetworkStateCallback() {
            @Override
            public void onAvailable(int ispcode, String ip) {
                // A null ip is sent as 0, so for example ispcode 1 with no address gives "1{#}0".
                if (ip == null)
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_network_state_change", ispcode + "{#}" + 0);
                else
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_network_state_change", ispcode + "{#}" + ip);
            }

            @Override
            public void onLost(int ispcode, String ip) {
                // A lost network always reports the address as 0, whatever ip is passed in.
                GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_network_state_change", ispcode + "{#}" + 0);

            }
        });
        return "";
    }
}
