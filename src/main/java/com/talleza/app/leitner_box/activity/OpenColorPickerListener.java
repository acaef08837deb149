/*
 * Click handler that opens a five-column ColorPicker with round buttons. The ColorSelectedListener
 * it creates receives this object and reaches the activity and the icon to tint through it.
 */
package com.talleza.app.leitner_box.activity;

import android.view.View;
import android.widget.ImageView;

import petrov.kristiyan.colorpicker.ColorPicker;

class OpenColorPickerListener implements View.OnClickListener {
    final DrawCardActivity activity;
    /**
     * DrawCardActivity passes its brush/eraser toggle icon here, so that icon is the one tinted
     * with picked colors.
     */
    final ImageView colorImageView;

    OpenColorPickerListener(DrawCardActivity activity, ImageView colorImageView) {
        this.activity = activity;
        this.colorImageView = colorImageView;
    }

    @Override
    public void onClick(View v) {

        new ColorPicker(activity)
                .setOnFastChooseColorListener(new ColorSelectedListener(this))
                .setColumns(5)
                .setRoundColorButton(true)
                .show();
    }
}
