/*
 * Draws a five-cell color legend for the review map, with one shade from ReviewMap.buildColorScale
 * per cell and a label giving the lowest review count that cell stands for. The threshold and base
 * color are read from preferences at construction. The settings dialog then changes them through
 * the setters to preview edits before calling invalidate. Cell width and label size are first
 * derived from the screen width, then recomputed from the real width in onSizeChanged.
 */
package com.talleza.app.leitner_box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.StringUtils;

public class ReviewBar extends View {
    // Dimensions
    //------------------------------------------------------------
    private static final int horizontalPadding = FormatUtils.dpToPx(8),
            cornerRadius = FormatUtils.dpToPx(2); // for round cells
    private static final int cellSpacing = FormatUtils.dpToPx(2);
    private static final int barHeight = FormatUtils.dpToPx(10);
    private static final int viewHeight = FormatUtils.dpToPx(22); // fixed dp

    // Colors
    //------------------------------------------------------------
    private static int textColor;

    // Applicators
    //------------------------------------------------------------
    private int cellWidth, viewWidth;
    private int threshold;

    // Objects
    //------------------------------------------------------------
    private Paint fillPaint; // cell coloring
    private Paint textPaint; // label text
    private int[] cellColors = new int[5]; // generated in different shades of the main_color

    // Methods
    //------------------------------------------------------------
    public ReviewBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public ReviewBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public ReviewBar(Context context) {
        super(context);

        initPaints();
    }

    private void drawCell(Canvas canvas, int left, int width) {
        // Rounded corners are used only on API 21 and later, where the float-coordinate
        // drawRoundRect exists; older versions get a plain rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawRoundRect(left, 0, left + width, barHeight, cornerRadius, cornerRadius, fillPaint);
        else canvas.drawRect(left, 0, left + width, barHeight, fillPaint);
    }

    private void fitTextSize() {
        // Five equal cells share the width after five spacings are removed; with a 1000 px view
        // and 4 px spacing, each cell is (1000 - 20) / 5 = 196 px.
        cellWidth = (viewWidth - 5 * cellSpacing) / 5;

        boolean tmpOK = true;
        float k = 50;
        textPaint.setTextSize(k);
        // Shrinks the text one unit at a time from size 50 until a three-digit label fits in half
        // a cell; a cell too narrow for any label stops at size 1.
        while (tmpOK && k > 1) {
            // The sample is measured at the current size and compared with half the cell width, so
            // a 196 px cell accepts text up to 98 px wide.
            if (textPaint.measureText(StringUtils.localize("555")) > cellWidth / 2)
                textPaint.setTextSize(--k);
            else tmpOK = false;
        }
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.DKGRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // textColor is static, so each new bar overwrites the value shared by all instances.
        textColor = ContextCompat.getColor(getContext(), R.color.textColorSecondaryLight);
        int widthScreen = G.appContext.getResources().getDisplayMetrics().widthPixels;
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf"));
        viewWidth = widthScreen - horizontalPadding * 2;

        threshold = G.prefs.getInt("REVIEW_THRESHOLD", 40);
        int baseColor = G.prefs.getInt("REV_MAP_CELL_BASE_COLOR", ReviewMap.defaultCellColor);
        // Must run after textPaint and viewWidth are set, because it measures with that paint
        // against that width.
        fitTextSize();
        cellColors = ReviewMap.buildColorScale(baseColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left;
        for (int i = 0; i < 5; ++i) {
            fillPaint.setColor(cellColors[i]);
            left = i * (cellWidth + cellSpacing);
            drawCell(canvas, left, cellWidth);

            // Labels use integer division: a threshold of 40 gives >0, >10, >20, >30, >40, and a
            // threshold of 50 gives >0, >12, >25, >37, >50.
            String text = StringUtils.localize(">" + (threshold * i / 4));
            // Text starts 30% into its cell and sits on the view's bottom edge, below the bar,
            // which is only barHeight tall.
            canvas.drawText(text, i * (cellWidth + cellSpacing) + cellWidth * 0.3F, viewHeight, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthMeasureSpec, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Replaces the screen-width estimate from initPaints with the width actually given, so
        // cells and text size follow the real layout.
        viewWidth = w;
        fitTextSize();
    }

    public void setCellColors(int[] values) {
        // Keeps the array as given and draws from it on the next draw; it needs at least five
        // entries, because onDraw reads indices 0 to 4.
        cellColors = values;
    }

    public void setReviewThreshold(int value) {
        threshold = value;
    }
}
