/*
 * Keeps one process-wide registry that maps string command names to GalaSdkIFunction handlers, so
 * a caller holding only a name can look up the handler to run. The registry is filled once, when
 * the lazily created singleton is first requested: a fixed set of built-in handlers is registered,
 * then features whose classes exist only in some builds are detected by class name and either
 * registered or initialized through reflection. Callers get the instance from
 * getGalaBaseSdkManagerInstance, fetch handlers with getGalaBaseSdkFunction, and may replace or
 * add entries with putAndCoverGalaBaseSdkFunction2Map. A CustomFunctionListener is held in a
 * static field, stored and returned apart from the map.
 */
package com.rendario.galabasesdk.base;

import com.rendario.galabasesdk.base.functions.AddCalendarEventFunction;
import com.rendario.galabasesdk.base.functions.BasePayCreateOrderParameterFunction;
import com.rendario.galabasesdk.base.functions.BaseUpdateUserInfoFunction;
import com.rendario.galabasesdk.base.functions.BatchPingFunction;
import com.rendario.galabasesdk.base.functions.BindSocketFunction;
import com.rendario.galabasesdk.base.functions.CallModuleFunction;
import com.rendario.galabasesdk.base.functions.CancelDownloadFunction;
import com.rendario.galabasesdk.base.functions.ChangeGyroscopeStateFunction;
import com.rendario.galabasesdk.base.functions.ChangeIconFunction;
import com.rendario.galabasesdk.base.functions.CheckEmulatorFunction;
import com.rendario.galabasesdk.base.functions.CheckIfAppIsInstalledFunction;
import com.rendario.galabasesdk.base.functions.ClearCalendarEventsFunction;
import com.rendario.galabasesdk.base.functions.ClearLocalDataFunction;
import com.rendario.galabasesdk.base.functions.CloseAPPFunction;
import com.rendario.galabasesdk.base.functions.CloseNewWebFunction;
import com.rendario.galabasesdk.base.functions.CloseVideoFunctionV2;
import com.rendario.galabasesdk.base.functions.CloseWebCommunityFunction;
import com.rendario.galabasesdk.base.functions.CopyFile2PathFunction;
import com.rendario.galabasesdk.base.functions.CustomFunction;
import com.rendario.galabasesdk.base.functions.DeleteCalendarEventFunction;
import com.rendario.galabasesdk.base.functions.DeleteDirectoryOrFileFunction;
import com.rendario.galabasesdk.base.functions.FetchStringFromAssets;
import com.rendario.galabasesdk.base.functions.FileInformationFunction;
import com.rendario.galabasesdk.base.functions.FindFileByMd5Function;
import com.rendario.galabasesdk.base.functions.FindFileByUrlFileLengthFunction;
import com.rendario.galabasesdk.base.functions.GalaLogSubmitFunction;
import com.rendario.galabasesdk.base.functions.GalaLogTAFunction;
import com.rendario.galabasesdk.base.functions.GetAttributionFunction;
import com.rendario.galabasesdk.base.functions.GetBatteryLevelFunction;
import com.rendario.galabasesdk.base.functions.GetBluetoothStateFunction;
import com.rendario.galabasesdk.base.functions.GetCPUTemperatureFunction;
import com.rendario.galabasesdk.base.functions.GetCountryCodeFunction;
import com.rendario.galabasesdk.base.functions.GetDeviceIDFunction;
import com.rendario.galabasesdk.base.functions.GetDeviceInfoFunction;
import com.rendario.galabasesdk.base.functions.GetDeviceSystemInfoFunction;
import com.rendario.galabasesdk.base.functions.GetDeviceTemperatureFunction;
import com.rendario.galabasesdk.base.functions.GetDownloadFileSizeFunction;
import com.rendario.galabasesdk.base.functions.GetLocationInfoFunction;
import com.rendario.galabasesdk.base.functions.GetMediaFilesFunction;
import com.rendario.galabasesdk.base.functions.GetNetworkInfoFunction;
import com.rendario.galabasesdk.base.functions.GetNetworkOperatorFunction;
import com.rendario.galabasesdk.base.functions.GetParameterForAdsFunction;
import com.rendario.galabasesdk.base.functions.GetPowerSaveModeFunction;
import com.rendario.galabasesdk.base.functions.GetSignatureInfoFunction;
import com.rendario.galabasesdk.base.functions.GetStartWayFunction;
import com.rendario.galabasesdk.base.functions.GetSystemUsageInfoFunction;
import com.rendario.galabasesdk.base.functions.GetTrackingIDInfoFunction;
import com.rendario.galabasesdk.base.functions.GetVersionInfoByPackageNameFunction;
import com.rendario.galabasesdk.base.functions.GetWifiFrequencyFunction;
import com.rendario.galabasesdk.base.functions.GoEvaluateFunction;
import com.rendario.galabasesdk.base.functions.InitPayFunction;
import com.rendario.galabasesdk.base.functions.InitSDKFunction;
import com.rendario.galabasesdk.base.functions.InstallApk;
import com.rendario.galabasesdk.base.functions.JumpAppFunction;
import com.rendario.galabasesdk.base.functions.LoginFunction;
import com.rendario.galabasesdk.base.functions.NetworkMtrTestFunction;
import com.rendario.galabasesdk.base.functions.OpenInternalBrowserFunction;
import com.rendario.galabasesdk.base.functions.OpenNewWebFunction;
import com.rendario.galabasesdk.base.functions.OpenWebCommunityFunction;
import com.rendario.galabasesdk.base.functions.PatchFunction;
import com.rendario.galabasesdk.base.functions.PayCheckLoginFunction;
import com.rendario.galabasesdk.base.functions.PayEndOrderFunction;
import com.rendario.galabasesdk.base.functions.PayFunction;
import com.rendario.galabasesdk.base.functions.PingFunction;
import com.rendario.galabasesdk.base.functions.PlayVideoFunction;
import com.rendario.galabasesdk.base.functions.PlayVideoFunctionV2;
import com.rendario.galabasesdk.base.functions.PrefsGetStringFunction;
import com.rendario.galabasesdk.base.functions.PrefsSetStringFunction;
import com.rendario.galabasesdk.base.functions.PushFunction;
import com.rendario.galabasesdk.base.functions.QuickAuthLoginFunction;
import com.rendario.galabasesdk.base.functions.RequestRecordingFunction;
import com.rendario.galabasesdk.base.functions.RewardVideoFunction;
import com.rendario.galabasesdk.base.functions.SendMailFunction;
import com.rendario.galabasesdk.base.functions.SetNewWebVisibilityFunction;
import com.rendario.galabasesdk.base.functions.ShareFunction;
import com.rendario.galabasesdk.base.functions.StartDownloadFunction;
import com.rendario.galabasesdk.base.functions.StartNetworkMonitoringFunction;
import com.rendario.galabasesdk.base.functions.StartRecordingFunction;
import com.rendario.galabasesdk.base.functions.StopNetworkMonitoringFunction;
import com.rendario.galabasesdk.base.functions.StopRecordingFunction;
import com.rendario.galabasesdk.base.functions.TraceFunction;
import com.rendario.galabasesdk.base.functions.UnityCallWebFunction;
import com.rendario.galabasesdk.base.functions.UpdateNotificationFunction;
import com.rendario.galabasesdk.base.functions.UploadAnyFilesToOss;
import com.rendario.galabasesdk.base.functions.UploadGameFilesToOss;
import com.rendario.galabasesdk.base.functions.VibrationFunction;
import com.rendario.galabasesdk.base.functions.ViewPhotoFunction;
import com.rendario.galabasesdk.base.interfaces.CustomFunctionListener;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Singleton dispatcher from command name to handler; one instance per class loader owns the map,
 * and every lookup and override goes through that instance.
 */
public class GalaBaseSdkManager {

    /**
     * Must be volatile for the double-checked locking below, so a thread that sees a non-null
     * reference also sees the constructor's writes, including the filled functionMap.
     */
    private static volatile GalaBaseSdkManager galaBaseSdkManagerInstance;
    /**
     * Static and volatile, so a listener set through the instance is visible to the static getter
     * from any thread; each set replaces the previous listener, and setting null clears it.
     */
    private static volatile CustomFunctionListener customFunctionInstance;

    /**
     * Plain HashMap keyed by exact, case-sensitive command names; it is created in the constructor
     * path and afterwards changed only by putAndCoverGalaBaseSdkFunction2Map.
     */
    private HashMap<String, GalaSdkIFunction> functionMap;

    /**
     * Private so instances come only from the getter below; building the map here means a
     * published instance always has its built-in handlers registered.
     */
    private GalaBaseSdkManager() {
        initGalaBaseSdkFunctions();
    }

    /**
     * Double-checked locking: after the first creation, calls return the cached instance without
     * taking the class lock.
     */
    public static GalaBaseSdkManager getGalaBaseSdkManagerInstance() {
        if (galaBaseSdkManagerInstance == null) {
            synchronized (GalaBaseSdkManager.class) {
                // Second check inside the lock is needed because two threads can both pass the
                // outer check; without it each would build a manager, and handlers overridden on
                // the first one would be lost when the field is overwritten.
                if (galaBaseSdkManagerInstance == null) {
                    galaBaseSdkManagerInstance = new GalaBaseSdkManager();
                }
            }
        }
        return galaBaseSdkManagerInstance;
    }

    /**
     * Writes the static field, so the value is shared no matter which instance the call goes
     * through.
     */
    public void setCustomFunctionListener(CustomFunctionListener customFunctionListener) {
        customFunctionInstance = customFunctionListener;
    }

    /**
     * Static, so it can be read without creating the manager; it returns null until a listener is
     * set or after null is set.
     */
    public static CustomFunctionListener getCustomFunctionListener() {
        if (customFunctionInstance != null) return customFunctionInstance;

        return null;
    }

    /**
     * @return void
     * @apiNote 初始化gala base sdk的方法
     */
    private void initGalaBaseSdkFunctions() {
        // Only the constructor calls this method, so the map is built once for the singleton.
        functionMap = new HashMap<>();

        // Registration goes through putGalaBaseSdkFunction2Map, which keeps the first handler for
        // a name, so if a name were listed twice the earlier line would win.
        putGalaBaseSdkFunction2Map("gala_base_init_sdk", new InitSDKFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_login", new LoginFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_device_system_info", new GetDeviceSystemInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_device_id", new GetDeviceIDFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_init_pay", new InitPayFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_pay", new PayFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_pay_endorder", new PayEndOrderFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_pay_check_login", new PayCheckLoginFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_share", new ShareFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_trace", new TraceFunction());
        // The key for CustomFunction is registered like any other; the listener field above is not
        // read anywhere in this file.
        putGalaBaseSdkFunction2Map("gala_base_custom_function", new CustomFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_media_files", new GetMediaFilesFunction());
        putGalaBaseSdkFunction2Map("gala_base_app_start_way", new GetStartWayFunction());
        putGalaBaseSdkFunction2Map("gala_base_update_notification", new UpdateNotificationFunction());
        putGalaBaseSdkFunction2Map("gala_base_send_mail", new SendMailFunction());
        putGalaBaseSdkFunction2Map("gala_base_play_vibration", new VibrationFunction());
        putGalaBaseSdkFunction2Map("gala_base_change_gyroscope", new ChangeGyroscopeStateFunction());
        putGalaBaseSdkFunction2Map("gala_base_call_photo_viewer", new ViewPhotoFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_pay_create_order_parameter", new BasePayCreateOrderParameterFunction());
        putGalaBaseSdkFunction2Map("gala_base_fetch_txt_for_file", new FetchStringFromAssets());
        putGalaBaseSdkFunction2Map("gala_base_copy_file_2_path", new CopyFile2PathFunction());
        putGalaBaseSdkFunction2Map("gala_base_file_information", new FileInformationFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_update_userinfo", new BaseUpdateUserInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_log", new GalaLogSubmitFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_log_ta", new GalaLogTAFunction());
        putGalaBaseSdkFunction2Map("gala_base_prefs_set_string", new PrefsSetStringFunction());
        putGalaBaseSdkFunction2Map("gala_base_prefs_get_string", new PrefsGetStringFunction());
        putGalaBaseSdkFunction2Map("gala_base_jump_app", new JumpAppFunction());
        putGalaBaseSdkFunction2Map("gala_base_sdk_parameter_for_ads", new GetParameterForAdsFunction());
        // Keys are matched exactly, so callers must send the mixed-case
        // "gala_base_call_Video_Player" as written; "gala_base_call_video_player" would find
        // nothing.
        putGalaBaseSdkFunction2Map("gala_base_call_Video_Player", new PlayVideoFunction());
        putGalaBaseSdkFunction2Map("gala_base_call_open_Video_Player_V2", new PlayVideoFunctionV2());
        putGalaBaseSdkFunction2Map("gala_base_call_close_Video_Player_V2", new CloseVideoFunctionV2());
        putGalaBaseSdkFunction2Map("gala_base_get_device_push_token", new PushFunction());
        // Every handler instance is created here once and reused for all later lookups of its
        // name, so any state a handler keeps is shared across calls.
        putGalaBaseSdkFunction2Map("gala_base_patch", new PatchFunction());
        putGalaBaseSdkFunction2Map("gala_base_ad_reward_video", new RewardVideoFunction());
        putGalaBaseSdkFunction2Map("gala_base_call_module", new CallModuleFunction());
        putGalaBaseSdkFunction2Map("gala_base_evaluate_inapp", new GoEvaluateFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_version_info_by_package_name", new GetVersionInfoByPackageNameFunction());
        putGalaBaseSdkFunction2Map("gala_base_close_app", new CloseAPPFunction());
        putGalaBaseSdkFunction2Map("gala_base_call_upload_file", new UploadGameFilesToOss());
        putGalaBaseSdkFunction2Map("gala_base_sdk_upload_any_file", new UploadAnyFilesToOss());
        putGalaBaseSdkFunction2Map("gala_base_request_recording", new RequestRecordingFunction());
        putGalaBaseSdkFunction2Map("gala_base_start_recording", new StartRecordingFunction());
        putGalaBaseSdkFunction2Map("gala_base_stop_recording", new StopRecordingFunction());
        putGalaBaseSdkFunction2Map("gala_base_open_web_community", new OpenWebCommunityFunction());
        putGalaBaseSdkFunction2Map("gala_base_close_web_community", new CloseWebCommunityFunction());
        putGalaBaseSdkFunction2Map("gala_base_check_if_app_installed", new CheckIfAppIsInstalledFunction());
        putGalaBaseSdkFunction2Map("gala_base_open_internal_browser", new OpenInternalBrowserFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_system_usage_info", new GetSystemUsageInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_device_info", new GetDeviceInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_tracking_sdk_info", new GetTrackingIDInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_device_temperature", new GetDeviceTemperatureFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_cpu_temperature", new GetCPUTemperatureFunction());
        putGalaBaseSdkFunction2Map("gala_base_add_calendar_event", new AddCalendarEventFunction());
        putGalaBaseSdkFunction2Map("gala_base_delete_calendar_event", new DeleteCalendarEventFunction());
        putGalaBaseSdkFunction2Map("gala_base_clear_calendar_events", new ClearCalendarEventsFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_network_operator", new GetNetworkOperatorFunction());
        putGalaBaseSdkFunction2Map("gala_base_open_new_web", new OpenNewWebFunction());
        putGalaBaseSdkFunction2Map("gala_base_close_new_web", new CloseNewWebFunction());
        putGalaBaseSdkFunction2Map("gala_base_set_new_web_visibility", new SetNewWebVisibilityFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_network_info", new GetNetworkInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_location_info", new GetLocationInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_battery_level", new GetBatteryLevelFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_bluetooth_state", new GetBluetoothStateFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_wifi_frequency", new GetWifiFrequencyFunction());
        putGalaBaseSdkFunction2Map("gala_base_ping", new PingFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_attribution_data", new GetAttributionFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_country_code", new GetCountryCodeFunction());
        putGalaBaseSdkFunction2Map("gala_base_start_network_monitoring", new StartNetworkMonitoringFunction());
        putGalaBaseSdkFunction2Map("gala_base_stop_network_monitoring", new StopNetworkMonitoringFunction());
        putGalaBaseSdkFunction2Map("gala_base_bind_socket", new BindSocketFunction());
        putGalaBaseSdkFunction2Map("gala_base_is_emulator", new CheckEmulatorFunction());
        putGalaBaseSdkFunction2Map("gala_base_network_mtr_test", new NetworkMtrTestFunction());
        putGalaBaseSdkFunction2Map("gala_base_batch_ping", new BatchPingFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_power_save_mode", new GetPowerSaveModeFunction());
        putGalaBaseSdkFunction2Map("gala_base_unity_call_web", new UnityCallWebFunction());
        putGalaBaseSdkFunction2Map("gala_base_start_download", new StartDownloadFunction());
        putGalaBaseSdkFunction2Map("gala_base_cancel_download", new CancelDownloadFunction());
        putGalaBaseSdkFunction2Map("gala_base_install_apk", new InstallApk());
        putGalaBaseSdkFunction2Map("gala_base_find_file_by_md5", new FindFileByMd5Function());
        putGalaBaseSdkFunction2Map("gala_base_find_file_by_url_length", new FindFileByUrlFileLengthFunction());
        putGalaBaseSdkFunction2Map("gala_base_delete_directory_or_file", new DeleteDirectoryOrFileFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_download_file_size", new GetDownloadFileSizeFunction());
        putGalaBaseSdkFunction2Map("gala_base_get_signature_info", new GetSignatureInfoFunction());
        putGalaBaseSdkFunction2Map("gala_base_clear_localdata", new ClearLocalDataFunction());
        // Up to this line the handler list is unconditional; the names below depend on which
        // optional modules are in the build.
        putGalaBaseSdkFunction2Map("gala_base_change_icon", new ChangeIconFunction());

        // Optional module: the quick-auth handler is registered only when the named class can be
        // found, so in builds without it a lookup of "gala_base_quick_auth_login" returns null.
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.quickauthlogin.GalaQuickAuthManager")) {
            putGalaBaseSdkFunction2Map("gala_base_quick_auth_login", new QuickAuthLoginFunction());
        }
        // No handler is registered for this module; the module's own static initializer is run
        // instead, once, as part of building the singleton.
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.galapackageinfo.PackageInfoUtil")) {
            try {
                // Loading by name through reflection avoids a compile-time dependency on a class
                // that may not be packaged.
                Class<?> packageInfoUtilClass = Class.forName("com.rendario.galabasesdk.galapackageinfo.PackageInfoUtil");
                // getMethod finds only a public method named initPackageInfoModule with no
                // parameters; any other signature throws NoSuchMethodException, caught below.
                Method packageInfoUtilMethod = packageInfoUtilClass.getMethod("initPackageInfoModule");
                // The Class object is passed as the receiver; for a static method, Method.invoke
                // ignores the receiver argument.
                packageInfoUtilMethod.invoke(packageInfoUtilClass);

            } catch (Exception e) {
                // Any reflection failure, including an exception thrown inside the invoked method
                // and wrapped by invoke, is logged and swallowed, so construction finishes and the
                // built-in handlers stay usable.
                GalaLogManager.e(e);
            }
        }
    }

    /**
     * @param functionName
     * @param galaSdkIFunction
     * @return void
     * @apiNote 将方法放入HashMap中
     */
    private void putGalaBaseSdkFunction2Map(String functionName, GalaSdkIFunction galaSdkIFunction) {
        // Keeps the first registration and silently ignores later ones: registering
        // "gala_base_ping" a second time leaves the original PingFunction in place. Because
        // containsKey is used, a name first stored with a null handler also blocks later
        // registrations through this method.
        if (!functionMap.containsKey(functionName)) functionMap.put(functionName, galaSdkIFunction);
    }

    /**
     * Unlike the private registration above, this always overwrites, so callers can replace a
     * built-in handler or add a new name after construction. The change applies to every later
     * lookup through the singleton, since there is only one map.
     */
    public void putAndCoverGalaBaseSdkFunction2Map(String functionName, GalaSdkIFunction galaSdkIFunction) {
        functionMap.put(functionName, galaSdkIFunction);
    }

    /**
     * @apiNote 根据名称从functionMap拿出对应的方法
     */
    public GalaSdkIFunction getGalaBaseSdkFunction(String functionName) {
        // Returns null for a name that was never registered, including module-gated names missing
        // from this build, so callers must check before invoking the handler.
        return functionMap.get(functionName);
    }

}
