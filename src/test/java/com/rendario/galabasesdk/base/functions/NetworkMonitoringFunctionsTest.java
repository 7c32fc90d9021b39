/*
 * Starts network monitoring, reports a lost network through each registered ConnectivityManager
 * callback, and checks the resulting state-change event. It then calls bind socket and stops
 * monitoring, which must unregister every callback.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

/** 网络监听：WiFi/蜂窝网络的变化以 "类型{#}IP" 回到 Unity；没有记录到 IPv4 的网络不能绑定 socket */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitoringFunctionsTest {
    @Test
    public void monitoringReportsChangesUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityEventLog events = new UnityEventLog();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_start_network_monitoring").call("", activity));
        // Starting monitoring registers exactly two network callbacks.
        assertEquals(2, shadowOf(cm).getNetworkCallbacks().size());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Each callback receives the same new network, which has no link addresses recorded.
            callback.onLost(ShadowNetwork.newInstance(100));
        }
        // 丢失的网络以 IP 0 通知，类型为 TRANSPORT_CELLULAR(0) 或 TRANSPORT_WIFI(1)
        assertTrue(events.last().matches("on_base_call_back_network_state_change\\{#\\}[01]\\{#\\}0"));
        // Bind socket returns the empty string in this case as well.
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_bind_socket").call("{\"networkType\":1,\"fd\":5}", activity));

        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_stop_network_monitoring").call("", activity);
        // Stopping monitoring unregisters both callbacks.
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
    }
}
