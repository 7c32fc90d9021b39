/*
 * Contract for a module that starts a payment from an activity, given an info string.
 */
package com.rendario.galabasesdk.utils.baseInterface;

import android.app.Activity;

public interface IGalaSDKManagerWithPay {
    void sdkPay(Activity activity, String info);
}
