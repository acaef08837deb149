/*
 * Shows the app's introduction and help pages, each in its own WebView, loaded from HTML files
 * bundled in the app assets.
 */
package com.talleza.app.leitner_box.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.talleza.app.leitner_box.R;

public class AppHelpActivity extends MAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_help);
        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.help));
        WebView webIntroduction = findViewById(R.id.wv_intro);
        WebView webAppHelp = findViewById(R.id.wv_app_help);
        webAppHelp.loadUrl("file:///android_asset/app_help.html");
        webIntroduction.loadUrl("file:///android_asset/introduction.html");
    }
}
