/*
 * Static helpers that read device and app facts for the SDK: identifiers, model, brand, app
 * version code, CPU name, model and temperature, battery state, Bluetooth state and Wi-Fi band.
 * The Android ID is looked up once and kept both in a static field and in SharedPreferenceManager
 * storage. The device ID is derived from it and cached in its own static field, so getDeviceId
 * depends on getAndroidID. getCpuModel falls back from build constants to SystemProperties, which
 * it refreshes with init before each lookup. Several readers catch failures and return an empty
 * string, zero, -1 or false instead of throwing.
 */
package com.rendario.galabasesdk.utils.deviceInfo;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.dataProcessing.StringUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 设备信息帮助类
 *
 */
public class DeviceInfoUtil {

    /**
     * Cached device ID; volatile so a value written by one thread is seen by others without
     * locking.
     */
    private static volatile String sDeviceId;

    /**
     * Cached Android ID, written under the class lock in getAndroidID and read without the lock
     * once set.
     */
    private static volatile String sAndroidId;

    private static final String KEY_ANDROID_ID = "android_id";

    /**
     * 生成唯一识别码
     *
     * @param context 上下文
     * @return 唯一识别码
     */
    public static String getDeviceId(Context context) {
        // Reads the volatile field once into a local so the null check and the return see the same
        // value. Without a lock two threads may both compute it, but both hash the same cached
        // Android ID. With a null context and nothing cached, null is returned.
        String deviceId = sDeviceId;
        if (context != null && deviceId == null) {
            deviceId = StringUtil.md5Decode32(getAndroidID(context), false);
            sDeviceId = deviceId;
        }
        return deviceId;
    }

    /**
     * 获取 AndroidId ，初次获取后存贮在 SharedPreference 中
     *
     * @param context 上下文
     * @return AndroidId
     */
    public static String getAndroidID(Context context) {
        // Double-checked locking: the outer test skips the lock once a value is cached, and the
        // inner test stops a thread that waited on the lock from reading storage again. A null
        // context with nothing cached returns null.
        if (context != null && sAndroidId == null) {
            synchronized (DeviceInfoUtil.class) {
                if (sAndroidId == null) {
                    // The stored value is tried before the system setting, so the ID persisted on
                    // the first run is reused.
                    String androidId = SharedPreferenceManager.getString(KEY_ANDROID_ID, "",
                            context);
                    if (TextUtils.isEmpty(androidId)) {
                        try {
                            androidId = Settings.Secure.getString(
                                    context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            SharedPreferenceManager.putString(KEY_ANDROID_ID, androidId, context);
                        } catch (Exception e) {
                            GalaLogManager.logE(e);
                        }
                    }
                    // Cached even when empty: if the system read threw, androidId is still the
                    // empty stored value, and later calls return it without retrying while the
                    // process lives.
                    sAndroidId = androidId;
                }
            }
        }
        return sAndroidId;
    }

    /**
     * 获取设备标识码
     *
     * @param context 上下文
     * @return 设备标识码
     */
    public static String getIMEIStatus(Context context) {
        //安卓9以上直接返回默认值
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // VERSION_CODES.P is API 28, so from API 29 on this string of fifteen zeros is
            // returned without touching TelephonyManager.
            return "000000000000000";
        }
        String imei = null;

        // On API 28 and below the telephony service is queried, and a null or empty reply becomes
        // the same fifteen zeros, so this path never returns null or empty.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        if ("".equals(imei) || imei == null) {
            imei = "000000000000000";
        }


        return imei;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getSystemModel() {
        // Build.MODEL is a static constant; the catch only keeps the empty default if reading it
        // throws.
        String systemModel = "";
        try {
            systemModel = android.os.Build.MODEL;
        } catch (Exception e) {
            systemModel = "";
        }
        return systemModel;
    }

    /**
     * 获取设备品牌
     *
     * @return 设备品牌
     */
    public static String getDeviceBrand() {
        // Same pattern as getSystemModel, reading Build.BRAND.
        String brand = "";
        try {
            brand = android.os.Build.BRAND;
        } catch (Exception e) {
            brand = "";
        }
        return brand;
    }

    /**
     * APP版本号
     *
     * @param context 上下文
     * @return APP版本号
     */
    public static int getVersionCode(Context context) {

        // Stays 0 when the package lookup fails; flag 0 asks PackageManager for no extra package
        // details.
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Android目标版本校验
     *
     * @return true：24及以上，false：24以下
     */
    public static boolean checkAndroidNotBelowN() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 获取硬件名称  关键字 hardware
     */
    public static String getCpuName() {
        String cpuName = "";
        // 读取系统配置文件/proc/cpuinfo
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // Matching below is case-sensitive, so a lowercase hardware line is passed over; with
            // no match cpuName stays empty.
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text;
            while ((text = br.readLine()) != null) {
                // 寻找标示字符串 hardware，只取第一个匹配行
                if (text.contains("Hardware")) {
                    // Splits on the first colon followed by whitespace, into at most two parts, so
                    // "Hardware\t: ABC 1:2" gives "ABC 1:2". A line with no whitespace after the
                    // colon yields one part and leaves cpuName empty.
                    String[] array = text.split(":\\s+", 2);
                    if (array.length > 1) {
                        cpuName = array[1];
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("GalaLogManager", GalaLogManager.getThrowableStackTrace(e));
        } finally {
            try {
                // Closing the BufferedReader also closes the FileReader it wraps, so fr is closed
                // directly only when the wrapper was never built.
                if (br != null) {
                    br.close();
                } else if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                Log.e("GalaLogManager", GalaLogManager.getThrowableStackTrace(e));
            }
        }
        return cpuName;
    }

    /**
     * 获取当前电量温度
     */
    public static int getBatteryTemperature(Context context) {
        int temperature = 0;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        //传入空接收器，只读取当前的电池广播
        Intent batteryIntent = context.registerReceiver(null, intentFilter);
        // The raw value is in tenths of a degree: 312 means 31.2 °C. It stays 0 when no sticky
        // battery intent is available.
        if (batteryIntent != null) {
            //電池的溫度, 除以10才是攝氏溫度
            temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
        return temperature;
    }

    /**
     * 获取当前电量百分比
     */
    public static float getBatteryLevel(Context context) {
        // -1 is returned when no battery intent is available.
        float batteryLevel = -1;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        //传入空接收器，只读取当前的电池广播
        Intent batteryIntent = context.registerReceiver(null, intentFilter);
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Gives the fraction level/scale: level 57 with scale 100 yields 0.57. The float cast
            // keeps the division from truncating to 0.
            batteryLevel = (float) level * 1 / scale;
        }
        return batteryLevel;
    }

    /**
     * 检查蓝牙状态
     *
     * @param context 上下文
     * @return true 已开启蓝牙 false 未开启蓝牙
     */
    public static boolean getBlueToothStatus(Context context) {
        boolean isOpen = false;
        try {
            // Returns true only when an adapter exists and reports enabled. A missing adapter, a
            // disabled one, or any exception leaves false.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                //设备不支持蓝牙
                GalaLogManager.d("检查蓝牙状态", "设备不支持蓝牙");
            } else {
                //蓝牙是否开启
                if (bluetoothAdapter.isEnabled()) {
                    GalaLogManager.d("检查蓝牙状态", "蓝牙已开启");
                    isOpen = true;
                } else {
                    GalaLogManager.d("检查蓝牙状态", "蓝牙未开启");
                }
            }
        } catch (Exception e) {
            GalaLogManager.e("检查蓝牙状态", "", e);
        }
        return isOpen;
    }

    /**
     * 获取当前wifi频率
     *
     * @param context 上下文
     * @return 当前wifi频率
     */
    public static String getWifiFrequency(Context context) {
        // Stays empty if the Wi-Fi service call throws; the application context is used for the
        // system service lookup.
        String frequency = "";
        try {
            WifiManager wifiManager =
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getFrequency reports MHz, which the checks map to a label: 2437 gives 2.4GHz Wi-Fi
            // and 5180 gives 5.0GHz Wi-Fi.
            int freq = wifiInfo.getFrequency();
            if (freq == 0) {
                frequency = "Unknown";
            } else if (freq == -1) {
                frequency = "Not connected to Wi-Fi";
            } else if (freq >= 2400 && freq < 2500) {  //2.4G频率
                frequency = "2.4GHz Wi-Fi";
            } else if (freq >= 5000 && freq < 6000) { //5G频率
                frequency = "5.0GHz Wi-Fi";
            } else {
                //将频率点的单位转换为“GHz”
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                DecimalFormat df = new DecimalFormat("#0.0", symbols);
                double num = freq / 1000.0;
                String numStr = df.format(num);
                frequency = (numStr + "GHz Wi-Fi");
            }
            GalaLogManager.d("获取wifi频率", frequency);
        } catch (Exception e) {
            GalaLogManager.e("获取wifi频率", "", e);
        }
        return frequency;
    }

    /**
     * 获取CPU 温度
     *
     * @return cpu 温度
     */
    public static int getCPUTemperature() {
        // Stays 0 when CpuUtils gives no result.
        int temp = 0;
        // 获取CPU温度
        CpuUtils.CpuTemperatureResult result = CpuUtils.getCpuTemperature();
        if (result != null) {
            temp = result.getTemp();
        }
        return temp;
    }

    /**
     * System property key read from getprop output when the build constant gives nothing.
     */
    private static final String KEY_CPU_MODEL = "ro.soc.model";

    public static String getCpuModel() {
        String model = null;
        // Build.SOC_MODEL exists from API 31, so older devices go straight to the property
        // lookups.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            model = Build.SOC_MODEL;
        }
        if (TextUtils.isEmpty(model)) {
            SystemProperties sysProps = SystemProperties.getInstance();
            // init runs getprop again on every call and adds into the shared singleton map, so
            // this path starts a process each time.
            sysProps.init();
            model = sysProps.get(KEY_CPU_MODEL, "");
            if (TextUtils.isEmpty(model)) {
                // Falls back to the first property key containing hardware.soc, in HashMap
                // iteration order.
                model = sysProps.fuzzyGet("hardware.soc", "");
            }
        }
        if (TextUtils.isEmpty(model)) {
            // The last sources are Build.HARDWARE, then the literal unknown, so the result is
            // never null or empty.
            model = Build.HARDWARE;
        }

        if (TextUtils.isEmpty(model)) {
            model = "unknown";
        }
        return model;
    }
}
