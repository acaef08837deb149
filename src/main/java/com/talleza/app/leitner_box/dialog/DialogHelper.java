/*
 * Builds the app's dialogs from one layout. DialogBuilder collects texts, a view, list items and
 * buttons. build inflates layout_dialog, fills or hides each part, and wraps the result in
 * DialogHelper, which only shows, dismisses and reports on it. Buttons are laid out in the order
 * they were added. show is build followed by showing the result.
 */
package com.talleza.app.leitner_box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talleza.app.leitner_box.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: a title, a message, a custom view, a list and any number of buttons, as a
 * centred dialog or a bottom sheet. Every button a caller sets is shown (setting the negative
 * button twice gives two buttons), and a list is shown under the message. A tap on a button or a
 * list item tells its listener, then closes the dialog.
 */
public class DialogHelper {
    /**
     * DIALOG gives an AppCompatDialog and BOTTOM_SHEET a BottomSheetDialog; the layout inside is
     * the same.
     */
    public enum SheetStyle {
        DIALOG, BOTTOM_SHEET
    }

    /**
     * The one dialog build made; every method here passes straight on to it.
     */
    private final Dialog dialog;

    private DialogHelper(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Each setter returns the builder for chaining. A later call to a setter overwrites an earlier
     * one, except for the button setters, which append.
     */
    public static class DialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean linksClickable;
        private View view;
        private SheetStyle style = SheetStyle.DIALOG;
        private boolean cancelable = true;
        private boolean stacked;
        private DialogInterface.OnDismissListener dismissListener;
        /**
         * buttonTexts, buttonIds and buttonListeners are always filled together by button, so
         * index i in each describes the same button.
         */
        private final List<CharSequence> buttonTexts = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> buttonListeners = new ArrayList<>();
        private final List<Integer> buttonIds = new ArrayList<>();
        private CharSequence[] items;
        /**
         * -1 gives a plain list that closes on a tap; 0 or more gives a single-choice list with
         * that row checked.
         */
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public DialogBuilder setTitleRes(int title) {
            return setTitle(title);
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public DialogBuilder setMessageRes(int message) {
            return setMessage(message);
        }

        /**
         * This matters only when the message holds link spans, such as text from Html.fromHtml;
         * build then gives the message LinkMovementMethod so the links react to taps.
         */
        public DialogBuilder setMessageLinksClickable(boolean clickable) {
            linksClickable = clickable;
            return this;
        }

        public DialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public DialogBuilder setContentView(View view) {
            return setView(view);
        }

        public DialogBuilder setStyle(SheetStyle style) {
            this.style = style;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** Buttons one above the other instead of in a row. */
        public DialogBuilder stackButtons() {
            stacked = true;
            return this;
        }

        /**
         * which is the value handed back to the button's listener. Duplicates are not checked, so
         * two negative buttons both show and both report BUTTON_NEGATIVE.
         */
        private DialogBuilder button(CharSequence text, int which, DialogInterface.OnClickListener listener) {
            buttonTexts.add(text);
            buttonIds.add(which);
            buttonListeners.add(listener);
            return this;
        }

        public DialogBuilder addButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // which is the button's index among all buttons added so far. A first addButton gives
            // 0, and one added after a positive button gives 1. The DialogInterface constants are
            // negative (-1, -2 and -3), so these indexes never equal them.
            return button(text, buttonTexts.size(), listener);
        }

        public DialogBuilder addButton(int text, DialogInterface.OnClickListener listener) {
            return addButton(context.getString(text), listener);
        }

        public DialogBuilder setButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return addButton(text, listener);
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(text, DialogInterface.BUTTON_POSITIVE, listener);
        }

        public DialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public DialogBuilder setActionButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(text, DialogInterface.BUTTON_NEGATIVE, listener);
        }

        public DialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(text, DialogInterface.BUTTON_NEUTRAL, listener);
        }

        public DialogBuilder setNeutralButton(int text, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getString(text), listener);
        }

        /** A list; a tap gives the item's position. */
        public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemListener = listener;
            return this;
        }

        /** A list with one item checked; a tap gives the item's position. */
        public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            // setItems leaves checkedItem as it is, so a later plain setItems call still gives a
            // single-choice list.
            this.checkedItem = checkedItem;
            return setItems(items, listener);
        }

        public DialogBuilder setSingleChoiceItems(int itemsArray, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(context.getResources().getTextArray(itemsArray), checkedItem, listener);
        }

        public DialogHelper build() {
            // Each call makes a new dialog from the builder's current fields.
            Dialog dialog = style == SheetStyle.BOTTOM_SHEET ? new BottomSheetDialog(context) : new AppCompatDialog(context);
            View content = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
            TextView titleView = content.findViewById(R.id.txt_dialog_title);
            titleView.setText(title);
            // Only a null title or message hides its view, so the layout closes up around it; an
            // empty string still shows the view.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView messageView = content.findViewById(R.id.txt_dialog_message);
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
            if (linksClickable) messageView.setMovementMethod(LinkMovementMethod.getInstance());
            if (view != null) {
                // A view can have only one parent. Removing it from any earlier parent, such as
                // the content of a previous build, lets addView succeed instead of throwing
                // IllegalStateException.
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                ((ViewGroup) content.findViewById(R.id.layout_dialog_view)).addView(view);
            }
            ListView list = content.findViewById(R.id.list_dialog_items);
            if (items != null) {
                // For example, checkedItem 2 gives radio-button rows with the third row checked,
                // while -1 gives plain text rows.
                int row = checkedItem >= 0 ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
                list.setAdapter(new ArrayAdapter<>(context, row, items));
                if (checkedItem >= 0) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(checkedItem, true);
                }
                // itemListener and checkedItem are builder fields read when the tap happens, not
                // when build runs, so changing them on the builder afterwards changes this dialog
                // too. The position is passed as which.
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    if (itemListener != null) itemListener.onClick(dialog, position);
                    // a single-choice list stays open for its buttons, as AlertDialog's does
                    if (checkedItem < 0) dialog.dismiss();
                });
            } else {
                list.setVisibility(View.GONE);
            }
            LinearLayout buttons = content.findViewById(R.id.layout_dialog_buttons);
            buttons.setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            for (int i = 0; i < buttonTexts.size(); i++) {
                // The button is inflated against the buttons row but not attached, so that the
                // layout params of layout_dialog_button apply; addView attaches it below.
                Button button = (Button) LayoutInflater.from(context).inflate(R.layout.layout_dialog_button, buttons, false);
                button.setText(buttonTexts.get(i));
                // listener and which are copied into locals so that each click lambda keeps its
                // own button's values; the loop index i is not effectively final and could not be
                // captured.
                DialogInterface.OnClickListener listener = buttonListeners.get(i);
                int which = buttonIds.get(i);
                button.setOnClickListener(v -> {
                    // A null listener is allowed, as with a cancel button set with null; the tap
                    // then only closes the dialog.
                    if (listener != null) listener.onClick(dialog, which);
                    // The dialog is dismissed after the listener, so the listener still sees it
                    // open with its views filled.
                    dialog.dismiss();
                });
                buttons.addView(button);
            }
            dialog.setContentView(content);
            // With cancelable false, back and touches outside do not close the dialog, but the
            // buttons still do, since they call dismiss.
            dialog.setCancelable(cancelable);
            // Cancelling also ends in a dismiss, so this listener runs on every close: button
            // taps, list taps and cancels alike.
            if (dismissListener != null) dialog.setOnDismissListener(dismissListener);
            return new DialogHelper(dialog);
        }

        /**
         * The helper is returned so that the caller can dismiss the dialog or check isShowing
         * later.
         */
        public DialogHelper show() {
            DialogHelper helper = build();
            helper.show();
            return helper;
        }
    }
}
