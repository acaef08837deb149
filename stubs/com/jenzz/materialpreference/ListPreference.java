// Stand-in for the material-styled ListPreference of com.jenzz.materialpreference (served by no registry
// here): Android's own ListPreference, which does the work.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
