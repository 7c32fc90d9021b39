package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.permission.GalaPermissionManager;

/**
 * 协议/权限说明弹窗：标题、内容（可含链接）、“不同意”与“同意”两个按钮，不可取消
 */
class AgreementDialog {

    static Dialog show(Activity activity, int titleResId, int contentResId, final Runnable onAgree, final Runnable onRefuse) {
        GalaPermissionManager manager = GalaPermissionManager.getInstance();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gala_agreement_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) dialog.findViewById(R.id.gala_agreement_title)).setText(manager.getTextByResId(activity, titleResId));
        TextView content = dialog.findViewById(R.id.gala_agreement_content);
        content.setText(Html.fromHtml(manager.getTextByResId(activity, contentResId)));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView refuse = dialog.findViewById(R.id.gala_agreement_refuse);
        refuse.setText(manager.getTextByResId(activity, R.string.gala_agreement_refuse));
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onRefuse.run();
            }
        });
        TextView agree = dialog.findViewById(R.id.gala_agreement_agree);
        agree.setText(manager.getTextByResId(activity, R.string.gala_agreement_agree));
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onAgree.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
