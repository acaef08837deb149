package com.talleza.app.leitner_box.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.activity.AppPaymentActivity;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

/**
 * Picks a package: either a name and a label colour (new package, rename and recolour), or one of
 * the existing packages (transfers). Its static show tells the user that the card limit is
 * reached and offers the upgrade.
 */
public class ItemPickerDialog {
    public interface OnConfirmListener {
        /** The name and the colour, or the picked package's name and id. */
        void onConfirm(String value, int number);
    }

    private final Context context;
    private String title;
    private OnConfirmListener listener;

    public ItemPickerDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /** Shows the name and colour picker, starting from this name and colour. */
    public void setValueAndColor(String value, int color) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_picker, null);
        EditText nameInput = view.findViewById(R.id.edt_item_name);
        nameInput.setText(value);
        LinearLayout swatches = view.findViewById(R.id.layout_colors);
        // An array so the swatch lambdas can change it. It starts at the given colour, even when
        // that colour is not one of the swatches.
        int[] chosen = {color};
        TypedArray colors = context.getResources().obtainTypedArray(R.array.package_colors);
        for (int i = 0; i < colors.length(); i++) {
            // 0 is the fallback for an entry that is not a colour.
            int swatchColor = colors.getColor(i, 0);
            View swatch = LayoutInflater.from(context).inflate(R.layout.layout_color_swatch, swatches, false);
            swatch.setBackgroundColor(swatchColor);
            // Only a swatch of exactly the given colour starts selected; if no swatch matches,
            // none is selected.
            swatch.setSelected(swatchColor == color);
            swatch.setOnClickListener(v -> {
                chosen[0] = swatchColor;
                for (int j = 0; j < swatches.getChildCount(); j++) swatches.getChildAt(j).setSelected(swatches.getChildAt(j) == v);
            });
            swatches.addView(swatch);
        }
        // Every colour has been read into an int before recycling, and the lambdas keep only those
        // ints.
        colors.recycle();
        new DialogHelper.DialogBuilder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    String name = nameInput.getText().toString().trim();
                    // An empty or all-space name closes the dialog without calling the listener.
                    // Otherwise the listener gets the trimmed name.
                    if (!name.isEmpty() && listener != null) listener.onConfirm(name, chosen[0]);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Shows the list of packages; a tap gives the package's name and id. */
    public void show() {
        // The list lambda keeps a reference to this database, so it can look up the id of a tapped
        // name.
        LeitnerDatabase database = new LeitnerDatabase(context);
        String[] names = database.getPackageNames();
        new DialogHelper.DialogBuilder(context)
                .setTitle(title != null ? title : context.getString(R.string.select_package))
                .setItems(names, (d, position) -> {
                    // The id comes from a lookup by name when the item is tapped, not from the
                    // list itself.
                    if (listener != null) listener.onConfirm(names[position], database.getPackageIdByName(names[position]));
                })
                .show();
    }

    /** Tells the user that no more cards fit under the card limit, and offers the upgrade. */
    public static void show(Activity activity) {
        // Static, and independent of any instance's title and listener.
        new DialogHelper.DialogBuilder(activity)
                .setTitle(R.string.error)
                .setMessage(R.string.max_allowed_cards_error_message)
                .setPositiveButton(R.string.upgrade_to_premium, (d, which) ->
                        activity.startActivity(new Intent(activity, AppPaymentActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
