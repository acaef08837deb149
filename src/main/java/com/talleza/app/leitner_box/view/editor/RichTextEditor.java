/*
 * Drives an HTML page through JavaScript. Each editing call becomes a script for the page's RE
 * object, queued until the page has loaded and then run in call order. The page calls back through
 * the Editor bridge on a background thread. The bridge posts to the main thread, where html is
 * updated and the decoration listener is told.
 */
package com.talleza.app.leitner_box.view.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rich editor of a card side: a WebView with the editable page rich_editor.html of the assets.
 * The page reports each change of its content and of the styles at the caret, which this view
 * keeps (getHtml) and hands on (OnDecorationChangeListener).
 */
public class RichTextEditor extends WebView {
    /**
     * Values are matched by name, ignoring case, against the style names the page sends.
     */
    public enum EditorStyle {
        BOLD, ITALIC, UNDERLINE, H3, JUSTIFYCENTER, JUSTIFYRIGHT, JUSTUFYLEFT, ORDEREDLIST, UNORDEREDLIST
    }

    public interface OnDecorationChangeListener {
        void onStateChangeListener(String text, List<EditorStyle> styles);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Scripts sent before the page finished loading; they are run once, in order, and then
     * cleared.
     */
    private final List<String> pending = new ArrayList<>();
    private boolean pageReady;
    /**
     * Updated at once by setHtml and later by the page's change reports, so getHtml needs no round
     * trip to the page.
     */
    private String html = "";
    private OnDecorationChangeListener decorationListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichTextEditor(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // The page reaches Bridge's annotated methods as window.Editor.
        addJavascriptInterface(new Bridge(), "Editor");
        setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Set first, so later exec calls go straight to the page instead of into the
                // emptied queue.
                pageReady = true;
                for (String script : pending) evaluateJavascript(script, null);
                pending.clear();
            }
        });
        loadUrl("file:///android_asset/rich_editor.html");
    }

    private void exec(String script) {
        if (pageReady) evaluateJavascript(script, null);
        else pending.add(script);
    }

    /**
     * JSONObject.quote yields a quoted, escaped literal that JavaScript also reads, so text with
     * quotes or newlines arrives intact: a"b becomes "a\"b".
     */
    private static String quote(String text) {
        return JSONObject.quote(text);
    }

    private static String cssColor(int color) {
        // Alpha is masked off: opaque red 0xFFFF0000 gives '#FF0000', quotes included, ready to
        // embed as a JS string.
        return String.format(Locale.US, "'#%06X'", 0xFFFFFF & color);
    }

    public void setHtml(String html) {
        // null is kept as "", so getHtml never returns null.
        this.html = html == null ? "" : html;
        exec("RE.setHtml(" + quote(this.html) + ");");
    }

    public String getHtml() {
        return html;
    }

    public void focusEditor() {
        requestFocus();
        exec("RE.focus();");
    }

    public void clearEditorFocus() {
        exec("RE.blur();");
        clearFocus();
    }

    public void setEditorFontColor(int color) {
        exec("RE.setBaseColor(" + cssColor(color) + ");");
    }

    /** The next paste keeps its HTML (cleaned of styles) instead of becoming plain text. */
    public void setOnPasteHtml(boolean pasteHtml) {
        exec("RE.pasteHtml = " + pasteHtml + ";");
    }

    public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
        decorationListener = listener;
    }

    public void setBold() {
        exec("RE.command('bold');");
    }

    public void setItalic() {
        exec("RE.command('italic');");
    }

    public void setUnderline() {
        exec("RE.command('underline');");
    }

    public void setHeading(int level) {
        // setHeading(3) sends RE.command('formatBlock', '<h3>').
        exec("RE.command('formatBlock', '<h" + level + ">');");
    }

    public void setTextColor(int color) {
        exec("RE.command('foreColor', " + cssColor(color) + ");");
    }

    public void setTextBackgroundColor(int color) {
        exec("RE.command('hiliteColor', " + cssColor(color) + ");");
    }

    public void setAlignLeft() {
        exec("RE.command('justifyLeft');");
    }

    public void setAlignCenter() {
        exec("RE.command('justifyCenter');");
    }

    public void setAlignRight() {
        exec("RE.command('justifyRight');");
    }

    public void setBullets() {
        exec("RE.command('insertUnorderedList');");
    }

    public void setNumbers() {
        exec("RE.command('insertOrderedList');");
    }

    public void insertHorizontalRule() {
        exec("RE.command('insertHorizontalRule');");
    }

    /** Called by the page (on its own thread); the listener is told on the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void onContentChanged(String content) {
            // The write is posted so that html is only written on the main thread.
            mainThread.post(() -> html = content);
        }

        @JavascriptInterface
        public void onDecorationChanged(String text, String styleNames) {
            List<EditorStyle> styles = new ArrayList<>();
            // "bold, italic" gives [BOLD, ITALIC]; a name the enum lacks adds nothing.
            for (String name : styleNames.split(",")) {
                for (EditorStyle style : EditorStyle.values()) {
                    if (style.name().equalsIgnoreCase(name.trim())) styles.add(style);
                }
            }
            mainThread.post(() -> {
                // The listener is read when the post runs, so one set or cleared in the meantime
                // is honoured.
                if (decorationListener != null) decorationListener.onStateChangeListener(text, styles);
            });
        }
    }
}
