/*
 * Tests the media-files function for images. The call asks for the read-images permission through
 * a permission fragment, and once it is granted it lists file paths from MediaStore; either
 * outcome is reported as an event. A content provider registered under the MediaStore authority
 * serves two fixed image paths, so the listing has known content.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * gala_base_get_media_files：权限经 GalaPermissionManager，文件来自 MediaStore
 */
@RunWith(RobolectricTestRunner.class)
public class GetMediaFilesFunctionTest {

    /**
     * The permission both tests grant or deny; the denial test also passes it back in the
     * permission result.
     */
    private static final String READ_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    /**
     * Answers every query with a cursor that has only the DATA column; only the external images
     * URI gets rows.
     */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return cursor; // only images are held
            }
            // Rows go in b-then-a order, and the success test expects that same order, so paths
            // are reported as the cursor gives them, not sorted.
            cursor.addRow(new Object[]{"/sdcard/DCIM/b.jpg"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
            return cursor;
        }

        /**
         * The remaining members only satisfy ContentProvider and return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity game;
    private UnityEventLog events;

    @Before
    public void setUp() {
        events = new UnityEventLog();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void denied_reportsFail() {
        // With no permission granted, the call has to go through the permission fragment.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_media_files").call("image", game);
        // Idling the main looper lets the fragment be added, so the lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        // The test delivers the denial itself by calling the fragment's result handler with
        // request code 30002 and a denied result.
        game.getFragmentManager().findFragmentByTag("GalaRequestPermissionFragment")
                .onRequestPermissionsResult(30002, new String[]{READ_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        // The fail event's data after {#} is the text "permission not granted".
        assertEquals("gala_base_get_media_files_fail{#}permission not granted", events.last());
    }

    @Test
    public void granted_reportsPathsFromMediaStore() {
        // The permission is granted up front, and the success event is checked straight after call
        // with no looper idling.
        shadowOf(game.getApplication()).grantPermissions(READ_IMAGES);
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_media_files").call("image", game);
        // The paths arrive as a JSON array in which org.json escapes each slash as \/.
        assertEquals("gala_base_get_media_files_success{#}[\"\\/sdcard\\/DCIM\\/b.jpg\",\"\\/sdcard\\/DCIM\\/a.jpg\"]", events.last());
    }
}
