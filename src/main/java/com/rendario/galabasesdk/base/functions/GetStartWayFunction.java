/*
 * Holds the launch deep-link data set through setStartWayInfo and returns it, logging it first,
 * whenever the game asks; until it is set the value is an empty string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 返回用户启动方式：启动 deep link 中的 galalinkdata，没有时为 ""
 */
public class GetStartWayFunction implements GalaSdkIFunction {

    /**
     * volatile so a value stored by one thread is seen by a later call on another.
     */
    private static volatile String startWayInfo = "";

    public static void setStartWayInfo(String info) {
        // null is stored as an empty string, so call never returns null.
        startWayInfo = info == null ? "" : info;
    }

    @Override
    public Object call(String data, Activity activity) {
        GalaLogManager.LogD("GetStartWayFunction:" + startWayInfo);
        return startWayInfo;
    }
}
