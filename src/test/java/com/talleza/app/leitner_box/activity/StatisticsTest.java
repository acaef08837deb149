package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The statistics screen charts the day's counts. */
public class StatisticsTest extends AppTest {
    @Test
    public void reviewChartEndsWithTodaysReviewsAndCorrects() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        db.incrementDailyReviews();
        db.incrementDailyReviews();
        db.incrementDailyCorrects();
        StatisticsActivity screen = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        LineChart chart = screen.findViewById(R.id.reviews_chart);
        List<Entry> reviews = chart.getData().getDataSets().get(0).asLineDataSet().getEntries();
        List<Entry> corrects = chart.getData().getDataSets().get(1).asLineDataSet().getEntries();
        assertEquals(2f, reviews.get(reviews.size() - 1).getY(), 0f);
        assertEquals(1f, corrects.get(corrects.size() - 1).getY(), 0f);
    }
}
