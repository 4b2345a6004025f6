/*
 * Builds compact rows for posted items from VALUE_SP-separated records and returns them from
 * getViews(); getView() always returns null. Each row shows the poster name, post time, tag, a
 * thumbnail and the title. Clicks on a row go to activityListener, and the row's tag is the record
 * id.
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
import java.util.List;

public class ProductSimpleListItemAdapter extends ImageLoader {

	private Context context;
	private String[] resultArr;
	private final int PHOTO_WIDTH_THUMB = 40;
	
	private OnClickListener activityListener;

	public ProductSimpleListItemAdapter(Context context, OnClickListener listener, String[] result) {
		this.context = context;
		activityListener = listener;
		resultArr = result;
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
		if (resultArr != null && resultArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View v = View.inflate(context, R.layout.simple_list_item, null);
				v.setOnClickListener(activityListener);
				TextView posterName = (TextView) v.findViewById(R.id.posterName);
				TextView postTime = (TextView) v.findViewById(R.id.postTime);
				TextView postTag = (TextView) v.findViewById(R.id.postTag);
				final ImageView postPhoto = (ImageView) v.findViewById(R.id.postPhoto);
				TextView itemTitle = (TextView) v.findViewById(R.id.itemTitle);
				
				// Fields read are 0 id, 1 encoded title, 4 time, 8 encoded tag, 12 encoded poster
				// name and 14 encoded photo list, so a record needs at least 15 fields.
				String[] newsDetail = resultArr[i].split(LesConst.VALUE_SP);

				v.setTag(newsDetail[0]);
				
				String posterId = newsDetail[11];
				posterName.setText(Utils.decodeUTF8(newsDetail[12]));
				
				postTime.setText(newsDetail[4]);
				
				String tag = Utils.decodeUTF8(newsDetail[8]);
				// Appends to the text the layout already sets on postTag.
				postTag.setText(postTag.getText() + tag);
				
				// The photo field is decoded and trimmed, then passed through
				// Utils.filterOutImgList and Utils.filterOutSitePhoto. Only the first remaining
				// path is shown, with WEBSITE_ROOT put before it, and it is loaded at 40 by 40.
				String photoStr = Utils.decodeUTF8(newsDetail[14]).trim();
				List<String> photoArr = Utils.filterOutSitePhoto(Utils.filterOutImgList(photoStr));
				String photo = "";
				if (photoArr != null && photoArr.size() > 0) {
					photo = LesConst.WEBSITE_ROOT + photoArr.get(0);
					loadZoomedImage(postPhoto, photo, PHOTO_WIDTH_THUMB, PHOTO_WIDTH_THUMB);
				} else {
					postPhoto.setImageResource(R.drawable.pictures_no);
				}
				
				itemTitle.setText(Utils.decodeUTF8(newsDetail[1]).trim());
				
				items.add(v);
			}
		}
		return items;
	}
}
