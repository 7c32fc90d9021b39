/*
 * Contract for modules offering login with a string payload, and logout.
 */
package com.rendario.galabasesdk.utils.baseInterface;

import android.app.Activity;

public interface IGalaSDKManagerWithLogin {
    void sdkLogin(Activity activity, String info);

    void sdkLogout();
}
