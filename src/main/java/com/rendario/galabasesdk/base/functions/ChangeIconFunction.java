/*
 * Saves an icon configuration index parsed from data; a null or non-numeric string makes
 * Integer.parseInt throw, and nothing here catches it.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.appinfo.IconChangeManager;

public class ChangeIconFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        IconChangeManager.saveIconConfig(activity, Integer.parseInt(data));
        return "";
    }

}
