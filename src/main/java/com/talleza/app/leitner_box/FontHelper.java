package com.talleza.app.leitner_box;

import android.content.Context;
import android.graphics.Typeface;

import com.talleza.app.leitner_box.core.Logger;

import java.lang.reflect.Field;

/**
 * Puts the app's font from the assets in place of one of Android's default typefaces (such as
 * SERIF), so views that use that typeface draw with the app's font.
 */
public class FontHelper {
    public static void overrideFont(Context context, String defaultFontName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            // The name must be a static field of Typeface, such as "SERIF". Because the field is
            // static, it is set on null.
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Logger.debug("Cannot replace the " + defaultFontName + " font: " + e);
        }
    }

    public static void applyFont(Context context, String defaultFontName, String fontAssetName) {
        overrideFont(context, defaultFontName, fontAssetName);
    }
}
