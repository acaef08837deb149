package com.talleza.app.leitner_box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.activity.MainActivity;
import com.talleza.app.leitner_box.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start as Android runs it, and the home screen's package grid. */
public class HomeScreenTest extends AppTest {
    @Test
    public void splashHandsOverToTheHomeScreenWithTheDefaultPackage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.default_package)));
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.all_packages)));
    }

    @Test
    public void newPackageFromTheHomeScreenAppearsInTheGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview_package);
        int before = grid.getAdapter().getItemCount();

        main.findViewById(R.id.fab_action_addpackage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_item_name)).setText("Verbs");
        ((ViewGroup) dialog.findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(before + 1, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertTrue(texts(grid, new ArrayList<>()).contains("Verbs"));
    }
}
