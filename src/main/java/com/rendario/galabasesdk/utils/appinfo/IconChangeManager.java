/*
 * Switches the app's launcher icon by enabling one entry in a configured list of activity
 * components and disabling the rest. The list comes from the comma-separated SDK property
 * "gala_base_activity_array", and an icon type is an index into it. saveIconConfig stores that
 * index in shared preferences; the one-argument changeIcon reads it back and delegates to
 * changeIcon(context, index), which loads the list and calls enableComponent.
 */
package com.rendario.galabasesdk.utils.appinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IconChangeManager {


    /**
     * Stays null while the property is empty or "unknow", so each changeIcon call reads it again
     * until a list is found.
     */
    private static List<String> ACTIVITY_PATH_ARR;

    /**
     * 保存icon配置
     *
     * @param context
     */
    public static void saveIconConfig(Context context, int iconType) {
        SharedPreferenceManager.putInt("icon_type", iconType,
            context);
    }

    /**
     * 改变app图标
     *
     * @param context
     */
    public static void changeIcon(Context context, int iconType) {
        if (context == null) {
            return;
        }
        if (ACTIVITY_PATH_ARR == null) {
            String list = FileUtil
                .readSDKPropertyInfo(context, "gala_base_activity_array");
            if (!(TextUtils.isEmpty(list) || list.equals("unknow"))) {
                ACTIVITY_PATH_ARR = new ArrayList<>(Arrays
                    .asList(list.split(",")));
            }
        }


        if (ACTIVITY_PATH_ARR != null && !ACTIVITY_PATH_ARR.isEmpty()) {
            GalaLogManager
                .d("IconChangeManager", "ACTIVITY_PATH_ARR SIZE:" + ACTIVITY_PATH_ARR.size());
            enableComponent(context, iconType);
        } else {
            GalaLogManager.d("IconChangeManager", "未配置ICON列表");
        }
    }

    /**
     * 寻找本地配置文件，改变app icon
     *
     * @param context
     */
    public static void changeIcon(Context context) {
        int itemIndex = SharedPreferenceManager
            .getInt("icon_type", -1,
                context);
        // -1 is the default that means no icon type was ever saved, so nothing changes.
        if (itemIndex == -1) {
            return;
        }
        changeIcon(context, itemIndex);
    }

    /**
     * 组件是否已经启用
     *
     * @param context
     * @param activityName
     * @return
     */
    private static boolean componentEnabled(Context context, String activityName) {
        if (context == null || activityName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context,
            mergeComponentName(context, activityName));
        // Only an explicit ENABLED state counts; a component still in its manifest default state
        // reports DEFAULT and is set again.
        return pm.getComponentEnabledSetting(cn) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * 启动 Activity LAUNCHER 并禁用其他 Activity
     *
     * @param context
     * @param itemIndex
     */
    private static void enableComponent(Context context, int itemIndex) {
        if (context == null) {
            return;
        }
        // An out-of-range index is ignored silently; with two entries only 0 and 1 act.
        if (itemIndex < 0 || itemIndex > ACTIVITY_PATH_ARR.size() - 1) {
            return;
        }
        String targetName = ACTIVITY_PATH_ARR.get(itemIndex);
        // Returning early when the target is already enabled avoids rewriting component states on
        // every call.
        if (componentEnabled(context, targetName)) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // Others are disabled before the target is enabled, with DONT_KILL_APP keeping the
            // process alive. For example, with list "MainA,MainB", index 1 and package com.x,
            // com.x.MainA is disabled and com.x.MainB is enabled.
            for (String activityPath : ACTIVITY_PATH_ARR) {
                if (activityPath.equals(targetName)) {
                    continue;
                }
                pm.setComponentEnabledSetting(new ComponentName(context,
                        mergeComponentName(context, activityPath)),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            }
            pm.setComponentEnabledSetting(new ComponentName(context,
                    mergeComponentName(context, targetName)),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }

    /**
     * 合并包名
     *
     * @param context
     * @param activityPath
     * @return
     */
    private static String mergeComponentName(Context context, String activityPath) {
        // An entry containing a dot is taken as a full class name; a bare name gets the package
        // prefix, so "MainA" becomes "<package>.MainA".
        if (activityPath.contains(".")) {
            return activityPath;
        } else {
            return context.getPackageName() + "." + activityPath;
        }
    }
}
