/*
 * Draws a line chart of how many cards were added on each recorded day, using two parallel arrays
 * read from LeitnerDatabase. onCreateView builds one chart entry and one axis label per day in a
 * single loop. It then styles the dataset, attaches a marker and sets up the axes and legend. The
 * x value of an entry is the day's position in the arrays, not the stored day number. The x-axis
 * formatter maps that position back to a readable label through the dateLabels list, which is the
 * state the loop and the formatter share.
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

public class AddsFragment extends Fragment {

    /**
     * One label per chart position, filled in the same order as the entries, so label i belongs to
     * the entry with x = i; the axis formatter reads it long after onCreateView returns.
     */
    private ArrayList<String> dateLabels;
    LeitnerDatabase stats;

    public AddsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adds, container, false);

        LineChart chart = rootView.findViewById(R.id.adds_chart);
        stats = new LeitnerDatabase(G.appContext);
        Typeface iranYekan = Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf");
        // The two arrays are read as parallel: dailyAdds[i] is the count for dailyDays[i], so the
        // loop needs dailyAdds to be at least as long as dailyDays, or indexing it throws.
        int[] dailyDays = stats.getDayNumbers();
        int[] dailyAdds = stats.getDailyAdds();

        ArrayList<Entry> adds = new ArrayList<>();
        dateLabels = new ArrayList<>();
        // x is the loop index, so days sit one unit apart on the axis whatever gap lies between
        // their stored day numbers.
        for (int i = 0; i < dailyDays.length; i++) {
            adds.add(new Entry((float) i, (float) dailyAdds[i]));
            dateLabels.add(formatDateLabel(dailyDays[i]));
        }

        LineDataSet set1 = new LineDataSet(adds, getResources().getString(R.string.adds_desc)); // add entries to dataset

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        chart.setData(data);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        // The window always spans at least 5 positions; with more than 8 days it is capped at 8
        // and scrolled to the end. For example, with 12 days moveViewToX(4) shows positions 4 to
        // 11, the last eight days.
        chart.setVisibleXRangeMinimum(5);
        if (dailyDays.length > 8) {
            chart.setVisibleXRangeMaximum(8);
            chart.moveViewToX(dailyDays.length - 8);
        }
        chart.animateY(1000);
        chart.getAxisRight().setEnabled(false);

        set1.setDrawFilled(true);
        set1.setColor(ContextCompat.getColor(G.appContext, R.color.colorAccent));
        set1.setFillColor(ContextCompat.getColor(G.appContext, R.color.colorAccent));
        set1.setCircleRadius(2);
        set1.setCircleColor(ContextCompat.getColor(G.appContext, R.color.colorAccent));
        set1.setDrawValues(false);

        // Marker view on data points
        MarkerView mv = new CustomMarkerView(G.appContext, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        // Turns an x position into its date label: 3.0 gives dateLabels.get(3), while -1 or any
        // value at or past the list size gives an empty label instead of an index error. The int
        // cast truncates, so 2.7 would read label 2.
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
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setGranularityEnabled(true); // force the axis to respect the minimum zoom level when zooming in
        xAxis.setTypeface(iranYekan);
        xAxis.setValueFormatter(formatter);


        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        yAxis.setTextSize(18);
        yAxis.setTypeface(iranYekan);

        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        legend.setTextSize(16);
        legend.setTypeface(G.appTypeface);

        return rootView;
    }

    /**
     * Converts a stored day number into "day month" text. Index 1 of the converted array is a
     * 1-based month, hence the minus one into the persian_months array; index 2 is the day, shown
     * in Persian digits. For example, a result with month 3 and day 7 gives the digit 7 followed
     * by the third month name.
     */
    public String formatDateLabel(int dateValue) {
        int[] fa_date_args = PersianCalendar.gregorianToPersian(2016, dateValue);
        String[] fa_months = getResources().getStringArray(R.array.persian_months);
        String fa_month = fa_months[fa_date_args[1] - 1];
        return StringUtils.toPersianDigits("" + fa_date_args[2]) + " " + fa_month;
    }

}
