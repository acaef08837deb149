/*
 * A ScrollView that passes each scroll change to one registered OnScrollChangedListener, together
 * with itself. The listener can then read the scroll offset and child geometry; HomeFragment uses
 * this to show or hide its floating menu.
 */
package com.talleza.app.leitner_box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView
	{
	/**
	 * Holds one listener at a time. setScrollViewListener replaces it, and while it is null scroll
	 * changes are not forwarded.
	 */
	private OnScrollChangedListener scrollListener = null;

	public ScrollViewExt(Context context)
		{
		super(context);
		}

	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle)
		{
		super(context, attrs, defStyle);
		}

	public ScrollViewExt(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
		{
		// The normal scroll handling runs first, so the listener sees the updated scroll position.
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null)
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}

	public void setScrollViewListener(OnScrollChangedListener scrollViewListener)
		{
		this.scrollListener = scrollViewListener;
		}
	}
