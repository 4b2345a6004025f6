/*
 * Plain holder that pairs an image URL string with an ImageView reference.
 */
package com.quararo.adapter.holder;

import android.widget.ImageView;

public class ImageHolder {
	public String imageUrl;
	public ImageView myImageView;
}
