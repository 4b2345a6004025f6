/*
 * Builds navigation item views for group-buy products in one pass and returns them as a new list
 * from getViews, not through the adapter's getView. Each record split on LesConst.VALUE_SP fills a
 * pro_list_nav_item: id (0) as the tag on the row and wish button, title (1), photo (2), opening
 * price (3), category (5), review count (8), unit (10), adder tag and photo (12, 14), a favourite
 * flag (15), an activity id (17) and a special price (18). The row and wish button share the
 * activity's listener, which can tell them apart by view.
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

public class GroupBuyProductListNavItemAdapter extends ImageLoader {
	private Context context;
	private String[] resultArr;
	private OnClickListener activityListener;

	public GroupBuyProductListNavItemAdapter(Context context, String[] resultArr, OnClickListener activityListener) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		if (resultArr != null)
			return resultArr.length;
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		// Returns null, not an empty list, when resultArr is null or empty; each call inflates a
		// fresh set of views.
		if (resultArr != null && resultArr.length > 0) {
			views = new ArrayList<View>();

			for (int i = 0; i < resultArr.length; i++) {
				View view = View.inflate(context, R.layout.pro_list_nav_item, null);
				view.setOnClickListener(activityListener);

				ImageView itemPhoto = view.findViewById(R.id.itemPhoto);
				
				TextView proUnit = view.findViewById(R.id.proUnit);
				TextView proPrice = view.findViewById(R.id.proPrice);
				TextView proSpecialPrice = view.findViewById(R.id.proSpecialPrice);
				Button wishBtn = view.findViewById(R.id.wishBtn);
				wishBtn.setOnClickListener(activityListener);
				
				ImageView adderPhoto = view.findViewById(R.id.adderPhoto);
				
				TextView proTitle = view.findViewById(R.id.proTitle);
				TextView proTag = view.findViewById(R.id.proTag);
				
				// There is no per-record catch: a record with fewer than 19 fields throws out of
				// getViews. String.split also produces such a record when its trailing fields are
				// empty.
				String[] attrArr = resultArr[i].split(LesConst.VALUE_SP);
				String cid = attrArr[0];
				
				view.setTag(cid);
				wishBtn.setTag(cid);
				
				proTitle.setText(Utils.decodeUTF8(attrArr[1]));
				loadImage(itemPhoto, LesConst.WEBSITE_ROOT + attrArr[2]);
				
				String openPrice = attrArr[3];
				String proDesc = Utils.decodeUTF8(attrArr[4]);
				String catName = Utils.decodeUTF8(attrArr[5]);
				int reviewCount = Utils.toIntValue(attrArr[8]);
				String unit = Utils.decodeUTF8(attrArr[10]);
				
				proPrice.setText(openPrice);
				
				// Example: category "Tea", 2 reviews and unit "box" give "Tea • (review_count_tag
				// with # set to 2) • box".
				StringBuffer sb = new StringBuffer(catName);
				if(reviewCount > 0) {
					sb.append(" \u2022 ");
					sb.append(context.getResources().getString(R.string.review_count_tag).replace("#", reviewCount + ""));
				}
				sb.append(" \u2022 ");
				sb.append(unit);
				
				proTag.setText(sb);
				
				adderPhoto.setTag(attrArr[12]);
				loadImage(adderPhoto, LesConst.WEBSITE_ROOT + attrArr[14]);
				
				boolean collectPro =  Utils.toBooleanValue(attrArr[15]);
				// Only a true flag changes the wish button; otherwise it keeps its layout
				// background.
				if(collectPro) {
					wishBtn.setBackgroundResource(R.drawable.rfav);
				}
				
				int activityId = Utils.toIntValue(attrArr[17]);
				String txtSpecialPrice = attrArr[18].trim();
				// Activity id 2 replaces the opening price with the trimmed special price; any
				// other id keeps field 3.
				if(activityId == 2) {
					proPrice.setText(txtSpecialPrice);
				}
				
				views.add(view);
			}
		}

		return views;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
}
