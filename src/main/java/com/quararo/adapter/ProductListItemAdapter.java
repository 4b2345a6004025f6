/*
 * Turns an array of product records into inflated row views through getViews(), for other adapters
 * to host. getView() returns null, so the class does not serve a list directly. Each record is
 * split on VALUE_SP and read by fixed index up to 15, so a record with fewer than 16 fields throws
 * out of getViews(). The two photos per row are fetched on a thread pool that every instance
 * shares and are set on the views from the UI thread.
 */
package com.quararo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.quararo.util.ImageUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductListItemAdapter extends ImageLoader {

	private Context context;
	private String[] resultArr;
	
	/**
	 * All instances share one pool, so at most five photo downloads from these adapters run at
	 * once.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	private OnClickListener activityListener;

	public ProductListItemAdapter(Context context, String[] result, OnClickListener listener) {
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
		if (resultArr != null && resultArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View v = View.inflate(context, R.layout.pro_list_item, null);
				// The row click handler is optional; ProductListAdapter passes null.
				if (activityListener != null) {
					v.setOnClickListener(activityListener);
				}
				final ImageView itemPhotoView = (ImageView) v.findViewById(R.id.itemPhoto);//放缩略图的
				TextView proUnit = (TextView) v.findViewById(R.id.proUnit);
				TextView proPrice = (TextView) v.findViewById(R.id.proPrice);
				Button wishBtn= (Button) v.findViewById(R.id.wishBtn);
				final ImageView adderPhotoView = (ImageView) v.findViewById(R.id.adderPhoto);
				TextView proTitle = (TextView) v.findViewById(R.id.proTitle);
				TextView proTag = (TextView) v.findViewById(R.id.proTag);
				
				final String[] newsDetail = resultArr[i].split(LesConst.VALUE_SP);

				String proId = newsDetail[0];
				v.setTag(proId);
				wishBtn.setTag(proId);
				
				final String title = Utils.decodeUTF8(newsDetail[1]);
				proTitle.setText(title);
				
				final String itemPhoto = LesConst.WEBSITE_ROOT + newsDetail[2];
				// Downloads the bitmap off the UI thread, then posts setImageBitmap to the view so
				// that it runs on the UI thread. If the load throws, or returns null or a drawable
				// that is not a BitmapDrawable, the exception is printed and the image stays as
				// the layout left it.
				executorService.submit(new Runnable() { public void run() {  
		        	try {  
		                final Bitmap bmp = ((BitmapDrawable)ImageUtil.loadImageFromUrl(itemPhoto)).getBitmap();
		                itemPhotoView.post(new Runnable() { public void run() {
		                	itemPhotoView.setImageBitmap(bmp);
		                } });
		            } catch (Exception e) {  
		                e.printStackTrace();  
		            } 
		        }  
		    }); 
				
				proPrice.setText(newsDetail[3]);
				
				String unit = Utils.decodeUTF8(newsDetail[4]);
				
				String bizName = Utils.decodeUTF8(newsDetail[5]);
				
				// Field 8 is the review count; only a count above 0 adds a segment made from
				// review_count_tag with its "#" replaced by the count, for example by "3".
				int reviewCnt = Utils.toIntValue(newsDetail[8]);
				
				String risks = Utils.decodeUTF8(newsDetail[10]);
				
				StringBuffer buf = new StringBuffer(bizName);
				if (reviewCnt > 0) {
					buf.append(" • ").append(context.getResources().getString(R.string.review_count_tag).replace("#", reviewCnt + ""));
				}
				// The risks segment is always appended, so with no reviews the tag reads business
				// name, " • ", risks.
				buf.append(" • ").append(risks);
				
				proTag.setText(buf);
				
				// Field 12 becomes the adder photo's tag, while field 14 holds the adder photo
				// path.
				adderPhotoView.setTag(newsDetail[12]);
				final String adderPhoto = LesConst.WEBSITE_ROOT + newsDetail[14];
				executorService.submit(new Runnable() { public void run() {  
		        	try {  
		                final Bitmap bmp = ((BitmapDrawable)ImageUtil.loadImageFromUrl(adderPhoto)).getBitmap();
		                adderPhotoView.post(new Runnable() { public void run() {
		                	adderPhotoView.setImageBitmap(bmp);
		                } });
		            } catch (Exception e) {  
		                e.printStackTrace();  
		            } 
		        }  
		    }); 
				
				// When field 15 reads true, the wish button shows the rfav drawable instead of its
				// layout default.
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
