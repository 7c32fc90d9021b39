/*
 * Removes every calendar event the SDK added by handing the deletion to
 * CalendarEventHelper.requestCalendarPermission as a Runnable. call returns an empty string at
 * once, and the deleted count reaches the game later as an event.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;

/**
 * 清理 SDK 添加的全部日历事件，data 不需要。
 * 结果以 on_base_call_back_sdk_clear_calendar_events 发送：{"code":0,"count":删除条数}
 */
public class ClearCalendarEventsFunction implements GalaSdkIFunction {
    private static final String EVENT = "on_base_call_back_sdk_clear_calendar_events";

    @Override
    public Object call(String data, final Activity activity) {
        CalendarEventHelper.requestCalendarPermission(activity, EVENT, new Runnable() {
            @Override
            public void run() {
                // Code is always 0 here, with the count from deleteEvents under "count"; -1 is
                // passed where DeleteCalendarEventFunction passes one parsed event id.
                CalendarEventHelper.dispatch(EVENT, 0, "count", CalendarEventHelper.deleteEvents(activity, -1));
            }
        });
        return "";
    }
}
