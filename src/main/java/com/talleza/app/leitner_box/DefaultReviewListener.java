/*
 * Shares a single ReviewMap.SettingsClickListener through INSTANCE; the private constructor
 * prevents any other instance.
 */
package com.talleza.app.leitner_box;

import com.talleza.app.leitner_box.view.ReviewMap;

public final class DefaultReviewListener implements ReviewMap.SettingsClickListener {
    public static final DefaultReviewListener INSTANCE = new DefaultReviewListener();

    private DefaultReviewListener() {
    }
}
