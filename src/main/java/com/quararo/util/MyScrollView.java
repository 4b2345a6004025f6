/*
 * Extends ScrollView so a screen can follow the scroll offset. Every scroll change reaches the one
 * listener set last, and nothing is sent while none is set.
 */
package com.quararo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position to a listener on every scroll.
 */
public class MyScrollView extends ScrollView {

	public interface MyOnScrollListener {
		void onScroll(int scrollY);
	}

	private MyOnScrollListener onScrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(MyOnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new vertical offset t is passed on; the horizontal and old offsets are
			// dropped.
			onScrollListener.onScroll(t);
		}
	}
}
