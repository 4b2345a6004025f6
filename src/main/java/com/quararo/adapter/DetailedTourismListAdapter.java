/*
 * Builds tourism list rows up front like the product rows, but composes a tag line and a price
 * from more fields. Each record split on LesConst.VALUE_SP gives the id (0), name (1), photo path
 * (2), category (5), review count (7), price tag (9) and an encoded JSON text of prices (16). The
 * JSON maps keys to arrays of objects whose "price" values are collected and handed to
 * Utils.getActivityPricesText. When field 16 is empty, the price shown is "0.00". addViews must
 * run before the list asks for rows.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailedTourismListAdapter extends ImageLoader {

	private Context context;
	private List<View> items;
	private OnClickListener activityListener;
	private String[] proArr;

	public DetailedTourismListAdapter(Context context, OnClickListener activityListener, String[] proArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.proArr = proArr;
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
		addViews(proArr);
	}

	/**
	 * Appends to the existing rows. A record with fewer than 17 fields throws at attrArr[16]
	 * inside the outer try, so only that record is dropped.
	 */
	public void addViews(String[] entryArr) {
		if (entryArr != null && entryArr.length > 0) {
			if(items == null) {
				items = new ArrayList<View>();
			}
			
			for (int i = 0; i < entryArr.length; i++) {
				try {
					String item = entryArr[i];
					String[] attrArr = item.split(LesConst.VALUE_SP);
					
					View view = View.inflate(context, R.layout.search_result_no_lr_pad, null);
					view.setOnClickListener(activityListener);
					
					ImageView photo = view.findViewById(R.id.proPhoto);
					if(AppConst.userState.getDisplayPhoto() == LesConst.YES) {
						loadImage(photo, LesConst.WEBSITE_ROOT + attrArr[2]);
					} else {
						photo.setVisibility(View.GONE);
					}
					
					String proName = Utils.decodeUTF8(attrArr[1]);
					TextView proNameTv = view.findViewById(R.id.proName);
					proNameTv.setText(proName);

					String mainCat = Utils.decodeUTF8(attrArr[5]);					
					int reviewCnt = Utils.toIntValue(attrArr[7]);
					String priceTag = Utils.decodeUTF8(attrArr[9]);
					
					// Example: category "Tours", 3 reviews and price tag "Low" give "Tours •
					// (review_count_tag with # set to 3) • Low"; with 0 reviews the middle part is
					// left out.
					StringBuffer sb = new StringBuffer(mainCat);
					
					if(reviewCnt > 0) {
						sb.append(" \u2022 ");
						sb.append(context.getResources().getString(R.string.review_count_tag).replace("#", reviewCnt + ""));
					}
					
					sb.append(" \u2022 ");
					sb.append(priceTag);

					TextView proTagTv = view.findViewById(R.id.proTag);
					proTagTv.setText(sb);
					
					// The raw field is tested for emptiness before decoding; only non-empty text
					// is decoded and parsed.
					String actPathText = attrArr[16];
					if (Utils.isNullOrEmpty(actPathText)) {
						actPathText = "0.00";
					} else {
						actPathText = Utils.decodeUTF8(actPathText);
						JSONObject actPathObj;
						// If the text is not valid JSON, or an object lacks "price", the inner
						// catch leaves actPathText as the decoded text, and that text is shown as
						// the price.
						try {
							actPathObj = new JSONObject(actPathText);
							JSONArray fieldsArr = actPathObj.names();

							// An object with no keys gives null names, so the decoded text itself,
							// such as "{}", is kept as the price.
							if (fieldsArr != null && fieldsArr.length() > 0) {
								int len = fieldsArr.length();
								List<Double> priceList = new ArrayList<>();
								for (int j = 0; j < len; j++) {
									String key = (String) fieldsArr.get(j);
									Object obj = actPathObj.get(key);
									// Values that are not arrays are skipped. An array element
									// that is not an object throws ClassCastException, which the
									// outer catch turns into a skipped record. Example:
									// {"a":[{"price":10},{"price":20}],"b":1} collects the
									// converted values of 10 and 20.
									if (obj instanceof JSONArray) {
										JSONArray m_jsonArray = (JSONArray) obj;
										int prodLen = m_jsonArray.length();
										for (int k = 0; k < prodLen; k++) {
											JSONObject act = (JSONObject) m_jsonArray.get(k);
											Object price = act.get("price");
											priceList.add(Utils.toDoubleValue(price));
										}
									}
								}
								actPathText = Utils.getActivityPricesText(priceList);
							}
						} catch (JSONException e) {
							// 解析失败的话，就直接是文本字符串
						}
					}
					
					TextView priceTv = view.findViewById(R.id.price);
					// The money_rmb string is prefixed to whichever text was chosen above.
					priceTv.setText(context.getResources().getString(R.string.money_rmb) + actPathText);

					view.setTag(attrArr[0]);

					items.add(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
