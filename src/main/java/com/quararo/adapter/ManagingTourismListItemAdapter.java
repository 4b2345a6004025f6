/*
 * Builds the same management rows as the product list, using the same layout and the same
 * five-field record. The difference is that each photo is downloaded on a static thread pool
 * rather than through loadImage. The download finishes after getViews has returned, and the bitmap
 * is then posted back to the row's ImageView. The text fields and the id tag are set at once, as
 * the rows are built.
 */
package com.quararo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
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

public class ManagingTourismListItemAdapter extends ImageLoader {
	private Context context;
	private String[] resultArr;
	/**
	 * Being static, the pool is shared by every instance. Downloads from repeated rebuilds queue
	 * behind the five running threads.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);// 固定五个线程来执行任务

	public ManagingTourismListItemAdapter(Context context, String[] resultArr) {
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
	 * Returns null when resultArr is null or empty. The rows may come back while their photos are
	 * still blank.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> items = null;

		if (null != resultArr && resultArr.length > 0) {
			items = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {

				String item = resultArr[i];
				View itemView = View.inflate(context,
						R.layout.managing_pro_list_item, null);

				// Declared final so the anonymous Runnable below can capture the view.
				final ImageView itemPhotoView = (ImageView) itemView
						.findViewById(R.id.itemPhoto);
				TextView proTitleView = (TextView) itemView
						.findViewById(R.id.proTitle);
				TextView proStatusView = (TextView) itemView
						.findViewById(R.id.proStatus);
				TextView proTypeIdView = (TextView) itemView
						.findViewById(R.id.proTypeId);

				// A record with fewer than five fields throws here, outside any try, and aborts
				// the build.
				String[] itemArr = item.split(LesConst.VALUE_SP);
				String itemObjId = itemArr[0];
				String itemTitle = Utils.decodeUTF8(itemArr[1]);
				// Final for the same capture reason; the path is prefixed with
				// LesConst.WEBSITE_ROOT.
				final String itemPhoto = LesConst.WEBSITE_ROOT + itemArr[2];
				String itemTypeId = itemArr[3];
				String itemStatus = itemArr[4];

				itemView.setTag(itemObjId);
				proTitleView.setText(itemTitle.trim());

				// The network fetch runs off the calling thread. Each row gets its own task, and
				// the tasks complete in no fixed order.
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						try {
							Drawable drawable = ImageUtil
									.loadImageFromUrl(itemPhoto);
							// The cast expects the loader to return a BitmapDrawable.
							final Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							// views may only be touched on the UI thread
							itemPhotoView.post(new Runnable() {
								@Override
								public void run() {
									itemPhotoView.setImageBitmap(bitmap);
								}
							});
						} catch (Exception e) {
							// Any failure, such as a network error, a null drawable or a failed
							// cast, is only printed, and the ImageView keeps whatever the layout
							// gave it.
							e.printStackTrace();
						}
					}
				});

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
