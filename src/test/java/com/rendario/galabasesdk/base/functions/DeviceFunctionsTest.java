/*
 * Exercises the SDK's device, system, network, sensor and identity functions through the same name
 * lookup and call(data, activity) entry the game uses, with Robolectric shadows in place of the
 * system services. Most functions answer with a return string, often JSON or "true"/"false".
 * Others report through messages captured by UnityEventLog and read back with events.last. Some
 * tests depend on process-wide state: SDK config set through UnityEventLog.sdkConfig, static
 * caches in DeviceInfoUtil, or MSAManager.OAID_ids. Those tests set that state before calling, so
 * an earlier test cannot decide the result.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.google.GalaGoogleManager;
import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.utils.appinfo.IconChangeManager;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Locale;

/** 设备/系统/网络/传感器类功能，按 Unity 的方式 call(data, activity) 调用 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionsTest {
    private Activity activity;
    private UnityEventLog events;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new UnityEventLog();
    }

    @Test
    public void powerSaveModeAndEmulator() {
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        // The shadowed power manager's flag comes back as the string "true".
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_power_save_mode").call("", activity));
        // FairGuard 的取证SDK不在构建中：初始化失败，按真机回答
        assertEquals("false", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_is_emulator").call("", activity));
    }

    @Test
    public void countryCodeFallsBackFromSimToNetworkToLocaleAndOperator() throws Exception {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("cn");
        shadowOf(tm).setNetworkCountryIso("us");
        // The SIM country wins when present and is returned upper-cased: "cn" gives "CN" even
        // though the network says "us".
        assertEquals("CN", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_country_code").call("", activity));
        shadowOf(tm).setSimCountryIso("");
        // An empty SIM country falls through to the network country, so "us" gives "US".
        assertEquals("US", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_country_code").call("", activity));
        shadowOf(tm).setNetworkCountryIso("");
        // With both ISO codes empty, the answer is the default locale's country.
        assertEquals(Locale.getDefault().getCountry(), getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_country_code").call("", activity));

        shadowOf(tm).setNetworkOperatorName("Rendario Mobile");
        shadowOf(tm).setNetworkOperator("46000");
        // Operator name and numeric operator code come back as one JSON object, and this exact
        // string comparison depends on the key order shown.
        assertEquals("{\"operatorName\":\"Rendario Mobile\",\"operator\":\"46000\"}", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_network_operator").call("", activity));
    }

    @Test
    public void installedAppAndItsVersion() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionName = "3.2.1";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // A package known to the package manager counts as installed, and its versionName is
        // returned unchanged.
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_check_if_app_installed").call("com.example.other", activity));
        assertEquals("3.2.1", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_version_info_by_package_name").call("com.example.other", activity));
        // A successful check sends no message, so the last recorded event is still empty.
        assertEquals("", events.last());

        assertEquals("false", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_check_if_app_installed").call("com.example.missing", activity));
        // A missing package answers "false" and also sends an app-not-installed message with the
        // package name after the {#} separator.
        assertEquals("gala_base_sdk_app_not_installed{#}com.example.missing", events.last());
        // The version query for an unknown package returns an empty string rather than failing.
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_version_info_by_package_name").call("com.example.missing", activity));
    }

    @Test
    public void vibrationTakesMilliseconds() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The data string is the duration in milliseconds, so "300" reaches the vibrator as 300
        // ms.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_play_vibration").call("300", activity);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void gyroscopeSendsReadingsUntilSwitchedOff() {
        GalaSdkIFunction function = getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_change_gyroscope");
        // Switching the gyroscope on answers "false" while the sensor manager has no gyroscope
        // sensor.
        assertEquals("false", function.call("true", activity));

        SensorManager sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        // Once a gyroscope is registered the same call succeeds, and the function object itself
        // becomes the sensor listener, as the cast below relies on.
        assertEquals("true", function.call("true", activity));
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{0.5f, -1f, 2f}).setTimestamp(1).build());
        // Each reading becomes one message, with the three axis values printed as floats and
        // joined by {#}, so -1f appears as -1.0.
        assertEquals("gala_base_sdk_gyroscope_change{#}0.5{#}-1.0{#}2.0", events.last());

        assertEquals("false", function.call("false", activity));
        // Switching off answers "false" and removes the function from the sensor manager's
        // listeners.
        assertFalse(shadowOf(sensorManager).hasListener((ChangeGyroscopeStateFunction) function));
    }

    @Test
    public void systemUsage() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4000L;
        memoryInfo.availMem = 1000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // The data directory gets 100 blocks, 50 free and 40 available. availStorage uses the
        // available count (40 times the block size), not the free count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        JSONObject usage = new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_system_usage_info").call("", activity));
        // totalMem is passed through from the shadowed memory info unchanged.
        assertEquals(4000L, usage.getLong("totalMem"));
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, usage.getLong("availStorage"));
    }

    @Test
    public void gaidIsReadFromPlayServicesAtInit() throws Exception {
        // The fake service checks the interface token, then answers transaction code 1 with the id
        // and any other code with null.
        Binder advertisingIdService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "gaid-1" : null);
                return true;
            }
        };
        // Binding the Play services advertising-id intent now connects to the fake binder above.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), advertisingIdService);
        new GalaGoogleManager().sdkInit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The id arrives asynchronously after init, so the test polls up to 100 times at 20 ms
        // (about two seconds) until it is non-empty.
        for (int i = 0; i < 100 && GalaGoogleManager.getGAID().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("gaid-1", GalaGoogleManager.getGAID());
    }

    @Test
    public void iconChangesWhenTheGameActivityIsDestroyed() throws Exception {
        // The config lists the icon aliases by index; the "1" passed below selects the second
        // entry, GalaIconNew.
        UnityEventLog.sdkConfig("gala_base_activity_array", "GalaIconDefault,GalaIconNew");
        PackageManager pm = activity.getPackageManager();
        ComponentName defaultIcon = new ComponentName(activity, "com.rendario.galabasesdk.GalaIconDefault");
        ComponentName newIcon = new ComponentName(activity, "com.rendario.galabasesdk.GalaIconNew");
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_change_icon").call("1", activity));
        // 保存后不立即切换，游戏 activity 销毁时(BaseUnityGameActivity.onDestroy)才切换
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(newIcon));
        // Applying the saved choice enables the chosen alias and disables the other, here
        // GalaIconDefault.
        IconChangeManager.changeIcon(activity);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(newIcon));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(defaultIcon));
        UnityEventLog.sdkConfig((String[]) null);
    }

    @Test
    public void batteryLevelAndTemperatureComeFromTheStickyBroadcast() {
        // With no battery broadcast sticky yet, the level falls back to -1.0.
        assertEquals("-1.0", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_battery_level").call("", activity));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        // Level is divided by scale, so 42 / 100 gives 0.42; temperature is in tenths of a degree,
        // so 315 gives 31.5.
        assertEquals("0.42", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_battery_level").call("", activity));
        assertEquals("31.5", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_device_temperature").call("", activity));
    }

    @Test
    public void wifiFrequencyAndBluetooth() {
        // Without connection info, the function answers with a fixed not-connected message.
        assertEquals("Not connected to Wi-Fi", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_wifi_frequency").call("", activity));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setFrequency(5180);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A frequency of 5180 MHz lies in the 5 GHz band and is reported as "5.0GHz Wi-Fi".
        assertEquals("5.0GHz Wi-Fi", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_wifi_frequency").call("", activity));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The default adapter's enabled flag is returned as "true".
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_bluetooth_state").call("", activity));
    }

    @Test
    public void deviceIdAndAdParametersUseTheAndroidId() throws Exception {
        // DeviceInfoUtil 在进程内缓存 id，先清掉别的测试留下的
        for (String name : new String[]{"sDeviceId", "sAndroidId"}) {
            Field field = DeviceInfoUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The device id is derived from the Android id "abc". It is compared in lower case, so the
        // hex case of the returned digest does not matter.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_device_id").call("", activity)).toLowerCase());

        MSAManager.OAID_ids = "{\"isSupport\":\"true\",\"OAID\":\"oaid-1\"}";
        // The OAID is taken from the JSON in MSAManager.OAID_ids when isSupport is "true";
        // androidid is the raw Android id set above.
        JSONObject ads = new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_parameter_for_ads").call("", activity));
        assertEquals("abc", ads.getString("androidid"));
        assertEquals("oaid-1", ads.getString("oaid"));
        assertEquals("", ads.getString("gaid"));
        MSAManager.OAID_ids = "{\"isSupport\":\"false\"}";
        // With isSupport "false", the oaid field is still present but empty.
        assertEquals("", new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_parameter_for_ads").call("", activity)).getString("oaid"));
    }

    @Test
    public void deviceInfoAndSystemInfo() throws Exception {
        ShadowBuild.setBrand("Rendario");
        ShadowBuild.setModel("R1");
        // Brand and model set through ShadowBuild appear in the device info JSON, and SdkInt
        // reports the API level the test runs at.
        JSONObject info = new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_device_info").call("", activity));
        assertEquals("Rendario", info.getString("DevBrand"));
        assertEquals(35, info.getInt("SdkInt"));
        // 温度文件因机器而异，只要求是整数
        Integer.parseInt((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_cpu_temperature").call("", activity));

        // galaPhoneInfos names the fields wanted, joined by {#}, and the result is a JSON object
        // keyed by those names; DeviceIdToken is empty in this setup.
        JSONObject system = new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_device_system_info").call(
                "{\"galaPhoneInfos\":\"System{#}DevModel{#}DeviceIdToken{#}GetDeviceIdToken{#}GAID\"}", activity));
        assertEquals("android", system.getString("System"));
        assertEquals("R1", system.getString("DevModel"));
        assertEquals("", system.getString("DeviceIdToken"));
    }

    @Test
    public void networkInfoOnWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network is reported as networkType 1; only the presence of
        // the ip key is checked, not its value.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject json = new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_network_info").call("", activity));
        assertEquals(1, json.getInt("networkType"));
        assertTrue(json.has("ip"));
    }

    @Test
    public void trackingIdsAndAttributionOnlyForSwitchedOnSdks() throws Exception {
        // With no tracking SDK switched on, the answer is an empty JSON object.
        assertEquals("{}", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_tracking_sdk_info").call("", activity));
        UnityEventLog.sdkConfig("gala_base_trackingio_switch", "true", "gala_base_trackingio_appid", "app-1",
                "gala_base_gravity_engine_switch", "true");
        // Only switched-on SDKs appear: TrackingIO maps to its app id, and GravityEngine maps to
        // the string "{}".
        assertEquals("{\"TrackingIO\":\"app-1\",\"GravityEngine\":\"{}\"}", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_tracking_sdk_info").call("", activity));
        // In this setup, attribution data for GravityEngine is also "{}".
        assertEquals("{}", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_attribution_data").call("GravityEngine", activity));
        UnityEventLog.sdkConfig((String[]) null);
    }
}
