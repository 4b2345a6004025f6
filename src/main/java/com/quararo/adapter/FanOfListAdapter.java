/*
 * Builds one row per record from the fan_of_item layout, with a photo, a name, a remove control
 * shown only in profile mode, and a message control, all sharing the activity's click listener.
 * Each record splits on LesConst.VALUE_SP into user id (0), encoded name (1) and photo path (2).
 * The id is stored as the tag on the row, photo, name and remove control, and rows appear only
 * once addViews has run.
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

public class FanOfListAdapter extends ImageLoader {
	/**
	 * Used as both width and height for loadZoomedImage, so every photo is requested square at 60.
	 */
	private final int PHOTO_WIDTH = 60;
	private Context context;
	private List<View> items;
	/**
	 * True makes each row's removeFan control visible and clickable; false leaves it as the layout
	 * defines it.
	 */
	private boolean profile = false;
	private OnClickListener activityListener;
	private String[] fanArr;

	public FanOfListAdapter(Context context, OnClickListener activityListener, String[] fanArr, boolean profile) {
		this.context = context;
		this.activityListener = activityListener;
		this.fanArr = fanArr;
		this.profile = profile;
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
		View v = items.get(position);
		return v;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(fanArr);
	}

	public void addViews(String[] entryArr) {
		// A null or empty array leaves items unchanged; otherwise the new rows are appended after
		// any existing ones.
		if (entryArr != null && entryArr.length > 0) {
			if(items == null) {
				items = new ArrayList<View>();
			}
			
			for (int i = 0; i < entryArr.length; i++) {
				// Any failure, such as a record with fewer than 3 fields, skips only that record.
				try {
					String item = entryArr[i];
					String[] attrArr = item.split(LesConst.VALUE_SP);
					String cid = attrArr[0];
					
					View view = View.inflate(context, R.layout.fan_of_item, null);
					view.setTag(cid);
					
					ImageView photo = view.findViewById(R.id.userPhoto);
					TextView userName = view.findViewById(R.id.userName);
					TextView removeFan = view.findViewById(R.id.removeFan);
					TextView answerMsg = view.findViewById(R.id.answerMsg);
					
					loadZoomedImage(photo, LesConst.WEBSITE_ROOT + attrArr[2], PHOTO_WIDTH, PHOTO_WIDTH);
					photo.setOnClickListener(activityListener);
					photo.setTag(cid);

					String cname = Utils.decodeUTF8(attrArr[1]);
					userName.setText(cname);
					userName.setOnClickListener(activityListener);
					userName.setTag(cid);
					
					if(profile) {
						removeFan.setVisibility(View.VISIBLE);
						removeFan.setTag(cid);
						removeFan.setOnClickListener(activityListener);
					}

					// The message tag joins the id and the re-encoded name with
					// LesConst.OBJECT_SP, so the handler gets both values from one tag.
					answerMsg.setTag(cid + LesConst.OBJECT_SP + Utils.encodeUTF8(cname));
					answerMsg.setOnClickListener(activityListener);

					items.add(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
