package com.talleza.app.leitner_box.carviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talleza.app.leitner_box.anki.MediaUtils;
import com.talleza.app.leitner_box.anki.SoundPlayer;

/**
 * Shows one side of a card. Links to "playsound:..." play that media through the SoundPlayer.
 */
public class CardWebView extends WebView {
    private SoundPlayer soundPlayer;

    public CardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Other links load in the WebView as usual.
                if (!url.startsWith("playsound:")) return false;
                // Without a player the link is still consumed, and nothing plays.
                if (soundPlayer != null) soundPlayer.playSound(url.substring("playsound:".length()));
                return true;
            }
        });
        // Colour 0 is fully transparent, so whatever lies behind the view shows through.
        setBackgroundColor(0);
    }

    public void setSoundPlayer(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }

    /** A card page, whose stylesheet and other assets come from the app's assets. */
    public void loadHtml(String html) {
        // Relative paths in the page resolve against the app's assets.
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /** An imported (Anki) card page, whose media paths are relative to the media folder. */
    public void loadBaseHtml(String html) {
        // File access lets the page load media from the folder through file URLs.
        getSettings().setAllowFileAccess(true);
        loadDataWithBaseURL(MediaUtils.fileUrlPrefix, html, "text/html", "utf-8", null);
    }
}
