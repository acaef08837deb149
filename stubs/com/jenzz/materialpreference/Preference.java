// Stand-in for the material-styled Preference of com.jenzz.materialpreference (served by no registry
// here): Android's own Preference, which does the work.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {
    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
