/*
 * Builds tourism_list_nav_item rows for a sliding navigator, one per delimiter-separated activity
 * record, and returns them all from getViews. It reads the same field positions as
 * TourismListItemAdapter. Both photos go to the inherited loadImage rather than a thread pool of
 * its own. The shared click listener is set on every row and wish button without a null check.
 * Rows and wish buttons are tagged with the activity id, and the avatar view with the creator id.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游礼列表项适配器（用于滑动导航器中的取得视图）
 * 
 * */
@SuppressWarnings("unchecked")
public class TourismListNavItemAdapter extends ImageLoader {

	private Context context;
	private String[] resultArr;
	private View.OnClickListener activityListener;

	public TourismListNavItemAdapter(Context context, String[] resultArr, View.OnClickListener l) {
		super();
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = l;
	}

	@Override
	public int getCount() {
		return resultArr != null ? resultArr.length : 0;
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
	 * Returns null for a null or empty array. Each record must split into at least 17 fields,
	 * since index 16 is read and nothing here catches an out-of-bounds exception.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> list = null;
		if (resultArr != null && resultArr.length > 0) {
			list = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View convertView = View.inflate(context, R.layout.tourism_list_nav_item, null);
				convertView.setOnClickListener(activityListener);
				final ImageView itemPhoto = (ImageView) convertView.findViewById(R.id.itemPhoto);
				final TextView proUnit = (TextView) convertView.findViewById(R.id.proUnit);
				final TextView proPrice = (TextView) convertView.findViewById(R.id.proPrice);
				//愿望
				final Button addToWishListBtn = (Button) convertView.findViewById(R.id.wishTourismBtn);
				addToWishListBtn.setOnClickListener(activityListener);
				final ImageView adderPhoto = (ImageView) convertView.findViewById(R.id.adderPhoto);
				final TextView proTitle = (TextView) convertView.findViewById(R.id.proTitle);
				final TextView proTag = (TextView) convertView.findViewById(R.id.proTag);
				String[] item = resultArr[i].split(LesConst.VALUE_SP);
				//activity id
				String aId=item[0];
				convertView.setTag(aId);
				addToWishListBtn.setTag(aId);
				//0-id 1-标题	2-图片	7-评论数 11-创建者ID 13-头像 14-是否加入愿望清单 16-价格(JSON)
				String title=Utils.decodeUTF8(item[1]);
				proTitle.setText(title);
				// The URL is the site root followed by the relative path in field 2; how it is
				// fetched and shown is up to the base class's loadImage.
				loadImage(itemPhoto,LesConst.WEBSITE_ROOT + item[2]);
				
				// There is no empty-field default here: the price view is set only when the JSON
				// object has at least one key, so an empty object or text that fails to parse
				// leaves the price as in the layout.
				String price=Utils.decodeUTF8(item[16]);
				try {
					JSONObject jo=new JSONObject(price);
					JSONArray keyNames = jo.names();
					if(null!= keyNames){
						int len=keyNames.length();
						if(len>0){
							List<Double> priceArr=new ArrayList<Double>();
							for(int k=0;k<len;k++){
								Object v=jo.get((String)keyNames.get(k));
								//是数组，取得每个价格
								if( v instanceof JSONArray){
									int pLen=((JSONArray) v).length();
									for(int j=0;j<pLen;j++){
										// Each array element must be an object; e.g.
										// [{"price":"8"},{"price":"12"}] adds 8 and 12 to
										// priceArr, and a missing "price" key throws, skipping
										// setText for this row.
										JSONObject pjObj=(JSONObject) ((JSONArray) v).get(j);
										priceArr.add(Utils.toDoubleValue( pjObj.get("price")));
									}
								}
							}
							price=Utils.getActivityPricesText(priceArr);
							proPrice.setText(price);
						}
					}
				} catch (JSONException e) {
					// 解析失败时不显示价格
				}
				
				String unit=Utils.decodeUTF8(item[4]);
				String country=Utils.decodeUTF8(item[5]);
				int reviewN=Utils.toIntValue(item[7]);
				String proTagV=Utils.decodeUTF8(item[9]);
				// Country first, then " • " and the review_count_tag text with "#" replaced by the
				// count only when reviewN > 0, then " • " and the tag; with no reviews it is just
				// country • tag.
				StringBuffer sb=new StringBuffer(country);
				
				if(reviewN>0){
					sb.append(" \u2022 ");
					String tpm=context.getResources().getString(R.string.review_count_tag).replace("#", (reviewN+""));
					sb.append(tpm);
				}
				sb.append(" \u2022 ").append(proTagV);
				proTag.setText(sb);
				adderPhoto.setTag(item[11]);
				loadImage(adderPhoto,LesConst.WEBSITE_ROOT + item[13]);
				// Only a true flag swaps in the rfav background; fresh rows need no reset.
				if(Utils.toBooleanValue(item[14])){
					addToWishListBtn.setBackgroundResource(R.drawable.rfav);
				}
				list.add(convertView);
			}
		}
		return list;
	}


	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return null;
	}

}
