/*
 * Turns Anki-style media references in card HTML into links and file lists. replaceSoundTags
 * rewrites each [sound:name] into a replay anchor whose playsound: target comes from
 * resolveMediaUrl. extractMediaSources and extractCssResources scan text with the shared patterns
 * to list referenced file names. resolveMediaUrl leaves absolute URLs alone and puts the given
 * base before relative names after encoding them.
 */
package com.talleza.app.leitner_box.anki;

import android.net.Uri;

import com.talleza.app.leitner_box.core.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {

    public static final String fileUrlPrefix = "file://" + AppConstants.mediaPath;

    public static final Pattern soundPattern = Pattern.compile("\\[sound:([^\\[\\]]*)]");
    private static final Pattern absoluteUrlPattern = Pattern.compile("^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?$");
    private static final Pattern soundTagPattern = Pattern.compile("(?i)(\\[sound:([^]]+)])");
    private static final Pattern quotedImgPattern = Pattern.compile("(?i)(<img[^>]* src=([\"'])([^>]+?)(\\2)[^>]*>)");
    private static final Pattern unquotedImgPattern = Pattern.compile("(?i)(<img[^>]* src=(?!['\"])([^ >]+)[^>]*?>)");
    private static final Pattern cssUrlPattern = Pattern.compile("url\\((?!['\"]?(?:data:|https?:|\\/\\/))(['\"]?)([^'\"]*)\\1\\)");
    public static final List<Pattern> mediaPatterns = Arrays.asList(soundTagPattern, quotedImgPattern, unquotedImgPattern, cssUrlPattern);
    private static final List<String> fontExtensions = Arrays.asList("ttf", "eot", "woff", "woff2", "otf");

    public static String replaceSoundTags(String collectionUrl, String content) {
        StringBuilder body = new StringBuilder();
        Matcher m = soundPattern.matcher(content);
        while (m.find()) {
            String resolved = resolveMediaUrl(collectionUrl, m.group(1));
            String all = m.group();
            // The matcher runs over the original text, while content shrinks after each tag, so
            // indexOf finds the matched tag in the remainder and the text before it can be copied.
            // Example: "a[sound:x.mp3]b" gives "a", then the anchor for x.mp3, and the tail "b" is
            // appended after the loop.
            int offset = content.indexOf(all);
            body.append(content.substring(0, offset));
            body.append("<a class='replaybutton' href=\"playsound:")
                    .append(resolved).append("\">")
                    .append("<span>")
                    .append("<svg viewBox=\"0 0 32 32\"><polygon points=\"11,25 25,16 11,7\"/>Replay</svg>")
                    .append("</span></a>");
            content = content.substring(offset + all.length());
        }
        body.append(content);

        return body.toString();
    }

    public static List<String> extractMediaSources(String text, boolean stripClozes) {
        List<String> result = new ArrayList<>();
        List<String> contentList = new ArrayList<>();
        // When stripClozes is set, any text containing "{{c" is skipped entirely and the result is
        // empty.
        if (!stripClozes || !text.contains("{{c")) {
            contentList.add(text);
        }
        for (String content : contentList) {
            for (Pattern pattern : mediaPatterns) {
                // In the quoted img pattern, group 2 is the quote character, so the file name is
                // in group 3; the other patterns keep the name in group 2.
                int groupPos = pattern.equals(quotedImgPattern) ? 3 : 2;
                Matcher m = pattern.matcher(content);
                while (m.find()) {
                    result.add(m.group(groupPos));
                }
            }
        }

        return result;
    }

    public static List<String> extractCssResources(String css) {
        List<String> resources = new ArrayList<>();
        Matcher m = cssUrlPattern.matcher(css);

        while (m.find()) {
            if (m.groupCount() >= 2) {
                String url = m.group(2);
                int index = url.lastIndexOf('.');
                // The extension is the text after the last dot, compared case-sensitively. A name
                // with no dot, or with only a leading dot, gets "" and is kept.
                String extension = (index > 0) ? url.substring(index + 1) : "";
                if (!fontExtensions.contains(extension)) {
                    resources.add(url);
                }
            }
        }

        return resources;
    }

    protected static String resolveMediaUrl(String baseUrl, String fileName) {
        String trimmed = fileName.trim();
        if (isAbsoluteUrl(trimmed)) {
            return trimmed;
        }
        return baseUrl + Uri.encode(trimTrailingWhitespace(fileName));
    }

    private static boolean isAbsoluteUrl(String url) {
        Matcher matcher = absoluteUrlPattern.matcher(url.trim());
        return matcher.matches() && (matcher.group(2) != null);
    }

    /**
     * Trim trailing whitespaces from a supplied string.
     */
    private static String trimTrailingWhitespace(String input) {
        if (input == null) {
            return null;
        }
        int index = input.length();

        while ((index > 0) && Character.isWhitespace(input.charAt(index - 1))) {
            index--;
        }

        return (index < input.length()) ? input.substring(0, index) : input;
    }
}
