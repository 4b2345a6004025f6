/*
 * Builds the rows of a product management list from delimited records. Each record holds an id, an
 * encoded title, a relative photo path, an encoded type and an encoded status. getViews inflates
 * every row at once, while getView returns null. Photos go through the inherited loadImage, and
 * each row's tag holds the record id. No click listener is attached here.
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

public class ManagingProductListItemAdapter extends ImageLoader {
	private Context context;
	private String[] resultArr;

	public ManagingProductListItemAdapter(Context context, String[] resultArr) {
		this.context = context;
		this.resultArr = resultArr;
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
		// Returns the position itself, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when resultArr is null or empty. Otherwise it returns one new row per record,
	 * in array order.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> items = null;

		if (null != resultArr && resultArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {

				String item = resultArr[i];
				View itemView = View.inflate(context,
						R.layout.managing_pro_list_item, null);

				ImageView itemPhotoView = (ImageView) itemView
						.findViewById(R.id.itemPhoto);
				TextView proTitleView = (TextView) itemView
						.findViewById(R.id.proTitle);
				TextView proStatusView = (TextView) itemView
						.findViewById(R.id.proStatus);
				TextView proTypeIdView = (TextView) itemView
						.findViewById(R.id.proTypeId);

				// Five fields are read, so a shorter record throws ArrayIndexOutOfBoundsException.
				// This is not caught and stops the whole build.
				String[] itemArr = item.split(LesConst.VALUE_SP);
				String itemObjId = itemArr[0];
				String itemTitle = Utils.decodeUTF8(itemArr[1]);
				// The photo field is relative and is prefixed with LesConst.WEBSITE_ROOT.
				String itemPhoto = LesConst.WEBSITE_ROOT + itemArr[2];
				String itemTypeId = itemArr[3];
				String itemStatus = itemArr[4];

				itemView.setTag(itemObjId);
				proTitleView.setText(itemTitle.trim());
				loadImage(itemPhotoView, itemPhoto);
				// The type and status are URL-decoded and trimmed in the same way as the title.
				proTypeIdView.setText(Utils.decodeUTF8(itemTypeId).trim());
				proStatusView.setText(Utils.decodeUTF8(itemStatus).trim());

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
