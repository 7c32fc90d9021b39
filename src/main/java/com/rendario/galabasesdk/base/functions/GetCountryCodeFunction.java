/*
 * Finds a two-letter country code by trying the SIM country, then the current network country,
 * then the default locale's country, and returns it upper-cased or as an empty string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.Locale;

/**
 * 获取国家码(ISO 3166-1 两位大写，如 "CN")：依次取SIM卡、当前网络、系统语言区域
 */
public class GetCountryCodeFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryCode = tm.getSimCountryIso();
                // An empty SIM result, for example with no SIM inserted, falls through to the
                // network country.
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // The locale fallback also covers a missing TelephonyManager and an exception while
        // querying it.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        // Locale.US makes the upper-casing independent of the device language, so letters such as
        // i are not mapped to locale-specific forms.
        return countryCode == null ? "" : countryCode.toUpperCase(Locale.US);
    }
}
