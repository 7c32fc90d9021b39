/*
 * Chain node that shows the user agreement and privacy policy dialog through AgreementDialog.ask
 * when the current mode needs it and the user hasn't agreed. It differs from
 * PermissionAgreementNode only in the manager check, the strings and the refusal log text.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.permission.GalaPermissionManager;

/**
 * 《用户协议》《隐私政策》弹窗：尚未同意且模式要求时弹出；同意后继续，不同意则关闭页面、不进入游戏
 */
public class UserAgreementNode extends AbstractActivityNode {

    public UserAgreementNode(Activity activity) {
        super(activity);
    }

    @Override
    public void process(final Chain.Controller controller) {
        AgreementDialog.ask(getActivity(), controller,
                GalaPermissionManager.getInstance().shouldShowUserAgreement(controller.getBundle().getInt(GalaPermissionManager.KEY_PERMISSION_SWITCH)),
                R.string.gala_user_agreement_title, R.string.gala_user_agreement_content, "用户不同意用户协议，退出");
    }
}
