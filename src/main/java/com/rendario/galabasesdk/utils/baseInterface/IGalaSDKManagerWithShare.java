/*
 * Contract for a module that shares content from an activity, given an info string.
 */
package com.rendario.galabasesdk.utils.baseInterface;

import android.app.Activity;

public interface IGalaSDKManagerWithShare {
    void sdkShare(Activity activity, String info);
}
