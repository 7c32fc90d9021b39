/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric's device lacks.
 * It is not Android's calendar provider: an in-memory SQLite database whose tables are named by the first path
 * segment of the URI (calendars, events, reminders), with only the columns the SDK's calendar calls use.
 * The example runner and the tests register it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class FakeCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type, name, calendar_displayName,"
                + " calendar_color, calendar_access_level, ownerAccount, visible, sync_events, calendar_timezone)");
        db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title, description, dtstart, dtend, eventTimezone)");
        db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes, method)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
