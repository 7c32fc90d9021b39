/*
 * Game-side lifecycle hook that, when the SDK starts, reads the "releaseTime" meta-data, adapts
 * the screen to notches, sets up the log, analytics and logcat systems from the game config,
 * registers a handler for named custom functions, and tags crash reports with device details.
 * packageTime is read first because both the log config and the "pack_time" custom function use
 * it. Each time the window gains focus, immersive full-screen flags are applied again.
 */
package com.rendario.sdkbase;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.rendario.galabasesdk.base.BaseGameLifecycleObserver;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.interfaces.CustomFunctionListener;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.galabasesdk.galalog.logcat.LogcatManager;
import com.rendario.galabasesdk.galalog.ta.TAManager;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.deviceInfo.AbScreenUtil;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.network.NetworkUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class CommonGameLifecycleObserver extends BaseGameLifecycleObserver {

    /**
     * Stays "" when reading the meta-data throws, for example when the app has no meta-data
     * bundle.
     */
    private String packageTime = "";

    @Override
    protected void initSdk(Activity activity) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            packageTime = appInfo.metaData.getString("releaseTime");
            Log.i("packTime--》", packageTime);
        } catch (Exception e) {
            GalaLogManager.logE(e);
        }

        // Logging is set up before custom functions and crash-report tagging.
        AbScreenUtil.adaptNotchScreen(activity, true);
        initLogSystem(activity);
        initCustomFunctions(activity);
        initBuglyInfo(activity);
    }

    private void initLogSystem(Activity activity) {
        // Both stay "" for the log config if the package lookup fails.
        String packageName = "";
        String versionName = "";
        try {
            packageName = activity.getPackageName(); //获取包名
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GalaLogManager.e(e);
        }

        PropertiesReader properties = PropertiesHelper.getGameConfig(activity);
        String channel = properties.getString("channelInfo");
        String serverUrl = properties.getString("logSystemServer");
        String chooseServer = properties.getString("chooseServer");

        LogConfig config = new LogConfig.Builder()
                .gameType(9) //游戏类型为9
                .gameVersion(versionName)
                .channelName(channel)
                .serverUrl(serverUrl)
                .packageTag(packageTime)
                .build();
        LogManager.getInstance().init(activity, config);
        TAManager.getInstance().init(activity, 9, serverUrl);

        boolean isRelease = (!chooseServer.contains("192.168") && !chooseServer.contains("-dev"));
        LogcatManager.init(activity, isRelease);
    }

    /**
     * 设置Bugly设备信息
     */
    private void initBuglyInfo(Activity activity) {
        // The Bugly calls run only when the CrashReport class is found at runtime, so builds
        // without Bugly skip them.
        boolean hasCrashReport = ClassUtil.checkIfExistsClass("com.tencent.bugly.crashreport.CrashReport");
        if (hasCrashReport) {
            CrashReport.setDeviceId(activity, DeviceInfoUtil.getAndroidID(activity)); //唯一标识
            CrashReport.setDeviceModel(activity, DeviceInfoUtil.getSystemModel());    //设备机型
        }
    }

    protected void initCustomFunctions(Activity activity) {
        // APP自定义功能
        CustomFunctionListener customFunctionListener = new CustomFunctionListener() {
            @Override
            public String onEvent(String functionName, String value) {
                return dealWithCustomFunctions(activity, functionName, value);
            }
        };
        GalaBaseSdkManager.getGalaBaseSdkManagerInstance().setCustomFunctionListener(customFunctionListener);
    }

    /**
     * Returns "" for "SetBgmMute" and for unknown names. parseBoolean is true only for "true" in
     * any case, so "TRUE" stores true and "1" stores false.
     */
    protected String dealWithCustomFunctions(Activity activity, String functionName, String param) {
        switch (functionName) {
            case "SetBgmMute":
                SharedPreferenceManager.putBoolean("BgmMute", Boolean.parseBoolean(param), activity);
                break;
            case "get_network_type":
                int networkType = NetworkUtil.getNetworkType(activity);
                return String.valueOf(networkType);
            case "pack_time":
                return packageTime;
        }
        return "";
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
        // Applied again on every focus gain, because sticky immersive mode can bring the bars back
        // after focus is lost, for example behind a dialog.
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }
}
