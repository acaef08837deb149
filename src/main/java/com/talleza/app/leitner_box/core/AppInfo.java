package com.talleza.app.leitner_box.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.carviewer.HtmlColorUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facts about the app and its text: its version, the hash of stored values, Persian text, and the
 * colour tags of card HTML.
 */
public class AppInfo {
    /**
     * Takes one or two digits after $C, so "$C130" is read as tag 13 followed by the text "0".
     */
    private static final Pattern COLOR_TAG = Pattern.compile("\\$C(\\d{1,2})");

    /** The SHA-256 of the text, in hex; null only where the platform lacks SHA-256. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte, so the 32-byte digest gives 64 characters. Values
            // hashed earlier compare equal only if this form is kept.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The app's version code. */
    public static String getAppVersion() {
        try {
            // The version code, not the version name, as text. If the package can't be found, it
            // is "0".
            return String.valueOf(G.appContext.getPackageManager().getPackageInfo(G.appContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Whether the text holds Persian (Arabic-script) letters. */
    public static boolean isPersian(String text) {
        if (text == null) return false;
        for (char c : text.toCharArray()) {
            // This is the whole Arabic block, U+0600 to U+06FF. It holds Arabic letters and
            // Arabic-Indic digits as well as the Persian letters.
            if (c >= '\u0600' && c <= '\u06FF') return true;
        }
        return false;
    }

    /** Card HTML with its colour tags ($C0 to $C13) turned into the theme's colours. */
    public static String applyWebViewStyle(Context context, String html) {
        Matcher matcher = COLOR_TAG.matcher(html);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // A tag whose number lies past the palette is left as written.
            String color = index < HtmlColorUtils.PALETTE.length ? FormatUtils.toHexColor(ContextCompat.getColor(context, HtmlColorUtils.PALETTE[index])) : matcher.group();
            // quoteReplacement keeps a "$" or "\" in the colour from being read as a group
            // reference.
            matcher.appendReplacement(out, Matcher.quoteReplacement(color));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Escaped alc tags of imported text turned back into tags. */
    public static String decodeMarkup(String html) {
        return html.replace("&lt;alc&gt;", "<alc>").replace("&lt;/alc&gt;", "</alc>");
    }
}
