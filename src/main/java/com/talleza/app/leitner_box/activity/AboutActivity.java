/*
 * Shows the About screen, with a title bar and two text lines: the app version and the app
 * website, each built from a string resource plus a value.
 */
package com.talleza.app.leitner_box.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talleza.app.leitner_box.R;

public class AboutActivity extends MAppActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.about));

        TextView verTxt = findViewById(R.id.txt_app_version);
        TextView siteTxt = findViewById(R.id.txt_app_blog);

        // The version number is a fixed literal appended to the localized label.
        verTxt.setText(getResources().getString(R.string.version) + ": 9.5.0");
        siteTxt.setText(getResources().getString(R.string.website_head) + " " + getResources().getString(R.string.app_website));
    }

}
