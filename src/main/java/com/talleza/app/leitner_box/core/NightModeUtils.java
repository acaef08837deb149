package com.talleza.app.leitner_box.core;

/**
 * Night mode for card HTML whose own style has none: the page's colours are inverted, and pictures
 * are inverted back so that they keep theirs.
 */
public class NightModeUtils {
    /**
     * The second inversion with the hue turn cancels the first for pictures, so they show their
     * own colours.
     */
    private static final String NIGHT_STYLE = "<style>html { filter: invert(1) hue-rotate(180deg); }"
            + " img, video { filter: invert(1) hue-rotate(180deg); }</style>";

    public static String applyNightMode(String html) {
        // Put before the card's HTML, so a later style in the card with equal specificity
        // overrides it.
        return NIGHT_STYLE + html;
    }
}
