/*
 * Contract for modules that need an activity to run setup.
 */
package com.rendario.galabasesdk.utils.baseInterface;

import android.app.Activity;

public interface IGalaSDKManagerWithInit {
    void sdkInit(Activity activity);
}
