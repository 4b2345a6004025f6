/*
 * Builds rows for the line items of one order. addViews parses each record into an inflated row
 * and stores it in items, and getView returns the stored row, ignoring convertView. The product
 * name and the remove link both report to the shared activity listener. The name's tag is "product
 * id, separator, name" and the remove link's tag is the line-item id. The remove link shows only
 * when the order status equals LesConst.ORDER_UNACCEPTED and editable is true.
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
import java.util.List;

public class OrderItemAdapter extends ImageLoader {

	private Context context;
	private View.OnClickListener activityListener;
	private String[] orderItemArr;
	private List<View> items;
	private int status;
	/**
	 * When false, the remove link is hidden whatever the order status.
	 */
	private boolean editable = false;

	public OrderItemAdapter(Context context,
			View.OnClickListener activityListener, String[] orderItemArr,
			int status, boolean editable) {
		this.context = context;
		this.activityListener = activityListener;
		this.orderItemArr = orderItemArr;
		this.status = status;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		if (null != items) {
			return items.size();
		} else {
			return 0;
		}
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
		// Stored rows are returned as they are; getCount is 0 while items is null, so no position
		// is requested then.
		return items.get(position);
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(this.orderItemArr);
	}

	/**
	 * A null or empty array returns early. Otherwise rows are appended to any already built.
	 */
	public void addViews(String[] orderItemArr) {
		if (null == orderItemArr || orderItemArr.length <= 0) {
			return;
		}
		if (null == items) {
			items = new ArrayList<View>();
		}

		for (int i = 0; i < orderItemArr.length; i++) {
			try {
				// Fields are line-item id, product id, encoded product name, encoded price,
				// quantity and amount. A record with fewer than six fields throws, is printed and
				// skipped.
				String[] attrArr = orderItemArr[i].split(LesConst.VALUE_SP);
				View itemView = View
						.inflate(context, R.layout.order_item_result, null);
				itemView.setTag(attrArr[0]);

				String proName = Utils.decodeUTF8(attrArr[2]);
				String proId = attrArr[1];
				String proInfo = proId + LesConst.OBJECT_SP + proName;
				TextView proNameView = (TextView) itemView
						.findViewById(R.id.proName);
				proNameView.setText(proName);
				proNameView.setTag(proInfo);
				proNameView.setOnClickListener(activityListener);

				String proPrice = Utils.decodeUTF8(attrArr[3]);
				TextView proPriceView = (TextView) itemView
						.findViewById(R.id.proPrice);
				// Appends to the label text the layout already holds; for example, a label "单价："
				// and a price "12.5" become "单价：12.5". The amount below works the same way.
				proPriceView.setText(proPriceView.getText() + proPrice);

				String proQuantity = attrArr[4];
				TextView proQuantityView = (TextView) itemView
						.findViewById(R.id.proQuantity);
				proQuantityView.setText(proQuantity);

				String amount = attrArr[5];
				TextView amountView = (TextView) itemView
						.findViewById(R.id.amount);
				amountView.setText(amountView.getText() + amount);
				
				TextView removeItem = (TextView) itemView
						.findViewById(R.id.removeItem);
				removeItem.setTag(attrArr[0]);
				removeItem.setOnClickListener(activityListener);
				
				// The status check sets the visibility first, and the editable check can then only
				// hide the link. For example, an unaccepted order with editable false ends up
				// GONE.
				if (status == LesConst.ORDER_UNACCEPTED){
					removeItem.setVisibility(View.VISIBLE);
				}else {
					removeItem.setVisibility(View.GONE);
				}
				
				if (!editable){
					removeItem.setVisibility(View.GONE);
				}

				items.add(itemView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
