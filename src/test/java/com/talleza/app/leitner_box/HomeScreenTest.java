/*
 * Drives the app's start and home screen in Robolectric. Splash hands over to MainActivity, and
 * the package grid shows the default and all-packages entries. A package added through the
 * floating button's dialog appears in the grid, and a long press on a package opens only its menu.
 * Text on a dark package colour is drawn white. The review map accepts a tap on its outer edge,
 * and the review bar still lays out at zero width.
 */
package com.talleza.app.leitner_box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.activity.MainActivity;
import com.talleza.app.leitner_box.activity.SplashActivity;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.view.ReviewBar;
import com.talleza.app.leitner_box.view.ReviewMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start as Android runs it, and the home screen's package grid. */
public class HomeScreenTest extends AppTest {
    @Test
    public void splashHandsOverToTheHomeScreenWithTheDefaultPackage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's hand-over is delayed, so the main looper runs one second of posted
        // work before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the splash started is passed on, so MainActivity starts with exactly the
        // extras the splash gave it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.default_package)));
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.all_packages)));
    }

    @Test
    public void newPackageFromTheHomeScreenAppearsInTheGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid's item count before the add is the baseline, so the check below does not depend
        // on how many packages exist already.
        RecyclerView grid = main.findViewById(R.id.recyclerview_package);
        int before = grid.getAdapter().getItemCount();

        main.findViewById(R.id.fab_action_addpackage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_item_name)).setText("Verbs");
        ((ViewGroup) dialog.findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        // Runs the work the save posted to the main looper, so the adapter count is read after the
        // grid has been updated.
        ShadowLooper.idleMainLooper();

        assertEquals(before + 1, grid.getAdapter().getItemCount());
        // Measures the grid 1080 px wide and at most 4000 px tall, then lays it out, because a
        // RecyclerView creates item views only during layout; without it the text search below
        // finds nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertTrue(texts(grid, new ArrayList<>()).contains("Verbs"));
    }

    @Test
    public void aLongPressOnAPackageOpensOnlyItsMenuAndTextStaysReadableOnItsColour() {
        LeitnerDatabase db = new LeitnerDatabase(G.appContext);
        db.insertPackage("Light", 0xFFFFF200);
        db.insertPackage("Dark", 0xFF1E88E5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview_package);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());

        // one holder shows the light package, then the dark one
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A single holder is bound again and again, so a colour left over from one package would
        // show on the next. The loops bind "Light" first, then stop once "Dark" is bound, and the
        // assertions check that the last binding set white text.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        TextView name = holder.itemView.findViewById(R.id.txt_package_name);
        for (String shown : new String[]{"Light", "Dark"})
            for (int position = 0; position < adapter.getItemCount(); position++) {
                adapter.onBindViewHolder(holder, position);
                if (name.getText().toString().equals(shown)) break;
            }
        assertEquals("Dark", name.getText().toString());
        assertEquals(Color.WHITE, name.getCurrentTextColor());

        View light = null;
        // Starts at position 1, so the item at position 0 is never taken as the light package.
        for (int position = 1; position < adapter.getItemCount(); position++) {
            View item = grid.findViewHolderForAdapterPosition(position).itemView;
            if (((TextView) item.findViewById(R.id.txt_package_name)).getText().toString().equals("Light")) light = item;
        }
        // Clears the activity starts recorded so far, so the null check at the end sees only what
        // the long press started.
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one down time, one second apart, so the gesture counts as a long press
        // rather than a tap.
        light.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Running a second of looper time lets the view's pending long-press callback fire while
        // the finger is still down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        light.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        // The latest dialog must be titled with the pressed package's name.
        assertEquals("Light", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_title)).getText().toString());
        assertNull("the package itself is not opened", Shadows.shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theReviewMapTakesATapOnItsEdgeAndItsBarFitsANarrowWidth() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReviewMap map = new ReviewMap(main);
        // Lays the map out at 1080 px so its cell and grid fields hold real values before they are
        // read by reflection.
        map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        map.layout(0, 0, 1080, map.getMeasuredHeight());
        int gap = ReflectionHelpers.getField(map, "cellGap");
        // Computes the x just past the seventh column: gridLeft + leftPadding + 7 × (cellWidth +
        // cellGap). With gridLeft 20, leftPadding 10, cellWidth 100 and cellGap 4, that is 20 + 10
        // + 728 = 758.
        int right = (int) ReflectionHelpers.getField(map, "gridLeft") + (int) ReflectionHelpers.getField(map, "leftPadding")
                + ((int) ReflectionHelpers.getField(map, "cellWidth") + gap) * 7;
        // Computes the y just below the fourth row in the same way: headerHeight + headerGap + 4 ×
        // (cellHeight + cellGap). The test passes as long as this edge tap throws nothing.
        int bottom = (int) ReflectionHelpers.getField(map, "headerHeight") + (int) ReflectionHelpers.getField(map, "headerGap")
                + ((int) ReflectionHelpers.getField(map, "cellHeight") + gap) * 4;
        long now = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, bottom, 0));

        ReviewBar bar = new ReviewBar(main);
        // Lays the bar out at zero width on its own thread, because a sizing loop that never ends
        // would otherwise hang the test.
        Thread sizing = new Thread(() -> bar.layout(0, 0, 0, 40));
        // A daemon thread does not keep the JVM alive if layout never returns.
        sizing.setDaemon(true);
        sizing.start();
        // Waits at most ten seconds; a thread still alive after that means layout did not finish.
        sizing.join(10000);
        assertFalse("a bar too narrow for its labels is still sized", sizing.isAlive());
    }
}
