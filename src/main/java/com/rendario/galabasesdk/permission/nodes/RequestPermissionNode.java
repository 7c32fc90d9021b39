/*
 * Chain node that asks the system for one runtime permission and reports the outcome before the
 * chain moves on. Depending on the mode in the bundle, it may first show a reason dialog. Agreeing
 * starts the request; refusing reports not-granted at once. The request runs in a headless
 * PermissionFragment added to the activity. The fragment receives the system result, reports it
 * through the manager's listener, removes itself and calls controller.next().
 */
package com.rendario.galabasesdk.permission.nodes;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.impl.AbstractActivityNode;
import com.rendario.galabasesdk.permission.GalaPermissionListener;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 申请一个运行时权限（MODE_REQUEST_MANIFEST_PERMISSION_WITH_REASON 时先弹出申请原因），
 * 结果 PERMISSION_GRANTED / PERMISSION_NOT_GRANTED 经 GalaPermissionManager.mCheckPermissionListener 返回
 */
public class RequestPermissionNode extends AbstractActivityNode {

    static final String FRAGMENT_TAG = "GalaRequestPermissionFragment";
    private static final String KEY_PERMISSION = "permission";
    /**
     * Matched in onRequestPermissionsResult so that results meant for other requests are ignored.
     */
    private static final int REQUEST_CODE = 30002;

    private final String permissionName;

    public RequestPermissionNode(Activity activity, String permissionName) {
        super(activity);
        this.permissionName = permissionName;
    }

    @Override
    public void process(final Chain.Controller controller) {
        final Activity activity = getActivity();
        // An activity that is missing or finishing can't host the fragment, so the node reports
        // not-granted instead of requesting.
        if (activity == null || activity.isFinishing()) {
            // 稍后回答：GalaPermissionManager 在 chain.start() 之后才设好 mCheckPermissionListener
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    report(GalaPermissionManager.PERMISSION_NOT_GRANTED);
                    controller.next();
                }
            });
            return;
        }
        // Any mode other than the with-reason mode skips the dialog and requests straight away.
        final boolean withReason = controller.getBundle().getInt(GalaPermissionManager.KEY_PERMISSION_SWITCH)
                == GalaPermissionManager.MODE_REQUEST_MANIFEST_PERMISSION_WITH_REASON;
        // Both the reason dialog and the fragment transaction are started on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!withReason) {
                    request(activity, controller);
                    return;
                }
                AgreementDialog.show(activity, R.string.gala_permission_reason_title, R.string.gala_permission_reason_content, new Runnable() {
                    @Override
                    public void run() {
                        request(activity, controller);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        report(GalaPermissionManager.PERMISSION_NOT_GRANTED);
                        controller.next();
                    }
                });
            }
        });
    }

    private void request(Activity activity, Chain.Controller controller) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PERMISSION, permissionName);
        fragment.setArguments(args);
        // The controller is kept only in this field, not in the arguments bundle. A fragment
        // recreated by the system has it null and so won't call next.
        fragment.controller = controller;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, instead of throwing IllegalStateException.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static void report(int result) {
        GalaLogManager.LogD(GalaPermissionManager.TAG + ": 申请权限结果 " + result);
        // The listener is read when the result is reported, not when the node is built, so one set
        // after the chain started is still used. With no listener, the result is only logged.
        GalaPermissionListener listener = GalaPermissionManager.getInstance().mCheckPermissionListener;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * 无界面 Fragment：发起系统权限申请并接收结果
     */
    public static class PermissionFragment extends Fragment {

        private Chain.Controller controller;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-null saved state means the fragment was recreated, so the request is not sent
            // a second time.
            if (savedInstanceState == null) {
                requestPermissions(new String[]{getArguments().getString(KEY_PERMISSION)}, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // Only one permission is requested, so only the first entry counts. An empty array,
            // which Android returns when the request is interrupted, counts as not granted.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            report(granted ? GalaPermissionManager.PERMISSION_GRANTED : GalaPermissionManager.PERMISSION_NOT_GRANTED);
            // Removed before next so the headless fragment doesn't stay attached to the activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (controller != null) {
                controller.next();
            }
        }
    }
}
