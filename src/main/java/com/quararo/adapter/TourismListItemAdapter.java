/*
 * Turns delimiter-separated activity records into finished list rows, one inflated pro_list_item
 * view per record, and returns them together from getViews. Each record is split into fields, and
 * the text fields are decoded and bound. The price field is parsed as JSON into a list of prices.
 * The item photo and the creator photo are fetched on a static five-thread pool and set on the UI
 * thread through View.post. One click listener serves every row and every wish button, and the
 * activity-id tags tell the rows apart.
 */
package com.quararo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;
import com.quararo.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 既有图片加载又有点击事件
 * 
 * */
@SuppressWarnings("unchecked")
public class TourismListItemAdapter extends ImageLoader {
	private Context context;
	private String[] resultArr;
	private ExecutorService executorService;
	private View.OnClickListener activityListener;
	/**
	 * Static, so one pool serves every instance of this adapter rather than each adapter creating
	 * its own threads.
	 */
	private static final ExecutorService PHOTO_POOL = Executors.newFixedThreadPool(5);

	public TourismListItemAdapter(Context context, String[] resultArr, View.OnClickListener l) {
		super();
		// Five shared worker threads download the item photo and the adder photo; each row submits
		// two tasks, so at most five downloads run at the same time.
		this.executorService = PHOTO_POOL;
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
	 * Returns null, not an empty list, when the array is null or empty; otherwise one new row per
	 * record in array order. Rows are never recycled, so no field needs resetting, and photos
	 * arrive only after the list has been returned.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> list = null;
		if (resultArr != null && resultArr.length > 0) {
			list = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View convertView = View.inflate(context, R.layout.pro_list_item, null);
				if (activityListener != null) {
					convertView.setOnClickListener(activityListener);
					convertView.findViewById(R.id.wishBtn).setOnClickListener(activityListener);
				}
				final ImageView itemPhoto = (ImageView) convertView.findViewById(R.id.itemPhoto);
				final TextView proUnit = (TextView) convertView.findViewById(R.id.proUnit);
				final TextView proPrice = (TextView) convertView.findViewById(R.id.proPrice);
				// 愿望
				final Button addToWishListBtn = (Button) convertView.findViewById(R.id.wishBtn);
				final ImageView adderPhoto = (ImageView) convertView.findViewById(R.id.adderPhoto);
				final TextView proTitle = (TextView) convertView.findViewById(R.id.proTitle);
				final TextView proTag = (TextView) convertView.findViewById(R.id.proTag);
				// String.split reads VALUE_SP as a regular expression and drops trailing empty
				// fields; index 16 is read below, so a record must split into at least 17 fields,
				// or the uncaught ArrayIndexOutOfBoundsException ends the whole loop.
				String[] items = resultArr[i].split(LesConst.VALUE_SP);
				// activity id
				String aId = items[0];
				// The row and its wish button both carry the activity id as tag, so the shared
				// listener can tell through getTag which activity was clicked.
				convertView.setTag(aId);
				addToWishListBtn.setTag(aId);
				// 0-id 1-标题 2-图片 7-评论数 11-创建者ID 13-头像 14-是否加入愿望清单 16-价格(JSON)
				String title = Utils.decodeUTF8(items[1]);
				proTitle.setText(title);
				final String itemPhotoUrl = LesConst.WEBSITE_ROOT + items[2];
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						try {
							// Runs on a pool thread; a null or non-BitmapDrawable result throws,
							// is printed, and leaves the image as set in the layout.
							Drawable itemPhotoDrawable = ImageUtil.loadImageFromUrl(itemPhotoUrl);
							final Bitmap itemPhotoBitmap = ((BitmapDrawable) itemPhotoDrawable).getBitmap();
							// Views may be changed only on the UI thread, so the bitmap is handed
							// over through post.
							itemPhoto.post(new Runnable() {
								@Override
								public void run() {
									itemPhoto.setImageBitmap(itemPhotoBitmap);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				String price = items[16];
				// An empty price field shows "0.00" and skips JSON parsing.
				if (Utils.isNullOrEmpty(price)) {
					price = "0.00";
				} else {
					price = Utils.decodeUTF8(price);
					try {
						// Expected shape: an object whose array values hold objects with a "price"
						// key, while non-array values are ignored; e.g.
						// {"a":[{"price":"10"},{"price":"25"}],"b":"x"} gives the values 10 and 25
						// to getActivityPricesText.
						JSONObject jo = new JSONObject(price);
						JSONArray keyNames = jo.names();
						// names() is null for an empty object, so "{}" leaves the decoded text
						// itself as the shown price.
						if (null != keyNames) {
							int len = keyNames.length();
							if (len > 0) {
								List<Double> priceArr = new ArrayList<Double>();
								for (int k = 0; k < len; k++) {
									Object v = jo.get((String) keyNames.get(k));
									// 是数组，取得每个价格
									if (v instanceof JSONArray) {
										int pLen = ((JSONArray) v).length();
										for (int j = 0; j < pLen; j++) {
											JSONObject pjObj = (JSONObject) ((JSONArray) v).get(j);
											// A missing "price" key throws JSONException before
											// price is reassigned, so the decoded JSON text is
											// what gets shown.
											priceArr.add(Utils.toDoubleValue(pjObj.get("price")));
										}
									}
								}
								price = Utils.getActivityPricesText(priceArr);
							}
						}
					} catch (JSONException e) {
						// 解析失败时显示原文
					}
				}

				proPrice.setText(price);

				String unit = Utils.decodeUTF8(items[4]);
				String country = Utils.decodeUTF8(items[5]);
				int reviewN = Utils.toIntValue(items[7]);
				String proTagV = Utils.decodeUTF8(items[9]);
				// Tag line is the country, then a bullet and the review_count_tag text with "#"
				// replaced by the count only when the count is positive, then a bullet and the
				// tag; with country "Japan", 0 reviews and tag "Food" it is "Japan • Food".
				StringBuffer sb = new StringBuffer(country);

				if (reviewN > 0) {
					sb.append(" \u2022 ");
					String reviewCountText = context.getResources().getString(R.string.review_count_tag).replace("#", (reviewN + ""));
					sb.append(reviewCountText);
				}
				sb.append(" \u2022 ").append(proTagV);
				proTag.setText(sb);
				adderPhoto.setTag(items[11]);
				final String adderPhotoUrl = LesConst.WEBSITE_ROOT + items[13];
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						try {
							Drawable adderPhotoDrawable = ImageUtil.loadImageFromUrl(adderPhotoUrl);
							final Bitmap adderPhotoBitmap = ((BitmapDrawable) adderPhotoDrawable).getBitmap();
							adderPhoto.post(new Runnable() {
								@Override
								public void run() {
									adderPhoto.setImageBitmap(adderPhotoBitmap);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Only a true flag changes the button; otherwise the layout's background stays,
				// which suffices because every row is new.
				if (Utils.toBooleanValue(items[14])) {
					addToWishListBtn.setBackgroundResource(R.drawable.rfav);
				}
				list.add(convertView);
			}
		}
		return list;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Rows come from getViews; this method builds nothing and returns null.
		return null;
	}

}
