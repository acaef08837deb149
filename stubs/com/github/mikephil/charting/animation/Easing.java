// Stand-in for MPAndroidChart (served by no registry here): the easing names a chart animation
// takes; the stand-in charts draw their final state at once.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
