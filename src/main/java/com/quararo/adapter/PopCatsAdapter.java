/*
 * Builds clickable category rows from records of the form "id, separator, encoded name" through
 * getViews, while getView returns null. Each row's tag combines the id and the name, encoded again
 * with Utils.encodeUTF8. The name view's tag holds the id alone. All rows share one click
 * listener.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;

public class PopCatsAdapter extends ImageLoader {

	private Context context;
	private String[] catArr;
	private View.OnClickListener clickListener;

	public PopCatsAdapter(Context context, View.OnClickListener clickListener,
			String[] catArr) {
		this.context = context;
		this.clickListener = clickListener;
		this.catArr = catArr;
	}

	@Override
	public int getCount() {
		if (null != catArr) {
			return catArr.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the category record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

	public ArrayList<View> getViews() {

		String catInfo;
		String[] catAttrArr;
		String catName;
		String catId;

		View catView;
		TextView catNameView;

		// Returns null rather than an empty list when there are no categories.
		if (null == catArr || catArr.length <= 0) {
			return null;
		}
		ArrayList<View> items = new ArrayList<View>();
		for (int i = 0; i < catArr.length; i++) {
			catInfo = catArr[i];
			// A record without a second field throws ArrayIndexOutOfBoundsException, which is not
			// caught and ends the whole build.
			catAttrArr = catInfo.split(LesConst.VALUE_SP);
			catId = catAttrArr[0];
			catName = Utils.decodeUTF8(catAttrArr[1]);

			catView = View.inflate(context, R.layout.search_cat_item, null);
			catNameView = (TextView) catView.findViewById(R.id.catName);
			catNameView.setText(catName);
			catNameView.setTag(catId);
			// The name is decoded for display and then encoded again for the tag, which joins the
			// id and name with LesConst.VALUE_SP, the same separator the records are split on.
			catView.setTag(catId + LesConst.VALUE_SP + Utils.encodeUTF8(catName));

			catView.setOnClickListener(clickListener);

			items.add(catView);
		}
		return items;
	}
	
}
