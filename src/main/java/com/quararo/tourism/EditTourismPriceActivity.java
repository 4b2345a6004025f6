/*
 * Shows one row per activity type of a tourism product, each with links to edit or add its prices.
 * onCreate starts PullThread to fetch price data through ManageTourismPricesWS and shows a loading
 * dialog. respHandler closes that dialog and calls fillPrices on success, or shows an error toast.
 * fillPrices splits the type id list, reads the optional prices JSON and inflates one row per
 * type, whose edit link shows how many prices exist. Clicks are routed by view id, and the type id
 * travels in the view tag.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.tourism.ManageTourismPricesWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTourismPriceActivity extends ActivityBase {
	private final Context context = this;
	/* Argv */
	private String productId;
	/**
	 * Separator-joined type ids from the last response, kept after fillPrices has split them into
	 * rows.
	 */
	private String typeIds = null;

	/* Layout in page */
	private RelativeLayout backBtnBoxView;
	private LinearLayout itemListView;

	public Dialog loadingDialog;
	private Handler respHandler;

	/**
	 * 1. Get passed-in parameters 2. Load the prices of the product 3. Render
	 * an item for each activity type
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_activities_price_list);

		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
		}

		// Back button
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		// Item list
		itemListView = (LinearLayout) findViewById(R.id.itemList);

		// Get the product data message
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Cancelling first closes the dialog on success, on error and when an
					// exception follows.
					loadingDialog.cancel();

					int respCode = msg.what;
					Bundle data = msg.getData();
					if (respCode == LesConst.YES) {
						// Finally fill in data
						fillPrices(data);
					} else {
						// Only one toast is shown per failure: a 404 message first, then a 500
						// message, else a generic connection notice.
						String errorMsg = msg.getData().getString(
								LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(errorMsg)) {
							Toast.makeText(EditTourismPriceActivity.this,
									errorMsg, Toast.LENGTH_SHORT).show();
							return;
						}

						errorMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(errorMsg)) {
							Toast.makeText(EditTourismPriceActivity.this,
									errorMsg, Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(EditTourismPriceActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
						return;
					}

				} catch (Exception e) {
					Toast.makeText(EditTourismPriceActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Messages are handled on the main thread only after onCreate returns, so loadingDialog is
		// assigned before handleMessage cancels it, even though the thread starts first.
		PullThread pullThread = new PullThread();
		pullThread.start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/** Click handler for the back, edit and add buttons */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) // Back button
			{
				// Back opens the completion screen for this product instead of finishing this
				// activity.
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				Intent intent = new Intent(EditTourismPriceActivity.this,
						com.quararo.tourism.CompleteTourismActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (R.id.editUnit == v.getId()) // Edit price
			{
				// The tag was set to the row's type id in fillPrices, so one listener serves every
				// row.
				String typeId = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId);
				Intent intent = new Intent(EditTourismPriceActivity.this,
						com.quararo.tourism.EditTourismActivityPriceListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (R.id.addUnit == v.getId()) // Add price
			{
				String typeId = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId);
				Intent intent = new Intent(EditTourismPriceActivity.this,
						com.quararo.tourism.EditTourismActivityPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/** Asynchronise data acquiring thread */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/** Pull unit price data */
	private void pullData(Message msg) {
		try {
			MsgWrapper.wrap((new ManageTourismPricesWS()).request(
					context, productId), msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Manage unit price data */
	private void fillPrices(Bundle data) {
		// "type_id" holds type ids joined by OBJECT_SP; when it is empty, no rows are built.
		typeIds = data.getString("type_id");
		if (Utils.isNullOrEmpty(typeIds))
			return;

		JSONObject result = null;
		String priceStr = data.getString("prices");
		if (!Utils.isNullOrEmpty(priceStr)) {
			try {
				// The prices text is UTF-8 decoded and parsed as a JSON object keyed by type id;
				// if parsing fails, result stays null and no row shows a count.
				result = new JSONObject((Utils.decodeUTF8(priceStr)));
			} catch (JSONException e) {
				// Unparsable prices are treated as none
			}
		}

		LayoutInflater inflate = LayoutInflater.from(context);
		String[] typeIdArr = typeIds.split(LesConst.OBJECT_SP);
		for (int i = 0; i < typeIdArr.length; i++) {
			String typeId = typeIdArr[i];

			LinearLayout itemLayout = (LinearLayout) inflate.inflate(
					R.layout.edit_tourism_activity_price, null);
			TextView unitHeader = (TextView) itemLayout
					.findViewById(R.id.unitHeader);
			unitHeader.setText(Utils.getTourismTypeIdText(typeId));

			// Edit price list
			TextView editUnit = (TextView) itemLayout
					.findViewById(R.id.editUnit);
			editUnit.setTag(typeId);
			editUnit.setOnClickListener(activityListener);

			// Get the amount of price list
			if (result != null && result.has(typeId)) {
				// The total of price list.
				int totalPrice = 0;
				try {
					// An array counts its entries, and any other value counts as one. For example,
					// {"3":[p1,p2]} gives type "3" a count of 2, so "N" in the tip becomes "2".
					Object values = result.get(typeId);
					if (values instanceof JSONArray) { // Muliple records
						totalPrice = ((JSONArray) values).length();
					} else {
						totalPrice = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				editUnit.setText(getResources().getString(R.string.add_price_tip)
								.replace("N", totalPrice + ""));

				// The edit link is made visible only here, when at least one price exists; an
				// empty array leaves it as inflated.
				if (totalPrice > 0) {
					editUnit.setVisibility(View.VISIBLE);
				}
			}

			// Add price
			TextView addUnit = (TextView) itemLayout.findViewById(R.id.addUnit);
			addUnit.setTag(typeId);
			addUnit.setOnClickListener(activityListener);

			// Add into list
			itemListView.addView(itemLayout, i);
		}
	}

}
