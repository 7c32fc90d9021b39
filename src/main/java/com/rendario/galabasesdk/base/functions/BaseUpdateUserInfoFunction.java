/*
 * Parses a JSON payload of account and role details, copies each key that is present into public
 * static fields, and passes the current role to whichever optional integrations are present. The
 * static fields keep their values between calls, so a key left out of a later payload keeps its
 * earlier value. Every integration except Firebase Crashlytics is guarded by a class-existence
 * check, and Crashlytics and AdMob sit behind cached checks. The log manager, Bugly, Crashlytics
 * and Sentry updates run only when type is "enterServer", while YiDun and AdMob are updated on
 * every successfully parsed call. A parse failure is logged and skips all forwarding, and the
 * method returns an empty string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.admob.AdMobManager;
import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.bugly.GalaBuglyManager;
import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;
import com.rendario.galabasesdk.sentry.GalaSentryManager;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.rendario.yidunhtp.YiDunHTPManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户信息并同步给各第三方SDK
 */

public class BaseUpdateUserInfoFunction implements GalaSdkIFunction {
    /**
     * Fields without an initializer stay null until a payload supplies them, so other code reading
     * them before the first call sees null.
     */
    public static String sdkAccountId;
    public static String type;
    public static String zoneId;
    public static String zoneName;
    public static String roleId;
    public static String roleName;
    public static String roleLevel;
    public static String power;
    public static String vip;
    public static String balanceName;
    public static String balanceNum;
    public static String rolecTime;
    public static String channel;
    /**
     * Unlike the fields above, these start as empty strings, so readers never see null for them.
     */
    public static String partyId = "";
    public static String partyName = "";
    public static String partyRoleId = "";
    public static String partyRoleName = "";
    public static String professionId = "";
    public static String profession = "";
    public static String gender = "";


    /**
     * Boxed Boolean used as a three-state cache: null means the class lookup has not run yet,
     * after which the result is kept for the life of the process.
     */
    private static Boolean existsFirebaseCrashlyticsClass;

    private static Boolean existsAdMobManagerClass;

    @Override
    public Object call(String data, Activity activity) {
        try {
            // Invalid JSON throws here and nothing is stored; a JSONException from a later
            // getString still leaves the fields assigned before it updated.
            JSONObject json = new JSONObject(data);
            if (json.has("sdkAccountId")) {
                sdkAccountId = json.getString("sdkAccountId");
            }
            if (json.has("type")) {
                type = json.getString("type");
            }
            if (json.has("zoneId")) {
                zoneId = json.getString("zoneId");
            }
            if (json.has("zoneName")) {
                zoneName = json.getString("zoneName");
            }
            if (json.has("roleId")) {
                roleId = json.getString("roleId");
                // roleId is also written to shared preferences through the application context, so
                // it is kept beyond this in-memory field.
                SharedPreferenceManager.putString("roleId", roleId, GalaContext.applicationContext);
            }
            if (json.has("roleName")) {
                roleName = json.getString("roleName");
            }
            if (json.has("roleLevel")) {
                roleLevel = json.getString("roleLevel");
            }
            if (json.has("power")) {
                power = json.getString("power");
            }
            if (json.has("vip")) {
                vip = json.getString("vip");
            }
            if (json.has("balanceName")) {
                balanceName = json.getString("balanceName");
            }
            if (json.has("balanceNum")) {
                balanceNum = json.getString("balanceNum");
            }
            if (json.has("rolecTime")) {
                rolecTime = json.getString("rolecTime");
            }
            if (json.has("channel")) {
                channel = json.getString("channel");
            }
            if (json.has("partyId")) {
                partyId = json.getString("partyId");
            }
            if (json.has("partyName")) {
                partyName = json.getString("partyName");
            }
            if (json.has("partyRoleId")) {
                partyRoleId = json.getString("partyRoleId");
            }
            if (json.has("partyRoleName")) {
                partyRoleName = json.getString("partyRoleName");
            }
            if (json.has("professionId")) {
                professionId = json.getString("professionId");
            }
            if (json.has("profession")) {
                profession = json.getString("profession");
            }
            if (json.has("gender")) {
                gender = json.getString("gender");
            }
            // The null-safe comparison matters because type is static: a payload without a type
            // key reuses the previous call's type.
            if ("enterServer".equals(type)) {
                if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_logmanager_switch.name())) {
                    LogManagerHelper.getInstance().updateUserInfo(activity, roleId, zoneId, zoneName);
                }
            }
            if (ClassUtil.checkIfExistsClass("com.rendario.yidunhtp.YiDunHTPManager")) {
                // sdkAccountId is replaced by "" when never set, but roleId, roleName, zoneName
                // and zoneId are passed as they are and may still be null.
                YiDunHTPManager.getInstance().updateRoleInfo(roleId, roleName, sdkAccountId == null ? "" : sdkAccountId, zoneName, zoneId);
            }
            if ("enterServer".equals(type)) {
                if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.bugly.GalaBuglyManager")) {
                    GalaBuglyManager.updateUserInfo(roleId);
                }
                // The Crashlytics lookup is cached in a field, whereas the Bugly and Sentry class
                // checks here run again on every call.
                setUserIdToFirebaseCrashlytics(roleId);
                if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.sentry.GalaSentryManager")) {
                    GalaSentryManager.updateUserInfo(roleId, roleName, zoneId, zoneName);
                }
            }
            // Runs for every parsed payload, including one where roleId has never been set and is
            // still null.
            setUserIdToAdMobManager(roleId);
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    /**
     * Performs the class lookup on first use only, then sets the Crashlytics user id whenever the
     * class was found.
     */
    private void setUserIdToFirebaseCrashlytics(String userId) {
        if (existsFirebaseCrashlyticsClass == null) {
            existsFirebaseCrashlyticsClass = ClassUtil.checkIfExistsClass("com.google.firebase.crashlytics.FirebaseCrashlytics");
        }
        if (existsFirebaseCrashlyticsClass) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    /**
     * Same lazy, cached class check as the Crashlytics helper, applied to the AdMob manager.
     */
    private void setUserIdToAdMobManager(String userId) {
        if (existsAdMobManagerClass == null) {
            existsAdMobManagerClass = ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.admob.AdMobManager");
        }
        if (existsAdMobManagerClass) {
            AdMobManager.getInstance().setUserId(userId);
        }
    }
}
