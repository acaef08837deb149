/*
 * Plays one audio file inside a dialog that has a play/pause button, a chronometer and a seek bar.
 * All playback goes through the inner `MediaPlayer` held in a field, not through the `MediaPlayer`
 * this class extends. `showPlayDialog` must run first, because it binds the views that the start,
 * pause, resume, stop and toggle methods all use. The button listener picks start, pause or resume
 * from the `started` flag and the inner player's state. While playback runs, a `Handler` moves the
 * seek bar once a second; completion, stop, cancel and release clear that loop.
 */
package com.talleza.app.leitner_box;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.ByteArrayDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioPlayer extends MediaPlayer {

    private String filePath;
    private MediaPlayer mediaPlayer;
    private Context context;
    private Chronometer chronometer;
    private ImageView playButton;
    /**
     * Holds the chronometer base minus the current clock at pause time, in milliseconds, so it is
     * negative. For example, base 10000 and pause at 13000 store -3000; a resume at 20000 sets the
     * base to 17000, and the display shows 3 s again.
     */
    private long elapsedOffset = 0;
    /**
     * False until the first `startPlayback` and again after completion, so the next click sets the
     * data source and prepares anew instead of resuming.
     */
    private boolean started = false;
    private SeekBar seekBar;
    private Handler handler;

    /**
     * The context must be an `Activity`, since `startPlayback` casts it to post the seek-bar loop.
     * The player made here is replaced by a new one in `showPlayDialog`.
     */
    public AudioPlayer(Context context, String filePath) {
        mediaPlayer = new MediaPlayer();
        this.filePath = filePath;
        this.context = context;

    }

    public void showPlayDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.RecordAudioDialogTheme);
        final AlertDialog dialog = dialogBuilder.create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_play_dialog, null);
        dialog.setView(dialogView);

        mediaPlayer = new MediaPlayer();

        chronometer = dialogView.findViewById(R.id.chronometer_play_dialog);
        playButton = dialogView.findViewById(R.id.img_play);
        seekBar = dialogView.findViewById(R.id.seekbar_player);

        started = false;
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases: never started (or finished) starts from the file; playing pauses;
                // started but paused resumes. When cancel or release has nulled the player, it
                // starts over instead.
                if (!started) {
                    startPlayback();
                    started = true;
                    playButton.setImageResource(R.drawable.btn_pause);
                } else if (isPlaying()) {
                    pausePlayback();
                    playButton.setImageResource(R.drawable.btn_play);
                } else {
                    if (mediaPlayer != null) {
                        resumePlayback();
                        playButton.setImageResource(R.drawable.btn_pause);
                    } else {
                        startPlayback();
                        started = true;
                        playButton.setImageResource(R.drawable.btn_pause);
                    }
                }

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            stopPlayback();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // A paused player still has its seek bar update posted.
                    if (handler != null) handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }


    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    public void pausePlayback() {
        mediaPlayer.pause();
        // Stores the elapsed time before stopping the chronometer, so `resumePlayback` can rebuild
        // the base from it.
        elapsedOffset = chronometer.getBase() - SystemClock.elapsedRealtime();
        chronometer.stop();

    }

    /**
     * Goes through the button listener so the icon and the `started` flag stay in step;
     * `playButton` exists only after `showPlayDialog`.
     */
    public void togglePlayback() {
        playButton.performClick();
    }

    public void resumePlayback() {
        mediaPlayer.start();
        chronometer.setBase(SystemClock.elapsedRealtime() + elapsedOffset);
        chronometer.start();
    }


    public void startPlayback() {

        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {

            // Names starting with "X_" are not passed to the player as a path. Their bytes come
            // from `FileUtils.readBytes` and are fed in from memory or from a temporary copy.
            boolean encrypted = new File(filePath).getName().startsWith("X_");

            if (encrypted) {

                // `MediaDataSource`, which `ByteArrayDataSource` is passed as, exists only from
                // API 23 (M).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    ByteArrayDataSource dataSource = new ByteArrayDataSource(FileUtils.readBytes(filePath));
                    mediaPlayer.setDataSource(dataSource);

                } else {
                    // no in-memory data source before API 23: play from a temporary file
                    final File tempMp3 = File.createTempFile("tmpA", "aud");
                    tempMp3.deleteOnExit();


                    FileOutputStream fos = new FileOutputStream(tempMp3);
                    fos.write(FileUtils.readBytes(filePath));
                    fos.close();

                    mediaPlayer.reset();
                    FileInputStream fis = new FileInputStream(tempMp3);
                    // The platform lets the caller close the descriptor once `setDataSource`
                    // returns, so closing the stream on the next line still leaves the player able
                    // to read the file.
                    mediaPlayer.setDataSource(fis.getFD());
                    fis.close();

                }


            } else
                mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

        handler = new Handler();
        // The maximum is in milliseconds, the same unit as `getCurrentPosition` and `seekTo`, so
        // progress maps straight to a playback position.
        seekBar.setMax(mediaPlayer.getDuration());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if ((mediaPlayer != null) && (fromUser)) {
                    mediaPlayer.seekTo(progress);
                    // Sets the base so the chronometer shows the sought position; seeking to 45000
                    // puts the base 45 s in the past and shows 0:45.
                    chronometer.setBase(SystemClock.elapsedRealtime() - progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mediaPlayer != null) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(mCurrentPosition);
                }
                // Reposts itself every 1000 ms through `handler`. Completion, `stopPlayback` or
                // dialog cancel ends the loop by clearing the handler's callbacks.
                handler.postDelayed(this, 1000);
            }
        });

        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // `reset` returns the player to its idle state, with no data source. Together with
                // `started = false`, this makes the next click go through `startPlayback` again.
                mediaPlayer.reset();
                chronometer.stop();
                handler.removeCallbacksAndMessages(null);
                seekBar.setProgress(seekBar.getMax());
                started = false;
                playButton.setImageResource(R.drawable.btn_play);
            }
        });
    }


    public void stopPlayback() {

        mediaPlayer.stop();
        chronometer.stop();
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void release() {

        // First releases the `MediaPlayer` this object itself is, then stops and frees the inner
        // player and sets it to null.
        super.release();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    stopPlayback();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
