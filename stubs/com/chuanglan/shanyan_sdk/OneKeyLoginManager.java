package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * Stand-in for the ShanYan (创蓝闪验) one-key-login SDK, which is not served from a public
 * repository. Only the members the SDK calls. It answers through the listeners with the codes the
 * caller checks: 1022 for a done init (an app id is given). This build has no carrier gateway, so
 * the number prefetch and the authorization page answer {@link #CODE_NO_GATEWAY} and nobody is
 * signed in.
 */
public class OneKeyLoginManager {
    public static final int CODE_INIT_OK = 1022;
    public static final int CODE_NO_GATEWAY = 1023;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private boolean initialized;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        initialized = !TextUtils.isEmpty(appId);
        listener.getInitStatus(initialized ? CODE_INIT_OK : CODE_NO_GATEWAY,
                initialized ? "init ok" : "appId is empty");
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(CODE_NO_GATEWAY, initialized ? "no carrier gateway in this build" : "not initialized");
    }

    /** No authorization page opens here (no carrier gateway), so the theme is not used. */
    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
    }

    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        openListener.getOpenLoginAuthStatus(CODE_NO_GATEWAY, initialized ? "no carrier gateway in this build" : "not initialized");
    }

    /** No authorization page is ever open here. */
    public void finishAuthActivity() {
    }
}
