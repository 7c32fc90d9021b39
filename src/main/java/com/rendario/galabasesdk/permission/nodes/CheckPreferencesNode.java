/*
 * Chain node that copies the saved agreement flag into the chain bundle, letting the dialog nodes
 * skip consent the user already gave.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;

import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;

/**
 * 读取本地记录的协议同意状态，写入链条 bundle（agreements_approved）
 */
public class CheckPreferencesNode extends AbstractActivityNode {

    public CheckPreferencesNode(Activity activity) {
        super(activity);
    }

    @Override
    public void process(Chain.Controller controller) {
        Activity activity = getActivity();
        // With a null activity nothing is written. AgreementDialog's getBoolean then falls back to
        // false, treating the user as not yet agreed.
        if (activity != null) {
            boolean approved = SharedPreferenceManager.getInstance(activity).getBoolean(GalaPermissionManager.KEY_AGREEMENTS_APPROVED, false);
            controller.getBundle().putBoolean(GalaPermissionManager.KEY_AGREEMENTS_APPROVED, approved);
        }
        // Runs in every case; this node never stops the chain.
        controller.next();
    }
}
