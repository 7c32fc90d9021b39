package com.rendario.galabasesdk.quickauthlogin;

public interface QuickAuthCallback {
    /**
     * 用户信息确认
     * @param userInfo 用户信息
     */
    void onAuthConfirmed(QuickAuthUserInfo userInfo);
    
    /**
     * 用户取消授权
     */
    void onAuthCancelled();
    
    /**
     * 授权失败
     * @param error 错误信息
     */
    void onAuthFailed(String error);
}
