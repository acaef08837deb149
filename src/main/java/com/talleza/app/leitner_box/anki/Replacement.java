/*
 * Renders one field placeholder of a card template. render takes the note's field values by name
 * and passes the chosen value through each filter in order via applyFilter. It then removes any
 * [[type:...]] markers. Cloze filters are handed to applyCloze, and the hint filter to
 * makeHintSpan, which builds a toggle link from string resources.
 */
package com.talleza.app.leitner_box.anki;

import android.content.res.Resources;
import android.text.TextUtils;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Replacement {

    /**
     * Splits a filter such as "hint(abc)" into the name "hint" and the text in parentheses. A
     * filter without parentheses keeps its whole text in group 1.
     */
    private static final Pattern hintPattern = Pattern.compile("^(.*?)(?:\\((.*)\\))?$");

    private final String fieldName;
    private final List<String> filters;
    private final String fieldType;

    public Replacement(String fieldName, List<String> filters, String fieldType) {
        this.fieldName = fieldName;
        this.filters = filters;
        this.fieldType = fieldType;
    }

    protected static String applyFilter(String text, String filter, String fieldName, String fieldType) {
        if ("text".equals(filter)) {
            if (!TextUtils.isEmpty(text))
                return AnkiUtils.stripHtml(text);
            return "";
        } else if ("type".equals(filter)) {
            return String.format(Locale.US, "[[%s]]", fieldType);
        } else if (filter.startsWith("cq-") || filter.startsWith("ca-")) {
            // Example: "cq-2" splits into "cq" and "2". The second letter, q or a, chooses between
            // the question and answer rendering.
            String[] tokens = filter.split("-");
            String name = tokens[0];
            String ordinal = tokens[1];

            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(ordinal)) {
                return "";
            }
            return applyCloze(text == null ? "" : text, ordinal, name.charAt(1));
        }

        // Only the 'hint' filter is rendered; any other filter is marked as unsupported.
        Matcher matcher = hintPattern.matcher(filter);
        if (matcher.matches()) {
            filter = matcher.group(1);
            String hint = matcher.group(2);
        }

        if (text == null) {
            text = "";
        }

        try {
            switch (filter) {
                case "hint":
                    return makeHintSpan(text, fieldName);
                case "furigana":
                case "kanji":
                case "kana":
                default:
                    return "NEED To BE FILTERED! " + text;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Error on applying_filter - filter: " + filter;
    }

    private static String applyCloze(String content, String ord, char type) {
        // The ordinal is inserted into the regex as given, so "2" matches only {{c2::...}}. With
        // no such cloze, the side renders as empty.
        Pattern yetToStudy = Pattern.compile(String.format(Locale.US, "(?si)\\{\\{(c)%s::(.*?)(::(.*?))?\\}\\}", ord));
        if (!yetToStudy.matcher(content).find()) {
            return "";
        }

        Pattern p = Pattern.compile(String.format(Locale.US, "(?si)\\{\\{(c)%s::(.*?)(::(.*?))?\\}\\}", ord));
        Matcher m = p.matcher(content);
        StringBuffer sb = new StringBuffer();
        // Example for ord "1": "{{c1::Paris::city}} in {{c2::France}}" becomes "<span
        // class=cloze>[city]</span> in France" on the question side. On the answer side it becomes
        // "<span class=cloze>Paris</span> in France".
        while (m.find()) {
            String buffer;
            // the question side shows the cloze hint (or "[...]"), the answer side shows the text
            if (type == 'q') {
                if (!TextUtils.isEmpty(m.group(4))) {
                    buffer = "[" + m.group(4) + "]";
                } else {
                    buffer = "[...]";
                }
            } else {
                buffer = m.group(2);
            }
            if ("c".equals(m.group(1))) {
                buffer = String.format("<span class=cloze>%s</span>", buffer);
            }
            // quoteReplacement stops $ and backslashes in card text from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(buffer));
        }
        m.appendTail(sb);

        // clozes with other ordinals are shown as plain text
        return sb.toString().replaceAll(String.format(Locale.US, "(?si)\\{\\{(c)%s::(.*?)(::(.*?))?\\}\\}", "\\d+"), "$2");

    }

    private static String stripTypeHints(String questionOrAnswer) {
        // The match is non-greedy, so each [[type:...]] marker is removed separately and the text
        // between markers is kept.
        return questionOrAnswer.replaceAll("\\[\\[type:(.+?)]]", "");
    }

    private static String makeHintSpan(String text, String label) {
        if (text.trim().length() == 0)
            return "";
        int shiftPos = 0;
        boolean isPersian = false;
        if (AppInfo.isPersian(label)) {
            isPersian = true;
        }
        Resources resources = G.appContext.getResources();
        if (isPersian) {
            shiftPos = R.string.show_fa_;
        } else {
            shiftPos = R.string.show_en_;
        }
        String open = resources.getString(shiftPos, label);
        // The id depends only on the text's hashCode, so equal hint texts get the same id. The
        // onclick value wraps that id in the literal markers $P1_ and _$P2.
        String id = "hint" + text.hashCode();
        String func = "$P1_" + id + "_$P2";

        return "<a class=\"hint\" href=\"#\" onclick=\"" + func + "\">" + open + "</a>"
                + "<div id=\"" + id + "\" class=\"hint\" style=\"display: none\">" + text + "</div>";
    }

    public String render(Map<String, String> content) throws Exception {
        String text = content.get(fieldName);
        if (text == null) {
            // A missing value is allowed, as "", only for a blank field name that has filters or
            // for FrontSide; any other missing field throws.
            if (fieldName.trim().isEmpty() && !filters.isEmpty() || fieldName.equals("FrontSide")) {
                text = "";
            } else {
                Exception ex = new Exception("FieldNotFound!!! - Filters: " + filters
                        + "  || key: " + fieldName
                );

                throw (ex);

            }
        }
        // Filters run left to right, each taking the previous filter's output.
        for (String filter : filters) {
            text = applyFilter(text, filter, fieldName, fieldType);
        }

        return stripTypeHints(text);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Replacement)) {
            return false;
        }
        Replacement otherReplacement = (Replacement) other;

        // Equality looks at the field name and filters only; fieldType is not compared.
        return otherReplacement.fieldName.equals(fieldName)
                && otherReplacement.filters.equals(filters);
    }


    @Override
    public String toString() {
        return "new Replacement(\"" + fieldName.replace("\\", "\\\\") + ", " + filters + "\")";
    }
}
