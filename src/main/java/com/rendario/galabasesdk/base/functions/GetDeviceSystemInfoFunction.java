/*
 * Collects requested device and system facts into a JSON object of mostly string values. call
 * parses msgInfo, takes its galaPhoneInfos field and splits it on the "{#}" separator. Each
 * recognised key adds one entry, read from build constants, package info, permission checks, SDK
 * switches, optional helper classes or the display cutout; unknown keys are skipped. Two private
 * helpers supply the camera permission flag and the cutout description, and the Direction enum
 * labels the cutout's side and its position along that side. Both the early return and the normal
 * return hand back the object serialised with toString.
 */
package com.rendario.galabasesdk.base.functions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.google.GalaGoogleManager;
import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.deviceInfo.AbScreenUtil;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.rendario.yidun.YiDunManager;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceSystemInfoFunction implements GalaSdkIFunction {
    @Override
    public Object call(String msgInfo, Activity thisActivity) {
        // The object is created outside the try, so entries gathered before a later failure are
        // still returned.
        JSONObject galaJson = new JSONObject();
        try {
            JSONObject jsonObjMsgInfo = new JSONObject(msgInfo);
            // getString throws JSONException when the field is missing or msgInfo is not JSON; the
            // outer catch logs it and "{}" is returned.
            String galaPhoneInfos = jsonObjMsgInfo.getString("galaPhoneInfos");
            // The braces are escaped because split takes a regular expression; "System{#}DevModel"
            // yields the keys System and DevModel.
            String[] phoneInfos = galaPhoneInfos.split("\\{#\\}");
            // A zero-length array only arises when the input is made up of separators alone, such
            // as "{#}", because split drops trailing empty strings; an empty input still gives one
            // empty key, which falls to default.
            if (phoneInfos.length == 0) {
                return galaJson.toString();
            }
            // Keys are handled in request order, and a repeated key rewrites the same entry, since
            // put replaces an existing value.
            for (String phoneInfo : phoneInfos) {
                try {
                    switch (phoneInfo) {
                        case "System":
                            galaJson.put("System", "android");
                            break;
                        case "SysVersion":
                            galaJson.put("SysVersion", Build.VERSION.RELEASE);
                            break;
                        case "DevBrand":
                            galaJson.put("DevBrand", Build.BRAND);
                            break;
                        case "DevModel":
                            galaJson.put("DevModel", Build.MODEL);
                            break;
                        case "GameVersion":
                            try {
                                // Appending "" stores the version code as text like the other
                                // entries; if the package lookup fails the key is left out and the
                                // loop goes on.
                                galaJson.put("GameVersion", thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionCode + "");
                            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                GalaLogManager.e(nameNotFoundException);
                            }
                            break;
                        case "IsBand":
                            // Boolean and integer results are turned into strings such as "true"
                            // or "0" so every entry here is a string.
                            galaJson.put("IsBand", AbScreenUtil.hasNotchInScreen(thisActivity) + "");
                            break;
                        case "BandHeight":
                            galaJson.put("BandHeight", AbScreenUtil.getNotchInScreenHeight(thisActivity) + "");
                            break;
                        case "CameraJurisdiction":
                            galaJson.put("CameraJurisdiction", checkCameraPermission(thisActivity));
                            break;
                        case "SupportRePlay":
                            // This key always reports the fixed string "false".
                            galaJson.put("SupportRePlay", "false");
                            break;
                        case "TimeZone":
                            TimeZone defTimeZone = TimeZone.getDefault();
                            // getRawOffset is in milliseconds and ignores daylight saving; a
                            // default zone of UTC+8 gives "28800000".
                            int timeOffSet = defTimeZone.getRawOffset();
                            galaJson.put("TimeZone", timeOffSet + "");
                            break;
                        case "Imei":
                            // The IMEI lookup runs only when READ_PHONE_STATE is granted;
                            // otherwise a fixed constant is written so the key is still present.
                            if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                galaJson.put("Imei", DeviceInfoUtil.getIMEIStatus(thisActivity));
                            } else {
                                galaJson.put("Imei", "000000000000000");
                            }
                            break;
                        case "GAID":
                            // The advertising ID is read only when the Google switch is on in the
                            // SDK config; otherwise the entry is an empty string.
                            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(thisActivity, GalaBaseSdkConfig.sdkConfigNames.gala_base_google_switch.name())) {
                                galaJson.put("GAID", GalaGoogleManager.getGAID());
                            } else {
                                galaJson.put("GAID", "");
                            }
                            break;
                        case "OAID":
                            // The class check comes first so MSAManager is only touched when that
                            // class exists; OAID_ids must be JSON with isSupport and OAID fields,
                            // and a parse failure is caught here, so only the OAID key is lost and
                            // later keys still run.
                            if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.msasdk.MSAManager") && !"".equals(MSAManager.OAID_ids)) {
                                try {
                                    JSONObject oaidJson = new JSONObject(MSAManager.OAID_ids);
                                    if (oaidJson.getBoolean("isSupport")) {
                                        galaJson.put("OAID", oaidJson.getString("OAID"));
                                    } else {
                                        galaJson.put("OAID", "");
                                    }
                                } catch (JSONException e) {
                                    GalaLogManager.e(e);
                                }
                            } else {
                                galaJson.put("OAID", "");
                            }
                            break;
                        case "DeviceInfoJson":
                            // Unlike the top-level keys, this nested object omits identifiers that
                            // are unavailable instead of writing empty strings; only androidid and
                            // galaid are always present.
                            JSONObject infoJson = new JSONObject();
                            infoJson.put("androidid", DeviceInfoUtil.getAndroidID(thisActivity));
                            if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                infoJson.put("imei", DeviceInfoUtil.getIMEIStatus(thisActivity));
                            }
                            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(thisActivity, GalaBaseSdkConfig.sdkConfigNames.gala_base_google_switch.name())) {
                                infoJson.put("gaid", GalaGoogleManager.getGAID());
                            }
                            if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.msasdk.MSAManager") && !"".equals(MSAManager.OAID_ids)) {
                                try {
                                    JSONObject oaidJson = new JSONObject(MSAManager.OAID_ids);
                                    if (oaidJson.getBoolean("isSupport")) {
                                        infoJson.put("oaid", oaidJson.getString("OAID"));
                                    }
                                } catch (JSONException e) {
                                    GalaLogManager.e(e);
                                }
                            }
                            infoJson.put("galaid", "");
                            // The nested object is stored as a string, so the receiver has to
                            // parse this value a second time.
                            galaJson.put("DeviceInfoJson", infoJson.toString());
                            break;
                        case "CutoutPosition":
                            galaJson.put("CutoutPosition", getCutoutParameter(thisActivity));
                            break;
                        case "DeviceIdToken":
                            // Without the YiDun class the token is reported as an empty string
                            // rather than omitted.
                            if (ClassUtil.checkIfExistsClass("com.rendario.yidun.YiDunManager")) {
                                galaJson.put("DeviceIdToken", YiDunManager.getInstance().getToken());
                            } else {
                                galaJson.put("DeviceIdToken", "");
                            }
                            break;
                        // This key only asks YiDunManager to refresh its token and adds nothing to
                        // the result.
                        case "GetDeviceIdToken":
                            if (ClassUtil.checkIfExistsClass("com.rendario.yidun.YiDunManager")) {
                                YiDunManager.getInstance().refreshToken();
                            }
                            break;
                        case "CPU":
                            galaJson.put("CPU", DeviceInfoUtil.getCpuName());
                            break;
                        case "GALAID":
                            galaJson.put("GALAID", "");
                            break;
                        case "HasSimCard":
                            boolean hasSimCard = false;
                            // The application context from GalaContext is used instead of the
                            // activity; if it is null or the telephony service is absent, the
                            // value stays "false".
                            if (GalaContext.applicationContext != null) {
                                TelephonyManager tm = (TelephonyManager) GalaContext.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                                if (tm != null) {
                                    // Only SIM_STATE_READY counts, so an absent, locked or
                                    // otherwise unready card all give "false".
                                    hasSimCard = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
                                }
                            }
                            galaJson.put("HasSimCard", hasSimCard + "");
                            break;
                        case "CpuModel":
                            galaJson.put("CpuModel", DeviceInfoUtil.getCpuModel());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Entries already put before the failing key remain in the returned object.
                    GalaLogManager.e(e);
                    //出错后不再处理其余项
                    break;
                }
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return galaJson.toString();
    }

    /**
     * Apps targeting API 23 or later check the runtime grant through ContextCompat; older targets
     * use PermissionChecker, which also takes the app-op state into account. A failed package
     * lookup leaves the result "false".
     */
    private String checkCameraPermission(Context context) {
        String[] permissions = {Manifest.permission.CAMERA};
        boolean res = false;
        try {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                res = ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED;
            } else {
                res = PermissionChecker.checkSelfPermission(context, permissions[0]) == PermissionChecker.PERMISSION_GRANTED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            GalaLogManager.e(e);
        }
        return res ? "true" : "false";
    }

    /**
     * 返回 "left|top|right|bottom{#}刘海方向|刘海中心位置"，无刘海或出错时返回空串
     */
    private String getCutoutParameter(Activity activity) {
        // The empty default is returned below API 28, when the decor view, insets or cutout are
        // null, when there are no bounding rects, or when any step throws.
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View view = activity.getWindow().getDecorView();
                if (view != null) {
                    WindowInsets windowInsets = view.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            List<Rect> cutoutRects = displayCutout.getBoundingRects(); //获取刘海的区域
                            if (cutoutRects != null && cutoutRects.size() != 0) {
                                Direction orientation = null;
                                //获得屏幕宽高
                                Display display = activity.getWindowManager()
                                        .getDefaultDisplay();
                                // The display size in pixels is what the cutout centre is divided
                                // by to get its fraction along the screen.
                                final int screenWidth = display.getWidth();
                                final int screenHeight = display.getHeight();
                                // The side is the first non-zero safe inset in the order left,
                                // right, top, bottom; a top inset of 80 with the others at 0 gives
                                // Top.
                                int left = displayCutout.getSafeInsetLeft();
                                int right = displayCutout.getSafeInsetRight();
                                int top = displayCutout.getSafeInsetTop();
                                int bottom = displayCutout.getSafeInsetBottom();
                                //只取第一个刘海区域
                                int cutoutLeft = cutoutRects.get(0).left;
                                int cutoutTop = cutoutRects.get(0).top;
                                int cutoutRight = cutoutRects.get(0).right;
                                int cutoutBottom = cutoutRects.get(0).bottom;

                                if (left > 0) {
                                    orientation = Direction.Left;
                                } else if (right > 0) {
                                    orientation = Direction.Right;
                                } else if (top > 0) {
                                    orientation = Direction.Top;
                                } else if (bottom > 0) {
                                    orientation = Direction.Bottom;
                                }
                                Direction position = null;
                                // A cutout on the left or right edge is placed along the height,
                                // one on the top or bottom edge along the width.
                                switch (orientation) {
                                    case Left:
                                    case Right:
                                        // The centre is taken as a fraction of the screen height
                                        // and split into thirds at 0.4 and 0.6. For example, cutoutTop=0,
                                        // cutoutBottom=100 on a 2000 px screen gives 50/2000 = 0.025, which
                                        // is Top.
                                        float deviationY = (cutoutTop + (cutoutBottom - cutoutTop) / 2.0f) / screenHeight; //刘海中心 在y轴上的偏移
                                        // The bounds are strict, so a centre at exactly 0.4 or 0.6
                                        // counts as Middle.
                                        if (deviationY > 0.6) {
                                            position = Direction.Bottom;
                                        } else if (deviationY < 0.4) {
                                            position = Direction.Top;
                                        } else {
                                            position = Direction.Middle;
                                        }
                                        break;
                                    case Top:
                                    case Bottom:
                                        // This is the same banding along the width. For example,
                                        // cutoutLeft=500, cutoutRight=580 on a 1080 px screen gives 540/1080 = 0.5,
                                        // which is Middle.
                                        float deviationX = (cutoutLeft + (cutoutRight - cutoutLeft) / 2.0f) / screenWidth; //刘海中心 在x轴上的偏移
                                        if (deviationX > 0.6) {
                                            position = Direction.Right;
                                        } else if (deviationX < 0.4) {
                                            position = Direction.Left;
                                        } else {
                                            position = Direction.Middle;
                                        }
                                        break;
                                }
                                // The first rect's raw bounds are joined with enum names; a top
                                // notch spanning 500 to 580 and 0 to 80 on a 1080 px wide screen
                                // gives "500|0|580|80{#}Top|Middle".
                                result =
                                        cutoutRects.get(0).left + "|" +
                                                cutoutRects.get(0).top + "|" +
                                                cutoutRects.get(0).right + "|" +
                                                cutoutRects.get(0).bottom + "{#}" +
                                                orientation + "|" + position;
                                GalaLogManager.LogD("刘海位置数据：" + result);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This path logs through android.util.Log with the stack trace text from
            // GalaLogManager.
            Log.e("GalaLogManager", GalaLogManager.getThrowableStackTrace(e));
        }
        return result;
    }

    /**
     * Serves both as the cutout's side and as its position along that side; Middle only ever
     * appears as a position.
     */
    enum Direction {
        Left, Right, Top, Bottom, Middle
    }

}
