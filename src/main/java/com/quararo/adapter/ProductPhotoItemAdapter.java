/*
 * Builds one clickable ImageView per product photo entry through getViews(); getView() always
 * returns null. Each entry holds a photo id and a path separated by LesConst.PAIR_VALUE_SP. The
 * image is loaded through the inherited loadZoomedImage().
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;

public class ProductPhotoItemAdapter extends ImageLoader {

	private Context context;
	private View.OnClickListener clickListener;
	
	private String[] proPhotoArr;
	private boolean lastItemNoBorderBottom;
	
	/**
	 * Passed as both target width and target height, so each photo is requested at 200 by 200.
	 */
	private final int PHOTO_WIDTH = 200;

	public ProductPhotoItemAdapter(Context context, View.OnClickListener listener, String[] photoArr, boolean lastItemNoBorderBottom) {
		this.context = context;
		this.clickListener = listener;
		this.proPhotoArr = photoArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
	}

	@Override
	public int getCount() {
		if (proPhotoArr != null) {
			return proPhotoArr.length;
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
		if (proPhotoArr != null && proPhotoArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < proPhotoArr.length; i++) {
				ImageView v = (ImageView) View.inflate(context, R.layout.biz_photo_item, null);
				if (clickListener != null) {
					v.setOnClickListener(clickListener);
				}
				
				// When the flag is set, the background is cleared only on the final view, for
				// example index 2 of three photos.
				if (this.lastItemNoBorderBottom && i == proPhotoArr.length - 1) {
					v.setBackgroundDrawable(null);
				}
				
				// An entry without the separator has no index 1 and throws out of getViews().
				String[] photoDetail = proPhotoArr[i].split(LesConst.PAIR_VALUE_SP);
				String photoId = photoDetail[0];
				String photo = photoDetail[1];
				
				photo = LesConst.WEBSITE_ROOT + photo;
				
				loadZoomedImage(v, photo, PHOTO_WIDTH, PHOTO_WIDTH);
				// The tag joins the id and the full URL with a single space.
				v.setTag(photoId + " " + photo);
				items.add(v);
			}
		}
		return items;
	}
}
