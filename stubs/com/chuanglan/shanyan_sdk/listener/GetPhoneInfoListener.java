package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the ShanYan (创蓝闪验) one-key-login SDK listener of the same name; the vendor SDK is
 * not served from a public repository. See OneKeyLoginManager.
 */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
