/*
 * Singleton that handles runtime permission requests and the text used by the agreement and
 * permission dialogs. requestPermission answers at once when the permission is not declared in the
 * manifest, is already granted, or is WRITE_EXTERNAL_STORAGE on Android 10 and later. Otherwise it
 * claims a static isOccupied flag and runs a chain of permission nodes. It also installs
 * mCheckPermissionListener, whose onResult releases the flag and forwards the outcome. clear drops
 * that listener and releases the flag. Dialog text is looked up in languageGroup by resource entry
 * name and falls back to the app's own string resources.
 */
package com.rendario.galabasesdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.permission.nodes.CheckPermissionSwitchNode;
import com.rendario.galabasesdk.permission.nodes.RequestPermissionNode;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.permissionx.guolindev.PermissionX;

import java.util.HashMap;
import java.util.Map;

/**
 * Android权限管理器
 */
@SuppressWarnings("all")
public class GalaPermissionManager {
    public static final String TAG = "权限模块";
    /**
     * Result codes passed to GalaPermissionListener.onResult: 2 means granted, 3 means not
     * granted.
     */
    public static final int PERMISSION_GRANTED = 2;
    public static final int PERMISSION_NOT_GRANTED = 3;

    /**
     * volatile together with the synchronized double check in getInstance ensures the instance is
     * created only once.
     */
    private volatile static GalaPermissionManager instance;

    public static GalaPermissionManager getInstance() {
        if (instance == null) {
            synchronized (GalaPermissionManager.class) {
                if (instance == null) {
                    instance = new GalaPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Wrapper set by requestPermission; its onResult must be called once to release isOccupied and
     * answer the original caller.
     */
    public volatile GalaPermissionListener mCheckPermissionListener;

    private GalaPermissionManager() {
    }

    /**
     * 请求权限 如果要使用这种方式，权限必须在AndroidManifest.xml中声明
     *
     * @param activity
     * @param permissionName
     * @param permissionListener
     */
    public void requestPermission(Activity activity, final String permissionName, final GalaPermissionListener permissionListener) {
        Log.e("GalaLogManager", "GalaPermissionManager:requestPermission");
        // Android 10之后使用新的媒体IO，不适用WRITE_EXTERNAL_STORAGE权限，返回结果2.
        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissionName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionListener.onResult(GalaPermissionManager.PERMISSION_GRANTED);
            return;
        }
        // The permission is checked against the manifest first, because an undeclared permission
        // is rejected with 3 and never requested.
        boolean contains = findPermissionInManifest(activity, permissionName);
        if (contains) {
            // Already granted: answers 2 right away without claiming the lock or building a chain.
            if (PermissionX.isGranted(activity, permissionName)) {
                permissionListener.onResult(GalaPermissionManager.PERMISSION_GRANTED);
            } else {
                synchronized (GalaPermissionManager.class) {
                    // While another request is in progress, this one returns without ever calling
                    // its listener.
                    if (isOccupied) {
                        Log.e("GalaLogManager", "GalaPermissionManager:isOccupied, skipped");
                        return;
                    }
                    isOccupied = true;
                }
                Chain chain = new SimpleChain();
                // The switch check node is added only while no language texts have been supplied.
                if (languageGroup.isEmpty()) {
                    chain.addNode(new CheckPermissionSwitchNode(activity, true));
                }
                chain.addNode(new RequestPermissionNode(activity, permissionName));
                chain.start();
                mCheckPermissionListener = new GalaPermissionListener() {
                    @Override
                    public void onResult(int result) {
                        synchronized (GalaPermissionManager.class) {
                            isOccupied = false;
                        }
                        permissionListener.onResult(result);
                    }
                };
            }
        } else {
            // Undeclared permissions answer 3 without prompting the user.
            permissionListener.onResult(GalaPermissionManager.PERMISSION_NOT_GRANTED);
        }
    }

    /**
     * Static, so the lock is shared by every request in the process.
     */
    private static boolean isOccupied = false;

    /**
     * 在AndroidManifest.xml中查找权限声明。
     *
     * @param activity
     * @param permissionName
     * @return
     */
    public boolean findPermissionInManifest(Activity activity, String permissionName) {
        Log.e("GalaLogManager", "GalaPermissionManager:findPermissionInManifest");
        try {
            PackageManager packageManager = activity.getPackageManager();
            // GET_PERMISSIONS is needed, or requestedPermissions is not filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            // null when the manifest declares no permissions, which leads to false.
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    GalaLogManager.e(TAG, "GetMediaFilesFunction find permission:" + permission);
                    if (permission.equals(permissionName)) {
                        GalaLogManager.e(TAG, "GetMediaFilesFunction find permission success");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any lookup failure, such as a missing package, is logged and treated as not
            // declared.
            GalaLogManager.e(e);
        }
        return false;
    }

    public void clear() {
        Log.e("GalaLogManager", "GalaPermissionManager:clear");
        mCheckPermissionListener = null;
        // 丢弃的监听不会再释放占用，这里一并释放
        synchronized (GalaPermissionManager.class) {
            isOccupied = false;
        }
    }

    /**
     * 以下为用户协议和隐私政策相关
     */

    public static final String GALA_BASE_USER_AGREEMENT_GRANTED = "GalaBase_UserAgreement_Granted";
    public static final String GALA_BASE_PERMISSION_GRANTED = "GalaBase_Permission_Granted";

    public static final String KEY_PERMISSION_SWITCH = "permission_switch";
    public static final String KEY_AGREEMENTS_APPROVED = "agreements_approved";
    /**
     * 默认权限开关键
     */
    public static final String CONFIG_KEY_DEFAULT_PERMISSION_SWITCH = "default_permission_switch";

    /**
     * 允许进入游戏内
     */
    public static final int MODE_ALL = 1;
    /**
     * 只申请AndroidManifest.xml中声明的权限
     */
    public static final int MODE_ONLY_REQUEST_MANIFEST_PERMISSION = 0;
    /**
     * 申请一个权限，并提供解释
     */
    public static final int MODE_REQUEST_MANIFEST_PERMISSION_WITH_REASON = 2;
    /**
     * 只弹出《隐私政策》
     */
    public static final int MODE_ONLY_POLICY = 3;
    /**
     * 只弹出《用户协议》
     */
    public static final int MODE_ONLY_USER_AGREEMENT = 4;

    /**
     * 申请多个权限
     */
    public static final int MODE_EASY_REQUEST_PERMISSION = 100;

    /**
     * 提供多语言
     */
    private final Map<String, String> languageGroup = new HashMap<>();

    public void updateLanguageGroup(Map<String, String> languageGroup) {
        // Merges entries: existing keys are overwritten and none are removed, so once any text is
        // added the switch check node is no longer used.
        this.languageGroup.putAll(languageGroup);
    }

    public String getTextByResId(Context context, int resId) {
        if (context == null) {
            // A null context gives an empty string rather than an exception.
            return "";
        }
        Resources resources = context.getResources();
        // Keys are resource entry names, e.g. R.string.foo is looked up under "foo".
        String resourceEntryName = resources.getResourceEntryName(resId);
        String text = languageGroup.get(resourceEntryName);
        if (text != null) {
            return text;
        }
        // 没有多语言文本时使用本地默认文本
        text = resources.getString(resources.getIdentifier(resourceEntryName, "string", context.getPackageName()));
        GalaLogManager.LogD("权限模块:" + resourceEntryName + "->使用本地默认文本:" + text);
        return text;
    }

    public boolean shouldShowPermissionAgreement(int checkPermissionResult) {
        // True only for result 3; granted (2) or any other value gives false.
        return checkPermissionResult == PERMISSION_NOT_GRANTED;
    }

    public boolean shouldShowUserAgreement(int checkPermissionResult) {
        // The user agreement also shows for MODE_ONLY_USER_AGREEMENT.
        return checkPermissionResult == PERMISSION_NOT_GRANTED || checkPermissionResult == MODE_ONLY_USER_AGREEMENT;
    }
}
