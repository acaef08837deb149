// Stand-in for MPAndroidChart: the lines of its data over x and y axes, showing a window of the x
// range; a tap shows the marker of the nearest point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float visibleMin = 0;
    private float visibleMax = Float.MAX_VALUE;
    private float viewX = 0;
    private Entry highlighted;
    private float[] highlightPoint;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleMin = range;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleMax = range;
    }

    /** Makes x the left edge of the visible window. */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    private float[] xRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.asLineDataSet().getEntries()) {
                min = Math.min(min, entry.getX());
                max = Math.max(max, entry.getX());
            }
        }
        if (min > max) min = max = 0;
        float span = Math.max(visibleMin, Math.min(visibleMax, max - min));
        float start = Math.max(min, Math.min(viewX, max - span));
        return new float[]{start, start + Math.max(span, 1)};
    }

    private float[] yRange(YAxis axis, YAxis.AxisDependency dependency) {
        // The range is the raw data span with no extra room above or below, unlike the library's
        // default 10% space at each end, and the top never falls below 1.
        float min = axis.getAxisMinimum() != null ? axis.getAxisMinimum() : Float.MAX_VALUE, max = 1;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.asLineDataSet().getAxisDependency() != dependency) continue;
            for (Entry entry : set.asLineDataSet().getEntries()) {
                if (axis.getAxisMinimum() == null) min = Math.min(min, entry.getY());
                max = Math.max(max, entry.getY());
            }
        }
        if (min == Float.MAX_VALUE) min = 0;
        return new float[]{min, max <= min ? min + 1 : max};
    }

    @Override
    protected List<Object[]> legendEntries() {
        List<Object[]> entries = new ArrayList<>();
        for (ILineDataSet set : data.getDataSets()) entries.add(new Object[]{set.asLineDataSet().getLabel(), set.asLineDataSet().getColor(0)});
        return entries;
    }

    private float left() {
        return dp(36) + extraOffsets[0];
    }

    private float right() {
        return getWidth() - dp(axisRight.isEnabled() ? 36 : 8) - extraOffsets[2];
    }

    private float top() {
        return dp(8) + extraOffsets[1];
    }

    private float bottom() {
        return getHeight() - dp(64) - xAxis.getYOffset() - extraOffsets[3];
    }

    @Override
    protected void drawData(Canvas canvas) {
        float[] x = xRange();
        float width = right() - left(), height = bottom() - top();
        paint.setStrokeWidth(dp(1));
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            float[] y = yRange(axis, axis == axisLeft ? YAxis.AxisDependency.LEFT : YAxis.AxisDependency.RIGHT);
            paint.setTextSize(sp(axis.getTextSize()));
            paint.setTypeface(axis.getTypeface());
            paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            // Each axis gets five evenly spaced labels here, where the library picks its own
            // rounded steps from a label count.
            for (int i = 0; i <= 4; i++) {
                float value = y[0] + (y[1] - y[0]) * i / 4f;
                float py = bottom() - height * i / 4f;
                paint.setColor(Color.LTGRAY);
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(left(), py, right(), py, paint);
                paint.setColor(Color.DKGRAY);
                // The value is rounded to a whole number before it reaches the formatter; the
                // library passes the axis value unrounded.
                canvas.drawText(axis.getFormattedLabel(Math.round(value)), axis == axisLeft ? left() - dp(4) : right() + dp(4), py, paint);
            }
        }
        paint.setTextSize(sp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        for (float value = (float) Math.ceil(x[0]); value <= x[1]; value += xAxis.getLabelStep()) {
            float px = left() + width * (value - x[0]) / (x[1] - x[0]);
            canvas.save();
            float py = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom() + dp(4) : top();
            canvas.rotate(xAxis.getLabelRotationAngle(), px, py);
            canvas.drawText(xAxis.getFormattedLabel(value), px, py + paint.getTextSize() / 3, paint);
            canvas.restore();
        }
        paint.setTypeface(null);
        canvas.save();
        canvas.clipRect(left(), top() - dp(4), right(), bottom() + dp(1));
        for (ILineDataSet item : data.getDataSets()) {
            LineDataSet set = item.asLineDataSet();
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            float[] y = yRange(axis, set.getAxisDependency());
            Path line = new Path();
            Path fill = new Path();
            List<float[]> points = new ArrayList<>();
            for (Entry entry : set.getEntries()) {
                float px = left() + width * (entry.getX() - x[0]) / (x[1] - x[0]);
                float py = bottom() - height * (entry.getY() - y[0]) / (y[1] - y[0]);
                if (points.isEmpty()) {
                    line.moveTo(px, py);
                    fill.moveTo(px, bottom());
                } else {
                    line.lineTo(px, py);
                }
                fill.lineTo(px, py);
                points.add(new float[]{px, py});
                if (entry == highlighted) highlightPoint = new float[]{px, py};
            }
            if (points.isEmpty()) continue;
            if (set.isDrawFilledEnabled()) {
                fill.lineTo(points.get(points.size() - 1)[0], bottom());
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (int i = 0; i < points.size(); i++) {
                // Circles are plain discs with no inner hole, unlike the library's default.
                canvas.drawCircle(points.get(i)[0], points.get(i)[1], dp(set.getCircleRadius()), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Values are cut to whole numbers and skip any value formatter, where the
                    // library writes them through the data set's formatter.
                    canvas.drawText(String.valueOf((int) set.getEntries().get(i).getY()), points.get(i)[0], points.get(i)[1] - dp(6), paint);
                }
            }
        }
        canvas.restore();
        if (marker != null && highlighted != null && highlightPoint != null) marker.draw(canvas, highlightPoint[0], highlightPoint[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so there is no dragging or pinch zoom, which the library
        // enables by default; only lifting a finger selects a point, and by x distance alone.
        if (data == null || event.getAction() != MotionEvent.ACTION_UP) return true;
        float[] x = xRange();
        float value = x[0] + (x[1] - x[0]) * (event.getX() - left()) / (right() - left());
        Entry nearest = null;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.asLineDataSet().getEntries()) {
                if (nearest == null || Math.abs(entry.getX() - value) < Math.abs(nearest.getX() - value)) nearest = entry;
            }
        }
        highlighted = nearest;
        if (marker != null && nearest != null) marker.refreshContent(nearest);
        invalidate();
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
