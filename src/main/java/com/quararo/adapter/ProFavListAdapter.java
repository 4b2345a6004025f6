/*
 * Builds one row view for each favourite-product record and serves those prebuilt views to a list.
 * The constructor only stores the records, so rows exist only after addViews(); until then
 * getCount() is 0. Each record is split on LesConst.VALUE_SP into fields. The row's name, photo,
 * add-to-cart and remove buttons all report to the one activityListener, and their tags differ in
 * shape.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProFavListAdapter extends ImageLoader {

	private Context context;
	private List<View> items;
	private OnClickListener activityListener;
	private String[] favArr;

	public ProFavListAdapter(Context ctx, OnClickListener activityListener, String[] favArr) {
		context = ctx;
		this.activityListener = activityListener;
		this.favArr = favArr;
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the prebuilt row for the position and ignores convertView, so rows are never
	 * recycled.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return items.get(position);
	}

	public List<View> getItems() {
		return items;
	}
	
	public void addViews() {
		addViews(favArr);
	}

	
	/**
	 * Appends rows for result to any rows already built; a null or empty array changes nothing.
	 * Field 0 is the business id, 1 the encoded name, 2 the photo path, 3 the encoded tag, 4 the
	 * price and 6 the type.
	 */
	public void addViews(String[] result) {
		if (result != null && result.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			
			for (int i = 0; i < result.length; i++) {
				try {
					String[] newsDetail = result[i].split(LesConst.VALUE_SP);
					
					View v = View.inflate(context, R.layout.fav_pro_result, null);
					v.setTag(newsDetail[0]);
					
					ImageView proPhoto = (ImageView) v.findViewById(R.id.proPhoto);
					TextView proName = (TextView) v.findViewById(R.id.proName);
					TextView proTag = (TextView) v.findViewById(R.id.proTag);
					TextView price = (TextView) v.findViewById(R.id.price);
					Button addToCart = (Button) v.findViewById(R.id.addToCart);
					Button removeFavItem = (Button) v.findViewById(R.id.removeFavItem);
					
					String bizId = newsDetail[0];
					
					addToCart.setTag(bizId);
					addToCart.setOnClickListener(activityListener);
					removeFavItem.setTag(bizId);
					removeFavItem.setOnClickListener(activityListener);
					
					String name = Utils.decodeUTF8(newsDetail[1]);
					// Name and photo share this tag, so clicking either hands the listener the id
					// and the still-encoded name.
					String nameTag = bizId + LesConst.OBJECT_SP + newsDetail[1];//bizId, name
					proName.setText(name);
					proName.setOnClickListener(activityListener);
					proName.setTag(nameTag);
					
					loadImage(proPhoto, LesConst.WEBSITE_ROOT + newsDetail[2]);
					proPhoto.setTag(nameTag);
					proPhoto.setOnClickListener(activityListener);
					
					String decodedTag = Utils.decodeUTF8(newsDetail[3]);
					// Appends to the text the layout already holds in proTag instead of replacing
					// it.
					proTag.setText(proTag.getText() + decodedTag);
					
					if ("".equals(decodedTag.trim())) {
						proTag.setVisibility(View.GONE);
					}
					
					String p = newsDetail[4];
					price.setText(p);
					
					String pType = newsDetail[6];
					// Replaces the id-only tag set above with id, encoded name, price and encoded
					// type joined by OBJECT_SP.
					addToCart.setTag(bizId + LesConst.OBJECT_SP + Utils.encodeUTF8(name) + LesConst.OBJECT_SP +
							p + LesConst.OBJECT_SP + Utils.encodeUTF8(pType));
					items.add(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
}
