// Stand-in for MPAndroidChart (served by no registry here): the base of the charts, a View that
// draws its data, its description, its legend and, for a tapped point, its marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;

import java.util.List;

public abstract class Chart<D> extends View {
    protected D data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts with empty text here, so no description shows by default; the library's default
     * description reads "Description Label".
     */
    private Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    protected MarkerView marker;
    protected float[] extraOffsets = {0, 0, 0, 0};

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Extra space around the chart, in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{dp(left), dp(top), dp(right), dp(bottom)};
    }

    /** The stand-in draws the final state at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animateY(durationMillis);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** The data sets' labels and colours, in order, for the legend. */
    protected abstract List<Object[]> legendEntries();

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(sp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(sp(description.getTextSize()));
        canvas.drawText(description.getText(), getWidth() - dp(4), getHeight() - dp(4), paint);
        if (legend.isEnabled()) drawLegend(canvas);
    }

    private void drawLegend(Canvas canvas) {
        paint.setTextSize(sp(legend.getTextSize()));
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        float box = paint.getTextSize();
        // Only TOP is told apart here: a CENTER vertical alignment is drawn like BOTTOM, and a
        // CENTER horizontal alignment is drawn like LEFT below, whereas the library centres the
        // legend in either case.
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? box + dp(2) : getHeight() - dp(4);
        boolean rightToLeft = legend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT;
        boolean alignRight = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;
        float x = alignRight ? getWidth() - dp(4) : dp(4);
        for (Object[] entry : legendEntries()) {
            String label = (String) entry[0];
            float width = box + dp(4) + paint.measureText(label) + dp(12);
            float start = alignRight || rightToLeft ? x - width : x;
            paint.setColor((Integer) entry[1]);
            canvas.drawRect(start, y - box, start + box, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, start + box + dp(4), y, paint);
            x = alignRight || rightToLeft ? start : x + width;
        }
        paint.setTypeface(null);
    }
}
