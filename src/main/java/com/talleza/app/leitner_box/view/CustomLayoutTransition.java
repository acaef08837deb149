/*
 * Tunes layout timings so removed views animate for 100 ms and the remaining views shift from 100
 * to 300 ms. Added views animate from 200 to 300 ms.
 */
package com.talleza.app.leitner_box.view;

import android.animation.LayoutTransition;

public class CustomLayoutTransition extends LayoutTransition {

    public CustomLayoutTransition() {
        setDuration(LayoutTransition.DISAPPEARING, 100);
        setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 100);
        setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);
        setDuration(LayoutTransition.CHANGE_APPEARING, 200);
        setStartDelay(LayoutTransition.APPEARING, 200);
        setDuration(LayoutTransition.APPEARING, 100);
    }

}
