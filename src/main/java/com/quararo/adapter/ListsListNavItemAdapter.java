/*
 * Builds a navigation row for each delimited record, with a photo, a title and a count label.
 * getViews creates all rows at once, while getView returns null. Each record splits on
 * LesConst.VALUE_SP into an id, an encoded title, a relative photo path and a count. The id
 * becomes the row tag, so the shared click listener can tell the rows apart. dataType chooses the
 * noun appended to the count.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;

public class ListsListNavItemAdapter extends ImageLoader {
	private Context context;
	private String[] resultArr;
	private View.OnClickListener activityListener;
	/**
	 * Compared with AppConst.DATA_TYPE_PRODUCTS and AppConst.DATA_TYPE_TOURISM; any other value
	 * leaves the count without a noun.
	 */
	private String dataType;

	public ListsListNavItemAdapter(Context context, String[] resultArr,
			View.OnClickListener activityListener, String dataType) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
		this.dataType = dataType;
	}

	@Override
	public int getCount() {
		if (null != resultArr) {
			return resultArr.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null rather than an empty list when resultArr is null or empty. Each call inflates
	 * new views, so calling it twice gives two separate sets of rows.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> items = null;

		if (null != resultArr && resultArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {

				String item = resultArr[i];
				View itemView = View
						.inflate(context, R.layout.lists_list_nav_item, null);

				// Every row shares the activity's listener; the listener identifies the row
				// through the id tag set below.
				itemView.setOnClickListener(activityListener);

				ImageView itemPhotoView = (ImageView) itemView
						.findViewById(R.id.itemPhoto);
				TextView itemTitleView = (TextView) itemView
						.findViewById(R.id.itemTitle);
				TextView itemLenView = (TextView) itemView
						.findViewById(R.id.itemLen);

				// A record with fewer than four fields throws ArrayIndexOutOfBoundsException here,
				// which is not caught, so the whole build fails.
				String[] itemArr = item.split(LesConst.VALUE_SP);
				String itemObjId = itemArr[0];
				String itemTitle = Utils.decodeUTF8(itemArr[1]);
				// The third field is a path relative to LesConst.WEBSITE_ROOT.
				String itemPhoto = LesConst.WEBSITE_ROOT + itemArr[2];
				String itemLen = itemArr[3];

				itemView.setTag(itemObjId);
				itemTitleView.setText(itemTitle.trim());
				loadImage(itemPhotoView, itemPhoto);

				// For example, a count of "12" with the products type gives "12个农产品", with the
				// tourism type "12个旅游", and with any other type "12个".
				String itemLenDesc = itemLen + "个";
				if (AppConst.DATA_TYPE_PRODUCTS.equals(dataType)) {
					itemLenDesc += "农产品";
				} else if (AppConst.DATA_TYPE_TOURISM.equals(dataType)) {
					itemLenDesc += "旅游";
				}
				itemLenView.setText(itemLenDesc);

				items.add(itemView);
			}
		}
		return items;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

}
