/*
 * Static helpers with no shared state that each forward one Android platform call or field write,
 * such as registering a receiver with flags, starting a keystore key spec, or setting window
 * layout fields; the three empty methods do nothing.
 */
package gala.okio;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.security.keystore.KeyGenParameterSpec;
import android.util.ArraySet;
import android.view.WindowManager;

import com.rendario.galabasesdk.base.ui.webCommunity.WebviewActivity;
import com.rendario.galadownloader.gala.GalaDownloadService;

public final class Okio$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the first sticky broadcast matching the filter, or null if none matches.
     */
    public static Intent registerReceiver(WebviewActivity webviewActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return webviewActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    public static ArraySet newArraySet() {
        return new ArraySet();
    }

    public static void m_3() {
    }

    /**
     * The value only affects the window once these params are applied to it.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    /**
     * The flags decide whether the service's notification is removed or kept.
     */
    public static void stopForeground(GalaDownloadService galaDownloadService, int flags) {
        galaDownloadService.stopForeground(flags);
    }

    public static void m$1() {
    }

    /**
     * Writing 0 means no preferred display mode.
     */
    public static void setPreferredDisplayModeId(WindowManager.LayoutParams layoutParams, int modeId) {
        layoutParams.preferredDisplayModeId = modeId;
    }

    public static void m$2() {
    }
}
