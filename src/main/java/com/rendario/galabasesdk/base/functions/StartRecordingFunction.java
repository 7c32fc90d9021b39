/*
 * Starts a screen recording into an mp4, using the one-time permission result that
 * RequestRecordingFunction stores. call checks for that result. On Android 10 and later it starts
 * RecordingService, whose onStartCommand enters the foreground and then calls start; on older
 * versions call runs start directly. start connects a MediaRecorder surface to a VirtualDisplay
 * mirrored from a MediaProjection. It keeps these three objects, plus the output file, in static
 * fields that StopRecordingFunction reads and release tears down. start and the projection's
 * onStop callback both lock on this class, as StopRecordingFunction.stop does.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;

/**
 * 开始录屏（须先经 RequestRecordingFunction 授权），录成 mp4
 * 回调 gala_base_sdk_start_recording（数据为 mp4 路径），失败回调 gala_base_sdk_recording_fail
 * Android 10 起录屏须在 mediaProjection 类型的前台服务中进行，由 RecordingService 开始
 */
public class StartRecordingFunction implements GalaSdkIFunction {

    /**
     * Static recording state shared with StopRecordingFunction; a non-null mediaRecorder marks a
     * recording as in progress.
     */
    static MediaProjection mediaProjection;
    static VirtualDisplay virtualDisplay;
    static MediaRecorder mediaRecorder;
    /**
     * The mp4 of the current or most recent recording; release does not clear it.
     */
    static File outputFile;

    @Override
    public Object call(String data, Activity activity) {
        // Without a stored permission result, the game gets gala_base_sdk_recording_fail at once
        // and no service is started.
        if (RequestRecordingFunction.resultData == null) {
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_fail", "not permitted");
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The game learns the outcome later through events sent from start, not from this
            // return value.
            activity.startForegroundService(new Intent(activity, RecordingService.class));
        } else {
            start(activity);
        }
        return "";
    }

    static synchronized void start(Context context) {
        // A second call while recording, or a call after the permission was used up, returns
        // without sending any event.
        if (mediaRecorder != null || RequestRecordingFunction.resultData == null) {
            return;
        }
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // 编码器要求宽高为偶数
            int width = metrics.widthPixels / 2 * 2;
            // Integer division followed by doubling rounds each side down to an even number, e.g.
            // 1081 x 2341 becomes 1080 x 2340.
            int height = metrics.heightPixels / 2 * 2;
            // Recordings go into the app-specific external "recording" directory, named by start
            // time in milliseconds.
            outputFile = new File(context.getExternalFilesDir("recording"), "record_" + System.currentTimeMillis() + ".mp4");
            mediaRecorder = new MediaRecorder();
            // The SURFACE video source lets the virtual display created below draw into the
            // recorder. These setters must run in this order, before prepare.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
            // The bit rate is 5 bits per pixel per second, e.g. 1080 x 2340 gives 12,636,000 bps.
            mediaRecorder.setVideoEncodingBitRate(5 * width * height);
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.prepare();
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The stored permission code and Intent are used here; the finally block below clears
            // the Intent whether or not this succeeds.
            mediaProjection = manager.getMediaProjection(RequestRecordingFunction.resultCode, RequestRecordingFunction.resultData);
            if (mediaProjection == null) {
                throw new IllegalStateException("no media projection");
            }
            // Android 14 起须先注册回调才能 createVirtualDisplay；系统停止投屏时按 gala_base_stop_recording 结束录屏
            final MediaProjection projection = mediaProjection;
            final Context appContext = context.getApplicationContext();
            // The callback compares against the captured projection, so an onStop from an earlier,
            // already released projection does not stop a newer recording. It runs on the main
            // looper and takes the class lock. By the time it runs after release's own stop call,
            // mediaProjection has been cleared, so it does nothing.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    synchronized (StartRecordingFunction.class) {
                        if (mediaProjection == projection) {
                            StopRecordingFunction.stop(appContext);
                        }
                    }
                }
            }, new Handler(Looper.getMainLooper()));
            // AUTO_MIRROR copies the default display onto the recorder's surface at the
            // even-rounded size and the screen density.
            virtualDisplay = mediaProjection.createVirtualDisplay("gala_recording", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            // The path is reported when recording begins; the same path is sent again in
            // gala_base_sdk_recording_success on stop.
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_start_recording", outputFile.getAbsolutePath());
        } catch (Exception e) {
            GalaLogManager.e(e);
            // release frees whatever was created before the failure and stops the service, so a
            // leftover mediaRecorder does not block a later start.
            release(context);
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_fail", e.toString());
        } finally {
            // 授权只能用一次
            RequestRecordingFunction.resultData = null;
        }
    }

    /**
     * Frees the recorder, the display and the projection in that order, each only if present, then
     * stops RecordingService on Android 10+. The null checks make a repeated call do nothing
     * except call stopService again.
     */
    static void release(Context context) {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.stopService(new Intent(context, RecordingService.class));
        }
    }

    /**
     * 录屏用的前台服务
     */
    public static class RecordingService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The service is started only on Android 10 and later, so the channel API and the
            // typed startForeground are available; creating the same channel again on each start
            // is allowed.
            manager.createNotificationChannel(new NotificationChannel("gala_recording", "Recording", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, "gala_recording")
                    .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.presence_video_online)
                    .setContentTitle("Recording")
                    .build();
            // The service enters the foreground with the mediaProjection type before start asks
            // for the projection.
            startForeground(30004, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            start(this);
            // The system does not restart the service after it has been killed.
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
