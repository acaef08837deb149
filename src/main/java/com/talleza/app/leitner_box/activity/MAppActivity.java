package com.talleza.app.leitner_box.activity;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talleza.app.leitner_box.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The base of the app's screens: the app's font (Calligraphy) and a custom action bar view whose
 * title is txt_title and whose buttons (img_item_1, img_item_2, ...) each screen wires itself.
 */
public class MAppActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the app's font to every view inflated
        // in the screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initActionBar(int layout) {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar, nothing is set up, and setActionBarTitle then finds no txt_title.
        if (actionBar == null) return;
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(layout);
    }

    public void setActionBarTitle(String title) {
        // txt_title is in the custom bar view. A layout without it leaves the title unset.
        TextView titleView = findViewById(R.id.txt_title);
        if (titleView != null) titleView.setText(title);
    }
}
