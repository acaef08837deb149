// Stand-in for the material-styled CheckBoxPreference of com.jenzz.materialpreference (served by no registry
// here): Android's own CheckBoxPreference, which does the work.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
