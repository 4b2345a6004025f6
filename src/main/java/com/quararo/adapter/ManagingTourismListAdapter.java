/*
 * Keeps row views in a list that is created only when the first non-empty page arrives, so
 * getCount is 0 and getItem is null until then. getView returns the stored view and ignores
 * convertView, so each row is built once by ManagingTourismListItemAdapter and then reused as is.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds row views made by ManagingTourismListItemAdapter for the host's listing list. Each
 * addViews(String[]) call appends one page. Rows keep the listing id as their tag.
 */
public class ManagingTourismListAdapter extends ImageLoader {

	private Context context;
	private List<View> items;
	private String[] proArr;

	public ManagingTourismListAdapter(Context ctx, String[] results) {
		context = ctx;
		proArr = results;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position);
	}

	/**
	 * Adds the page given to the constructor, so calling it a second time appends those rows
	 * again.
	 */
	public void addViews() {
		if (proArr != null && proArr.length > 0) {
			addViews(proArr);
		}
	}

	public void addViews(String[] result) {
		// A null or empty page changes nothing and leaves items as it was.
		if (result != null && result.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			ArrayList<View> onePageItems = new ManagingTourismListItemAdapter(context, result).getViews();
			items.addAll(onePageItems);
		}
	}
}
