package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;
import android.os.Bundle;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 《用户协议》《隐私政策》弹窗：尚未同意且模式要求时弹出；同意后继续，不同意则关闭页面、不进入游戏
 */
public class UserAgreementNode extends AbstractActivityNode {

    public UserAgreementNode(Activity activity) {
        super(activity);
    }

    @Override
    public void process(final Chain.Controller controller) {
        final Activity activity = getActivity();
        Bundle bundle = controller.getBundle();
        if (activity == null || bundle.getBoolean(GalaPermissionManager.KEY_AGREEMENTS_APPROVED, false)
                || !GalaPermissionManager.getInstance().shouldShowUserAgreement(bundle.getInt(GalaPermissionManager.KEY_PERMISSION_SWITCH))) {
            controller.next();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgreementDialog.show(activity, R.string.gala_user_agreement_title, R.string.gala_user_agreement_content, new Runnable() {
                    @Override
                    public void run() {
                        controller.next();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        GalaLogManager.LogD(GalaPermissionManager.TAG + ": 用户不同意用户协议，退出");
                        activity.finish();
                    }
                });
            }
        });
    }
}
