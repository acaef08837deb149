/*
 * Robolectric tests that change settings through their preferences' change listeners and check
 * that the app's shared state follows. The deck count in G and the alarms in the shadowed
 * AlarmManager are checked this way. A second test seeds today's counters and checks the last
 * points of the statistics chart. change() acts as a user edit would: it fires the listener and,
 * for booleans, also commits the value so later reads of the key see it.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** Settings change what the app reads; the statistics screen charts the day's counts. */
public class SettingsStatisticsTest extends AppTest {
    /** What the preference's own dialog or click does with a new value. */
    private static void change(Preference preference, Object value) throws Exception {
        // callChangeListener is protected in Preference, so it is reached by reflection, and
        // setAccessible lets the test call it from another package.
        Method call = Preference.class.getDeclaredMethod("callChangeListener", Object.class);
        call.setAccessible(true);
        // The settings handler must accept the value by returning true; only Boolean values are
        // also written to the preference's editor by this helper.
        assertTrue((Boolean) call.invoke(preference, value));
        if (value instanceof Boolean) preference.getEditor().putBoolean(preference.getKey(), (Boolean) value).commit();
    }

    @Test
    public void decksAndReminderFollowTheSettings() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment sits in android.R.id.content, so it is looked up by that container
        // id.
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        change(settings.findPreference("NUMBER_OF_DECKS"), "7");
        assertEquals(7, G.numberOfDecks);

        change(settings.findPreference("REMINDER_NOTIF"), true);
        // Turning the reminder on must leave an alarm scheduled; turning it off must disable the
        // time preference and leave no scheduled alarm.
        assertNotNull(shadowOf(G.alarmManager).getNextScheduledAlarm());
        change(settings.findPreference("REMINDER_NOTIF"), false);
        assertFalse(settings.findPreference("setTimePref").isEnabled());
        assertTrue(shadowOf(G.alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void reviewChartEndsWithTodaysReviewsAndCorrects() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        // Two reviews and one correct answer are recorded before the screen opens, so the last
        // entry of data set 0 must read 2 and that of data set 1 must read 1.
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
