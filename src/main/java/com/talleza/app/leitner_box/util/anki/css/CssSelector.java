package com.talleza.app.leitner_box.util.anki.css;

/**
 * One selector of a rule, printed as it was written.
 */
public class CssSelector {
    private final String text;

    CssSelector(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // The text comes trimmed from CssRule and is otherwise as written.
        return text;
    }
}
