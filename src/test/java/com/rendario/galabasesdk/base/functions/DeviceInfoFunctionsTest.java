package com.rendario.galabasesdk.base.functions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

/** 经 DeviceInfoUtil 的设备信息类功能 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFunctionsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void batteryLevelAndTemperatureComeFromTheStickyBroadcast() {
        assertEquals("-1.0", new GetBatteryLevelFunction().call("", activity));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        assertEquals("0.42", new GetBatteryLevelFunction().call("", activity));
        assertEquals("31.5", new GetDeviceTemperatureFunction().call("", activity));
    }

    @Test
    public void wifiFrequencyAndBluetooth() {
        assertEquals("Not connected to Wi-Fi", new GetWifiFrequencyFunction().call("", activity));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setFrequency(5180);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("5.0GHz Wi-Fi", new GetWifiFrequencyFunction().call("", activity));

        assertEquals("false", new GetBluetoothStateFunction().call("", activity));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("true", new GetBluetoothStateFunction().call("", activity));
    }

    @Test
    public void deviceIdAndAdParametersUseTheAndroidId() throws Exception {
        // DeviceInfoUtil 在进程内缓存 id，先清掉别的测试留下的
        for (String name : new String[]{"sDeviceId", "sAndroidId"}) {
            Field field = DeviceInfoUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ((String) new GetDeviceIDFunction().call("", activity)).toLowerCase());

        MSAManager.OAID_ids = "{\"isSupport\":\"true\",\"OAID\":\"oaid-1\"}";
        JSONObject ads = new JSONObject((String) new GetParameterForAdsFunction().call("", activity));
        assertEquals("abc", ads.getString("androidid"));
        assertEquals("oaid-1", ads.getString("oaid"));
        assertEquals("", ads.getString("gaid"));
        MSAManager.OAID_ids = "{\"isSupport\":\"false\"}";
        assertEquals("", new JSONObject((String) new GetParameterForAdsFunction().call("", activity)).getString("oaid"));
    }

    @Test
    public void deviceInfoAndSystemInfo() throws Exception {
        ShadowBuild.setBrand("Rendario");
        ShadowBuild.setModel("R1");
        JSONObject info = new JSONObject((String) new GetDeviceInfoFunction().call("", activity));
        assertEquals("Rendario", info.getString("DevBrand"));
        assertEquals("R1", info.getString("DevModel"));
        assertEquals(35, info.getInt("SdkInt"));
        // 温度文件因机器而异，只要求是整数
        Integer.parseInt((String) new GetCPUTemperatureFunction().call("", activity));

        JSONObject system = new JSONObject((String) new GetDeviceSystemInfoFunction().call(
                "{\"galaPhoneInfos\":\"System{#}DevModel{#}DeviceIdToken{#}GetDeviceIdToken{#}GAID\"}", activity));
        assertEquals("android", system.getString("System"));
        assertEquals("R1", system.getString("DevModel"));
        assertEquals("", system.getString("DeviceIdToken"));
        assertEquals("", system.getString("GAID"));
    }

    @Test
    public void networkInfoWithoutAndWithWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, new JSONObject((String) new GetNetworkInfoFunction().call("", activity)).getInt("networkType"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject json = new JSONObject((String) new GetNetworkInfoFunction().call("", activity));
        assertEquals(1, json.getInt("networkType"));
        json.getString("ip");
    }

    @Test
    public void trackingIdsAndAttributionOnlyForSwitchedOnSdks() throws Exception {
        assertEquals("{}", new GetTrackingIDInfoFunction().call("", activity));
        UnityEvents.sdkConfig("gala_base_trackingio_switch", "true", "gala_base_trackingio_appid", "app-1",
                "gala_base_gravity_engine_switch", "true");
        assertEquals("{\"TrackingIO\":\"app-1\",\"GravityEngine\":\"{}\"}", new GetTrackingIDInfoFunction().call("", activity));
        assertEquals("{}", new GetAttributionFunction().call("GravityEngine", activity));
        UnityEvents.sdkConfig((String[]) null);
    }
}
