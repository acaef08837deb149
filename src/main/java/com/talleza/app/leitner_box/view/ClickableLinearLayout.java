/*
 * Linear layout that can hold touches back from its children.
 */
package com.talleza.app.leitner_box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ClickableLinearLayout extends LinearLayout {

    private boolean interceptTouches = true; //Default value is true

    public ClickableLinearLayout(Context context) {
        super(context);
    }

    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ClickableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While this is true, every touch stops at this layout. Since the default is true,
        // children get no touches until setChildClickable(true) is called.
        return interceptTouches;
    }

    public void setChildClickable(boolean value) {
        interceptTouches = !value;
    }
}
