package com.quararo.base.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quararo.util.AsyncImageLoader;
import com.quararo.util.ImageUtil;

/**
 * Base of the list adapters whose rows show remote images: loads an image over HTTP and shows
 * it in the given ImageView once it has arrived (at once when it was loaded before).
 */
public abstract class ImageLoader extends BaseAdapter {

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public void loadImage(final ImageView imageView, String imageUrl) {
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageDrawable(imageDrawable);
			}
		});
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
	}

	/** As loadImage, with the image scaled to reqWidth x reqHeight. */
	public void loadZoomedImage(final ImageView imageView, String imageUrl, final int reqWidth, final int reqHeight) {
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageBitmap(zoom(imageDrawable, reqWidth, reqHeight));
			}
		});
		if (cachedImage != null) {
			imageView.setImageBitmap(zoom(cachedImage, reqWidth, reqHeight));
		}
	}

	private static Bitmap zoom(Drawable drawable, int reqWidth, int reqHeight) {
		return ImageUtil.zoomBitmap(ImageUtil.drawableToBitmap(drawable), reqWidth, reqHeight);
	}
}
