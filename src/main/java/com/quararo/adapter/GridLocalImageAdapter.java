/*
 * Shows a grid of images read from local file paths, with the same tap-to-enlarge behaviour as the
 * remote grid: tapping a thumbnail decodes the whole file into bigPicView and moves the red border
 * to it. Each bind decodes the file synchronously with getDiskBitmap, zooms it to 100 by 100 and
 * sets it at once, so nothing waits on a callback. holders records every bound holder so the click
 * handler can reset all borders to white.
 */
package com.quararo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quararo.R;
import com.quararo.adapter.holder.ImageHolder;
import com.quararo.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GridLocalImageAdapter extends BaseAdapter {
	private final int WIDTH = 100;
	private final int HEIGHT = 100;
	private LayoutInflater mInflator;

	private String[] mEntries;

	private Context mContext;

	private ImageView bigPicView;

	/**
	 * Grows with every getView call; a recycled holder can appear more than once.
	 */
	private List<ImageHolder> holders = null;

	/**
	 * entries must be non-null, since its length sizes the holders list.
	 */
	public GridLocalImageAdapter(Context context, String[] entries, ImageView bigPicView) {
		mContext = context;
		mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ImageHolder holder;
		if (convertView == null) {
			view = mInflator.inflate(R.layout.biz_photo_100_item, parent, false);
			holder = new ImageHolder();
			holder.myImageView = (ImageView) view.findViewById(R.id.bizPhotoItem);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
			view = convertView;
		}

		// Entries are used as file paths exactly as given, with no website root prefix.
		holder.imageUrl = mEntries[position];

		final ImageView myImageView = holder.myImageView;
		final String imageUrl = holder.imageUrl;

		Bitmap sourceBitmap = getDiskBitmap(imageUrl);
		Bitmap zoomedBitmap = ImageUtil.zoomBitmap(sourceBitmap, WIDTH, HEIGHT);
		
		// 设置成圆角的
		zoomedBitmap = ImageUtil.getRoundedCornerBitmap(zoomedBitmap, 0);

		myImageView.setImageBitmap(zoomedBitmap);

		holder.myImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				bigPicView.setTag(imageUrl);
				
				// The file is decoded again at full size on each tap rather than reusing the
				// thumbnail.
				Bitmap sourceBitmap = getDiskBitmap(imageUrl);
				bigPicView.setImageBitmap(sourceBitmap);
				
				Iterator<ImageHolder> iterator = holders.iterator();
				while (iterator.hasNext()) {
					ImageHolder myHolder = iterator.next();
					myHolder.myImageView.setBackgroundResource(R.drawable.border_only_white);
				}
				myImageView.setBackgroundResource(R.drawable.border_only_red);
			}
		});

		holders.add(holder);

		return view;
	}

	/**
	 * 从文件系统中读取位图数据
	 */
	protected Bitmap getDiskBitmap(String url) {
		Bitmap bitmap = null;
		try {
			File file = new File(url);
			// A missing file gives null without decoding; BitmapFactory also returns null for data
			// it cannot decode, and any exception is swallowed, which likewise gives null.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(url);
			}
		} catch (Exception e) {
		}
		return bitmap;

	}
}
