/*
 * Draws a four-week review heat map and handles taps on it. Each cell in the 4-row, 7-column grid
 * holds one day's review count, shaded by how that count compares with a threshold. Week start
 * dates are written to the right of the grid, weekday initials above it, and a five-step legend
 * with a settings icon to its left. Layout is derived from the width in computeLayout, first from
 * the screen width and then from the width given in onSizeChanged. A tap left of the grid opens a
 * settings dialog; its threshold and color edits stay pending, previewed in a ReviewBar, until
 * Apply saves them to preferences. A tap on a cell shows a popup with that day's date and count.
 */
package com.talleza.app.leitner_box.view;

import android.app.Activity;

import petrov.kristiyan.colorpicker.ColorPicker;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.dialog.DialogHelper.DialogBuilder;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReviewMap extends View {
    // Dimensions
    //------------------------------------------------------------
    private static final int horizontalMargin = FormatUtils.dpToPx(8);
    private static final int gapSmall = FormatUtils.dpToPx(2);
    private static final int gapLarge = FormatUtils.dpToPx(6);
    private static final int leftPadding = FormatUtils.dpToPx(8);
    private static final int headerGap = FormatUtils.dpToPx(6);
    private static final int headerHeight = FormatUtils.dpToPx(12);
    private static final int cellGap = FormatUtils.dpToPx(4);
    private static final int cornerRadius = FormatUtils.dpToPx(5);
    private static final int barRadius = FormatUtils.dpToPx(2);
    private static final int barGap = FormatUtils.dpToPx(2);
    /**
     * The legend bars and the settings icon both start at this x offset.
     */
    private static final int labelWidth = leftPadding;
    private static final int labelGap = FormatUtils.dpToPx(8);
    /**
     * Header glyphs are drawn in reverse: column i shows dayLabels[6 - i], so index 6 sits over
     * the leftmost column.
     */
    private static final String[] dayLabels = new String[]{
            "ش", "ی", "د", "س", "چ", "پ", "ج"
    };

    // Colors
    //------------------------------------------------------------
    private static int emptyCellColor, emptyCellStrokeColor, textSecondaryColor;
    /**
     * Fallback base shade when preferences hold none; ReviewBar reads the same default.
     */
    public static final int defaultCellColor = Color.parseColor("#00838F");

    // Applicators
    //------------------------------------------------------------
    private int cellWidth, cellHeight, gridWidth, gridLeft,
            textMaxWidth, barWidth, measuredHeight, canvasWidth;
    /**
     * Count at which a cell reaches the darkest shade; the legend labels are quarters of it.
     */
    private int threshold;
    private SettingsClickListener settingsListener;
    private int baseColor;
    /**
     * Edits made in the settings dialog are held here and copied to threshold and baseColor only
     * when Apply is pressed.
     */
    private int pendingThreshold, pendingColor;
    /**
     * Placeholder with every day at zero, so all cells draw in the empty style until real counts
     * are set; it is assigned by reference, not copied.
     */
    private static final int[][] defaultCells = {
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}};

    // Objects
    //------------------------------------------------------------
    private int[][] pastWeeks; // row: oldest -> latest, col: most left -> right
    private Paint cellPaint; // cell coloring
    private Paint strokePaint; // cell border coloring
    private Paint dayPaint; // day typo
    private Paint barLabelPaint; // peak count bar label
    private int[] cellColors = new int[5]; // generated in different shades of the main_color

    // Methods
    //------------------------------------------------------------

    private void drawBar(Canvas canvas, int top, int height) {
        // Rounded corners are used only on API 21 and later, where the float-coordinate
        // drawRoundRect exists; older versions get a plain rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawRoundRect(labelWidth, top,
                    labelWidth + barWidth, top + height, barRadius, barRadius, cellPaint);
        else
            canvas.drawRect(labelWidth, top, labelWidth + barWidth, top + height, cellPaint);
    }

    private void drawCell(Canvas canvas, int left, int top, int sideLength, int height, Paint paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawRoundRect(left, top, left + sideLength, top + height, cornerRadius, cornerRadius, paint);
        else canvas.drawRect(left, top, left + sideLength, top + sideLength, paint);
    }

    /**
     * Maps a touch point to [column, row] by integer division of its offset from the grid origin
     * by the cell pitch; with a 95 px pitch, an x offset of 250 gives column 2. Callers must
     * bounds-check first, since a point outside the grid yields indices beyond 0-6 and 0-3.
     */
    private int[] toCellIndex(float x, float y) {
        int ox = gridLeft + leftPadding;
        int oy = headerHeight + headerGap;

        return new int[]{
                (((int) x - ox) / (cellWidth + cellGap)),
                (((int) y - oy) / (cellHeight + cellGap))
        };
    }

    private String getCellDate(int[] index) {
        // Today sits in row 3, so each row up is one week earlier and each column to the right is
        // one day earlier. With today in column 2, a tap on row 2, column 4 gives (3 - 2) * 7 + (4
        // - 2) = 9 days back.
        int today[] = getTodayCell(),
                daysRolledBack = (today[1] - index[1]) * 7 + (index[0] - today[0]);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysRolledBack);
        // The date is passed on as the Gregorian year and day-of-year of the shifted calendar.
        return PersianCalendar.formatPersianDayMonth(new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR)});
    }

    /**
     * Builds five shades of a single color for the review counts.
     * Index 4 is the base color itself; lower indices are lighter and less
     * saturated, going towards 0.15 saturation and full value at index 0.
     * The hue of all shades stays the same.
     */
    public static int[] buildColorScale(int baseColor) {
        int[] scale = new int[5];

        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        // Example: a base with saturation 0.95 and value 0.55 gives steps of 0.2 and 0.1, so index
        // 3 gets saturation 0.75 and value 0.7, and index 0 gets 0.15 and 1.0.
        float satDiff = hsv[1] - 0.15F;
        float valDiff = 0.95F - hsv[2];
        float satDiffStep = satDiff / 4;
        float valDiffStep = valDiff / 4;

        scale[4] = baseColor;
        for (int idx = 3; idx >= 0; --idx) {
            scale[idx] = Color.HSVToColor(new float[]{
                    hsv[0],
                    0.15F + satDiffStep * idx,
                    1 - valDiffStep * idx
            });
            // Logs each generated shade as six hex digits, with the alpha byte masked off.
            Log.i("hsv", "COLOR #" + idx + ": " + String.format("#%06X", (0xFFFFFF & scale[idx])));
        }

        return scale;
    }

    private String[] getDates() {
        String[] out = new String[4];
        Calendar cal = Calendar.getInstance();
        // Calendar numbers Sunday as 1 through Saturday as 7; the modulo turns this into a week
        // that starts on Saturday, so Sunday becomes 2 and Friday 7.
        int todayDate = cal.get(Calendar.DAY_OF_WEEK),
                todayDoY = cal.get(Calendar.DAY_OF_YEAR),
                todayPersianWeekDay = todayDate % 7 + 1; // Saturday = 1

        for (int k = 0; k < 4; ++k) {
            // Day of year of the Saturday that opens week k back from today: on day 10, a
            // Wednesday (weekday 5), week 0 starts on day 6 and week 1 on day -1.
            int diff = todayDoY - todayPersianWeekDay + 1 - k * 7;
            int gy = cal.get(Calendar.YEAR);
            // Day 0 is the last day of the previous year, so day -1 maps to day 364 of a 365-day
            // year.
            if (diff < 1) {
                // wraps into the previous year, whose length counts its leap day
                gy--;
                diff = (new GregorianCalendar().isLeapYear(gy) ? 366 : 365) + diff;
            }

            out[k] = PersianCalendar.formatPersianDayMonth(new int[]{gy, diff});
        }

        // out[0] is the current week and out[3] the oldest; onDraw reverses this to match its
        // rows.
        return out;
    }

    private int[] getTodayCell() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SATURDAY);
        // Friday lands in column 0 and Saturday in column 6, so counted from the left the week
        // runs right to left from Saturday; a Wednesday gives 7 - 5 = 2. The row is always 3, the
        // latest week.
        return new int[]{7 - (cal.get(Calendar.DAY_OF_WEEK) % 7 + 1), 3};
    }

    private void computeLayout(int widthCanvas) {
        // With a 1000 px canvas, 16 px leftPadding and 8 px cellGap, gridWidth starts at 690 - 16
        // = 674 and gridLeft at 130.
        gridWidth = widthCanvas * 69 / 100 - leftPadding;
        gridLeft = widthCanvas * 13 / 100;
        // Seven square cells and eight gaps fill the grid: (674 - 64) / 7 = 87 px per cell.
        cellWidth = (gridWidth - cellGap * 8) / 7;
        cellHeight = cellWidth;
        // Recomputed from the rounded cell width so later math matches the drawn grid: 87 * 7 + 64
        // = 673.
        gridWidth = cellWidth * 7 + cellGap * 8;
        // Whatever width is left to the right of the grid goes to the week date labels.
        textMaxWidth = widthCanvas - gridLeft - gridWidth - leftPadding - gapSmall - gapLarge;
        // Four rows of cell plus gap, one trailing gap and the header band make up the height that
        // onMeasure reports.
        measuredHeight = (cellHeight + cellGap) * 4 + cellGap + headerGap + headerHeight;

        // The space between the labels' x offset and the grid is split 30/70. With labelWidth and
        // labelGap at 16 px, 130 - 32 = 98 gives a 29 px bar and 69 px for its label.
        int truncated = gridLeft - labelWidth - labelGap;
        barWidth = truncated * 3 / 10;
        truncated -= barWidth;

        // Shrinks the legend label one unit at a time from size 50 until a localized three-digit
        // sample fits the remaining space.
        float k = 50;
        barLabelPaint.setTextSize(k);
        while (barLabelPaint.measureText(StringUtils.localize("555")) > truncated)
            barLabelPaint.setTextSize(--k);
    }

    private void initPaints() {
        // These colors are static, so each new map reloads the values shared by every instance.
        emptyCellColor = ContextCompat.getColor(getContext(), R.color.reviewMapEmptyCell);
        emptyCellStrokeColor = ContextCompat.getColor(getContext(), R.color.reviewMapEmptyCellStroke);
        textSecondaryColor = ContextCompat.getColor(getContext(), R.color.textColorSecondaryLight);

        cellPaint = new Paint();
        cellPaint.setColor(emptyCellColor);
        cellPaint.setStyle(Paint.Style.FILL);
        cellPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(cellColors[4]);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);

        int widthScreen = G.appContext.getResources().getDisplayMetrics().widthPixels;
        Logger.log("widthScreen-- " + widthScreen);

        dayPaint = new Paint();
        dayPaint.setColor(textSecondaryColor);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setAntiAlias(true);
        dayPaint.setTypeface(G.appTypeface);

        barLabelPaint = new Paint();
        barLabelPaint.setColor(textSecondaryColor);
        barLabelPaint.setStyle(Paint.Style.FILL);
        barLabelPaint.setAntiAlias(true);
        barLabelPaint.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf"));

        // Initial estimate of the canvas width from the screen width; onSizeChanged replaces it.
        canvasWidth = widthScreen - horizontalMargin * 2;
        Logger.log("widthCanvas-- " + canvasWidth);

        // Must follow the creation of barLabelPaint, because computeLayout sizes its text.
        computeLayout(canvasWidth);

        pastWeeks = defaultCells;

        // Threshold and base color come from the same preference keys that onSettingsApplied
        // writes and ReviewBar reads.
        threshold = G.prefs.getInt("REVIEW_THRESHOLD", 40);

        baseColor = G.prefs.getInt("REV_MAP_CELL_BASE_COLOR", defaultCellColor);
        cellColors = buildColorScale(baseColor);
    }

    public ReviewMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public ReviewMap(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public ReviewMap(Context context) {
        super(context);

        initPaints();
    }

    private void fitDayLabelSize(String date) {
        float k = 50;
        dayPaint.setTextSize(k);
        // Text size is fitted to the wider of the given text and a fixed reference label. Dates no
        // wider than the reference, and the header's empty-string call, therefore all share one
        // size.
        if (!(dayPaint.measureText(date) > dayPaint.measureText("33 فروردین")))
            date = "33 فروردین";
        // Shrinks from size 50 one unit at a time until the chosen text fits textMaxWidth.
        while (dayPaint.measureText(date) > textMaxWidth) {
            dayPaint.setTextSize(--k);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = gridLeft + leftPadding;
        int top = headerHeight + headerGap;
        int width = cellWidth;
        int height = cellHeight;
        int gap = cellGap;

        // Rebuilding the scale on each draw lets a base color saved by onSettingsApplied show
        // after the next invalidate.
        cellColors = buildColorScale(baseColor);
        String[] dates = getDates();

        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 7; ++j) {
                // Each cell sits one gap in from its slot, leaving a gap on the grid's leading
                // edge.
                int x = left + j * (width + gap) + gap;
                int y = top + i * (height + gap) + gap;
                int week = pastWeeks[i][j];

                if (week != -1) {
                    if (week == 0) {
                        cellPaint.setColor(emptyCellColor);
                        strokePaint.setColor(emptyCellStrokeColor);
                        drawCell(canvas, x, y, width, height, cellPaint);
                        drawCell(canvas, x, y, width, height, strokePaint);
                    } else {
                        // With threshold 40, a count of 25 gives 25 * 4 / 40 = 2, a count of 1
                        // gives 0, and any count of 40 or more gives 4.
                        int ranged = Math.min(week, threshold), // cut off peak at the threshold
                                idx = ranged * 4 / threshold; // convert to [0-4] index
                        cellPaint.setColor(cellColors[idx]);
                        // The border uses the next darker shade, or the same shade at the top of
                        // the scale.
                        strokePaint.setColor(cellColors[idx == 4 ? 4 : idx + 1]);
                        drawCell(canvas, x, y, width, height, cellPaint);
                        drawCell(canvas, x, y, width, height, strokePaint);
                    }
                }
            }

            dayPaint.setTextAlign(Paint.Align.LEFT);
            // Rows run oldest to latest while getDates returns the latest first, so row i takes
            // dates[3 - i].
            String text = dates[3 - i];
            fitDayLabelSize(text);

            // Labels start at the left edge of the space reserved to the right of the grid, with
            // the baseline near the row's middle, nudged down 3 px.
            canvas.drawText(text, canvasWidth - textMaxWidth, top + i * (height + gap) + height / 2 + gap + 3, dayPaint);
        }

        for (int i = 0; i < 7; ++i) {
            dayPaint.setTextAlign(Paint.Align.RIGHT);
            fitDayLabelSize("");
            // With right alignment, an x at the cell's center plus half the text width centers
            // each initial over its column.
            canvas.drawText(
                    dayLabels[6 - i],
                    left + i * (width + gap) + gap + width / 2.0F + dayPaint.measureText(dayLabels[6 - i]) / 2.0F,
                    headerHeight,
                    dayPaint
            );
        }

        int barWrapHeight = (height + gap) * 4;
        int barBottom = top + barWrapHeight;
        // Five stacked legend bars span the grid's height with a gap between them; bar 0 is at the
        // bottom, and the top of bar i is at barBottom - (i + 1) * barH - i * barGap.
        int barH = (barWrapHeight - barGap * 5) / 5;
        for (int i = 0; i < 5; ++i) {
            cellPaint.setColor(cellColors[i]);
            drawBar(canvas, barBottom - ((i + 1) * barH) - barGap * i, barH);

            // Same labels as ReviewBar: with threshold 40 they read >0 to >40 in steps of 10.
            int barThreshold = threshold * i / 4;
            int tx = labelWidth + barWidth + FormatUtils.dpToPx(4);
            float ty = barBottom - ((i + 0.5F) * barH) - barGap * i + 3;
            canvas.drawText(StringUtils.localize(">" + barThreshold), tx, ty, barLabelPaint);
        }

        // Drawn only on API 21 and later, where getDrawable with a theme and setTint exist; the
        // icon is a square as tall as the header band, at the legend's left edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable settingsIcon = getContext().getResources().getDrawable(R.drawable.ic_settings_black_24dp, null);
            settingsIcon.setTint(emptyCellStrokeColor);
            settingsIcon.setBounds(labelWidth, 0, labelWidth + top, top);
            settingsIcon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height comes from computeLayout, not from the parent's spec.
        setMeasuredDimension(widthMeasureSpec, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The real width replaces the screen-based estimate, and all layout values are recomputed.
        canvasWidth = w;
        computeLayout(w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // Only the release of a touch acts. Returning true for every event keeps this view
        // receiving the gesture until then.
        if (action == MotionEvent.ACTION_UP) {
            float x = e.getX(), y = e.getY();

            // Any tap left of the grid, over the legend or the settings icon, opens the settings
            // dialog.
            if (((int) e.getX() < gridLeft))
                showSettingsDialog();
            else {
                int ox = gridLeft + leftPadding;
                int oy = headerHeight + headerGap;
                int width = cellWidth + cellGap;
                int height = cellHeight + cellGap;
                int gridWrapHeight = (height) * 4;

                // This bounds check keeps toCellIndex within columns 0-6 and rows 0-3 before the
                // array is read.
                if (x >= ox && x < ox + width * 7 &&
                        y >= oy && y < oy + gridWrapHeight) {
                    int[] index = toCellIndex(x, y);

                    String label = getCellDate(index);
                    int count = pastWeeks[index[1]][index[0]];
                    // Days marked -1 are not drawn, so taps on them show nothing.
                    if (count >= 0) {
                        PopupWindow window = new PopupWindow(getContext());
                        // The view's context must be an Activity here, because it is cast to one
                        // to get its inflater.
                        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                        View content = inflater.inflate(R.layout.layout_popup_review_map, null);

                        String message = label + StringUtils.localize(" - " + count + " ");
                        message += getContext().getResources().getString(R.string.review);
                        ((TextView) content.findViewById(R.id.txt_review_info)).setText(message);
                        window.setContentView(content);

                        window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        window.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                        window.setOutsideTouchable(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            window.setElevation(FormatUtils.dpToPx(1));
                        // Before API 23 a PopupWindow needs a non-null background to be dismissed
                        // by outside touches.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            window.setBackgroundDrawable(new BitmapDrawable());
                        else window.setBackgroundDrawable(null);

                        // The popup is anchored under the view at the tap's x and shifted up one
                        // row pitch for each row above the last: row 1 moves it up two pitches,
                        // row 3 not at all.
                        window.showAsDropDown(this, (int) x, (index[1] - 3) * (cellHeight + cellGap));
                    }
                }
            }
        }

        return true;
    }

    public void setOnSettingsClickLister(SettingsClickListener listener) {
        settingsListener = listener;
    }

    /**
     * Sets the values for the review map to be drawn on the next onDraw() call.
     *
     * @param v 2d int array that contains review counts of the last 4 weeks.
     *          row: #0 - oldest -> #3 - latest week
     *          col: #0 - friday -> #6 - saturday
     */
    public void setPastWeeksReviews(int[][] v) {
        // The array is kept, not copied, and needs at least 4 rows of 7; later changes to it show
        // on the next draw.
        pastWeeks = v;
    }

    public interface SettingsClickListener {
    }

    private void onColorPicked(ImageView imgColorPicker, ReviewBar reviewBar, int itemId, int selectedItemColor) {
        // Only the pending color changes here; the map keeps its current color until Apply.
        pendingColor = selectedItemColor;
        imgColorPicker.setColorFilter(pendingColor);

        reviewBar.setCellColors(buildColorScale(pendingColor));
        reviewBar.invalidate();
    }

    private void showColorPicker(final ImageView imgColorPicker, final ReviewBar reviewBar, View v) {
        // Colors come from a resource array shown in five columns, and the fast-choose listener
        // fires as soon as one is tapped.
        new ColorPicker((Activity) getContext())
                .setColors(R.array.rev_map_cell_colors)
                .setOnFastChooseColorListener((itemId, selectedItemColor) -> onColorPicked(imgColorPicker,
                        reviewBar, itemId, selectedItemColor))
                .setColumns(5)
                .setRoundColorButton(true)
                .show();
    }

    private void onSettingsApplied(DialogInterface dialog, int whichButton) {
        // Copies the pending edits, saves them under the keys initPaints reads, and redraws;
        // apply() writes the preferences in the background.
        threshold = pendingThreshold;
        baseColor = pendingColor;
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("REVIEW_THRESHOLD", threshold);
        editor.putInt("REV_MAP_CELL_BASE_COLOR", baseColor);
        editor.apply();
        dialog.dismiss();
        invalidate();
    }

    private void showSettingsDialog() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_review_map_settings, null);

        LinearLayout linearLayoutSettings = content.findViewById(R.id.linearLayout_review_settings);
        final SeekBar seekBar = content.findViewById(R.id.seekbar_review_th);
        final TextView txtPagesNumberLimit = content.findViewById(R.id.txt_seekbar_review_th);
        final ImageView imgColorPicker = content.findViewById(R.id.img_cell_color_select);

        // A fresh ReviewBar, added in code to the dialog's layout, previews threshold and color
        // edits live.
        final ReviewBar reviewBar = new ReviewBar(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, FormatUtils.dpToPx(8));
        reviewBar.setLayoutParams(lp);
        linearLayoutSettings.addView(reviewBar);

        // Pending values start from the current ones, so closing the dialog without Apply leaves
        // the map unchanged, and the next opening starts over.
        pendingThreshold = threshold;
        pendingColor = baseColor;

        txtPagesNumberLimit.setText(StringUtils.localize(pendingThreshold + " "));
        // Progress 0-148 maps to thresholds 12-160 in steps of 4, so the current threshold of 40
        // sets progress 28.
        seekBar.setMax(148);
        seekBar.setProgress(pendingThreshold - 12);
        seekBar.setKeyProgressIncrement(4);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is rounded down to a multiple of 4 before the offset is added:
                    // progress 30 gives 28 + 12 = 40, and 148 gives 160.
                    pendingThreshold = (progress / 4) * 4 + 12;
                    txtPagesNumberLimit.setText(StringUtils.localize(pendingThreshold + " "));
                    reviewBar.setReviewThreshold(pendingThreshold);
                    reviewBar.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The icon shows the pending color, and each color choice updates it.
        imgColorPicker.setColorFilter(pendingColor);
        imgColorPicker.setOnClickListener((View v) -> {
            showColorPicker(imgColorPicker, reviewBar, v);
        });

        DialogBuilder dialogBuilder = new DialogBuilder(getContext());
        dialogBuilder.setTitle(R.string.review_map)
                .setView(content)
                .setPositiveButton(R.string.apply, (dialog, whichButton) -> {
                    onSettingsApplied(dialog, whichButton);
                });
        dialogBuilder.show();
    }
}
