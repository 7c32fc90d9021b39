/*
 * Chain node that shows the permission explanation dialog through AgreementDialog.ask when
 * GalaPermissionManager says the current mode needs it and the user hasn't agreed yet.
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.permission.GalaPermissionManager;

/**
 * 权限说明弹窗：尚未同意且模式要求时弹出；同意后继续，不同意则关闭页面、不进入游戏
 */
public class PermissionAgreementNode extends AbstractActivityNode {

    public PermissionAgreementNode(Activity activity) {
        super(activity);
    }

    @Override
    public void process(final Chain.Controller controller) {
        // getInt returns 0 when the mode key is missing, so the mode comes from
        // CheckPermissionSwitchNode having run earlier in the chain.
        AgreementDialog.ask(getActivity(), controller,
                GalaPermissionManager.getInstance().shouldShowPermissionAgreement(controller.getBundle().getInt(GalaPermissionManager.KEY_PERMISSION_SWITCH)),
                R.string.gala_permission_agreement_title, R.string.gala_permission_agreement_content, "用户不同意权限说明，退出");
    }
}
