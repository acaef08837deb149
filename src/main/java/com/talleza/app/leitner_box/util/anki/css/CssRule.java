/*
 * Parses one rule from its selector text and its body, then prints it back on one line. The lists
 * handed out are the rule's own, so callers' edits show up in toString.
 */
package com.talleza.app.leitner_box.util.anki.css;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule of a stylesheet: its selectors and its properties, which callers may change before the
 * rule is printed back.
 */
public class CssRule {
    private final List<CssSelector> selectors = new ArrayList<>();
    private final List<CssProperty> properties = new ArrayList<>();

    /**
     * Empty selector pieces are skipped. A declaration needs a name before its first colon:
     * "a:b:c" gives name "a" and value "b:c", while ":x" or "x" is dropped.
     */
    CssRule(String selectorText, String body) {
        for (String selector : selectorText.split(",")) {
            if (!selector.trim().isEmpty()) selectors.add(new CssSelector(selector.trim()));
        }
        for (String declaration : body.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                properties.add(new CssProperty(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim()));
            }
        }
    }

    public List<CssSelector> getSelectors() {
        return selectors;
    }

    public List<CssProperty> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        // Selectors "h1" and ".x" with "color: red" print as "h1, .x { color: red; }".
        for (int i = 0; i < selectors.size(); i++) out.append(i == 0 ? "" : ", ").append(selectors.get(i));
        out.append(" {");
        for (CssProperty property : properties) out.append(' ').append(property).append(';');
        return out.append(" }").toString();
    }
}
