// Stand-in for MPAndroidChart: an axis, its step, its lowest value and how its labels are written.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float granularity = 1;
    private boolean granularityEnabled;
    private IAxisValueFormatter valueFormatter;
    private Float axisMinimum;
    private boolean drawGridLines = true;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** The step between labels: the granularity when it is enforced, else 1. */
    public float getLabelStep() {
        // With granularity off the step is fixed at 1 here, where the library derives the step
        // from its label count.
        return granularityEnabled ? Math.max(granularity, 1e-3f) : 1;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    public void setAxisMinimum(float minimum) {
        axisMinimum = minimum;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
