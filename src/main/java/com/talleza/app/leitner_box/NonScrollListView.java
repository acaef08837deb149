/*
 * A ListView that measures itself to the full height of all its rows, so it can sit inside a
 * scrolling parent and show every row without scrolling itself.
 */
package com.talleza.app.leitner_box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView
{
	public NonScrollListView(Context context)
	{
		super(context);
	}
	
	public NonScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NonScrollListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	// measure with an unbounded height so all rows are laid out without scrolling
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A measure spec keeps its mode in the top two bits, so the largest size that fits is
		// Integer.MAX_VALUE shifted right by 2. With AT_MOST, the list takes the height of all
		// rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// The measured height is also written into the layout params, so later layout passes keep
		// the full height.
		params.height = getMeasuredHeight();
	}

}
