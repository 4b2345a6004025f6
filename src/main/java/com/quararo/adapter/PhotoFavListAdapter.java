/*
 * Builds rows for one user's favourite photos. Each row repeats that user's name and photo, taken
 * from the userInfo record, beside the favourite photo and the time it was added. A favourite
 * record gives an encoded photo id and a time. The decoded id serves as the row tag, the tag of
 * the photo and of the remove link, and the address passed to loadImage. The photo and the remove
 * link both report to the shared activity listener.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoFavListAdapter extends ImageLoader {

	private Context context;
	private View.OnClickListener activityListener;
	private String[] favArr;
	private String userInfo;
	private List<View> items;

	public PhotoFavListAdapter(Context context,
			View.OnClickListener activityListener, String[] favArr, String userInfo) {
		this.context = context;
		this.activityListener = activityListener;
		this.favArr = favArr;
		this.userInfo = userInfo;
	}

	@Override
	public int getCount() {
		if (null != items) {
			return items.size();
		} else {
			return 0;
		}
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
		return items.get(position);
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(this.favArr);
	}

	/**
	 * A null or empty array returns early. Otherwise new rows are appended after existing ones.
	 */
	public void addViews(String[] favArr) {
		if (null == favArr || favArr.length <= 0) {
			return;
		}
		if (null == items) {
			items = new ArrayList<View>();
		}

		// userInfo is parsed outside the per-record try, so a null or short userInfo throws out of
		// addViews before any row is added. Fields 1 and 3 are read, so it needs at least four
		// fields.
		String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);
		String userName = Utils.decodeUTF8(userInfoArr[1]);
		String userPhotoUrl = LesConst.WEBSITE_ROOT + userInfoArr[3];

		for (int i = 0; i < favArr.length; i++) {
			try {
				// A record with fewer than two fields throws, is printed and skipped.
				String[] attrArr = favArr[i].split(LesConst.VALUE_SP);
				String itemPhotoId = Utils.decodeUTF8(attrArr[0]);
				String favTime = attrArr[1];
				
				View itemView = View
						.inflate(context, R.layout.pic_fav_item, null);
				itemView.setTag(itemPhotoId);

				ImageView userPhotoView = (ImageView) itemView
						.findViewById(R.id.userPhoto);
				TextView userNameTextView = (TextView) itemView
						.findViewById(R.id.userName);
				TextView addTime = (TextView) itemView
						.findViewById(R.id.addTime);
				ImageView picPhotoView = (ImageView) itemView
						.findViewById(R.id.favPhoto);

				TextView removeFavItem = (TextView) itemView
						.findViewById(R.id.removeFavItem);

				loadImage(userPhotoView, userPhotoUrl);
				userNameTextView.setText(userName);
				addTime.setText(favTime);
				// The decoded photo id is passed as the image address with no
				// LesConst.WEBSITE_ROOT prefix, unlike the user photo above.
				loadImage(picPhotoView, itemPhotoId);
				picPhotoView.setTag(itemPhotoId);
				picPhotoView.setOnClickListener(activityListener);

				// The remove link and the photo carry the same tag, so the listener must use the
				// clicked view itself to tell removing from viewing.
				removeFavItem.setTag(itemPhotoId);
				removeFavItem.setOnClickListener(activityListener);
				items.add(itemView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
