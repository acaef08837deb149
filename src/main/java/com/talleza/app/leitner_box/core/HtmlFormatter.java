package com.talleza.app.leitner_box.core;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.carviewer.HtmlColorUtils;
import com.talleza.app.leitner_box.anki.AnkiUtils;
import com.talleza.app.leitner_box.anki.MediaUtils;
import com.talleza.app.leitner_box.database2.SettingsGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

public class HtmlFormatter {

    /**
     * Tags kept by cleanHtml; every other tag is stripped and its text kept. Headings other than
     * h3 are renamed before this list is applied, so they survive as h3.
     */
    private static final String[] allowedTags = {"div", "font", "h3", "hr", "hl", "olM", "ulM", "liM", "alc"};
    /**
     * Attributes allowed on every kept tag. The style values are narrowed further by
     * allowedCssProperties.
     */
    private static final String[] allowedAttributes = {"style", "color", "dir", "align"};
    /**
     * Only these css properties survive in a style attribute after filterStyleProperties.
     */
    private static final String[] allowedCssProperties = {"color", "background-color", "text-align", "font-weight", "font-style"};
    /**
     * Headings renamed to h3 by normalizeHeadings, so they pass the tag list.
     */
    private static final String[] headingTags = {"h1", "h2", "h4", "h5", "h6"};

    /**
     * Replaces the $BgC, $FgC and $BoC placeholders of a style template with the theme colors.
     *
     * @param output style template text
     * @return the template with colors filled in
     */

    public static String applyColors(String output, Context context) {
        String bgColor = FormatUtils.toHexColor(ContextCompat.getColor(context, R.color.litf_color_13));
        String fgColor = FormatUtils.toHexColor(ContextCompat.getColor(context, R.color.litf_color_0));
        // The border color is fixed and does not follow the theme.
        String boColor = "#4399ef";
        String backgroundColorTag = "$BgC";
        String foregroundColorTag = "$FgC";
        String borderColorTag = "$BoC";
        return output.replace(backgroundColorTag, bgColor)
                .replace(foregroundColorTag, fgColor)
                .replace(borderColorTag, boColor);
    }

    public static String formatHtml(Context context, String html) {
        return formatHtmlWithNightMode(context, html, false);
    }

    /**
     * Order matters: alc tags are stripped before sanitizing, and colors are turned into $C tags
     * before highlighting, because the highlight test looks for the $C13 tag. On any exception the
     * input html is returned unchanged.
     */
    public static String formatHtmlWithNightMode(Context context, String html, boolean nightMode) {
        String result;
        try {
            String tmp;
            tmp = stripAlcTags(html);
            tmp = sanitizeHtml(tmp);
            tmp = replaceColors(context, tmp, nightMode);
            Document doc = Jsoup.parse(tmp);
            doc.outputSettings().prettyPrint(false);
            highlightBackgroundColors(doc);
            result = doc.body().html();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = html;
        }
        return result;
    }

    // Mark elements whose background color is not the $C13 tag as highlighted
    private static void highlightBackgroundColors(Document doc) {
        // The regex only treats "background-color:" with optional spaces then "$C13;" as the plain
        // background. A value without a trailing semicolon, or any other color, gets the highlight
        // class.
        Elements el = doc.select("[style*=background-color]");
        String patternString = "background-color:(\\s*)\\$C13;";
        Pattern pattern = Pattern.compile(patternString);
        for (Element elem : el) {
            String bgColor = elem.attr("style");
            Matcher m = pattern.matcher(bgColor);
            if (!m.find()){
                elem.addClass("highlight");
            }
        }
    }

    /**
     * Unlike formatHtmlWithNightMode, alc tags are not stripped here and no highlight classes are
     * added.
     */
    public static String formatNightHtml(Context context, String html) {
        String result = sanitizeHtml(html);
        result = replaceColors(context, result, true);
        return AppInfo.applyWebViewStyle(context, result);
    }

    private static String cleanHtml(String html) {
        Safelist safeList = Safelist.none();
        safeList.addTags(allowedTags); // Allow specified tags
        safeList.addAttributes(":all", allowedAttributes); // Allow specified attributes on all tags
        return Jsoup.clean(html, "", safeList, new Document.OutputSettings().prettyPrint(false));
    }


    /**
     * Replace colors with tags e.g.: $C0, $C1, ..., $C13
     */
    private static String replaceColors(Context context, String html, boolean nightMode) {
        Matcher matcher;
        // colors e.g. color: #fffff or color="#ffffff"
        matcher = Pattern.compile("(color(?::\\s?|=\"))(#[0-9a-fA-F]{6})").matcher(html);
        while (matcher.find()) {
            String tNewColor = HtmlColorUtils.parseColorTag(context, matcher.group(2), nightMode);
            String colorString = matcher.group(1) + tNewColor;
            html = html.replace(matcher.group(), colorString);
        }

        // RGB colors e.g. rgb(255, 255, 255)
        matcher = Pattern.compile("rgb\\((\\d{1,3}), (\\d{1,3}), (\\d{1,3})\\)").matcher(html);
        while (matcher.find()) {
            String[] replacements = {matcher.group(1), matcher.group(2), matcher.group(3)};
            String colorString = HtmlColorUtils.rgbToColorTag(context, replacements, nightMode);
            html = html.replace(matcher.group(), colorString);
        }

        // normalize css color to tag
        html = html.replace("color: black", "color: $C0")
                .replace("color=\"black\"", "color=\"$C0\"")
                .replace("color: white", "color: $C13")
                .replace("color=\"white\"", "color=\"$C13\"");

        return html;
    }

    public static String buildBodyStyle(Context context, SettingsGroup settings) {
        String baseStyle = "body { " +
                " color: " + FormatUtils.toHexColor(ContextCompat.getColor(context, R.color.litf_color_0)) + ";" +
                "  background-color: " +  FormatUtils.toHexColor(ContextCompat.getColor(context, R.color.litf_color_13)) + ";";
        // A font size of zero or below adds no font-size rule, so the page default applies.
        if (settings.getFontSize() > 0) {
            baseStyle += " font-size: " + settings.getFontSize() + "px;";
        }
        if (settings.isJustify()) {
            baseStyle += " text-align: justify; ";
        }
        // If both justify and center are set, center comes later and wins in CSS.
        if (settings.isCenterText()) {
            baseStyle += " text-align: center; ";
        }
        baseStyle += "}";
        return baseStyle;
    }

    /**
     * Markers are inserted as text so they survive text(), which folds whitespace. They are turned
     * into real newlines and tabs afterwards. For example, "<p>a</p><p>b</p>" gives "\na\nb".
     */
    public static String htmlToText(String html) {

        Document doc = Jsoup.parse(html);
        doc.outputSettings().prettyPrint(false);

        doc.select("br").append("@BR@");
        doc.select("p").prepend("@BR@@BR@");
        doc.select("div").append("@BR@");
        doc.select("div").prepend("@BR@");
        doc.select("li").prepend("@BR@@TAB@");
        doc.select("h3").append("@BR@");
        doc.select("hr").append("@BR@");

        // collapse consecutive line break markers into a single new line
        html = doc.body().text();
        // A run of markers, each with at most one space after it, becomes a single newline.
        html = html.replaceAll("(@BR@\\s?)+", "\n");
        html = html.replace("@TAB@", "\t");
        return html;
    }

    public static String buildCardHtml(Context context, String html, String css, SettingsGroup group, boolean forFront, boolean isNight) {

        html = AnkiUtils.wrapHtml(html, forFront);

        // The $P1_ and $P2 placeholders are expanded only when a hint link is present.
        if (html.contains("<a class=\"hint\" href=\"#\" onclick=")) {
            String openAnswer = "this.style.display='none';document.getElementById('";
            String closeAnswer = "').style.display='block';_relinquishFocus();return false;";
            html = html.replace("$P1_", openAnswer).replace("_$P2", closeAnswer);
        }

        html = MediaUtils.replaceSoundTags(MediaUtils.fileUrlPrefix, html);

        try {
            String bodyStyle;
            bodyStyle = buildBodyStyle(context, group);

            bodyStyle += " " + css;
            Logger.debug("css: " + bodyStyle);
            // The html rule is placed before the body style. It is emitted even when the font size
            // is 0.
            bodyStyle = "html { font-size: " + group.getFontSize() + "px; } " + bodyStyle;
            if (isNight && !AnkiUtils.isNightMode(bodyStyle)) {
                html = NightModeUtils.applyNightMode(html);
            }

            InputStream is = context.getAssets().open("anki_card_template.html");
            String out = AnkiUtils.readStream(is);

            int styleStartIndex, styleEndIndex, contentStartIndex;
            String heading = "", body = "", heading2 = "", footer = "";
            // The template must contain all three markers in this order, or substring throws. The
            // offsets 9, 13 and 11 are the lengths of "::style::", "::end-style::" and
            // "::content::".
            styleStartIndex = out.indexOf("::style::");
            styleEndIndex = out.indexOf("::end-style::");
            contentStartIndex = out.indexOf("::content::");
            heading = out.substring(0, styleStartIndex);
            body = out.substring(styleStartIndex + 9, styleEndIndex);
            heading2 = out.substring(styleEndIndex + 13, contentStartIndex);
            footer = out.substring(contentStartIndex + 11, out.length());

            String nightModeTag = "";
            if(isNight) {
                nightModeTag += "night_mode nightMode" ;
            }

            heading2 = heading2.replace("$class$", nightModeTag);
            return heading + bodyStyle + applyColors(body, context) + heading2 + html + footer;
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        // Reached only when reading the template fails; the html is returned without the page
        // wrapper.
        return html;
    }

    public static String buildFlashcardHtml(Context context, String html, SettingsGroup options) {

        String html1 = AppInfo.applyWebViewStyle(context, html);

        Document doc = Jsoup.parse(html1);
        doc.outputSettings().prettyPrint(false);

        doc.head()
                .appendElement("style").text(buildBodyStyle(context, options));
        doc.body().html("<div class=\"body-div\">" + doc.body().html() + "</div>");


        Element ss1 = new Element("link");
        ss1.attr("rel", "stylesheet").attr("type", "text/css").attr("href", "file:///android_asset/flashcard.css");
        doc.head().appendChild(ss1);

        Elements divElems = doc.select("div");
        divElems.attr("dir", "auto");

        // Right or left alignment in style overrides the dir="auto" set just above. Spans never
        // keep a dir attribute.
        Elements rightAlignedElems = doc.select(":not(span)[style*=text-align: right]");
        rightAlignedElems.attr("dir", "rtl");

        Elements leftAlignedElems = doc.select(":not(span)[style*=text-align: left]");
        leftAlignedElems.attr("dir", "ltr");
        doc.select("span").removeAttr("dir");

        // put an empty span before leading text of divs whose first element is a line break
        Elements firstLineBroken = doc.select("div > br:first-child");
        // When a div begins with text and its first element is a br, an empty span is placed
        // before that text.
        for(Element elem : firstLineBroken) {
            Node nd = elem.parent().childNode(0);
            if (nd instanceof TextNode) {
                nd.before("<span></span>");
            }
        }

        Element htmlElement = doc.select("html[dir]").first();
        String dirAttr = (htmlElement != null) ? htmlElement.attr("dir") : "";
        if (dirAttr.isEmpty()) {
            doc.getElementsByTag("html").attr("dir", "auto");
        }

        html = doc.html();
        // The longest run is replaced first. If "<br><br>" ran first, a triple break would become
        // one-empty-line plus a stray <br>.
        html = html.replace("<br><br><br>", "<div class=\"two-empty-line\"></div><p dir=\"auto\">");
        html = html.replace("<br><br>", "<div class=\"one-empty-line\"></div><p dir=\"auto\">");
        html = html.replace("<br>", "<p dir=\"auto\">");

        return "<!DOCTYPE html>" + html;
    }

    // Keep only the allowed css properties in style attributes
    private static Document filterStyleProperties(String html) {
        Document doc = Jsoup.parse(html);
        doc.outputSettings().prettyPrint(false);

        Elements styleElements = doc.getElementsByAttribute("style");
        for (Element element : styleElements) {
            String css = element.attr("style");
            StringBuilder builder = new StringBuilder();
            for (String cssProperty : allowedCssProperties) {
                // A property must end with ';' to match, so the last property without a semicolon
                // is dropped. The ^, space or ; guard stops "color" from matching inside
                // "background-color".
                Matcher matcher = Pattern.compile("(?:^| |;)" + cssProperty + ":(.+?);").matcher(css);
                if (matcher.find()) {
                    builder.append(cssProperty);
                    builder.append(":");
                    builder.append(matcher.group(1));
                    builder.append("; ");
                }
            }
            if (builder.length() == 0) {
                element.removeAttr("style");
            } else {
                String newCss = builder.toString().trim();
                element.attr("style", newCss);
            }
        }
        return doc;
    }

    /**
     * Changes doc in place as well as returning its body html.
     */
    private static String normalizeHeadings(Document doc) {

        // Replace different headings with 'h3'
        for (String tag : headingTags) {
            doc.getElementsByTag(tag).tagName("h3");
        }

        // Replace 'p' with 'div'
        doc.getElementsByTag("p").tagName("div");

        // Unwrap 'a' links
        doc.select("a").unwrap();

        return doc.body().html();
    }

    /**
     * Removes font families and converts px or pt font sizes to rem
     *
     * @param html - html string to clean
     * @return - html when fonts and font-sizes has changed
     */
    public static String normalizeFontStyles(String html) {

        // Remove font-families
        final String[] cssFontProperties = {"font-family"};
        Document doc = Jsoup.parse(html);
        doc.outputSettings().prettyPrint(false);

        Elements styleElements = doc.getElementsByAttribute("style");
        for (Element element : styleElements) {

            String css = element.attr("style");
            Matcher matcher;
            for (int i = 0; i < cssFontProperties.length; i++) {
                // The value may end at ';' or at the end of the string. Every copy of the matched
                // text is removed.
                matcher = Pattern.compile("(?:^| |;)(" + cssFontProperties[i] + ":(.+?)(?:;|$))").matcher(css);
                if (matcher.find()) {
                    css = css.replace(matcher.group(1), "");
                }
            }

            // Change font-size to rem css unit
            matcher = Pattern.compile(	// for e.g. font-size: 10px
                    "(?:^| |;)font-size:([0-9\\.\\s]+)(pt|px)(?:;|$)")
                    .matcher(css);
            if (matcher.find()) {
                css = css.replace(matcher.group(0), CssNormalizer.replaceFontSizeWithRem(matcher));
            }

            if (css.trim().length() == 0) {
                element.removeAttr("style");
            } else {
                css = css.trim();
                element.attr("style", css);
            }
        }
        return doc.body().html();
    }

    /**
     * Headings are renamed before cleanHtml, otherwise they would be stripped as disallowed tags.
     */
    private static String sanitizeHtml(String html) {

        Document doc = Jsoup.parse(html);
        doc.outputSettings().prettyPrint(false);

        String cleaned = normalizeHeadings(doc);
        cleaned = cleanHtml(cleaned);
        doc = filterStyleProperties(cleaned);
        return doc.body().html();
    }

    private static String stripAlcTags(String html) {
        html = AppInfo.decodeMarkup(html);
        return html.replace("<alc>", "").replace("</alc>", "");
    }
}
