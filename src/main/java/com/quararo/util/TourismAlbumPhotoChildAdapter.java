package com.quararo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.quararo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos (local file paths) of one album folder; tapping a photo ticks or unticks
 * it. getItem gives the path, getSelectItems the ticked positions in the order they were ticked.
 */
public class TourismAlbumPhotoChildAdapter extends BaseAdapter {
	private static final int THUMB_SIZE = 200;

	private LayoutInflater mInflater;
	private List<String> list;
	private List<Integer> selectItems = new ArrayList<Integer>();

	public TourismAlbumPhotoChildAdapter(Context context, List<String> list, GridView gridView) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Integer pos = Integer.valueOf(position);
				boolean checked = !selectItems.contains(pos);
				if (checked) {
					selectItems.add(pos);
				} else {
					selectItems.remove(pos);
				}
				((CheckBox) view.findViewById(R.id.albumPhotoChoiceCheck)).setChecked(checked);
			}
		});
	}

	public List<Integer> getSelectItems() {
		return new ArrayList<Integer>(selectItems);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.album_photo_choice_item, parent, false);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.albumPhotoChoiceImage);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.albumPhotoChoiceCheck);
		imageView.setImageBitmap(decodeThumbnail(list.get(position)));
		checkBox.setChecked(selectItems.contains(Integer.valueOf(position)));
		return view;
	}

	/** The photo at path decoded at about THUMB_SIZE pixels, or null when it can't be read. */
	private static Bitmap decodeThumbnail(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE
					&& options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			return null;
		}
	}
}
