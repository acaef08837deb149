/*
 * Draws a chart with two lines per recorded day, reviews and correct answers, from three parallel
 * arrays read from LeitnerDatabase. Both series use the array position as x, so a review point and
 * a correct point at the same x belong to the same day. Labels for the x-axis are built once in
 * the first loop and read back by the axis formatter through dateLabels. Unlike the adds chart,
 * the right y-axis stays enabled and is pinned at zero.
 */
package com.talleza.app.leitner_box;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import java.util.ArrayList;

public class ReviewsFragment extends Fragment {

    /**
     * Label i belongs to the two entries at x = i; both series share the list, so it is filled
     * only once.
     */
    private ArrayList<String> dateLabels;
    LeitnerDatabase stats;

    public ReviewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reviews, container, false);

        LineChart chart = rootView.findViewById(R.id.reviews_chart);
        stats = new LeitnerDatabase(G.appContext);
        Typeface iranYekan = Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf");
        int[] dailyDays = stats.getDayNumbers();
        int[] dailyReviews = stats.getDailyReviews();
        // dailyReviews and dailyCorrects are indexed by the positions of dailyDays, so each needs
        // at least that many entries.
        int[] dailyCorrects = stats.getDailyCorrects();

        ArrayList<Entry> reviews = new ArrayList<>();
        dateLabels = new ArrayList<>();
        for (int i = 0; i < dailyDays.length; i++) {
            reviews.add(new Entry((float) i, (float) dailyReviews[i]));
            dateLabels.add(formatDateLabel(dailyDays[i]));
        }

        // A second pass with the same positions, so the corrects line lines up day for day with
        // the reviews line.
        ArrayList<Entry> corrects = new ArrayList<>();
        for (int i = 0; i < dailyDays.length; i++)
            corrects.add(new Entry((float) i, (float) dailyCorrects[i]));

        LineDataSet rev_set = new LineDataSet(reviews, getResources().getString(R.string.reviews_desc)); // add entries to dataset
        LineDataSet cor_set = new LineDataSet(corrects, getResources().getString(R.string.corrects_desc));
        // Only the reviews set is pinned to the left axis explicitly; both y-axes start at zero
        // further down.
        rev_set.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(rev_set); // add the datasets
        dataSets.add(cor_set);

        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        chart.setData(data);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        // At least 5 positions are visible; past 8 days the window is capped at 8 and scrolled to
        // the newest. For example, with 10 days the view starts at position 2 and shows 2 to 9.
        chart.setVisibleXRangeMinimum(5);
        if (dailyDays.length > 8) {
            chart.setVisibleXRangeMaximum(8);
            chart.moveViewToX(dailyDays.length - 8);
        }
        chart.animateY(1000);

        rev_set.setDrawFilled(true);
        rev_set.setColor(ContextCompat.getColor(G.appContext, R.color.cardHeader));
        rev_set.setFillColor(ContextCompat.getColor(G.appContext, R.color.cardHeader));
        rev_set.setCircleRadius(2);
        rev_set.setCircleColor(ContextCompat.getColor(G.appContext, R.color.cardHeader));
        rev_set.setDrawValues(false);

        cor_set.setDrawFilled(true);
        cor_set.setColor(ContextCompat.getColor(G.appContext, R.color.correctBtnBackground));
        cor_set.setFillColor(ContextCompat.getColor(G.appContext, R.color.correctBtnBackground));
        cor_set.setCircleRadius(2);
        cor_set.setCircleColor(ContextCompat.getColor(G.appContext, R.color.correctBtnBackground));
        cor_set.setDrawValues(false);

        // Marker view on data points
        MarkerView mv = new CustomMarkerView(G.appContext, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        // Maps an x position to its label; positions below zero or at or past the label count show
        // no text rather than throwing.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Filter out-of-range values
                if ((value < 0) || (value >= dateLabels.size())) {
                    return ""; // Return an empty string for out-of-range values
                }
                return dateLabels.get((int) value);
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(90);
        xAxis.setYOffset(16);
        xAxis.setTextSize(16);
        xAxis.setValueFormatter(formatter);
        xAxis.setTypeface(iranYekan);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setGranularityEnabled(true); // force the axis to respect the minimum zoom level when zooming in

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setAxisMinimum(0f);
        // Right-axis grid lines are turned off so that only the left axis draws the grid.
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setAxisMinimum(0f);
        yAxisLeft.setTextSize(18);
        yAxisRight.setTextSize(18);
        yAxisRight.setDrawGridLines(false);

        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        legend.setTextSize(16);
        legend.setTypeface(G.appTypeface);

        return rootView;
    }

    /**
     * Turns a stored day number into "day month" text: index 1 of the converted array is a 1-based
     * month used to pick from persian_months, and index 2 is the day in Persian digits. A
     * converted month of 1 therefore selects fa_months[0].
     */
    public String formatDateLabel(int dateValue) {
        int[] fa_date_args = PersianCalendar.gregorianToPersian(2016, dateValue);
        String[] fa_months = getResources().getStringArray(R.array.persian_months);
        String fa_month = fa_months[fa_date_args[1] - 1];
        return StringUtils.toPersianDigits("" + fa_date_args[2]) + " " + fa_month;
    }

}
