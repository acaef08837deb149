package com.talleza.app.leitner_box.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A list of options to pick one from, to which the user may add an option of their own.
 */
public class ListPickerDialog {
    /**
     * Adds the typed text as a new option, picked, and counts it; nothing is added while adding is
     * off or the text is empty.
     */
    public void onSubmitClick(AtomicInteger counter, AtomicBoolean enabled, TextInputEditText input, Activity activity,
                              RadioGroup options, Button submitButton, View clicked) {
        // A null text counts as empty, and whitespace alone is trimmed to empty.
        String text = input.getText() == null ? "" : input.getText().toString().trim();
        if (!enabled.get() || text.isEmpty()) return;
        RadioButton option = new RadioButton(activity);
        // A generated id cannot clash with the layout's ids and lets the group check this button.
        option.setId(View.generateViewId());
        option.setText(text);
        options.addView(option);
        options.check(option.getId());
        counter.incrementAndGet();
        input.setText("");
        // The button follows the flag, which this method does not change.
        submitButton.setEnabled(enabled.get());
    }
}
