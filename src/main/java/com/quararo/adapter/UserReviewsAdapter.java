/*
 * Builds one user_review_item row per delimiter-separated review record and returns them from
 * getViews, binding avatar, name, star rating image, HTML review text and time. Each record is
 * handled inside its own try block. A record that fails to split or bind is printed and skipped,
 * and the others are still built. In profile mode the edit and remove controls share the row click
 * listener and carry the bare review id as tag.
 */
package com.quararo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.AppTagHandler;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;

/**
 * 既有图片加载又有点击事件
 * 
 * */
@SuppressWarnings("unchecked")
public class UserReviewsAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] reviewArr;
	//profile
	private boolean profile=false;
	

	/**
	 * @param clickListener :评论订阅者
	 * @param reviewArr	：评论字符串数组
	 * @param profile : 用户个人资料界面，需要显示编辑和删除
	 * 
	 * */
	public UserReviewsAdapter(Context context, View.OnClickListener clickListener, String[] reviewArr,boolean profile) {
		super();
		this.context = context;
		this.clickListener = clickListener;
		this.reviewArr = reviewArr;
		this.profile=profile;
	}

	@Override
	public int getCount() {
		return reviewArr!=null ? reviewArr.length : 0;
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
	 * Returns null for a null or empty array. Skipped records make the list shorter than
	 * reviewArr, so a view's list index need not match its record's index, while getCount still
	 * reports the array length.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> list = null;
		if (reviewArr != null && reviewArr.length > 0) {
			list = new ArrayList<View>();
			for (int i = 0; i < reviewArr.length; i++) {
				try {
					View convertView = View.inflate(context, R.layout.user_review_item, null);
					if (clickListener != null) {
						convertView.setOnClickListener(clickListener);
					}
				
					final ImageView itemPhoto = (ImageView) convertView.findViewById(R.id.itemPhoto);
					final TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
					final TextView reviewTime = (TextView) convertView.findViewById(R.id.reviewTime);
					final ImageView reviewRating = (ImageView) convertView.findViewById(R.id.reviewRating);
					final TextView reviewText = (TextView) convertView.findViewById(R.id.reviewText);
					
					// Fields 0 to 5 are read; if split yields fewer, the exception lands in the
					// catch below. The row is added only at the end of the block, so a half-bound
					// row never reaches the list.
					String[] items = reviewArr[i].split(LesConst.VALUE_SP);
					
					String rid=items[0];
					convertView.setTag(rid);
					itemName.setText(Utils.decodeUTF8(items[1]));
					String uphoto=items[2];
					loadImage(itemPhoto,LesConst.WEBSITE_ROOT + uphoto);
					//评分
					double g=Utils.toDoubleValue(items[4]);
					String g_star=Utils.parseBigStarImg(g,1);
					// The package name comes from the application context; a resID of 0 means no
					// drawable matched, and the layout's rating image stays.
					int resID =context.getResources() .getIdentifier(g_star, "drawable", context.getApplicationContext().getPackageName());
					if(resID>0){
						reviewRating.setImageDrawable(context.getResources().getDrawable(resID));
					}
					//评论文字
					reviewText.setText(Html.fromHtml(Utils.decodeUTF8(items[3]), null, new AppTagHandler()));
					//评论时间
					reviewTime.setText(items[5]);
					if(profile){
						final TextView editReviewItem = (TextView) convertView.findViewById(R.id.editReviewItem);
						// The tag is only the review id, without the activity id that
						// UserReviewItemAdapter joins to it.
						editReviewItem.setTag(rid);
						editReviewItem.setOnClickListener(clickListener);
						final TextView removeReviewItem = (TextView) convertView.findViewById(R.id.removeReviewItem);
						removeReviewItem.setTag(rid);
						removeReviewItem.setVisibility(View.VISIBLE);
						removeReviewItem.setOnClickListener(clickListener);
					}
					list.add(convertView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Rows come from getViews; this returns null.
		return null;
	}

}
