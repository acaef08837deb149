/*
 * Receives the color picked in the dialog that OpenColorPickerListener opens, stores it as the
 * drawing screen's brush color, and applies it at once while brush mode is active.
 */
package com.talleza.app.leitner_box.activity;

import petrov.kristiyan.colorpicker.ColorPicker;

class ColorSelectedListener implements ColorPicker.OnFastChooseColorListener {
    final OpenColorPickerListener listener;

    ColorSelectedListener(OpenColorPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnFastChooseColorListener(int placeHolder, int color) {
        listener.activity.brushColor = color;
        // eraseModeEnabled is true in brush mode; in erase mode the color is only stored, and the
        // toggle's brush branch applies it on return.
        if(listener.activity.eraseModeEnabled){
            listener.activity.inkView.setColor(listener.activity.brushColor);
            listener.colorImageView.setColorFilter(listener.activity.brushColor);
        }
    }
}
