/*
 * Chain node that settles the permission mode integer and stores it in the chain bundle for later
 * nodes to read. Those include the agreement dialogs and the permission request.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;

import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 确定权限开关模式（GalaPermissionManager.MODE_*），写入链条 bundle（permission_switch）。
 * 本地保存的 permission_switch 优先，其次为 SDK 配置 default_permission_switch；
 * 都不是数字时：启动流程为 MODE_ALL（直接进入游戏），申请权限流程为 MODE_ONLY_REQUEST_MANIFEST_PERMISSION。
 */
public class CheckPermissionSwitchNode extends AbstractActivityNode {

    private final boolean requestPermission;

    public CheckPermissionSwitchNode(Activity activity, boolean requestPermission) {
        super(activity);
        this.requestPermission = requestPermission;
    }

    @Override
    public void process(Chain.Controller controller) {
        Activity activity = getActivity();
        // Fallback used when the activity is null or when neither the stored value nor the
        // configured value parses as an integer.
        int mode = requestPermission ? GalaPermissionManager.MODE_ONLY_REQUEST_MANIFEST_PERMISSION : GalaPermissionManager.MODE_ALL;
        if (activity != null) {
            String defaultSwitch = FileUtil.readSDKPropertyInfo(activity, GalaPermissionManager.CONFIG_KEY_DEFAULT_PERMISSION_SWITCH);
            // The SDK config value is passed only as the default of the preference read, so a
            // saved preference wins over it.
            String value = SharedPreferenceManager.getString(GalaPermissionManager.KEY_PERMISSION_SWITCH, defaultSwitch, activity);
            try {
                // trim lets padded values parse; for example, " 2 " becomes 2. "abc" throws
                // NumberFormatException and a null value throws NullPointerException; both are
                // caught, and the fallback stays.
                mode = Integer.parseInt(value.trim());
            } catch (Exception e) {
                GalaLogManager.LogD(GalaPermissionManager.TAG + ": 权限开关未配置(" + value + ")，使用默认模式");
            }
        }
        GalaLogManager.LogD(GalaPermissionManager.TAG + ": permission_switch=" + mode + (requestPermission ? "（申请权限）" : "（启动）"));
        // Written in every case, fallback included, so later nodes always find the key set.
        controller.getBundle().putInt(GalaPermissionManager.KEY_PERMISSION_SWITCH, mode);
        controller.next();
    }
}
