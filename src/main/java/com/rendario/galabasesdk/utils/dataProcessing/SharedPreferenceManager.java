/*
 * Static shortcuts over one private SharedPreferences file for strings, ints, longs and booleans,
 * plus key removal. Each call fetches the preferences again from the given context. Every write
 * goes through edit() and apply().
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储，所有方法读写同一个 SharedPreferences 文件
 */
public class SharedPreferenceManager {

    public static final String PREFS_NAME = "gala_base_sdk_prefs";

    public static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue, Context context) {
        // The getters return defValue only when the key is absent; a key stored with another type
        // makes SharedPreferences throw ClassCastException.
        return getInstance(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply updates the in-memory values at once, so a following get sees the new value, while
        // the disk write happens asynchronously.
        getInstance(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getInstance(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        return getInstance(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        getInstance(context).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return getInstance(context).getLong(key, defValue);
    }

    public static void putLong(String key, long value, Context context) {
        getInstance(context).edit().putLong(key, value).apply();
    }

    public static void remove(String key, Context context) {
        getInstance(context).edit().remove(key).apply();
    }
}
