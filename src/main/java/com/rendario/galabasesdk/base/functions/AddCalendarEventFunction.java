/*
 * Parses event details from the game's JSON, requests calendar permissions, then inserts the event
 * into the SDK's own local calendar, with an optional reminder. call returns an empty string at
 * once; the real outcome arrives later as an event through CalendarEventHelper.dispatch. The
 * insert runs inside the permission callback, so it happens only after both read and write access
 * are granted.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import java.util.TimeZone;

/**
 * 添加日历事件。data：{"title","description"(可选),"startTime","endTime"(可选，毫秒时间戳),"remindMinutes"(可选，提前几分钟提醒)}
 * 结果以 on_base_call_back_sdk_add_calendar_event 发送：{"code":0,"eventId":事件id}，失败见 CalendarEventHelper
 */
public class AddCalendarEventFunction implements GalaSdkIFunction {
    private static final String EVENT = "on_base_call_back_sdk_add_calendar_event";

    @Override
    public Object call(String data, final Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            // title and startTime are required. Missing either one throws, the exception is only
            // logged, and no event reaches the game.
            final String title = json.getString("title");
            final String description = json.optString("description");
            final long startTime = json.getLong("startTime");
            // Without endTime the event has zero length. For example, a startTime of 1000 gives
            // both DTSTART and DTEND a value of 1000.
            final long endTime = json.optLong("endTime", startTime);
            // -1 means no reminder is added. 0 is valid and reminds at the start time.
            final int remindMinutes = json.optInt("remindMinutes", -1);
            CalendarEventHelper.requestCalendarPermission(activity, EVENT, new Runnable() {
                @Override
                public void run() {
                    // Finds or creates the SDK calendar on first use. -1 means both the lookup and
                    // the creation failed.
                    long calendarId = CalendarEventHelper.getOrCreateCalendarId(activity);
                    if (calendarId == -1) {
                        CalendarEventHelper.dispatch(EVENT, 2, "message", "no calendar");
                        return;
                    }
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    values.put(CalendarContract.Events.TITLE, title);
                    values.put(CalendarContract.Events.DESCRIPTION, description);
                    values.put(CalendarContract.Events.DTSTART, startTime);
                    values.put(CalendarContract.Events.DTEND, endTime);
                    // The calendar provider requires a time zone on each event, so the device
                    // default zone is used.
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    Uri uri = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                    if (uri == null) {
                        CalendarEventHelper.dispatch(EVENT, 2, "message", "insert failed");
                        return;
                    }
                    // The new event's id is the last path segment of the returned URI.
                    long eventId = ContentUris.parseId(uri);
                    if (remindMinutes >= 0) {
                        ContentValues reminder = new ContentValues();
                        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                        reminder.put(CalendarContract.Reminders.MINUTES, remindMinutes);
                        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                        activity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                    }
                    // This eventId is the same id that CalendarEventHelper.deleteEvents accepts to
                    // remove a single event.
                    CalendarEventHelper.dispatch(EVENT, 0, "eventId", eventId);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
