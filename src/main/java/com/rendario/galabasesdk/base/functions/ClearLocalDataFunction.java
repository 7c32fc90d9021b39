/*
 * Splits data on the literal separator "{#}" into store names and clears the matching local
 * stores. An "All" entry anywhere clears everything and stops; otherwise each "KibanaDatabase"
 * entry clears the log database, and unknown names are ignored.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;

public class ClearLocalDataFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        boolean isClearAll = false;
        if (data == null) {
            return "";
        }
        // The braces are escaped because split takes a regex; for example "KibanaDatabase{#}Other"
        // yields two entries, and only the first matches a case.
        String[] dataList = data.split("\\{#\\}");
        for (String v : dataList) {
            if ("All".equals(v)) {
                isClearAll = true;
                break;
            }
        }
        if (isClearAll) {
            clearAllLocalData();
            return "";
        }

        for (String v : dataList) {
            switch (v) {
                case "KibanaDatabase":
                    clearKibanaDatabase();
                    break;
            }
        }

        return "";
    }

    /**
     * Clearing all currently covers only the log database, so a store added to the switch below is
     * not cleared by "All" unless it is also called here.
     */
    private void clearAllLocalData() {
        clearKibanaDatabase();
    }

    private void clearKibanaDatabase() {
        LogManagerHelper.getInstance().clear();
    }
}
