/*
 * Handles quick-auth login in two modes chosen by whether data is empty. With empty data it reads
 * the GalaQuickAuthManager singleton's enabled state and answers "true" or "false". When the state
 * is enabled, it also calls setQuickAuthDisabled before answering. With non-empty data it parses a
 * JSON user record and checks the whitelist fields. It then inits the same singleton with the
 * activity and hands it a QuickAuthUserInfo through notifyLoginSuccess.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.quickauthlogin.GalaQuickAuthManager;
import com.rendario.galabasesdk.quickauthlogin.QuickAuthUserInfo;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速认证登录函数
 * <p>
 * Quick auth login function
 * <p>
 * 当data为空时：判断是否需要快速认证，不为空时：进行快速认证登录回调
 */
public class QuickAuthLoginFunction implements GalaSdkIFunction {
    private static final String TAG = "QuickAuthLoginFunction";
    
    /**
     * Answers are the strings "true" and "false", not booleans, so callers must compare text.
     */
    @Override
    public Object call(String data, Activity activity) {
        GalaLogManager.d(TAG, "Quick auth login function called with data: " + data);
        
        // 当data为空时：判断是否需要快速认证
        if (TextUtils.isEmpty(data)) {
            GalaLogManager.w(TAG, "判断是否需要授权");

            GalaQuickAuthManager quickAuthManager = GalaQuickAuthManager.getInstance();
            // Only this branch returns "true", and setQuickAuthDisabled is called before returning
            // it.
            if(quickAuthManager.isQuickAuthEnabled()) {
                GalaLogManager.d(TAG, "Quick auth is enabled, showing quick auth dialog");
                quickAuthManager.setQuickAuthDisabled();
                return "true";
            } else {
                GalaLogManager.d(TAG, "Quick auth is not enabled, ignoring quick auth login");
                return "false";
            }
        } else {
            // 当data不为空时：进行快速认证登录回调
            if (activity == null) {
                // An Activity is needed here because the manager's init below takes it.
                GalaLogManager.w(TAG, "Activity is null");
                return "false";
            }
            
            // 检查GalaQuickAuthManager是否已经绑定
            if (!ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.quickauthlogin.GalaQuickAuthManager")) {
                GalaLogManager.d(TAG, "GalaQuickAuthManager not found, ignoring quick auth login");
                return "false";
            }
            
            try {
                // 解析JSON数据
                JSONObject jsonObject = new JSONObject(data);
                // optString yields an empty string rather than null for missing keys, so every
                // field passed to QuickAuthUserInfo is non-null; whitelistEnabled defaults to
                // false.
                String serverId = jsonObject.optString("serverId");
                String nickname = jsonObject.optString("nickname");
                String uid = jsonObject.optString("uid");
                boolean whitelistEnabled = jsonObject.optBoolean("whitelistEnabled", false);
                String authToken = jsonObject.optString("authToken");
                
                // 如果需要进行白名单判断，但是Uid没有传则返回false
                if(whitelistEnabled && TextUtils.isEmpty(uid)) {
                    // uid and nickname are required only when whitelistEnabled is true; for
                    // example {"whitelistEnabled":true,"nickname":"a"} stops here, while
                    // {"nickname":"a"} with no flag passes both checks.
                    GalaLogManager.w(TAG, "UID is required but not provided");
                    return "false";
                }

                // 如果需要进行白名单判断，但是Nickname没有传则返回false
                if(whitelistEnabled && TextUtils.isEmpty(nickname)) {
                    GalaLogManager.w(TAG, "Nickname is required but not provided");
                    return "false";
                }

                GalaQuickAuthManager quickAuthManager = GalaQuickAuthManager.getInstance();
                // init runs on every callback, before notifyLoginSuccess, on the same singleton
                // instance that is notified.
                quickAuthManager.init(activity);
                
                // 创建QuickAuthUserInfo对象
                QuickAuthUserInfo userInfo = new QuickAuthUserInfo();
                userInfo.setServerId(serverId);
                userInfo.setNickname(nickname);
                userInfo.setUid(uid);
                userInfo.setWhitelistEnabled(whitelistEnabled);
                userInfo.setAuthToken(authToken);
                
                GalaLogManager.d(TAG, "Created user info: " + userInfo.toString());
                
                // 调用GalaQuickAuthManager的notifyLoginSuccess方法
                quickAuthManager.notifyLoginSuccess(userInfo);
                GalaLogManager.d(TAG, "Successfully notified quick auth login success");
                
                return "false";
            } catch (JSONException e) {
                // Malformed data such as plain non-JSON text lands here; any other exception from
                // the manager is caught by the next handler, and both answer "false".
                GalaLogManager.e(TAG, "Error parsing JSON data: " + data, e);
                return "false";
            } catch (Exception e) {
                GalaLogManager.e(TAG, "Error calling GalaQuickAuthManager", e);
                return "false";
            }
        }
    }
}
