/*
 * Two Robolectric tests drive the shared GalaPermissionManager and LoadingManager singletons
 * directly. The permission test requests INTERNET first from a finishing activity and then from a
 * live one, feeds a denial into the request fragment by hand, and checks that clear() lets a new
 * request start while an earlier one is still unanswered. The loading test sets a layout and an
 * animator factory, checks that the dialog shows and hides once the main looper idles, and checks
 * that a show from a background thread followed by dismiss creates no new dialog.
 */
package com.rendario.galabasesdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.rendario.galaapplicationbasesdk.util.LoadingManager;
import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.permission.GalaPermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 运行时权限申请被拒绝时的结果；加载框的显示与隐藏 */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndLoadingTest {

    @Test
    public void deniedPermissionReportsNotGranted() {
        final List<Integer> results = new ArrayList<>();
        // 页面已在关闭：不申请，回答未授予，也不占住下一次申请
        Activity closing = Robolectric.setupActivity(Activity.class);
        closing.finish();
        // results::add is the callback; idle() runs whatever the request posted to the main looper
        // before the result is checked.
        GalaPermissionManager.getInstance().requestPermission(closing, "android.permission.INTERNET", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalaPermissionManager.PERMISSION_NOT_GRANTED, (int) results.remove(0));

        Activity activity = Robolectric.setupActivity(Activity.class);
        GalaPermissionManager.getInstance().requestPermission(activity, "android.permission.INTERNET", results::add);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getFragmentManager().findFragmentByTag("GalaRequestPermissionFragment");
        // Robolectric records the system permission request as a started activity with the
        // REQUEST_PERMISSIONS action; the fragment found by tag is the one that receives the
        // result.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Nothing is reported until the result arrives.
        assertTrue(results.isEmpty());
        // Delivered with request code 30002, the same code used again below; a single DENIED entry
        // must map to PERMISSION_NOT_GRANTED.
        fragment.onRequestPermissionsResult(30002, new String[]{"android.permission.INTERNET"}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(1, results.size());
        assertEquals(GalaPermissionManager.PERMISSION_NOT_GRANTED, (int) results.get(0));

        // clear() 丢掉了等待中的申请，下一次申请照常发起
        GalaPermissionManager.getInstance().requestPermission(activity, "android.permission.INTERNET", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the second request, so the next assertion sees only the request made after
        // clear(); this second request is never answered.
        shadowOf(activity).getNextStartedActivity();
        GalaPermissionManager.getInstance().clear();
        GalaPermissionManager.getInstance().requestPermission(activity, "android.permission.INTERNET", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        activity.getFragmentManager().findFragmentByTag("GalaRequestPermissionFragment")
                .onRequestPermissionsResult(30002, new String[]{"android.permission.INTERNET"}, new int[]{PackageManager.PERMISSION_DENIED});
        // The request dropped by clear() produced no callback, so only the answered one added a
        // result, making two in all.
        assertEquals(2, results.size());
    }

    @Test
    public void loadingDialogShowsAndHides() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Dialog> animated = new ArrayList<>();
        LoadingManager.getInstance().SetResourceID(R.layout.gala_agreement_dialog);
        // The factory records each dialog it is asked to animate and returns an empty AnimatorSet,
        // so the test can check which dialog was animated.
        LoadingManager.getInstance().setAnimatorClass(loadingDialog -> {
            animated.add(loadingDialog);
            return new AnimatorSet();
        });
        LoadingManager.getInstance().show(activity);
        // idleFor moves the looper clock forward 500 ms, so delayed show work runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog, animated.get(0));

        LoadingManager.getInstance().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());

        // 后台线程 show 后立即 dismiss：显示还没在 UI 线程执行，之后也不再弹出
        Thread.sleep(500); // show 的防抖按系统时间计
        Thread show = new Thread(() -> LoadingManager.getInstance().show(activity));
        show.start();
        show.join();
        LoadingManager.getInstance().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The latest dialog is still the first one, so the background show created no second
        // dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
