/*
 * Reads facts about this app and other installed packages from PackageManager and ActivityManager,
 * and builds an install intent for an APK file. Most lookups catch their own failures and return a
 * fallback such as false, 0, "" or null instead of throwing. isChina and isIntranet read the
 * "chooseServer" game property through GalaContext.applicationContext and cache the result, so
 * that context must be set before their first call.
 */
package com.rendario.galabasesdk.utils.appinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.GalaFileProvider;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import java.io.File;
import java.util.List;

public class ApplicationInfoUtil {
    public static final String TAG = "ApplicationInfoUtil 日志";

    /**
     * Null means not yet computed; once the first isChina or isIntranet call sets it, the value is
     * reused for the rest of the process, so later changes to the property are not seen.
     */
    private static Boolean isChina;
    private static Boolean isIntranet;


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; packageInfo
     * then stays null, which gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            GalaLogManager.e(e);
        }

        return packageInfo != null ? true : false;
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Matches this process's pid against the running-process list; returns "" when the list is
     * null or has no entry with that pid.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if (infos == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }

    /**
     * A null context gives null, but a failed label lookup gives ""; appending "" turns the
     * CharSequence label into a String.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        } else {
            try {
                return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()) + "";
            } catch (Throwable t) {
                GalaLogManager.e(t);
                return "";
            }
        }
    }

    public static long getAppVersion(Context context) {
        long versioncode = 0;
        // Below Android P only the int versionCode field is available; from P on
        // getLongVersionCode is used. A failed lookup leaves the result at 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versioncode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
                versioncode = info.getLongVersionCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versioncode;
    }

    public static String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GalaLogManager.e(TAG, "版本名称获取失败", e);
            // If the app's own package cannot be found, the result is "0" rather than the empty
            // initial value.
            appVersionName = "0";
        }
        return appVersionName;
    }

    /**
     * 通过包名获取App 版本名
     */
    public static String getAppVersionName(Context context,String packageName) {
        // Unlike the one-argument overload, a package that is not found leaves the result as "".
        String appVersionName = "";
        try {
            PackageInfo info = context.getPackageManager()
                .getPackageInfo(packageName, 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GalaLogManager.e(TAG, "版本名称获取失败："+packageName+" not Found", e);
        }
        return appVersionName;
    }

    public static int getTargetSdkVersion(Activity activity) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            return packageInfo.applicationInfo.targetSdkVersion;
        }
        // Reached when the lookup throws or the info has no applicationInfo.
        return 0;//一般不可能
    }


    /**
     * 判断是否是连接国内服务器
     */
    public static boolean isChina() {
        if (isChina == null) {
            String value = FileUtil.readGamePropertyInfo(GalaContext.applicationContext,
                "chooseServer");
            // Substring match. A value containing "192" or "pub-dev" makes both isChina and
            // isIntranet true, because isIntranet tests a subset of these substrings; a value
            // matching only "studio.example" makes isChina true and isIntranet false.
            if (value
                .contains("192") || value.contains("pub-dev") || value.contains("studio.example")) {
                isChina = true;
            } else {
                isChina = false;
            }
        }
        GalaLogManager.LogD("isChina = " + isChina);
        return isChina;
    }

    /**
     * 判断是否是连接内网
     */
    public static boolean isIntranet() {
        if (isIntranet == null) {
            String value = FileUtil.readGamePropertyInfo(GalaContext.applicationContext,
                "chooseServer");
            if (value.contains("192") || value.contains("pub-dev")) {
                isIntranet = true;
            } else {
                isIntranet = false;
            }
        }
        GalaLogManager.LogD("isIntranet = " + isIntranet);
        return isIntranet;
    }

    /**
     * 从Activity中获取mataData
     *
     * @param activityName activity名
     */
    public static String getMetadataValueFromActivity(Context context, String activityName,String metadataName) {
        try {
            // A ComponentName built from a context takes its package from that context, so
            // activityName must name an activity class of this app; a failed lookup, a missing
            // metadata bundle or a missing key all give "".
            ComponentName cn = new ComponentName(context, activityName);
            ActivityInfo info = context.getPackageManager()
                .getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(metadataName);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }


    /**
     * 安装apk
     */
    public static Intent getInstallApk(Context context, String apkUrl) {
        // Returns null for a null argument or a missing file, so callers must check before
        // starting the intent.
        if (context == null || apkUrl == null) {
            return null;
        }

        File apkFile = new File(apkUrl);
        if (!apkFile.exists()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = GalaFileProvider.getUriForFile(context,
                context.getPackageName() + ".galafileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // NEW_TASK lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 获取当前应用的图标
     */
    public static int getAppIconResourceId(Context context) {
        try {
            String appPackageName = context.getPackageName();
            return context.getPackageManager().getApplicationInfo(appPackageName, 0).icon;
        } catch (Exception e) {
            GalaLogManager.e(e);
            // 0 is never a valid resource id, so callers can test for it.
            return 0;
        }
    }
}
