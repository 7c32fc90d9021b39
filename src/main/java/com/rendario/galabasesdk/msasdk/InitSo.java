/*
 * Writes a single fixed debug log message when load is called.
 */
package com.rendario.galabasesdk.msasdk;

import android.content.Context;
import android.util.Log;

public class InitSo {
    public static void load(Context context){
        Log.d("GalaLogManager", "OAID版本：25");
    }
}
