/*
 * Calls the SDK's jump, video, recording, notification, image, mail, photo viewer, push token,
 * module and close functions by name as Unity would, each on a fresh Robolectric activity. It then
 * checks the intents started, views added, dialogs shown and events logged. Many tests read events
 * by position through events(), so index 0 is the first event logged during that test. The
 * recording tests feed consent results through LifecycleManager's onActivityResult. The push token
 * and module tests install a host listener that echoes "name:value" and remove it afterwards, so
 * later tests run with no listener.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.rendario.galabasesdk.base.interfaces.CustomFunctionListener;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;
import com.rendario.galabasesdk.utils.image.ImageDispose;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import localserver.LocalServer;

/**
 * 跳转、视频、录屏、播放器通知，按 Unity 的方式调用 function.call
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFunctionsTest {

    private Activity game;
    private UnityEventLog log;

    @Before
    public void setUp() {
        log = new UnityEventLog();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every event logged since this test's log was created, in the order sent.
     */
    private List<String> events() {
        return log.all();
    }

    @Test
    public void jumpApp_notInstalled_fallsBackToBrowserOrReports() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_jump_app").call("{\"packageName\":\"com.example.absent\",\"url\":\"https://127.0.0.1/get\"}", game);
        // The package isn't installed under Robolectric, so the function falls back to opening the
        // url as a view intent.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1/get", browser.getDataString());

        // With no url to fall back on, nothing is started and the event data is the package name.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_jump_app").call("{\"packageName\":\"com.example.absent\"}", game);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("gala_base_sdk_app_not_installed{#}com.example.absent", events().get(0));
    }

    /**
     * Scans the direct children of the activity's content frame and returns the first VideoView,
     * or null once the player has been removed.
     */
    private VideoView videoView() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof VideoView) {
                return (VideoView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void videoV2_playsAndReportsFinish() {
        // The V2 open answers the empty string, and the view is already there when call returns.
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_call_open_Video_Player_V2").call("http://127.0.0.1/intro.mp4", game));
        VideoView view = videoView();
        assertEquals("http://127.0.0.1/intro.mp4", shadowOf(view).getVideoURIString());
        // the game's video keeps its sound (the splash's view mutes its player when prepared)
        MediaPlayer player = new MediaPlayer();
        // Volume starts at full, so a mute done by the prepared listener would show up as 0.
        player.setVolume(1f, 1f);
        // If no prepared listener is set, the volume simply stays as set above.
        if (shadowOf(view).getOnPreparedListener() != null) {
            shadowOf(view).getOnPreparedListener().onPrepared(player);
        }
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        // Completion removes the view and sends the finish event, with the played URL as data.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertNull(videoView());
        assertEquals("on_base_call_back_sdk_play_video_finish_v2{#}http://127.0.0.1/intro.mp4", events().get(0));
    }

    @Test
    public void videoV2_closedEarly_noFinishEvent() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_call_open_Video_Player_V2").call("http://127.0.0.1/intro.mp4", game);
        // Closing before completion removes the view without sending any event.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_call_close_Video_Player_V2").call("", game);
        assertNull(videoView());
        assertTrue(events().isEmpty());
    }

    @Test
    public void recording_permissionResultAndStartStopWithoutIt() {
        // Requesting recording starts the system consent activity for a result.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_request_recording").call("", game);
        Intent consent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertNotNull(consent);
        // The cancelled result is fed to LifecycleManager with request code 30002; the disallowed
        // event shows the function picks it up there.
        LifecycleManager.getInstance().onActivityResult(game, 30002, Activity.RESULT_CANCELED, null);
        assertEquals("gala_base_sdk_recording_disallowed{#}", events().get(0));

        // Starting without a grant fails with "not permitted", and stopping while nothing records
        // fails with "not recording", as the next two events.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_start_recording").call("", game);
        assertEquals("gala_base_sdk_recording_fail{#}not permitted", events().get(1));
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_stop_recording").call("", game);
        assertEquals("gala_base_sdk_recording_fail{#}not recording", events().get(2));
    }

    @Test
    public void recording_registersProjectionCallbackThenRecordsAndStops() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_request_recording").call("", game);
        Bundle grant = new Bundle(); // the system's consent result carries its projection token
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // Feeding RESULT_OK with that token grants recording.
        LifecycleManager.getInstance().onActivityResult(game, 30002, Activity.RESULT_OK, new Intent().putExtras(grant));
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_start_recording").call("", game);
        // Starting recording starts a service, which the application's shadow records instead of
        // running.
        Intent service = shadowOf(game.getApplication()).getNextStartedService();
        // Robolectric doesn't run started services, so the test builds RecordingService from that
        // intent and runs one start command with flags 0 and start id 1.
        Robolectric.buildService(StartRecordingFunction.RecordingService.class, service).create().startCommand(0, 1);
        // The start event sits at index 1, so exactly one event was logged before it in this test.
        assertTrue(events().get(1), events().get(1).startsWith("gala_base_sdk_start_recording{#}"));
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_stop_recording").call("", game);
        assertTrue(events().get(2), events().get(2).startsWith("gala_base_sdk_recording_success{#}"));
    }

    @Test
    public void playerNotification_buttonsReportState() throws Exception {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_update_notification").call("{\"title\":\"Song\",\"content\":\"Band\",\"isPlaying\":true}", game);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Song", notification.extras.getString(Notification.EXTRA_TITLE));
        // With isPlaying true, the second action is titled "pause".
        assertEquals("pause", notification.actions[1].title.toString());

        // Sending the action's PendingIntent delivers its broadcast, which only runs once the main
        // looper is idled; the resulting state event carries "pause".
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gala_base_music_player_state{#}pause", events().get(0));
    }

    /**
     * Starts ImageDispose's download and polls up to 500 times, 10 ms apart, idling the main
     * looper each time, for about five seconds until the listener gives a path. Returns null if
     * nothing arrived. The one-element array lets the anonymous listener store its result.
     */
    private String download(String url) throws InterruptedException {
        final String[] result = new String[1];
        ImageDispose.downloadImage(url, new ImageDispose.ImageListener() {
            @Override
            public void onResult(String imagePath) {
                result[0] = imagePath;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void imageDispose_downloadsToLocalFileOrReportsEmpty() throws Exception {
        // The static application context is set to this test's application before downloading.
        GalaContext.applicationContext = game.getApplication();
        File root = Files.createTempDirectory("img").toFile();
        Files.write(new File(root, "a.png").toPath(), new byte[]{1, 2, 3});
        // Port 0 lets the server pick a free port; it serves the files in root and is stopped in
        // finally.
        LocalServer server = LocalServer.start(0, root);
        try {
            String path = download(server.url() + "/a.png");
            // The returned local path holds the 3 bytes served.
            assertEquals(3, new File(path).length());
            // A file the server doesn't have gives the empty string rather than a path.
            assertEquals("", download(server.url() + "/missing.png"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void sendMail_startsMailIntent() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_send_mail").call("{\"mail\":\"player@example.com\",\"subject\":\"Hello\",\"content\":\"Body\"}", game);
        Intent mail = shadowOf(game).getNextStartedActivity();
        // The intent's data is the bare mailto: scheme; the recipient travels in EXTRA_EMAIL as an
        // array and the body in EXTRA_TEXT.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("player@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoViewer_showsLocalImageInDialog() throws Exception {
        File png = new File(game.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4x4 bitmap saved as PNG gives a real image file that the viewer can decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_call_photo_viewer").call(png.getPath(), game);
        // The dialog appears only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's first content child is the ImageView, and a non-null drawable shows the
        // file was loaded.
        assertNotNull(((ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
    }

    @Test
    public void videoPlayer_playsWithoutFinishEvent() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_call_Video_Player").call("http://127.0.0.1/intro.mp4", game);
        // Unlike V2, this player's view is only present after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView view = videoView();
        assertEquals("http://127.0.0.1/intro.mp4", shadowOf(view).getVideoURIString());
        // Completion removes the view, but this player sends no finish event.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertNull(videoView());
        assertTrue(events().isEmpty());
    }

    /** 宿主 App 对 SDK 通知的应答："名称:参数" */
    private void appAnswers() {
        // Returns the function name and value joined by a colon, so each test can see exactly what
        // the SDK passed to the host.
        getGalaBaseSdkManagerInstance().setCustomFunctionListener(new CustomFunctionListener() {
            @Override
            public String onEvent(String functionName, String value) {
                return functionName + ":" + value;
            }
        });
    }

    @Test
    public void pushToken_fromAppReachesGame() {
        appAnswers();
        // The token is whatever the host returns for gala_base_get_device_push_token with an empty
        // value, here that name followed by a colon.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_get_device_push_token").call("", game);
        getGalaBaseSdkManagerInstance().setCustomFunctionListener(null);
        assertEquals("gala_base_get_push_token_success{#}gala_base_get_device_push_token:", events().get(0));
    }

    @Test
    public void callModule_answerReachesGame() {
        appAnswers();
        // The listener gets moduleName as the function name and parameter as the value; its answer
        // comes back after the module name in the callback data.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_call_module").call("{\"moduleName\":\"get_network_type\",\"parameter\":\"p\"}", game);
        getGalaBaseSdkManagerInstance().setCustomFunctionListener(null);
        assertEquals("gala_base_call_module_callback{#}get_network_type{#}get_network_type:p", events().get(0));
    }

    @Test
    public void closeApp_finishesActivities() {
        // Closing the app finishes the calling activity.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_app").call("", game);
        assertTrue(game.isFinishing());
    }
}
