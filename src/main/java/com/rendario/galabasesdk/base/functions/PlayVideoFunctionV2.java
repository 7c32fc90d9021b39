/*
 * Shows one full-screen VideoView at a time over the activity content. The view is held in a
 * static field so that a new play or an explicit close can tear down the current one. play and
 * close add and remove views and run on the UI thread, and call moves there itself. The video
 * string is mapped to a URI by trying it as a URL, then as a file path, then as a raw resource
 * name.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;

import java.io.File;

/**
 * 在游戏画面上全屏播放视频，data: 视频地址、本地路径或 raw 资源名
 * 播放完成（或出错）后移除并回调 on_base_call_back_sdk_play_video_finish_v2（数据为 data）；
 * CloseVideoFunctionV2 可提前关闭。用普通 VideoView 播放：开屏用的 FullscreenVideoView 会静音，游戏视频要有声音
 */
public class PlayVideoFunctionV2 implements GalaSdkIFunction {

    /**
     * The view currently shown, or null; starting a new video replaces it.
     */
    private static VideoView videoView;

    @Override
    public Object call(final String data, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                play(activity, data, true);
            }
        });
        return "";
    }

    static void play(Activity activity, final String video, final boolean reportFinish) {
        // Any earlier video is stopped and removed first, so at most one is on screen.
        close();
        final VideoView view = new VideoView(activity);
        videoView = view;
        MediaPlayer.OnCompletionListener finish = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Guards against a stale listener: if another video has replaced this one, the
                // newer view is left alone.
                if (videoView == view) {
                    close();
                }
                if (reportFinish) {
                    // Sent with the original data string so the game can match it to its request.
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_sdk_play_video_finish_v2", video);
                }
            }
        };
        view.setOnCompletionListener(finish);
        view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors are routed to the completion handler, so a failed video closes and
                // reports finish like a completed one. Returning true marks the error as handled.
                finish.onCompletion(mp);
                return true;
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVideoURI(toUri(activity, video));
        view.start();
    }

    /**
     * Does nothing when no video is shown; otherwise it stops playback, detaches the view and
     * clears the field.
     */
    static void close() {
        if (videoView != null) {
            videoView.stopPlayback();
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            videoView = null;
        }
    }

    private static Uri toUri(Activity activity, String video) {
        // Anything with a scheme, such as an http link, is parsed directly.
        if (video.contains("://")) {
            return Uri.parse(video);
        }
        if (new File(video).exists()) {
            return Uri.fromFile(new File(video));
        }
        int id = activity.getResources().getIdentifier(video, "raw", activity.getPackageName());
        return Uri.parse("android.resource://" + activity.getPackageName() + "/" + id);
    }
}
