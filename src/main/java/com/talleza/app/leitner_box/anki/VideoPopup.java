/*
 * Shows a video in a full-screen popup and hands playback to a SoundPlayer once the popup's video
 * surface exists. showVideo stores the path, shows the popup and registers this object for surface
 * callbacks; surfaceCreated then starts playback into the VideoView. The popup closes on the close
 * button or when the video completes, which also forwards to the player's own completion listener.
 * It also closes when the surface is destroyed, which also stops the player.
 */
package com.talleza.app.leitner_box.anki;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.Toaster;

public class VideoPopup implements SurfaceHolder.Callback {
    private final Context context;
    private final View anchorView;
    VideoView videoView;
    String videoPath;
    SoundPlayer callback;
    private PopupWindow popupWindow;

    public VideoPopup(Context context, SoundPlayer soundPlayer, View view) {
        this.context = context;
        this.callback = soundPlayer;
        this.anchorView = view;
    }

    private void onCloseClicked(View view){
        popupWindow.dismiss();
    }

    private void onVideoCompleted(MediaPlayer mediaPlayer){
        popupWindow.dismiss();
        MediaPlayer.OnCompletionListener listener = callback.getCompletionListener();
        if(listener != null){
            listener.onCompletion(mediaPlayer);
        }
    }

    public void showVideo(String videoPath){
        // Stored before the popup is shown, since surfaceCreated reads it later.
        this.videoPath = videoPath;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View popupView = layoutInflater.inflate(R.layout.popup_videoplayer, null);
        // The last argument makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        // Elevation at 5.0
        if (Build.VERSION.SDK_INT >= 21){
            popupWindow.setElevation(5.0f);
        }

        popupWindow.setOutsideTouchable(true);

        videoView = popupView.findViewById(R.id.video_surface);
        videoView.getHolder().addCallback(this);

        ImageView close = popupView.findViewById(R.id.img_close_popup);
        close.setOnClickListener(view -> onCloseClicked(view));

        popupWindow.setAnimationStyle(R.style.popup_window_animation);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0,0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Without a path nothing can play, so the error is logged and shown to the user, and the
        // popup is closed.
        if(videoPath == null){
            Logger.log("path was unexpectedly null");
            Toaster.showLongToast(context,"Video Path Error!");
            popupWindow.dismiss();

            return;
        }

        callback.playVideo(videoPath, mediaPlayer -> onVideoCompleted(mediaPlayer), videoView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops playback once the surface is gone, since the video has nowhere left to draw.
        callback.stop();
        popupWindow.dismiss();
    }
}
