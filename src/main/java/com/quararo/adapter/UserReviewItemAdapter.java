/*
 * Builds one user_review_item row per delimiter-separated review record and returns them together
 * from getViews. Each row shows the reviewer's avatar and name, a star image chosen from the
 * numeric rating, the review text rendered from HTML with AppTagHandler, and the time field as
 * given. In profile mode the edit and remove controls are wired to the same listener as the rows.
 * Those controls are tagged with the review id joined to the activity id. The last row can
 * optionally lose its background.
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
public class UserReviewItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] reviewArr;
	private boolean lastItemNoBorderBottom;
	private final int PHOTO_WIDTH = 40;
	//profile
	private boolean profile=false;
	

	public UserReviewItemAdapter(Context context, View.OnClickListener clickListener, String[] reviewArr,boolean lastItemNoBorderBottom,boolean profile) {
		super();
		this.context = context;
		this.clickListener = clickListener;
		this.reviewArr = reviewArr;
		this.lastItemNoBorderBottom=lastItemNoBorderBottom;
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

	public ArrayList<View> getViews() {
		ArrayList<View> list = null;
		if (reviewArr != null && reviewArr.length > 0) {
			list = new ArrayList<View>();
			for (int i = 0; i < reviewArr.length; i++) {
				View convertView = View.inflate(context, R.layout.user_review_item, null);
				if (clickListener != null) {
					convertView.setOnClickListener(clickListener);
				}
				// Only index length-1 qualifies; with 3 reviews that is the row at i == 2, and
				// setting null clears its whole background drawable.
				if(lastItemNoBorderBottom && (i==reviewArr.length-1) ){
					convertView.setBackgroundDrawable(null);
				}
				final ImageView itemPhoto = (ImageView) convertView.findViewById(R.id.itemPhoto);
				final TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
				final TextView reviewTime = (TextView) convertView.findViewById(R.id.reviewTime);
				final ImageView reviewRating = (ImageView) convertView.findViewById(R.id.reviewRating);
				final TextView reviewText = (TextView) convertView.findViewById(R.id.reviewText);
				
				// Fields read are 0 review id, 1 name, 2 avatar path, 3 HTML text, 4 rating, 5
				// time, and in profile mode 9 activity id, so profile records need at least 10
				// fields; an out-of-bounds exception is not caught and ends the loop.
				String[] items = reviewArr[i].split(LesConst.VALUE_SP);
				
				final String rid=items[0];
				convertView.setTag(rid);
				final String uphoto=items[2];
				loadImage(itemPhoto,LesConst.BLANK_USER_SMALL.equals(uphoto) ? (LesConst.WEBSITE_ROOT  + uphoto) : (LesConst.WEBSITE_ROOT  + uphoto) );
				//用户名
				itemName.setText(Utils.decodeUTF8(items[1]));
				//评分
				double g=Utils.toDoubleValue(items[4]);
				// The star image name is looked up as a drawable in package "com.quararo". A
				// resID of 0 means no match, and the rating image is left as in the layout.
				String g_star=Utils.parseBigStarImg(g,1);
				int resID = context.getResources().getIdentifier(g_star, "drawable", "com.quararo");
				if(resID>0){
					reviewRating.setImageDrawable(context.getResources().getDrawable(resID));
				}
//				评论文字
				reviewText.setText(Html.fromHtml(Utils.decodeUTF8(items[3]), null, new AppTagHandler()));
				//评论时间
				reviewTime.setText(items[5]);
				
				if(profile){
					//删除和编辑评论操作
					String activityId=items[9];
					// Both ids travel in one tag; review "5" and activity "12" give "5" +
					// OBJECT_SP + "12", which the listener can split on OBJECT_SP.
					String tag=rid+LesConst.OBJECT_SP+activityId;
//					用户个人资料界面的编辑
					final TextView editReviewItem = (TextView) convertView.findViewById(R.id.editReviewItem);
					// Only the remove control is made visible here; the edit control keeps
					// whatever visibility the layout gives it.
					editReviewItem.setTag(tag);
					editReviewItem.setOnClickListener(clickListener);
//					用户资料界面的删除
					final TextView removeReviewItem = (TextView) convertView.findViewById(R.id.removeReviewItem);
//					设置可见
					removeReviewItem.setVisibility(View.VISIBLE);
					removeReviewItem.setTag(tag);
					removeReviewItem.setOnClickListener(clickListener);					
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
