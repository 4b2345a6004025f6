package com.quararo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images off the main thread and keeps the ones loaded (softly) for later calls.
 */
public class AsyncImageLoader {

	/** Called on the main thread once an image has been loaded; never for a failed one. */
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the image at once when it is cached. Otherwise returns null, downloads it on a
	 * worker thread and hands it to callback on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null) {
			return null;
		}
		Bitmap cached = getCached(imageUrl);
		if (cached != null) {
			return new BitmapDrawable(Resources.getSystem(), cached);
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = ImageUtil.loadImageFromUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(((BitmapDrawable) drawable).getBitmap()));
				}
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				}
			}
		});
		return null;
	}

	private Bitmap getCached(String imageUrl) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			return ref != null ? ref.get() : null;
		}
	}
}
