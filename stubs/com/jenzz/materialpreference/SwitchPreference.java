// Stand-in for the material-styled SwitchPreference of com.jenzz.materialpreference (served by no registry
// here): Android's own SwitchPreference, which does the work.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {
    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
