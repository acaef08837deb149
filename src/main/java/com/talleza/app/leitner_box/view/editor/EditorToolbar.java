/*
 * Wires a formatting bar to two rich-text editors, front and back, and sends each button press to
 * the one that has focus. Button tints mirror on/off state. Toggles flip a local flag and recolor
 * at once, and when an editor reports a selection change the flags are rebuilt from its styles and
 * every button is repainted. Text and highlight colors are remembered separately per editor. One
 * swatch list serves both color kinds, with colorMode recording which picker opened it, and
 * alignment choices are written to shared preferences per editor.
 */
package com.talleza.app.leitner_box.view.editor;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.Logger;

import java.util.ArrayList;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPal;

public class EditorToolbar {

    /**
     * Refilled from resources by each constructor call; reset() copies these back into the four
     * per-editor color fields.
     */
    private static int defaultTextColor;
    private static int defaultHighlightColor;
    private LinearLayout editorBar;
    private RichTextEditor frontEditor;
    private RichTextEditor backEditor;
    /**
     * The toggle handlers flip these flags and updateStyleState overwrites them, so they reflect
     * the last reported selection plus any presses since.
     */
    private boolean boldActive, italicActive, underlineActive;
    private boolean alignLeftActive, alignCenterActive, alignRightActive;
    private boolean orderedListActive, unorderedListActive;
    private boolean highlightActive;
    /**
     * Tint for buttons that are on; buttons that are off are tinted white.
     */
    private int activeColor;

    /**
     * One text color and one highlight color per editor, so moving between editors restores that
     * editor's colors on the two color buttons.
     */
    private int frontTextColor;
    private int backTextColor;
    private int frontHighlightColor;
    private int backHighlightColor;

    private ImageView boldButton, italicButton, underlineButton;
    private ImageView alignLeftButton, alignCenterButton, alignRightButton;
    private ImageView bulletsButton, numbersButton;
    private ImageView textColorButton, bgColorButton;
    /**
     * Tells onColorPicked whether a picked swatch sets text or highlight color; it keeps the mode
     * of the last picker opened.
     */
    private EditorColorMode colorMode = EditorColorMode.TEXT;

    public EditorToolbar(AppCompatActivity activity, RichTextEditor frontEditor, RichTextEditor backEditor) {
        this.activeColor = ContextCompat.getColor(activity, R.color.colorPrimary);
        defaultTextColor = ContextCompat.getColor(activity, R.color.litf_color_0);
        defaultHighlightColor = ContextCompat.getColor(activity, R.color.litf_color_6);
        // Handed to toggleHighlight as the color it applies when highlighting is switched off.
        int defaultHeadingColor = ContextCompat.getColor(activity, R.color.litf_color_13);

        editorBar = activity.findViewById(R.id.linearLayout_editor_bar);
        this.frontEditor = frontEditor;
        this.backEditor = backEditor;
        this.frontTextColor = this.backTextColor = defaultTextColor;
        this.frontHighlightColor = this.backHighlightColor = defaultHighlightColor;
        this.boldButton = activity.findViewById(R.id.action_bold);
        this.italicButton = activity.findViewById(R.id.action_italic);
        this.underlineButton = activity.findViewById(R.id.action_underline);
        this.alignLeftButton = activity.findViewById(R.id.action_align_left);
        this.alignCenterButton = activity.findViewById(R.id.action_align_center);
        this.alignRightButton = activity.findViewById(R.id.action_align_right);
        this.bulletsButton = activity.findViewById(R.id.action_insert_bullets);
        this.numbersButton = activity.findViewById(R.id.action_insert_numbers);
        this.textColorButton = activity.findViewById(R.id.action_txt_color);
        this.bgColorButton = activity.findViewById(R.id.action_bg_color);

        boldButton.setOnClickListener(this::toggleBold);
        italicButton.setOnClickListener(this::toggleItalic);
        underlineButton.setOnClickListener(this::toggleUnderline);
        activity.findViewById(R.id.action_heading3).setOnClickListener(this::setHeading3);
        // The captured frontEditor is used only to compare against the focused editor, which picks
        // whose stored color applies.
        textColorButton.setOnClickListener(v -> applyTextColor(frontEditor, v));
        activity.findViewById(R.id.txt_color_pick).setOnClickListener(v -> showTextColorPicker(activity, v));
        bgColorButton.setOnClickListener(v -> toggleHighlight(defaultHeadingColor, frontEditor, v));
        activity.findViewById(R.id.bg_color_pick).setOnClickListener(v -> showHighlightColorPicker(activity, v));
        alignLeftButton.setOnClickListener(this::alignLeft);
        alignCenterButton.setOnClickListener(this::alignCenter);
        alignRightButton.setOnClickListener(this::alignRight);
        bulletsButton.setOnClickListener(this::toggleBullets);
        numbersButton.setOnClickListener(this::toggleNumbers);
        activity.findViewById(R.id.action_insert_horizontal_line).setOnClickListener(this::insertHorizontalLine);

        // Each editor's listener repaints the bar with that editor's own stored colors, so the
        // color buttons follow the editor being edited.
        frontEditor.setOnDecorationChangeListener(this::onFrontSelectionChanged);
        backEditor.setOnDecorationChangeListener(this::onBackSelectionChanged);

        textColorButton.setColorFilter(frontTextColor);
        bgColorButton.setColorFilter(frontHighlightColor);

        // getColor falls back to 0 for any entry that is undefined.
        TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.litf_html_colors);
        ArrayList<ColorPal> colors = new ArrayList<>();
        for (int i = 0; i < typedArray.length(); i++) {
            // Every swatch starts unchecked, so no check mark shows until the first pick.
            colors.add(new ColorPal(typedArray.getColor(i, 0), false));
        }
        typedArray.recycle();
        RecyclerView colorList = activity.findViewById(R.id.recyclerview_colorpicker);
        // Picks go through onColorPicked, where colorMode decides whether the color becomes the
        // text color or the highlight.
        ColorPaletteAdapter colorAdapter = new ColorPaletteAdapter(colors, (position, color) ->  onColorPicked(frontEditor , activity, position, color));

        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);


    }

    private void showTextColorPicker(AppCompatActivity activity, View button) {
        colorMode = EditorColorMode.TEXT;
        // Both picker buttons use this one list. A press hides it when it is shown and shows it
        // otherwise, and the two pickers differ only in colorMode. isShown also checks ancestors,
        // so a list inside a hidden parent counts as not shown and gets set visible.
        activity.findViewById(R.id.recyclerview_colorpicker).setVisibility(activity.findViewById(R.id.recyclerview_colorpicker).isShown() ? View.GONE : View.VISIBLE);

    }

    private void toggleHighlight(int headingColor, RichTextEditor frontEditor, View view) {
        // Turning the highlight on uses the editor's chosen color; turning it off applies the neutral color
        activeEditor().setTextBackgroundColor(highlightActive ? headingColor : (activeEditor() == frontEditor ? frontHighlightColor : backHighlightColor));
        // The flag flips only after the color is applied, so the choice above read the state from
        // before this press.
        highlightActive = !highlightActive;

        // The button's background, not its tint, marks highlight as on; the tint keeps showing the
        // stored highlight color.
        if (highlightActive) {
            bgColorButton.setBackgroundResource(R.drawable.shape_editor_highlight_button);
        } else {
            bgColorButton.setBackground(null);
        }
    }

    private void showHighlightColorPicker(AppCompatActivity activity, View button) {
        colorMode = EditorColorMode.HIGHLIGHT;
        activity.findViewById(R.id.recyclerview_colorpicker).setVisibility(activity.findViewById(R.id.recyclerview_colorpicker).isShown() ? View.GONE : View.VISIBLE);

    }

    private void alignLeft(View v) {
        activeEditor().setAlignLeft();
        updateAlignment(RichTextEditor.EditorStyle.JUSTUFYLEFT);
        // Alignment is saved only as center or not, so left and right both store false.
        saveCenterAlignment(false);
    }

    private void alignCenter(View v) {
        activeEditor().setAlignCenter();
        updateAlignment(RichTextEditor.EditorStyle.JUSTIFYCENTER);
        saveCenterAlignment(true);
    }

    /**
     * At most one flag ends true, and the matching button alone gets the active tint. A style
     * other than the three justify values turns all three off.
     */
    private void updateAlignment(RichTextEditor.EditorStyle editorStyle) {
        alignLeftActive = editorStyle == RichTextEditor.EditorStyle.JUSTUFYLEFT;
        alignCenterActive = editorStyle == RichTextEditor.EditorStyle.JUSTIFYCENTER;
        alignRightActive = editorStyle == RichTextEditor.EditorStyle.JUSTIFYRIGHT;
        alignLeftButton.setColorFilter(alignLeftActive ? activeColor : Color.WHITE);
        alignCenterButton.setColorFilter(alignCenterActive ? activeColor : Color.WHITE);
        alignRightButton.setColorFilter(alignRightActive ? activeColor : Color.WHITE);
    }

    private void updateStyleState(List<RichTextEditor.EditorStyle> styles) {
        boldActive = styles.contains(RichTextEditor.EditorStyle.BOLD);
        italicActive = styles.contains(RichTextEditor.EditorStyle.ITALIC);
        underlineActive = styles.contains(RichTextEditor.EditorStyle.UNDERLINE);
        alignCenterActive = styles.contains(RichTextEditor.EditorStyle.JUSTIFYCENTER);
        alignRightActive = styles.contains(RichTextEditor.EditorStyle.JUSTIFYRIGHT);
        // Left is the fallback. It counts as on whenever neither center nor right is reported,
        // even if the editor reports no alignment at all.
        alignLeftActive = !alignCenterActive && !alignRightActive;
        unorderedListActive = styles.contains(RichTextEditor.EditorStyle.UNORDEREDLIST);
        Logger.log("isOreder? " + orderedListActive);
        // Ordered is forced off when both list styles are reported, so at most one list button
        // lights.
        orderedListActive = styles.contains(RichTextEditor.EditorStyle.ORDEREDLIST) && !styles.contains(RichTextEditor.EditorStyle.UNORDEREDLIST);
    }

    private RichTextEditor activeEditor() {
        // When neither editor has focus, commands go to the front editor.
        return backEditor.isFocused() ? backEditor : frontEditor;
    }

    private void toggleBold(View v) {
        activeEditor().setBold();
        // The flag is flipped locally rather than read back from the editor; the next selection
        // change resets it from the editor's reported styles.
        boldActive = !boldActive;
        boldButton.setColorFilter(boldActive ? activeColor : Color.WHITE);
    }

    private void toggleItalic(View v) {
        activeEditor().setItalic();
        italicActive = !italicActive;
        italicButton.setColorFilter(italicActive ? activeColor : Color.WHITE);
    }

    private void alignRight(View v) {
        activeEditor().setAlignRight();
        updateAlignment(RichTextEditor.EditorStyle.JUSTIFYRIGHT);
        saveCenterAlignment(false);
    }

    private void toggleBullets(View v) {
        activeEditor().setBullets();
        unorderedListActive = !unorderedListActive;
        bulletsButton.setColorFilter(unorderedListActive ? activeColor : Color.WHITE);
        // Bullets and numbers exclude each other, so the numbers button is cleared without
        // checking its state; toggleNumbers mirrors this.
        orderedListActive = false;
        numbersButton.setColorFilter(Color.WHITE);
    }

    private void toggleNumbers(View v) {
        activeEditor().setNumbers();
        orderedListActive = !orderedListActive;
        numbersButton.setColorFilter(orderedListActive ? activeColor : Color.WHITE);
        unorderedListActive = false;
        bulletsButton.setColorFilter(Color.WHITE);
    }

    private void insertHorizontalLine(View v) {
        activeEditor().insertHorizontalRule();
    }

    /**
     * The front and back handlers differ only in which stored colors tint the two color buttons.
     */
    private void onFrontSelectionChanged(String text, List<RichTextEditor.EditorStyle> styles) {
        updateStyleState(styles);

        boldButton.setColorFilter(boldActive ? activeColor : Color.WHITE);
        italicButton.setColorFilter(italicActive ? activeColor : Color.WHITE);
        underlineButton.setColorFilter(underlineActive ? activeColor : Color.WHITE);
        alignLeftButton.setColorFilter(alignLeftActive ? activeColor : Color.WHITE);
        alignCenterButton.setColorFilter(alignCenterActive ? activeColor : Color.WHITE);
        alignRightButton.setColorFilter(alignRightActive ? activeColor : Color.WHITE);
        bulletsButton.setColorFilter(unorderedListActive ? activeColor : Color.WHITE);
        numbersButton.setColorFilter(orderedListActive ? activeColor : Color.WHITE);
        textColorButton.setColorFilter(frontTextColor);
        bgColorButton.setColorFilter(frontHighlightColor);
    }

    private void onBackSelectionChanged(String text, List<RichTextEditor.EditorStyle> styles) {
        updateStyleState(styles);

        boldButton.setColorFilter(boldActive ? activeColor : Color.WHITE);
        italicButton.setColorFilter(italicActive ? activeColor : Color.WHITE);
        underlineButton.setColorFilter(underlineActive ? activeColor : Color.WHITE);
        alignLeftButton.setColorFilter(alignLeftActive ? activeColor : Color.WHITE);
        alignCenterButton.setColorFilter(alignCenterActive ? activeColor : Color.WHITE);
        alignRightButton.setColorFilter(alignRightActive ? activeColor : Color.WHITE);
        bulletsButton.setColorFilter(unorderedListActive ? activeColor : Color.WHITE);
        numbersButton.setColorFilter(orderedListActive ? activeColor : Color.WHITE);
        textColorButton.setColorFilter(backTextColor);
        bgColorButton.setColorFilter(backHighlightColor);
    }

    private void onColorPicked(RichTextEditor frontEditor, AppCompatActivity activity, int position, int color) {
        // Example: after the highlight picker is opened, colorMode is HIGHLIGHT. A picked swatch
        // then goes into the focused editor's highlight field and text background, and the
        // highlight button is marked on.
        if (colorMode == EditorColorMode.TEXT) {
            if (activeEditor() == frontEditor) {
                frontTextColor = color;
            } else {
                backTextColor = color;
            }
            // The color is stored before it is applied, so a later press of the text color button
            // reapplies this same color to this editor.
            activeEditor().setTextColor(color);

            textColorButton.setColorFilter(color);
        } else {

            if (activeEditor() == frontEditor) {
                frontHighlightColor = color;
            } else {
                backHighlightColor = color;
            }


            activeEditor().setTextBackgroundColor(color);

            bgColorButton.setColorFilter(color);

            // A highlight pick turns highlighting on, so the next press of the highlight button
            // takes the switch-off branch in toggleHighlight.
            highlightActive = true;
            bgColorButton.setBackgroundResource(R.drawable.shape_editor_highlight_button);


        }

        // The list closes after every pick in either mode, so the next pick needs a picker button
        // press first.
        activity.findViewById(R.id.recyclerview_colorpicker).setVisibility(View.GONE);
    }

    private void toggleUnderline(View v) {
        activeEditor().setUnderline();
        underlineActive = !underlineActive;
        underlineButton.setColorFilter(underlineActive ? activeColor : Color.WHITE);
    }

    private void setHeading3(View v) {
        activeEditor().setHeading(3);
    }

    /**
     * Reapplies the focused editor's last picked text color, or the default text color if none was
     * picked since construction or reset.
     */
    private void applyTextColor(RichTextEditor frontEditor, View v) {
        activeEditor().setTextColor(activeEditor() == frontEditor ? frontTextColor : backTextColor);
    }

    enum EditorColorMode {
        TEXT, HIGHLIGHT
    }

    /**
     * Puts the style and list flags, the highlight state and both editors' stored colors back to
     * defaults and whitens those buttons. The editors themselves are not called.
     */
    public void reset() {
        boldActive = false;
        italicActive = false;
        underlineActive = false;
        unorderedListActive = false;
        orderedListActive = false;

        boldButton.setColorFilter(Color.WHITE);
        italicButton.setColorFilter(Color.WHITE);
        underlineButton.setColorFilter(Color.WHITE);
        bulletsButton.setColorFilter(Color.WHITE);
        numbersButton.setColorFilter(Color.WHITE);

        highlightActive = false;
        bgColorButton.setBackground(null);

        frontTextColor = defaultTextColor;
        backTextColor = defaultTextColor;
        frontHighlightColor = backHighlightColor = defaultHighlightColor;
        textColorButton.setColorFilter(defaultTextColor);
        bgColorButton.setColorFilter(frontHighlightColor);

        textColorButton.setColorFilter(backTextColor);
        bgColorButton.setColorFilter(backHighlightColor);

        alignCenterButton.setColorFilter(Color.WHITE);
    }

    public void selectCenterAlign() {
        // The click runs through alignCenter, so the focused editor is centered and center
        // alignment is saved for it.
        alignCenterButton.performClick();
    }

    public void saveCenterAlignment(boolean isCenter) {
        SharedPreferences.Editor editor = G.prefs.edit();
        // activeEditor always returns one of the two editors, so each call writes exactly one of
        // the two keys.
        if (activeEditor() == frontEditor) {
            editor.putBoolean("EDT_FRNT_CENT", isCenter);
        } else if (activeEditor() == backEditor) {
            editor.putBoolean("EDT_BCK_CENT", isCenter);
        }
        // apply() saves the change in the background without blocking the click handler.
        editor.apply();
    }

    public void show() {
        editorBar.setVisibility(View.VISIBLE);
    }

    public int getBarTop() {
        // Measured relative to the bar's parent; it reads 0 until the bar has been laid out.
        return editorBar.getTop();
    }

    public void hide() {
        editorBar.setVisibility(View.GONE);
    }
}
