/*
 * Contract for SDK hooks: an auto-init flag and an activity-scoped initSdk.
 */
package com.rendario.galabasesdk.lifecycle;

import android.app.Activity;

public interface ISdkLifecycleObserver {

    boolean isAutoInitSdk();

    void initSdk(Activity activity);

}
