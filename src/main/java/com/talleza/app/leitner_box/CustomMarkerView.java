package com.talleza.app.leitner_box;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.talleza.app.leitner_box.core.StringUtils;

/**
 * The marker of the statistics charts: the count of the day the user tapped.
 */
public class CustomMarkerView extends MarkerView {
    private final TextView valueText;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        valueText = findViewById(R.id.txt_marker_value);
    }

    @Override
    public void refreshContent(Entry entry) {
        // The cast truncates the y value to a whole count, so 3.0 shows as "3" in the localized
        // digits.
        valueText.setText(StringUtils.localizeDigits(String.valueOf((int) entry.getY())));
    }
}
