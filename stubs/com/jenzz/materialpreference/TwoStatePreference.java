// Stand-in for com.jenzz.materialpreference (served by no registry here): a preference that is on
// or off, kept as a boolean under its key; a tap turns it over when its change listener agrees.
package com.jenzz.materialpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

public abstract class TwoStatePreference extends Preference {
    private boolean checked;

    public TwoStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The switch or check box that shows the state. */
    protected abstract CompoundButton createWidget(Context context);

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        persistBoolean(checked);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray attributes, int index) {
        return attributes.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        checked = restorePersistedValue ? getPersistedBoolean(checked) : (Boolean) defaultValue;
        if (!restorePersistedValue) persistBoolean(checked);
    }

    @Override
    protected void onClick() {
        boolean value = !checked;
        if (callChangeListener(value)) setChecked(value);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame == null) return;
        frame.removeAllViews();
        CompoundButton widget = createWidget(getContext());
        widget.setChecked(checked);
        widget.setClickable(false);
        widget.setFocusable(false);
        frame.addView(widget);
        frame.setVisibility(View.VISIBLE);
    }
}
