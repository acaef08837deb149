package com.talleza.app.leitner_box.carviewer;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.R;

/**
 * Card colours and the palette tags ($C0 to $C13) that cards store them as, so that a card follows
 * the day or night palette when it is shown.
 */
public class HtmlColorUtils {
    /** The palette behind the tags $C0 to $C13. */
    public static final int[] PALETTE = {R.color.litf_color_0, R.color.litf_color_1, R.color.litf_color_2,
            R.color.litf_color_3, R.color.litf_color_4, R.color.litf_color_5, R.color.litf_color_6,
            R.color.litf_color_7, R.color.litf_color_8, R.color.litf_color_9, R.color.litf_color_10,
            R.color.litf_color_11, R.color.litf_color_12, R.color.litf_color_13};

    /** The colour made darker by the given fraction (0 to 1). */
    public static int darken(int color, float fraction) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The HSV value is scaled: fraction 0.25 on value 0.8 gives 0.6. A fraction above 1 is
        // clamped to black.
        hsv[2] = Math.max(0f, hsv[2] * (1f - fraction));
        // The alpha is kept as it was.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The tag of the palette colour nearest to a "#rrggbb" colour. The tags are the same by day and
     * by night: the palette of the current mode is put in when the card is shown.
     */
    public static String parseColorTag(Context context, String hexColor, boolean nightMode) {
        // Color.parseColor throws IllegalArgumentException on a malformed colour.
        return nearestTag(context, Color.parseColor(hexColor));
    }

    /** The tag of the palette colour nearest to an {r, g, b} colour. */
    public static String rgbToColorTag(Context context, String[] rgb, boolean nightMode) {
        // The components are decimal strings; parseInt throws NumberFormatException on anything
        // else.
        return nearestTag(context, Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
    }

    private static String nearestTag(Context context, int color) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < PALETTE.length; i++) {
            int entry = ContextCompat.getColor(context, PALETTE[i]);
            // The squared RGB distance: (255,0,0) against (250,10,0) is 25 + 100 = 125.
            long dr = Color.red(entry) - Color.red(color), dg = Color.green(entry) - Color.green(color), db = Color.blue(entry) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            // Because the comparison is strict, on a tie the lower index wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return "$C" + best;
    }
}
