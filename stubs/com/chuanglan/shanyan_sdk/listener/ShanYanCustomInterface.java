package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ShanYan (创蓝闪验) one-key-login SDK's click listener for custom views; the vendor
 * SDK is not served from a public repository. See OneKeyLoginManager.
 */
public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
