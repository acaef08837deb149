/*
 * Shows a bitmap over the whole screen in a PopupWindow, fitted and centred on black, and a tap on
 * the picture closes it.
 */
package com.talleza.app.leitner_box.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * A card's picture shown over the whole screen; a tap closes it.
 */
public class CardTemplate {
    private final Activity activity;

    public CardTemplate(Activity activity) {
        this.activity = activity;
    }

    public void showImage(View anchor, Bitmap bitmap) {
        ImageView image = new ImageView(activity);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        // The popup is focusable, so it takes input ahead of the screen beneath it.
        PopupWindow popup = new PopupWindow(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        image.setOnClickListener(v -> popup.dismiss());
        // The anchor only gives the window to attach to; Gravity.CENTER with zero offsets places
        // the popup.
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
