/*
 * Animates a view's layout width and height between two sizes given in dp, setting its
 * LayoutParams on each frame. setSize or setSizeRange must be called before start(); without
 * either, the base Animation's empty transformation runs and the size stays as it is. The optional
 * end listener is reached through the listener installed in the constructor.
 */
package com.talleza.app.leitner_box.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation {
    private View view;
    private AnimationEndListener endListener;
    private SizeTransform transform;

    public SizeAnimation(View view) {
        this.view = view;
        // Animation holds a single listener, so a caller's setAnimationListener would replace this
        // one and the end listener would then never fire.
        setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (endListener != null) {
                    endListener.onEnd();
                }
            }
        });
    }

    private void applyLayout(int toHeight, int fromHeight, int toWidth, int fromWidth,
                             float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Linear interpolation from the start size to the end size, truncated by the int cast:
        // from 100 px to 300 px at interpolatedTime 0.25 gives 150.
        layoutParams.height = (int) ((toHeight - fromHeight) * interpolatedTime + fromHeight);
        layoutParams.width = (int) ((toWidth - fromWidth) * interpolatedTime + fromWidth);
        // requestLayout makes the new LayoutParams take effect on the next layout pass.
        view.requestLayout();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (transform != null) {
            transform.applyTo(interpolatedTime, t);
        } else {
            super.applyTransformation(interpolatedTime, t);
        }
    }

    /**
     * Uses one dp value for both width and height, so setSize(40, 80) grows a 40 by 40 square to
     * 80 by 80.
     */
    public SizeAnimation setSize(int fromDp, int toDp) {
        return setSizeRange(fromDp, fromDp, toDp, toDp);
    }

    public SizeAnimation setSizeRange(int fromWidthDp, int fromHeightDp,
                                      int toWidthDp, int toHeightDp) {
        // Converted to pixels once here, so the lambda reuses the same values on every frame.
        final int fromWidth = FormatUtils.dpToPx(fromWidthDp);
        final int fromHeight = FormatUtils.dpToPx(fromHeightDp);
        final int toWidth = FormatUtils.dpToPx(toWidthDp);
        final int toHeight = FormatUtils.dpToPx(toHeightDp);
        transform = (interpolatedTime, t) ->
                applyLayout(toHeight, fromHeight, toWidth, fromWidth, interpolatedTime, t);
        return this;
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        endListener = listener;
    }

    @Override
    public void start() {
        view.startAnimation(this);
    }

    interface SizeTransform {
        void applyTo(float interpolatedTime, Transformation t);
    }

    public interface AnimationEndListener {
        void onEnd();
    }
}
