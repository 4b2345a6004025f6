/*
 * Turns product records into finished list rows ahead of time and hands those same views back to
 * the list, so each row is inflated once and is never recycled. Each record is one string split on
 * LesConst.VALUE_SP: field 0 is the id stored as the row tag, fields 1 and 10 are decoded into
 * name and tag text, field 2 is a photo path under WEBSITE_ROOT, and field 3 is the price text.
 * Rows exist only after addViews runs; until then the count is zero. Every row shares the
 * activity's click listener, which reads the id from the tag.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetailedProductListAdapter extends ImageLoader {

	private Context context;
	private List<View> items;
	private OnClickListener activityListener;
	/**
	 * Initial records, consumed only by the no-argument addViews.
	 */
	private String[] proArr;

	public DetailedProductListAdapter(Context context, OnClickListener activityListener, String[] proArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.proArr = proArr;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Returns the view built in addViews and ignores the recycled view argument, so position
		// must be below items.size().
		View v = items.get(position);
		return v;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(proArr);
	}

	/**
	 * Appends to items rather than replacing them, so a later call adds its records after the
	 * existing rows; a null or empty array changes nothing.
	 */
	public void addViews(String[] entryArr) {
		if (entryArr != null && entryArr.length > 0) {
			if(items == null) {
				items = new ArrayList<View>();
			}
			
			for (int i = 0; i < entryArr.length; i++) {
				// Each record fails on its own: the highest index read is 10, so a split giving
				// fewer than 11 fields throws before items.add, and that record is skipped while
				// the loop continues.
				try {
					String item = entryArr[i];
					String[] attrArr = item.split(LesConst.VALUE_SP);
					
					View view = View.inflate(context, R.layout.search_result_no_lr_pad, null);
					view.setOnClickListener(activityListener);
					
					ImageView photo = view.findViewById(R.id.proPhoto);
					// When photos are off, the image view is removed from the layout with GONE
					// rather than left empty.
					if(AppConst.userState.getDisplayPhoto() == LesConst.YES) {
						loadImage(photo, LesConst.WEBSITE_ROOT + attrArr[2]);
					} else {
						photo.setVisibility(View.GONE);
					}
					
					String proName = Utils.decodeUTF8(attrArr[1]);
					TextView proNameTv = view.findViewById(R.id.proName);
					proNameTv.setText(proName);

					String proTag = Utils.decodeUTF8(attrArr[10]);
					TextView proTagTv = view.findViewById(R.id.proTag);
					proTagTv.setText(proTag);
					
					String priceUnit = attrArr[3];
					TextView priceTv = view.findViewById(R.id.price);
					priceTv.setText(context.getResources().getString(R.string.price_unit) + priceUnit);

					view.setTag(attrArr[0]);

					items.add(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
