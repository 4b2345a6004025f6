package com.quararo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of one photo in a sliding gallery; it can hand back the bitmap it shows.
 */
public class ZoomableSlideImageView extends ImageView {

	public ZoomableSlideImageView(Context context) {
		super(context);
	}

	public ZoomableSlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomableSlideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The bitmap shown, or null while none is set. */
	public Bitmap getImageBitmap() {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}
}
