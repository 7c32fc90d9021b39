/*
 * Drives the SDK's calendar and location functions the way the game does: it looks each function
 * up by name, calls call(data, activity), and reads the result back from the callback event
 * recorded by UnityEventLog. The calendar test runs against a fake calendar provider with read and
 * write permission granted. It checks add, delete and clear through the provider's own tables. The
 * location test takes one request through a denied permission prompt, then a single fresh network
 * fix, then an answer from the last known location. It idles the main looper wherever the result
 * arrives through posted work.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import device.FakeCalendarProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 日历与定位：权限经 GalaPermissionManager，结果以事件回到 Unity */
@RunWith(RobolectricTestRunner.class)
public class CalendarLocationFunctionsTest {
    private Activity activity;
    private UnityEventLog events;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new UnityEventLog();
    }

    @Test
    public void calendarEventAddedThenDeletedThenCleared() throws Exception {
        // Registering the fake under the calendar authority sends the SDK's calendar queries and
        // inserts to it, so the test can also read the reminders and calendars tables directly.
        FakeCalendarProvider provider = Robolectric.setupContentProvider(FakeCalendarProvider.class, "com.android.calendar");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_add_calendar_event").call("{\"title\":\"Raid\",\"startTime\":1700000000000,\"remindMinutes\":10}", activity);
        JSONObject added = events.last("on_base_call_back_sdk_add_calendar_event");
        assertEquals(0, added.getInt("code"));
        long eventId = added.getLong("eventId");
        // A remindMinutes value creates one reminder row keyed by the new event's id, the same
        // eventId the callback returned.
        Cursor reminder = provider.query(Uri.parse("content://com.android.calendar/reminders"), null, "event_id=?", new String[]{"" + eventId}, null);
        assertEquals(1, reminder.getCount());

        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_delete_calendar_event").call(String.valueOf(eventId), activity);
        assertEquals(0, events.last("on_base_call_back_sdk_delete_calendar_event").getInt("code"));
        // Deleting the same id a second time finds nothing and reports code 2, where the first
        // delete reported 0.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_delete_calendar_event").call(String.valueOf(eventId), activity);
        assertEquals(2, events.last("on_base_call_back_sdk_delete_calendar_event").getInt("code"));

        // 两个事件进同一个 SDK 日历，清理只删它们
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_add_calendar_event").call("{\"title\":\"A\",\"startTime\":1700000000000}", activity);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_add_calendar_event").call("{\"title\":\"B\",\"startTime\":1700000000000,\"endTime\":1700003600000}", activity);
        // Only one calendar row exists after two adds, so the second add reused the calendar the
        // first one created.
        assertEquals(1, provider.query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null).getCount());
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_clear_calendar_events").call("", activity);
        // The count is 2, not 3, because the first event was already deleted; only A and B remain
        // for the clear.
        assertEquals(2, events.last("on_base_call_back_sdk_clear_calendar_events").getInt("count"));
    }

    @Test
    public void locationDeniedThenFromOneFreshFixThenFromCache() throws Exception {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_location_info").call("", activity);
        // Idling runs the posted work that attaches the permission fragment, so it can be found by
        // tag below.
        shadowOf(Looper.getMainLooper()).idle();
        // 系统权限框被拒绝
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("GalaRequestPermissionFragment");
        // The denial goes straight to the fragment's result method, and after the looper runs the
        // callback carries code 1.
        fragment.onRequestPermissionsResult(30002, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.last("on_base_call_back_sdk_get_location_info").getInt("code"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off and network on, only the network provider can serve the request, which is
        // why the simulated fixes use that provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // 没有缓存位置：请求一次定位
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_location_info").call("", activity);
        Location fresh = new Location(LocationManager.NETWORK_PROVIDER);
        fresh.setLatitude(31.2);
        fresh.setLongitude(121.5);
        fresh.setTime(2000);
        // No last known location is set yet, so the function must wait for this update; its
        // callback is only recorded once the looper is idled.
        shadowOf(locationManager).simulateLocation(fresh);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject json = events.last("on_base_call_back_sdk_get_location_info");
        assertEquals(0, json.getInt("code"));
        assertEquals(31.2, json.getDouble("latitude"), 1e-9);

        // 有缓存位置时直接回答
        Location cached = new Location(fresh);
        cached.setLatitude(39.9);
        cached.setTime(3000);
        // The cached fix has latitude 39.9 against the fresh 31.2, so the assertion shows the
        // answer came from the last known location. No looper idle follows, so that answer is
        // recorded within the call itself.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, cached);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_location_info").call("", activity);
        assertEquals(39.9, events.last("on_base_call_back_sdk_get_location_info").getDouble("latitude"), 1e-9);
    }
}
