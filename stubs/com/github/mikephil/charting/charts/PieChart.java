// Stand-in for MPAndroidChart: a pie (or ring) of the slices of its data, with each value written
// on its slice and a text in the hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;
    private boolean drawHole = true;
    private float rotationAngle = 270;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55;
    private float holeRadius = 50;
    private int holeColor = Color.WHITE;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean use) {
        usePercentValues = use;
    }

    public void setDrawEntryLabels(boolean draw) {
        drawEntryLabels = draw;
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Turning the pie by touch is not offered by the stand-in; the angle stays as set. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Slices are not highlighted by the stand-in. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Only matters for rotation by touch, which the stand-in does not offer. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float radius) {
        transparentCircleRadius = radius;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float radius) {
        holeRadius = radius;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    @Override
    protected List<Object[]> legendEntries() {
        List<Object[]> entries = new ArrayList<>();
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntries().size(); i++) entries.add(new Object[]{set.getEntries().get(i).getLabel(), set.getColor(i)});
        return entries;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry entry : set.getEntries()) total += Math.max(0, entry.getY());
        float left = extraOffsets[0], top = extraOffsets[1];
        float width = getWidth() - extraOffsets[0] - extraOffsets[2], height = getHeight() - extraOffsets[1] - extraOffsets[3];
        float radius = Math.min(width, height) / 2f;
        float cx = left + width / 2f, cy = top + height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        ViewPortHandler viewPort = new ViewPortHandler();
        for (int i = 0; total > 0 && i < set.getEntries().size(); i++) {
            PieEntry entry = set.getEntries().get(i);
            float sweep = 360f * Math.max(0, entry.getY()) / total;
            if (sweep <= 0) continue;
            paint.setColor(set.getColor(i));
            // The slice space is read as degrees of arc and capped at half the slice, whereas the
            // library takes it in dp.
            float gap = Math.min(set.getSliceSpace(), sweep / 2);
            canvas.drawArc(oval, angle + gap / 2, sweep - gap, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float labelRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.6f;
            float value = usePercentValues ? 100f * entry.getY() / total : entry.getY();
            // Without a formatter the raw float is written, such as 25.0, where the library falls
            // back to its default number formatter.
            String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value, entry, 0, viewPort) : String.valueOf(value);
            // Label and value become one text at one spot; the library draws the entry label as a
            // separate text.
            if (drawEntryLabels && entry.getLabel() != null) text = entry.getLabel() + " " + text;
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(sp(data.getValueTextSize()));
            paint.setTypeface(set.getValueTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, cx + (float) Math.cos(middle) * labelRadius, cy + (float) Math.sin(middle) * labelRadius + paint.getTextSize() / 3, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(centerTextColor);
            paint.setTextSize(sp(centerTextSize));
            paint.setTypeface(centerTextTypeface);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
        }
        paint.setTypeface(null);
    }
}
