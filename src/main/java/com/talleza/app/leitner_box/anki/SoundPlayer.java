package com.talleza.app.leitner_box.anki;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.talleza.app.leitner_box.core.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Plays the media a card links to ("playsound:" links of its HTML): audio through one
 * MediaPlayer, video in a VideoPopup over the card.
 */
public class SoundPlayer {
    /**
     * A path with one of these endings, compared case-insensitively, opens in the video popup.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".webm", ".mkv", ".3gp", ".mov"};

    private final WeakReference<Activity> activityRef;
    private final View anchorView;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;
    private VideoView videoView;

    public SoundPlayer(WeakReference<Activity> activityRef, View anchorView) {
        this.activityRef = activityRef;
        this.anchorView = anchorView;
    }

    public MediaPlayer.OnCompletionListener getCompletionListener() {
        return completionListener;
    }

    /** Plays a media URL (as "file:///..." or a path): a video in a popup, other media as sound. */
    public void playSound(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) return;
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.toLowerCase(Locale.US).endsWith(extension)) {
                Activity activity = activityRef.get();
                // If the activity is gone, the video is dropped.
                if (activity != null) new VideoPopup(activity, this, anchorView).showVideo(path);
                return;
            }
        }
        // Only one medium plays at a time: any sound or video still playing stops first.
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // The player releases itself when it ends, which is why stop() may meet a released
            // player.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            // prepare() blocks until the file is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalStateException e) {
            Logger.debug("Cannot play " + path + ": " + e);
        }
    }

    /** Plays a video in the given view; the listener is told when it ends. */
    public void playVideo(String path, MediaPlayer.OnCompletionListener listener, VideoView view) {
        // A sound or an earlier video is stopped first.
        stop();
        completionListener = listener;
        videoView = view;
        view.setVideoPath(path);
        view.setOnCompletionListener(listener);
        view.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // already released at its end
            }
            mediaPlayer = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    public void release() {
        // Besides stopping, the completion listener is forgotten.
        stop();
        completionListener = null;
    }
}
