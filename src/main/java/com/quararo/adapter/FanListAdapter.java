/*
 * Builds one row per fan record, each a fan_item layout with a photo, a name, an optional remove
 * control and a message control, all wired to the activity's shared click listener. Records split
 * on LesConst.VALUE_SP give the user id (0), the encoded name (1) and a photo path (2). The id is
 * set as the tag on the row, photo, name and remove control, so the listener can tell which user
 * was tapped. Rows exist only after addViews runs.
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

public class FanListAdapter extends ImageLoader {
	/**
	 * Passed as both target width and height to loadZoomedImage, so photos are requested at 60 by
	 * 60.
	 */
	private final int PHOTO_WIDTH = 60;
	private Context context;
	private List<View> items;
	/**
	 * When true, each row shows its removeFan control; when false, the control keeps the
	 * visibility set by the layout.
	 */
	private boolean profile = false;
	private OnClickListener activityListener;
	private String[] fanArr;

	public FanListAdapter(Context context, OnClickListener activityListener, String[] fanArr, boolean profile) {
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
		if (entryArr != null && entryArr.length > 0) {
			if(items == null) {
				items = new ArrayList<View>();
			}
			
			for (int i = 0; i < entryArr.length; i++) {
				// A record with fewer than 3 fields throws before items.add and is skipped without
				// stopping the loop.
				try {
					String item = entryArr[i];
					String[] attrArr = item.split(LesConst.VALUE_SP);
					String cid = attrArr[0];
					
					View view = View.inflate(context, R.layout.fan_item, null);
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

					// The message control carries the id and the re-encoded name joined by
					// LesConst.OBJECT_SP, so the listener can recover both from one tag.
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
