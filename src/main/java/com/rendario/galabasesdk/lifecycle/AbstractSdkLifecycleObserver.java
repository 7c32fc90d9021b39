/*
 * Abstract base that adds an auto-init flag, fixed at construction, and a no-op initSdk for
 * subclasses to override.
 */
package com.rendario.galabasesdk.lifecycle;

import android.app.Activity;

/**
 * 继承自AbstractLifecycleObserver，在此基础上增加autoInitSdk
 */
public abstract class AbstractSdkLifecycleObserver extends AbstractLifecycleObserver implements ISdkLifecycleObserver {
    private boolean autoInitSdk = false;

    public AbstractSdkLifecycleObserver(boolean autoInitSdk) {
        this.autoInitSdk = autoInitSdk;
    }

    public boolean isAutoInitSdk() {
        return autoInitSdk;
    }

    /**
     * Does nothing by default, so subclasses that need setup must override it.
     */
    @Override
    public void initSdk(Activity activity) {

    }
}
