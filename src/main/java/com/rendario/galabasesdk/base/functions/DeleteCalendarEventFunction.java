/*
 * Deletes one SDK calendar event whose numeric id arrives as data, the id returned when it was
 * added. It parses the id, asks CalendarEventHelper for calendar permission, and in the permission
 * Runnable deletes and reports the result as an event; call itself returns an empty string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 删除日历事件。data：添加时回调的事件id，如 "12"
 * 结果以 on_base_call_back_sdk_delete_calendar_event 发送：{"code":0,"eventId":事件id}，
 * SDK 日历里没有该事件时 code 为 2
 */
public class DeleteCalendarEventFunction implements GalaSdkIFunction {
    private static final String EVENT = "on_base_call_back_sdk_delete_calendar_event";

    @Override
    public Object call(String data, final Activity activity) {
        try {
            // Surrounding spaces are trimmed before parsing; null or non-numeric data throws, is
            // only logged below, and no event is sent.
            final long eventId = Long.parseLong(data.trim());
            CalendarEventHelper.requestCalendarPermission(activity, EVENT, new Runnable() {
                @Override
                public void run() {
                    int count = CalendarEventHelper.deleteEvents(activity, eventId);
                    // A deleted count above zero gives code 0, otherwise 2; for example data "12"
                    // with no such event sends code 2 with eventId 12.
                    CalendarEventHelper.dispatch(EVENT, count > 0 ? 0 : 2, "eventId", eventId);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
