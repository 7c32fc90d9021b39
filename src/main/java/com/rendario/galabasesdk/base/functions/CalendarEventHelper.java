/*
 * Shared calendar plumbing for the calendar functions. It provides a chained permission request
 * that runs work only after both calendar permissions are granted. It looks up, and lazily
 * creates, one local calendar whose account name is the app's package name, and it deletes events
 * only within that calendar. It also dispatches {"code":..., key: value} results to the game.
 * getOrCreateCalendarId is called from inside the task given to requestCalendarPermission, because
 * the calendar provider needs those permissions.
 */
package com.rendario.galabasesdk.base.functions;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.rendario.galabasesdk.permission.GalaPermissionListener;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import java.util.TimeZone;

/**
 * 日历事件的公共部分：SDK 把事件写进以本应用包名命名的本地日历，删除和清理都只动这个日历。
 * 回调数据 {"code":0 成功 / 1 未获得权限 / 2 失败, ...}
 */
class CalendarEventHelper {

    /**
     * 先后申请日历读、写权限，都获得后在回调线程执行 task，否则以 code 1 发送 event
     */
    static void requestCalendarPermission(final Activity activity, final String event, final Runnable task) {
        // Write access is requested only after read access is granted. A denial at either step
        // sends code 1 once, and the task never runs.
        GalaPermissionManager.getInstance().requestPermission(activity, Manifest.permission.READ_CALENDAR, new GalaPermissionListener() {
            @Override
            public void onResult(int result) {
                if (result != GalaPermissionManager.PERMISSION_GRANTED) {
                    dispatch(event, 1, "message", "permission denied");
                    return;
                }
                GalaPermissionManager.getInstance().requestPermission(activity, Manifest.permission.WRITE_CALENDAR, new GalaPermissionListener() {
                    @Override
                    public void onResult(int result) {
                        if (result != GalaPermissionManager.PERMISSION_GRANTED) {
                            dispatch(event, 1, "message", "permission denied");
                            return;
                        }
                        // Exceptions thrown by the task, such as a SecurityException from the
                        // provider, become a code 2 event so the game still hears back.
                        // String.valueOf turns a null message into "null".
                        try {
                            task.run();
                        } catch (Exception e) {
                            GalaLogManager.e(e);
                            dispatch(event, 2, "message", String.valueOf(e.getMessage()));
                        }
                    }
                });
            }
        });
    }

    /**
     * SDK 本地日历的id，没有时为 -1
     */
    static long getCalendarId(Context context) {
        // Matches on both the account name and the local account type, so a synced account's
        // calendar with the same name is never picked up.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{context.getPackageName(), CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        try {
            // With several matches, the first row wins. A null or empty cursor means there is no
            // calendar.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            // The cursor is closed on both the found and the not-found paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 取 SDK 本地日历，没有时创建(本地日历只能以同步适配器身份创建)
     */
    static long getOrCreateCalendarId(Context context) {
        long calendarId = getCalendarId(context);
        if (calendarId != -1) {
            return calendarId;
        }
        // The package name serves as account name, calendar name and owner, which is exactly what
        // getCalendarId searches for later.
        String account = context.getPackageName();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, account);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ApplicationInfoUtil.getAppName(context));
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Creating a calendar requires the sync-adapter form of the URI: caller_is_syncadapter
        // plus the same account name and type as the row. Without these, the provider rejects the
        // insert.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        // A null URI from insert becomes -1, the same value callers already treat as no calendar.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 删除 SDK 本地日历里的事件，eventId 为 -1 时删除全部，返回删除条数
     */
    static int deleteEvents(Context context, long eventId) {
        long calendarId = getCalendarId(context);
        // If there is no SDK calendar, none of the SDK's events exist, so 0 is returned without
        // touching the provider.
        if (calendarId == -1) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        // -1 is the sentinel for clearing every event in the SDK calendar.
        if (eventId == -1) {
            return resolver.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID + "=?",
                    new String[]{String.valueOf(calendarId)});
        }
        // Also filtering by calendar id means an id from another calendar deletes nothing and
        // returns 0.
        return resolver.delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events._ID + "=? AND " + CalendarContract.Events.CALENDAR_ID + "=?",
                new String[]{String.valueOf(eventId), String.valueOf(calendarId)});
    }

    static void dispatch(String event, int code, String key, Object value) {
        JSONObject json = new JSONObject();
        // A JSON failure is only logged. The event is still sent with whatever was put, which at
        // worst is "{}".
        try {
            json.put("code", code);
            json.put(key, value);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        GalaBaseSdkInteractionHelper.dispatchEventToGame(event, json.toString());
    }
}
