package com.talleza.app.leitner_box.util.anki.css;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a stylesheet (an Anki note type's CSS) into its rules. Comments are dropped; a block that
 * holds other blocks (such as @media) is left out, since cards are shown on one screen size.
 */
public class CssParser {
    public static List<CssRule> parse(String css) {
        List<CssRule> rules = new ArrayList<>();
        // Comments are removed first so a brace inside one cannot open or close a rule. (?s) lets
        // a comment span several lines.
        String text = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int position = 0;
        while (position < text.length()) {
            int open = text.indexOf('{', position);
            if (open == -1) break;
            int depth = 0;
            boolean nested = false;
            int close = open;
            for (; close < text.length(); close++) {
                char c = text.charAt(close);
                // A depth above 1 marks a nested block, so "@media x { a { } }" is dropped whole.
                if (c == '{' && ++depth > 1) nested = true;
                if (c == '}' && --depth == 0) break;
            }
            String selectors = text.substring(position, open).trim();
            // An unclosed last block runs to the end of the text, and the loop then stops.
            String body = text.substring(open + 1, Math.min(close, text.length()));
            if (!nested && !selectors.isEmpty()) rules.add(new CssRule(selectors, body));
            position = close + 1;
        }
        return rules;
    }
}
