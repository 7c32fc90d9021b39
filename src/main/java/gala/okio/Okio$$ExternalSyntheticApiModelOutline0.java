package gala.okio;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.security.keystore.KeyGenParameterSpec;
import android.util.ArraySet;
import android.view.WindowManager;

import com.rendario.galabasesdk.base.ui.webCommunity.WebviewActivity;
import com.rendario.galadownloader.gala.GalaDownloadService;

/**
 * Each helper touches a platform member that only newer Android releases have, so callers must
 * check the device API level first.
 */
public final /* synthetic */ class Okio$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ Intent m(WebviewActivity webviewActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        // This flags overload of registerReceiver needs API 26.
        return webviewActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static /* synthetic */ KeyGenParameterSpec.Builder m(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }

    public static /* synthetic */ ArraySet m() {
        return new ArraySet();
    }

    public static /* synthetic */ void m_3() {
    }

    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int i) {
        // This field exists only from API 28.
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static /* synthetic */ void m(GalaDownloadService galaDownloadService, int i) {
        // The int overload of stopForeground needs API 24; older releases have only the boolean
        // form.
        galaDownloadService.stopForeground(i);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$1(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.preferredDisplayModeId = i;
    }

    public static /* synthetic */ void m$2() {
    }
}
