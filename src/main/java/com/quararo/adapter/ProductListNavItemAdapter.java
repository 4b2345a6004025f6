/*
 * Builds navigation-style product rows from VALUE_SP-separated records, reading the same field
 * positions as the product list rows, and returns them from getViews(); getView() always returns
 * null. The row and its wish button both report to activityListener, which is attached without a
 * null check. Photos go through the inherited loadImage(), with LesConst.WEBSITE_ROOT put before
 * the stored path.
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

public class ProductListNavItemAdapter extends ImageLoader {

	private Context context;
	private String[] resultArr;
	
	private OnClickListener activityListener;

	public ProductListNavItemAdapter(Context context, String[] result, OnClickListener listener) {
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
		// Returns null, not an empty list, when resultArr is null or empty.
		if (resultArr != null && resultArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View v = View.inflate(context, R.layout.pro_list_nav_item, null);
				v.setOnClickListener(activityListener);
				final ImageView itemPhotoView = (ImageView) v.findViewById(R.id.itemPhoto);
				TextView proUnit = (TextView) v.findViewById(R.id.proUnit);
				TextView proPrice = (TextView) v.findViewById(R.id.proPrice);
				Button wishBtn= (Button) v.findViewById(R.id.wishBtn);
				wishBtn.setOnClickListener(activityListener);
				final ImageView adderPhotoView = (ImageView) v.findViewById(R.id.adderPhoto);
				TextView proTitle = (TextView) v.findViewById(R.id.proTitle);
				TextView proTag = (TextView) v.findViewById(R.id.proTag);
				
				// Fields are read up to index 15, so each record needs at least 16 fields or the
				// loop throws and no list is returned.
				final String[] newsDetail = resultArr[i].split(LesConst.VALUE_SP);

				String proId = newsDetail[0];
				v.setTag(proId);
				wishBtn.setTag(proId);
				
				final String title = Utils.decodeUTF8(newsDetail[1]);
				proTitle.setText(title);
				
				final String itemPhoto = LesConst.WEBSITE_ROOT + newsDetail[2];
				loadImage(itemPhotoView, itemPhoto);
				
				proPrice.setText(newsDetail[3]);
				
				String unit = Utils.decodeUTF8(newsDetail[4]);
				
				String bizName = Utils.decodeUTF8(newsDetail[5]);
				
				int reviewCnt = Utils.toIntValue(newsDetail[8]);
				
				String risks = Utils.decodeUTF8(newsDetail[10]);
				
				// The tag text is the business name, then a review segment from review_count_tag
				// with "#" replaced by the count, then the risks field; with 2 reviews that gives
				// three segments, and with 0 reviews only two.
				StringBuffer buf = new StringBuffer(bizName);
				if (reviewCnt > 0) {
					buf.append(" • ").append(context.getResources().getString(R.string.review_count_tag).replace("#", reviewCnt + ""));
				}
				buf.append(" • ").append(risks);
				
				proTag.setText(buf);
				adderPhotoView.setTag(newsDetail[12]);
				loadImage(adderPhotoView, LesConst.WEBSITE_ROOT + newsDetail[14]);
				// When field 15 reads true, the wish button uses the rfav background.
				boolean includesViewer = Utils.toBooleanValue(newsDetail[15]);
				
				if (includesViewer) {
					wishBtn.setBackgroundResource(R.drawable.rfav);
				}
				
				items.add(v);
			}
		}
		return items;
	}
}
