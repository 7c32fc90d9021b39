/*
 * Runs WeChat's QR-code authorization through one shared instance. login parses the signed login
 * info and asks the diffdev OAuth object to start, with this object as the listener. The SDK then
 * calls onAuthGotQrcode, which builds and shows the dialog on the UI thread, and later
 * onAuthFinish, which closes the dialog and sends a success or fail event. The activity and
 * qrDialog fields carry state from login to those callbacks, so login must come first on the
 * instance the SDK calls back.
 */
package com.rendario.galabasesdk.wechat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未安装微信时的扫码登录（微信 OpenSDK 的 diffdev 授权）。登录信息由游戏服务器签名：
 * {"appid","noncestr","timestamp","signature"[,"scope"]}。二维码在弹窗中显示，结果以
 * gala_base_sdk_login_success（{"code","sdkChannelName":"WX"}）或 gala_base_sdk_login_fail
 * （{"errorCode","sdkChannelName":"WX"}）发给游戏。
 */
public class LoginByGrcode implements OAuthListener {
    private static final String TAG = "LoginByGrcode";
    private static LoginByGrcode instance;
    private Activity activity;
    /**
     * Written inside a runOnUiThread task and cleared in onAuthFinish, which posts the dismissal
     * back to the UI thread.
     */
    private Dialog qrDialog;

    /**
     * Synchronized, so concurrent first calls still end up sharing one instance.
     */
    public static synchronized LoginByGrcode getInstance() {
        if (instance == null) {
            instance = new LoginByGrcode();
        }
        return instance;
    }

    public void login(Activity activity, String loginInfo) {
        // Kept so the later QR and finish callbacks have an activity for UI work; while it is
        // null, onAuthGotQrcode shows nothing.
        this.activity = activity;
        try {
            JSONObject object = new JSONObject(loginInfo);
            // A missing appid, noncestr, timestamp or signature makes getString throw
            // JSONException, handled below; only scope falls back, to snsapi_userinfo.
            boolean started = DiffDevOAuthFactory.getDiffDevOAuth().auth(object.getString("appid"),
                    object.optString("scope", "snsapi_userinfo"), object.getString("noncestr"),
                    object.getString("timestamp"), object.getString("signature"), this);
            // A false return from auth is reported at once as a general error.
            if (!started) {
                dispatchFail(OAuthErrCode.WechatAuth_Err_NormalErr.getCode());
            }
        } catch (JSONException e) {
            GalaLogManager.e(e);
            // Malformed login info is reported with the JSON-decode code rather than the general
            // one, so the game can tell the two apart.
            dispatchFail(OAuthErrCode.WechatAuth_Err_JsonDecodeErr.getCode());
        }
    }

    /**
     * 没有登录信息就没有服务器签名，无法向微信申请二维码，登录以失败结束
     */
    public static void scanQr() {
        // Static, so it needs no getInstance call and touches no instance state.
        GalaLogManager.e(TAG, "扫码登录缺少登录信息(signature)");
        dispatchFail(OAuthErrCode.WechatAuth_Err_NormalErr.getCode());
    }

    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, final byte[] imgBuf) {
        // Copied to a local so the Runnable uses the activity captured now, even if a later login
        // replaces the field.
        final Activity current = activity;
        if (current == null) {
            return;
        }
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView qrView = new ImageView(current);
                qrView.setImageBitmap(BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length));
                qrDialog = new Dialog(current);
                qrDialog.setContentView(qrView);
                // Back presses and outside taps leave the dialog open; onAuthFinish is where it is
                // dismissed.
                qrDialog.setCancelable(false);
                qrDialog.show();
            }
        });
    }

    @Override
    public void onQrcodeScanned() {
        GalaLogManager.d(TAG, "二维码已扫描，等待确认");
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        // Taking and clearing the field first means a second finish callback finds null and does
        // not dismiss the same dialog again.
        final Dialog dialog = qrDialog;
        qrDialog = null;
        if (dialog != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
        // Any code other than WechatAuth_Err_OK is sent as its integer in the fail event, and no
        // auth code goes out.
        if (errCode != OAuthErrCode.WechatAuth_Err_OK) {
            dispatchFail(errCode.getCode());
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", authCode);
            jsonObject.put("sdkChannelName", "WX");
        } catch (JSONException e) {
            // A put failure is only logged, so the success event still goes out with whatever
            // fields were set.
            GalaLogManager.e(e);
        }
        GalaBaseSdkInteractionHelper.dispatchEventToAll("gala_base_sdk_login_success", jsonObject.toString());
    }

    /**
     * Shared by login errors, scanQr and onAuthFinish; being static lets scanQr call it without an
     * instance.
     */
    private static void dispatchFail(int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", code);
            jsonObject.put("sdkChannelName", "WX");
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        GalaBaseSdkInteractionHelper.dispatchEventToAll("gala_base_sdk_login_fail", jsonObject.toString());
    }
}
