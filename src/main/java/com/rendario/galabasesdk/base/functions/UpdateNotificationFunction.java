/*
 * Shows or refreshes one media-style notification with previous, play or pause, and next buttons.
 * call rebuilds the notification from the JSON data each time and posts it under the same id,
 * which replaces the earlier one. Each button carries a broadcast with an action private to this
 * package. registerReceiver installs a single receiver on the application context on the first
 * call. That receiver turns each button press into a gala_base_music_player_state event carrying
 * the button's state string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 更新音乐播放器通知，data: {"title", "content", "isPlaying"}
 * 点击通知上的 上一首/播放/暂停/下一首 时回调 gala_base_music_player_state，数据为 previous/play/pause/next
 */
public class UpdateNotificationFunction implements GalaSdkIFunction {

    private static final String CHANNEL_ID = "gala_music_player";
    private static final int NOTIFICATION_ID = 30003;
    /**
     * Suffix added to the package name, giving <package>.gala.MUSIC_PLAYER_STATE, which makes the
     * action unique to this app.
     */
    private static final String ACTION_PLAYER = ".gala.MUSIC_PLAYER_STATE";
    private static final String EXTRA_STATE = "state";

    /**
     * Set on first registration; later calls find it non-null and skip registering again.
     */
    private static BroadcastReceiver stateReceiver;

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            boolean isPlaying = json.optBoolean("isPlaying");
            // The application context is used for the receiver and the pending intents, so they
            // are not tied to this activity.
            Context context = activity.getApplicationContext();
            String action = context.getPackageName() + ACTION_PLAYER;
            registerReceiver(context, action);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Music", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_media_play)
                    .setContentTitle(json.optString("title"))
                    .setContentText(json.optString("content"))
                    .setOngoing(isPlaying)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2));
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // Tapping the body opens the app's launch activity; UPDATE_CURRENT refreshes a
                // matching PendingIntent that already exists.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // The middle button toggles: while playing it offers pause, otherwise play.
            String[] states = {"previous", isPlaying ? "pause" : "play", "next"};
            int[] icons = {android.R.drawable.ic_media_previous, isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                    android.R.drawable.ic_media_next};
            for (int i = 0; i < states.length; i++) {
                Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_STATE, states[i]);
                // Using the index as the request code keeps the three PendingIntents distinct.
                // Their Intents differ only in extras, which PendingIntent matching ignores.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(new Notification.Action.Builder(icons[i], states[i], pendingIntent).build());
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    private static synchronized void registerReceiver(Context context, String action) {
        // Registration happens once per process; every later call returns here, since the action
        // string does not change.
        if (stateReceiver != null) {
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_music_player_state", intent.getStringExtra(EXTRA_STATE));
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+ the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            context.registerReceiver(stateReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, new IntentFilter(action));
        }
    }
}
