/*
 * Passes a submit click on to ListPickerDialog.onSubmitClick, together with the counter, flag,
 * input field, activity, radio group and button given at construction. It holds no logic of its
 * own. Any change to the atomic counter and flag is made by the controller and seen by every
 * holder of those same objects.
 */
package com.talleza.app.leitner_box.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Click listener that forwards the click to the list picker dialog's submit handler.
 */
public final class SubmitClickListener implements View.OnClickListener {
    public final ListPickerDialog controller;
    public final AtomicInteger counter;
    public final AtomicBoolean enabledFlag;
    public final TextInputEditText inputField;
    public final Activity activity;
    public final RadioGroup optionGroup;
    public final Button submitButton;

    public SubmitClickListener(ListPickerDialog controller, AtomicInteger counterAtom, AtomicBoolean enabledFlagAtom, TextInputEditText inputEdit, Activity activityRef, RadioGroup radioGroup, Button addButton) {
        this.controller = controller;
        this.counter = counterAtom;
        this.enabledFlag = enabledFlagAtom;
        this.inputField = inputEdit;
        this.activity = activityRef;
        this.optionGroup = radioGroup;
        this.submitButton = addButton;
    }

    @Override
    public final void onClick(View clickedView) {
        // The clicked view is passed last, alongside the stored references, on every click.
        this.controller.onSubmitClick(counter, enabledFlag, inputField, activity, optionGroup, submitButton, clickedView);
    }
}
