/*
 * Base node that holds its Activity weakly, so a chain waiting on a slow step does not keep the
 * Activity alive. Subclasses must handle getActivity() returning null.
 */
package com.rendario.galabasesdk.chain.impl;

import android.app.Activity;

import com.rendario.galabasesdk.chain.Chain;

import java.lang.ref.WeakReference;

/**
 * 依附于 Activity 的节点；Activity 以弱引用持有，已被回收时 getActivity() 返回 null
 */
public abstract class AbstractActivityNode implements Chain.Node {

    private final WeakReference<Activity> activityReference;

    public AbstractActivityNode(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityReference.get();
    }
}
