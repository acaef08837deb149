/*
 * Callback receiving a ScrollViewExt's new and previous scroll offsets.
 */
package com.talleza.app.leitner_box;

public interface OnScrollChangedListener {
    void onScrollChanged(ScrollViewExt who, int x, int y, int oldx, int oldy);
}
