/*
 * Shows a modal two-button consent dialog and turns the user's choice into chain progress. ask
 * decides whether the dialog is needed, switches to the UI thread, and wires agree to
 * controller.next() and refuse to a log line plus activity.finish(). show builds the dialog from
 * string resources and is also used directly with any pair of callbacks.
 */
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
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 协议/权限说明弹窗：标题、内容（可含链接）、“不同意”与“同意”两个按钮，不可取消
 */
class AgreementDialog {

    /** 未同意且 show 为 true 时弹窗：同意后 controller.next()，不同意则记日志并关闭页面；否则直接 next() */
    static void ask(final Activity activity, final Chain.Controller controller, boolean show, final int titleResId,
                    final int contentResId, final String refusal) {
        // A null activity also lets the chain continue, so a missing page never stalls it. The
        // saved-agreement flag defaults to false when the bundle lacks it.
        if (activity == null || controller.getBundle().getBoolean(GalaPermissionManager.KEY_AGREEMENTS_APPROVED, false) || !show) {
            controller.next();
            return;
        }
        // Dialog creation needs the UI thread, which runOnUiThread provides whatever thread ask
        // was called on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity, titleResId, contentResId, new Runnable() {
                    @Override
                    public void run() {
                        controller.next();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        GalaLogManager.LogD(GalaPermissionManager.TAG + ": " + refusal);
                        // Refusing finishes the activity and never calls next, so the chain does
                        // not go past this node.
                        activity.finish();
                    }
                });
            }
        });
    }

    static Dialog show(Activity activity, int titleResId, int contentResId, final Runnable onAgree, final Runnable onRefuse) {
        GalaPermissionManager manager = GalaPermissionManager.getInstance();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gala_agreement_dialog);
        // Neither the back key nor an outside touch closes the dialog, so the only way out is one
        // of the two buttons, each running its own callback.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The default window background is replaced with transparency, so only the layout's
            // own views are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) dialog.findViewById(R.id.gala_agreement_title)).setText(manager.getTextByResId(activity, titleResId));
        TextView content = dialog.findViewById(R.id.gala_agreement_content);
        // The content string is parsed as HTML. LinkMovementMethod makes its anchors respond to
        // taps; without it they would render but do nothing.
        content.setText(Html.fromHtml(manager.getTextByResId(activity, contentResId)));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView refuse = dialog.findViewById(R.id.gala_agreement_refuse);
        refuse.setText(manager.getTextByResId(activity, R.string.gala_agreement_refuse));
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the dialog is already gone when the
                // callback finishes the activity or opens the next step.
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
