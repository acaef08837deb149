/*
 * Shows a statistics screen with a reviews tab and an adds tab, held in a ViewPager that is linked
 * to a TabLayout. onCreate sets up the adapter and the tabs, then sets the app typeface on each
 * tab's text. The font step only works after setupWithViewPager has created the tab views.
 */
package com.talleza.app.leitner_box.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talleza.app.leitner_box.AddsFragment;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.ReviewsFragment;
import com.talleza.app.leitner_box.view.adapter.FragmentTabAdapter;

public class StatisticsActivity extends MAppActivity {

    private TabLayout tabLayout;

    /**
     * Walks the TabLayout's first child, whose children are the tab views, and sets G.appTypeface
     * on each TextView inside them.
     */
    private void tintTabFonts() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            // Assumes each tab view is a ViewGroup; a different layout throws, which onCreate
            // catches.
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(G.appTypeface);
                }
            }
        }
    }

    /**
     * Tabs appear in the order the fragments are added, with the given titles.
     */
    private void setupPagerAdapter(ViewPager viewPager) {
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(new ReviewsFragment(), getResources().getString(R.string.reviews_tab));
        tabAdapter.addFragment(new AddsFragment(), getResources().getString(R.string.adds_tab));
        viewPager.setAdapter(tabAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        initActionBar(R.layout.actionbar_title_no_shadow);
        setActionBarTitle(getResources().getString(R.string.statistics));
        // Zero elevation removes the action bar shadow.
        getSupportActionBar().setElevation(0.0F);

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupPagerAdapter(viewPager);
        viewPager.setCurrentItem(2);

        tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page from the adapter titles, so the font step must come
        // after it.
        tabLayout.setupWithViewPager(viewPager);

        // A failure of the casts leaves the default tab font instead of crashing the screen.
        try {
            tintTabFonts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
