/*
 * Builds story navigation rows, each with a title and a photo, from VALUE_SP-separated records and
 * returns them from getViews(); getView() always returns null. Row clicks go to activityListener,
 * and each row's tag is the record's field 0.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;

public class StoriesNavItemAdapter extends ImageLoader {

	private Context context;
	private String[] resultArr;
	
	private OnClickListener activityListener;

	public StoriesNavItemAdapter(Context context, String[] result, OnClickListener listener) {
		this.context = context;
		resultArr = result;
		activityListener = listener;
	}
	
	@Override
	public int getCount() {
		if (resultArr != null) {
			return resultArr.length;
		}
		return 0;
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
		return null;
	}

	public ArrayList<View> getViews() {
		ArrayList<View> items = null;
		// Returns null, not an empty list, when there are no records.
		if (resultArr != null && resultArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View v = View.inflate(context, R.layout.stories_nav_item, null);
				v.setOnClickListener(activityListener);
				ImageView itemPhoto = (ImageView) v.findViewById(R.id.itemPhoto);
				TextView itemTitle = (TextView) v.findViewById(R.id.itemTitle);
				
				// Each record needs at least three fields: 0 id, 1 encoded title, which is trimmed
				// after decoding, and 2 photo.
				String[] newsDetail = resultArr[i].split(LesConst.VALUE_SP);
				v.setTag(newsDetail[0]);
				
				itemTitle.setText(Utils.decodeUTF8(newsDetail[1]).trim());
				
				// The photo field goes to loadImage() as it stands, with no WEBSITE_ROOT added in
				// front here.
				loadImage(itemPhoto, newsDetail[2]);
				
				items.add(v);
			}
		}
		return items;
	}
}
