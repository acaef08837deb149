/*
 * Draws a ring-shaped pie chart of answer results with MPAndroidChart. The caller builds the
 * helper around a chart, may size it with setChartSize, then calls showReviewChart for a session
 * or showDeckChart for a deck. Both apply one shared style, put a count in the centre, colour the
 * slices with the correct and wrong button colours, and animate them in over 1400 ms. Values print
 * as whole numbers in local digits, and zero slices are left unlabelled.
 */
package com.talleza.app.leitner_box.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.StringUtils;

import java.util.ArrayList;

public class PieChartHelper {

    private PieChart chart;
    private Context context;

    public PieChartHelper(Context context, PieChart chart) {
        this.context = context;
        this.chart = chart;
        // An empty no-data text leaves the chart blank until data is set.
        this.chart.setNoDataText("");
    }

    private void applyChartStyle(Typeface typeface) {
        chart.setExtraOffsets(5.0f, 10.0f, 5.0f, 5.0f);
        chart.setUsePercentValues(false);
        chart.setDrawEntryLabels(false);
        chart.setDrawCenterText(true);
        chart.setCenterTextSize(20f);
        chart.setCenterTextColor(Color.WHITE);
        chart.setCenterTextTypeface(typeface);
        chart.setDrawHoleEnabled(true);
        chart.setRotationEnabled(true);
        // Rotating by -90 degrees starts the first slice at the top; the 58 percent hole sits
        // inside a 61 percent translucent ring.
        chart.setRotationAngle(-90f);
        chart.setHighlightPerTapEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setTransparentCircleRadius(61f);
        chart.setHoleRadius(58f);
        chart.setHoleColor(ContextCompat.getColor(G.appContext, R.color.cardHeader));
    }

    public void setChartSize(int totalWidth, ViewGroup.LayoutParams params) {
        // The chart becomes a square three fifths of the given width; for example, 1000 px gives
        // 600 by 600.
        int chartDimension = (totalWidth * 3) / 5;
        params.width = params.height = chartDimension;
        chart.setLayoutParams(params);
    }

    public void show() {
        chart.setVisibility(View.VISIBLE);
    }

    public void showReviewChart(int total, int corr, int wrong) {
        // Both chart methods load the same font asset and apply the shared style before setting
        // data.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IRANYekanMobileLight.ttf");
        applyChartStyle(typeface);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);

        String digits = StringUtils.toLocalDigits(total + "");
        chart.setCenterText(context.getResources().getString(R.string.questions, digits));

        ArrayList<PieEntry> yVals1 = new ArrayList<>();

        yVals1.add(new PieEntry(corr, "CORR"));
        yVals1.add(new PieEntry(wrong, "WRONG"));

        // Cards not yet answered form the third slice; for a total of 20 with 12 correct and 5
        // wrong, this gives 3.
        int unReviewed = total - corr - wrong;
        yVals1.add(new PieEntry(unReviewed, "UNANSWERED"));

        PieDataSet dataSet = new PieDataSet(yVals1, "E");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setValueTypeface(typeface);

        // Colours match the entries by position: correct, wrong, then unanswered.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.correctBtnBackground));
        colors.add(ContextCompat.getColor(context, R.color.wrongBtnBackground));
        colors.add(ContextCompat.getColor(context, R.color.half_black));

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new IntegerValueFormatter());
        pieData.setValueTextSize(24f);
        pieData.setValueTextColor(Color.WHITE);
        chart.setData(pieData);
        chart.getLegend().setEnabled(false);
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    public void showDeckChart(int cardCount, int corr, int wrong) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IRANYekanMobileLight.ttf");
        applyChartStyle(typeface);
        // The count and a trailing space are localised, and the card label follows, as in "12 "
        // plus the label.
        String centerText = StringUtils.toLocalDigits(cardCount + " ") + context.getResources().getString(R.string.card);
        chart.setCenterText(centerText);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);

        // Deck charts show only correct and wrong slices, so the card count appears only in the
        // centre text.
        ArrayList<PieEntry> yVals1 = new ArrayList<>();

        yVals1.add(new PieEntry(corr, "CORR"));
        yVals1.add(new PieEntry(wrong, "WRONG"));

        PieDataSet dataSet = new PieDataSet(yVals1, "E");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setValueTypeface(typeface);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.correctBtnBackground));
        colors.add(ContextCompat.getColor(context, R.color.wrongBtnBackground));

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new IntegerValueFormatter());
        pieData.setValueTextSize(20f);
        pieData.setValueTextColor(Color.WHITE);
        chart.setData(pieData);
        chart.getLegend().setEnabled(false);
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    private static class IntegerValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Values are cut to whole numbers, and a zero slice gets no label; for instance, 0, 7
            // and 3 print as nothing, 7 and 3.
            return value != 0 ? StringUtils.toLocalDigits(((int) value) + "") : "";
        }
    }
}
