/* Stand-in for the BetterVideoPlayer library, which no registry here serves: a small working player
 * view around android.widget.VideoView with the members the app calls. */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.util.List;

public class BetterVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private List<File> videos;
    private int position;
    private Window window;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // When a video ends the next one in the list plays.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (position + 1 < videos.size()) {
                    setVideosPosition(position + 1);
                } else {
                    keepScreenOn(false);
                }
            }
        });
    }

    public void setVideosList(List<File> videos) {
        this.videos = videos;
    }

    /** Plays the video at that position of the list. */
    public void setVideosPosition(int position) {
        this.position = position;
        videoView.setVideoPath(videos.get(position).getPath());
        videoView.start();
        keepScreenOn(true);
    }

    /** Takes the activity's window, whose screen stays on while a video plays. */
    public void a(Window window) {
        this.window = window;
        keepScreenOn(videoView.isPlaying());
    }

    /** Pauses playback. */
    public void pause() {
        videoView.pause();
        keepScreenOn(false);
    }

    private void keepScreenOn(boolean on) {
        if (window == null) {
            return;
        }
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
