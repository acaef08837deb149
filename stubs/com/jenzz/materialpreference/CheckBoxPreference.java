// Stand-in for the material CheckBoxPreference of com.jenzz.materialpreference: a TwoStatePreference shown with
// a CheckBox.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.CheckBox;

public class CheckBoxPreference extends TwoStatePreference {
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CompoundButton createWidget(Context context) {
        return new CheckBox(context);
    }
}
