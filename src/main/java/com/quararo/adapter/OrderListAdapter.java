/*
 * Builds one summary row per order record and keeps the rows in items for getView to return
 * without recycling. A record gives the row tag from field 0, the order number from field 1, the
 * amount from field 2 and the time from field 5; fields 3 and 4 are not read. removeAllViews drops
 * the list, so the next addViews starts a new one.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends ImageLoader {

	private Context context;
	private String[] orderArr;
	private List<View> items;

	public OrderListAdapter(Context context, String[] orderArr) {
		this.context = context;
		this.orderArr = orderArr;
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
		return items.get(position);
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(this.orderArr);
	}

	/**
	 * A null or empty array returns early. Otherwise rows are appended to any existing list.
	 */
	public void addViews(String[] orderArr) {
		if (null == orderArr || orderArr.length <= 0) {
			return;
		}
		if (null == items) {
			items = new ArrayList<View>();
		}

		for (int i = 0; i < orderArr.length; i++) {
			try {
				String[] attrArr = orderArr[i].split(LesConst.VALUE_SP);
				View itemView = View
						.inflate(context, R.layout.order_result, null);
				itemView.setTag(attrArr[0]);

				String orderNo = attrArr[1];
				TextView orderNumber = (TextView) itemView
						.findViewById(R.id.orderNo);
				orderNumber.setText(orderNo);

				String amount = attrArr[2];

				TextView totalAmount = (TextView) itemView
						.findViewById(R.id.totalAmount);
				// An amount equal to LesConst.EMPTY_VALUE hides the total line. Any other amount
				// is appended to the label text from the layout.
				if (LesConst.EMPTY_VALUE.equals(amount)) {
					totalAmount.setVisibility(View.GONE);
				} else {
					totalAmount.setText(totalAmount.getText() + amount);
				}

				// Reading index 5 means a record needs at least six fields; a shorter one throws,
				// is printed and skipped.
				String orderTime = attrArr[5];
				TextView orderTimeView = (TextView) itemView
						.findViewById(R.id.orderTime);
				orderTimeView.setText(orderTime);

				items.add(itemView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * After this, getCount returns 0 until addViews creates a new list.
	 */
	public void removeAllViews() {
		items = null;
	}

}
