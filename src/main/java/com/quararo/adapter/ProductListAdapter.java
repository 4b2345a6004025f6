/*
 * Keeps a growing list of prebuilt product rows and hands them to a list view. addViews() builds
 * one page of rows through ProductListItemAdapter and appends it, delView() drops a row by its
 * tag, and removeAllViews() empties the adapter so the next addViews() starts a fresh list. The
 * first time getView() serves a row, it swaps the row's tag for a ProductListHolder.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.quararo.R;
import com.quararo.adapter.holder.ProductListHolder;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends ImageLoader {

	private Context context;
	private List<View> items;
	private String[] proArr;
	private OnClickListener activityListener;

	public ProductListAdapter(Context ctx, String[] results, OnClickListener listener) {
		context = ctx;
		proArr = results;
		activityListener = listener;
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
		View v = null;
		// A convertView came from this method, so its tag is already a holder; a new holder is
		// built when there is no view or the holder's position differs.
		if (convertView == null || ((ProductListHolder)convertView.getTag()).pos != position) {
			ProductListHolder holder = new ProductListHolder();
			v = items.get(position);
			
			holder.wishBtn = (Button) v.findViewById(R.id.wishBtn);
			holder.wishBtn.setOnClickListener(activityListener);
			
			// A row served before carries a holder, so the id is copied from it; a fresh row still
			// has the plain id string set when it was built.
			if (v.getTag() instanceof ProductListHolder) {
				ProductListHolder vTag = (ProductListHolder) v.getTag();
				holder.itemId = vTag.itemId;
			} else {
				holder.itemId  = (String)v.getTag();
			}
			
			v.setTag(holder);
		} else {
			ProductListHolder h = (ProductListHolder) convertView.getTag();
			v = convertView;
		}
		return v;
	}
	
	public void delView(String entityId) {
		// Scans every row and keeps the last match, so with tags "a", "b", "a" delView("a")
		// removes index 2. addViews() must have created the list first.
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			View tmp = items.get(i);
			if (tmp.getTag().toString().equals(entityId)) {
				index = i;
			}
		}

		if (index > -1) {
			items.remove(index);
		}
	}
	
	public void addViews() {
		if (proArr != null && proArr.length > 0) {
			addViews(proArr);
		}
	}
	
	public void addViews(String[] result) {
		if (result != null && result.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			
			// Passes a null listener, so rows get no row-level click handler; only the wish button
			// gets activityListener, in getView().
			ArrayList<View> onePageItems = new ProductListItemAdapter(context, result, null).getViews();
			items.addAll(onePageItems);
		}
	}

	public List<View> getItems() {
		return items;
	}

	public void removeAllViews() {
		items = null;
	}
}
