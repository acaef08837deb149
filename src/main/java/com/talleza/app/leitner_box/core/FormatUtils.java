package com.talleza.app.leitner_box.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Sizes, colours, HTML text and collection ids as the screens show and store them.
 */
public class FormatUtils {
    /**
     * The "<" must be followed by a letter, "/" or "!", so text like "a < b" isn't taken for HTML.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/!][^>]*>");
    /** The named colours a dictionary definition marks its parts with, as in color="keyWord". */
    private static final String[] DICTIONARY_COLOR_NAMES = {"phraseType", "category", "keyWord", "phonetic"};
    /**
     * Index i in DICTIONARY_COLOR_NAMES, DICTIONARY_COLORS and DICTIONARY_COLOR_RESOURCES refers
     * to the same name, so the three arrays must keep one order.
     */
    private static final int[] DICTIONARY_COLORS = {0xFF2E7D32, 0xFF6A1B9A, 0xFF1565C0, 0xFFC62828};
    private static final int[] DICTIONARY_COLOR_RESOURCES = {R.color.dict_phrase_type, R.color.dict_category, R.color.dict_key_word, R.color.dict_phonetic};

    public static int dpToPx(int dp) {
        // At density 2.0, 16 dp is 32 px.
        return Math.round(dp * G.appContext.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return G.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return G.appContext.getResources().getDisplayMetrics().heightPixels;
    }

    /** The text of an HTML fragment, without its tags and entities. */
    public static String stripHtmlTags(String html) {
        // Null gives empty text. Entities are decoded, so "&amp;" becomes "&".
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    public static boolean isHtmlContent(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    public static String formatFileSize(long bytes) {
        // For example, 1536 bytes gives "1.5 KB". The units stop at GB, so 2048 GB stays "2048.0
        // GB".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal separator.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** Progress as "done / total". */
    public static String formatStorageUsage(int done, int total) {
        return StringUtils.localizeDigits(done + " / " + total);
    }

    /** A package colour darkened for text and spinners drawn over a light background. */
    public static int toDarkPackColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The value (brightness) is cut by a fifth, while hue, saturation and alpha are kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static String toHexColor(int color) {
        // Alpha is dropped, so 0xFF2E7D32 gives "#2E7D32".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /** Dictionary colour names replaced with fixed colours, as a card stores them. */
    public static String replacePlaceholderColors(String text) {
        for (int i = 0; i < DICTIONARY_COLOR_NAMES.length; i++) {
            // Only color="name" with double quotes is matched.
            text = text.replace("color=\"" + DICTIONARY_COLOR_NAMES[i] + "\"", "color=\"" + toHexColor(DICTIONARY_COLORS[i]) + "\"");
        }
        return text;
    }

    /** Dictionary colour names replaced with the current theme's colours, for display. */
    public static String applyThemeColors(Context context, String text) {
        for (int i = 0; i < DICTIONARY_COLOR_NAMES.length; i++) {
            String color = toHexColor(ContextCompat.getColor(context, DICTIONARY_COLOR_RESOURCES[i]));
            text = text.replace("color=\"" + DICTIONARY_COLOR_NAMES[i] + "\"", "color=\"" + color + "\"");
        }
        return text;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, a new view is used. It is not attached, so its window token is
        // null.
        if (view == null) view = new View(activity);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The second and fifth groups of a UUID, joined: the file name of a collection. */
    public static String joinSecondAndFifth(String uuid) {
        String[] parts = uuid.split("-");
        // Fewer than five groups gives empty text. "11111111-2222-3333-4444-555555555555" gives
        // "2222555555555555".
        return parts.length < 5 ? "" : parts[1] + parts[4];
    }

    /** The first and fourth groups of a UUID, joined: the key of a collection's sample cards. */
    public static String joinFirstAndFourth(String uuid) {
        String[] parts = uuid.split("-");
        // Fewer than five groups gives empty text. The same UUID gives "111111114444".
        return parts.length < 5 ? "" : parts[0] + parts[3];
    }
}
