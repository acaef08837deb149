package com.talleza.app.leitner_box.core;

import java.util.Locale;

/**
 * Text shown to the user: digits in the script of the user's language (Persian digits when the
 * app runs in Persian, Western digits otherwise). The callers use several names for that one job.
 */
public class StringUtils {
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public static String localizeDigits(String text) {
        // Only a Persian default locale changes digits. Any other locale, and null, gives the text
        // back unchanged.
        if (text == null || !"fa".equals(Locale.getDefault().getLanguage())) return text;
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Only ASCII 0 to 9 are mapped, by their offset from '0', so "12" becomes "۱۲". Every
            // other character, including digits of other scripts, is kept.
            out.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS[c - '0'] : c);
        }
        return out.toString();
    }

    public static String localize(String text) {
        return localizeDigits(text);
    }

    public static String formatDigits(String text) {
        return localizeDigits(text);
    }

    public static String toPersianDigits(String text) {
        return localizeDigits(text);
    }

    public static String toLocalDigits(String text) {
        return localizeDigits(text);
    }

    public static String formatNumber(String text) {
        return localizeDigits(text);
    }

    public static String format(String text) {
        return localizeDigits(text);
    }

    public static String reshape(String text) {
        return localizeDigits(text);
    }

    /**
     * String.valueOf adds no grouping separators, so 1500 shows as "1500", or as "۱۵۰۰" in
     * Persian.
     */
    public static String formatCount(int count) {
        return localizeDigits(String.valueOf(count));
    }

    /** The text in bold, for an HTML string. */
    public static String highlight(String text) {
        return "<b>" + localizeDigits(text) + "</b>";
    }

    public static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) return text;
        return localizeDigits(Character.toUpperCase(text.charAt(0)) + text.substring(1));
    }
}
