/*
 * Exposes one eagerly created instance through getInstance, so each registration uses the same
 * callbacks object.
 */
package com.rendario.galabasesdk.utils.authorization;

import com.rendario.galabasesdk.base.AbstractActivityLifecycleCallbacks;

/**
 * application 注册的全局 activity 生命周期回调（GalaBaseApplication 注册），不重写任何回调
 */
public class GalaBaseActivityLifecycleCallbacks extends AbstractActivityLifecycleCallbacks {

    private static final GalaBaseActivityLifecycleCallbacks instance = new GalaBaseActivityLifecycleCallbacks();

    public static GalaBaseActivityLifecycleCallbacks getInstance() {
        return instance;
    }
}
