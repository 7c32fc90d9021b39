/*
 * Reads the device-wide locale from Resources.getSystem(), taking the first entry of the locale
 * list on Android 7 and later.
 */
package com.rendario.galabasesdk.utils.language;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LanguageUtil {
    /**
     * 系统语言（不受应用内语言设置影响）
     */
    public static Locale getSystemLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }
}
