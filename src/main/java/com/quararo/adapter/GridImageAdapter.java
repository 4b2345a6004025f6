/*
 * Shows a grid of remote images as thumbnails and lets a tap on one show it full size in a
 * separate bigPicView. getView binds each cell to WEBSITE_ROOT plus its entry and loads it through
 * asyncImageLoader: a drawable returned at once is set directly, and the callback sets a bitmap
 * zoomed to 100 by 100. Every bound holder is kept in holders, so a tap can reset all thumbnail
 * borders to white and mark the tapped one red.
 */
package com.quararo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quararo.R;
import com.quararo.adapter.holder.ImageHolder;
import com.quararo.app.constant.LesConst;
import com.quararo.util.AsyncImageLoader;
import com.quararo.util.AsyncImageLoader.ImageCallback;
import com.quararo.util.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	private final int WIDTH = 100;
	private final int HEIGHT = 100;
	private LayoutInflater mInflator;

	private String[] mEntries;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	private Context mContext;

	private ImageView bigPicView;

	/**
	 * Filled by getView and never cleared; a recycled holder is added again on each bind, so
	 * entries can repeat.
	 */
	private List<ImageHolder> holders = null;

	/**
	 * entries must be non-null, since its length is read here to size the holders list.
	 */
	public GridImageAdapter(Context context, String[] entries,
			ImageView bigPicView) {
		mContext = context;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEntries = entries;
		this.bigPicView = bigPicView;
		holders = new ArrayList<ImageHolder>(entries.length);
	}

	@Override
	public int getCount() {
		return mEntries.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ImageHolder holder;
		// A null convertView means a new cell: inflate it and keep its holder in the view's tag;
		// otherwise reuse the holder found there.
		if (convertView == null) {
			view = mInflator.inflate(R.layout.biz_photo_100_item, parent, false);
			holder = new ImageHolder();
			holder.myImageView = (ImageView) view
					.findViewById(R.id.bizPhotoItem);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
			view = convertView;
		}

		holder.imageUrl = LesConst.WEBSITE_ROOT + mEntries[position];

		// Final copies are captured by the image callback and the click listener, so each uses the
		// URL bound at this call.
		final ImageView myImageView = holder.myImageView;
		final String imageUrl = holder.imageUrl;

		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap sourceBitmap = ImageUtil.drawableToBitmap(imageDrawable);
						Bitmap zoomedBitmap = ImageUtil.zoomBitmap(sourceBitmap, WIDTH, HEIGHT);
						
						// 设置成圆角的
						zoomedBitmap = ImageUtil.getRoundedCornerBitmap(zoomedBitmap, 0);

						myImageView.setImageBitmap(zoomedBitmap);
					}
				});

		if (cachedImage != null) {
			myImageView.setImageDrawable(cachedImage);
		}

		// setOnClickListener replaces any earlier listener, so a recycled cell opens only its
		// current image.
		holder.myImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				// The selected URL is stored as bigPicView's tag, so other code can read which
				// image is shown.
				bigPicView.setTag(imageUrl);
				loadImage(bigPicView, imageUrl);
				Iterator<ImageHolder> iterator = holders.iterator();
				while (iterator.hasNext()) {
					ImageHolder myHolder = iterator.next();
					myHolder.myImageView
							.setBackgroundResource(R.drawable.border_only_white);
				}
				myImageView.setBackgroundResource(R.drawable.border_only_red);
			}
		});

		holders.add(holder);

		return view;
	}

	/**
	 * Loads the full image without zooming; as in getView, a non-null return is set at once and
	 * the callback sets the converted bitmap.
	 */
	public void loadImage(final ImageView imageView, String imageUrl) {
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap sourceBitmap = ImageUtil.drawableToBitmap(imageDrawable);
						sourceBitmap = ImageUtil.getRoundedCornerBitmap(sourceBitmap, 0);

						imageView.setImageBitmap(sourceBitmap);
					}
				});

		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
	}

}
