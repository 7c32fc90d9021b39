/*
 * A VideoView that plays muted and sizes itself to fill its given space at the video's aspect
 * ratio. When playback is prepared it mutes the player, records the video size, and asks for a new
 * layout. onMeasure then grows one side so the view covers the whole measured area. An outside
 * size listener can be set at any time; it is read on each size change and gets the same callback
 * after the view's own handling.
 */
package com.rendario.galabasesdk.base.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

public class FullscreenVideoView extends VideoView {

    /**
     * Last reported video size in pixels; both stay 0 until the player reports a size, and
     * onMeasure falls back to normal VideoView sizing while either is 0.
     */
    private int mVideoWidth, mVideoHeight;

    public FullscreenVideoView(Context context) {
        this(context, null);
    }

    public FullscreenVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullscreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Left and right volume both set to 0, so every video in this view plays silent.
                player.setVolume(0, 0);
                MediaPlayer.OnVideoSizeChangedListener listener = new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        mVideoWidth = width;
                        mVideoHeight = height;

                        requestLayout();

                        // Qualified with FullscreenVideoView.this to reach the field rather than
                        // the local variable of the same name that is being declared.
                        MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = FullscreenVideoView.this.listener;
                        if (sizeChangedListener != null) {
                            sizeChangedListener.onVideoSizeChanged(mediaPlayer, width, height);
                        }
                    }
                };
                player.setOnVideoSizeChangedListener(listener);
                // Called once by hand with the current size so layout happens even if the player
                // never fires a later size-change event.
                listener.onVideoSizeChanged(player, player.getVideoWidth(), player.getVideoHeight());
            }
        });
    }

    private MediaPlayer.OnVideoSizeChangedListener listener;

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        GalaLogManager.i("dev", "onMeasure");

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        if (videoWidth > 0 && videoHeight > 0) {
            // Aspect-fill: the side that would leave empty space is stretched. For a 1080x1920
            // view (0.5625) and a 1920x1080 video (1.78), the video is wider, so width becomes
            // 1920*1.78 = 3413 and height stays 1920. The measured size can then be larger than
            // the space given.
            float viewAspectRatio = (float) width / height;
            float videoAspectRatio = (float) videoWidth / videoHeight;
            if (videoAspectRatio < viewAspectRatio) {
                height = (int) (width / videoAspectRatio);
            } else {
                width = (int) (height * videoAspectRatio);
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
