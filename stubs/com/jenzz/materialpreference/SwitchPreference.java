// Stand-in for the material SwitchPreference of com.jenzz.materialpreference: a TwoStatePreference shown with
// a Switch.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SwitchPreference extends TwoStatePreference {
    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CompoundButton createWidget(Context context) {
        return new Switch(context);
    }
}
