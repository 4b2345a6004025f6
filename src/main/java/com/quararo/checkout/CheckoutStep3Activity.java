/*
 * Shows the last checkout screen. It sends the saved delivery details and the payment id to the
 * checkout service on a background thread, then updates the UI from the reply. onCreate binds the
 * views, builds the response handler, starts PullThread and then shows a saving dialog. PullThread
 * calls pullData, which fills a Message through MsgWrapper and posts it to respHandler. On success
 * the handler reveals the submitted box and lets listResults build any recommended products; on
 * failure it either asks for login or shows an error. One shared click listener serves the back
 * button, the order and explore links and the recommended product views.
 */
package com.quararo.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.MainActivity;
import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.DetailedProductListAdapter;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.profile.MyBookingsActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.webservice.endpoint.checkout.CheckoutStep3WS;

import java.util.List;

public class CheckoutStep3Activity extends ActivityBase {

	/**
	 * Same object as the activity, kept so the anonymous classes and the worker thread can pass it
	 * where a Context is needed.
	 */
	private final Context context = this;

	public Dialog loadingDialog;
	private Handler respHandler;

	private RelativeLayout backBtnBoxView;
	private LinearLayout orderSubmittedBox;
	private TextView loadError;
	private TextView seeAllOrdersView;
	private Button exploreView;
	private LinearLayout recommendsBoxView;
	private LinearLayout resultListBoxView;
	private DetailedProductListAdapter adapter;

	/**
	 * Read from the "payment_id" extra; it stays null when there is no intent or no such extra,
	 * and is then passed to the service as null.
	 */
	private String paymentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_step3);

		Intent intent = getIntent();
		if (intent != null) {
			paymentId = intent.getStringExtra("payment_id");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		orderSubmittedBox = (LinearLayout) findViewById(R.id.orderSubmittedBox);
		loadError = (TextView) findViewById(R.id.loadError);
		seeAllOrdersView = (TextView) findViewById(R.id.seeAllOrders);
		seeAllOrdersView.setOnClickListener(activityListener);

		exploreView = (Button) findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);

		recommendsBoxView = (LinearLayout) findViewById(R.id.recommendsBox);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		// Receives the Message posted by PullThread; the dialog is cancelled first so it closes on
		// every outcome, and any exception here is only printed.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {

					loadingDialog.cancel();

					// A what value of LesConst.YES is taken as a successful submission.
					if (msg.what == LesConst.YES) {

                        orderSubmittedBox.setVisibility(View.VISIBLE);

                        Bundle bundleRespData = msg.getData();
						String recommendPros = bundleRespData.getString("recommend_pros");

						// Recommendations are optional: with no "recommend_pros" value only the
						// confirmation box is shown.
						if (!Utils.isNullOrEmpty(recommendPros)) {
							listResults(recommendPros);
						}

					} else {
						Bundle bundleRespData = msg.getData();
						String loggedIn = bundleRespData.getString(LesConst.LOGGED_IN);
						// A non-empty LOGGED_IN entry is treated as a login request; the popup is
						// shown and the method returns before the error text appears.
						if (!Utils.isNullOrEmpty(loggedIn)) {
							popupLoginWindow();
							return;
						}

						loadError.setVisibility(View.VISIBLE);
						String errorMessage = bundleRespData.getString(LesConst.ERROR_MSG);
						if (!Utils.isNullOrEmpty(errorMessage)) {
							loadError.setText(errorMessage);
						} else {
							// Falls back to the generic DATA_UNLOADED text when the reply carries
							// no message of its own.
							loadError.setText(LesConst.DATA_UNLOADED);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// The request runs off the UI thread; the loading dialog is created right after the thread
		// starts.
		PullThread pullThread = new PullThread();
		pullThread.start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	/**
	 * Worker that performs the blocking web request and posts the message to respHandler once
	 * pullData returns.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	private void pullData(Message msg) {

        // Delivery details are read from deliveryItemSaved and forwarded unchanged, together with
        // paymentId, as the request parameters.
        String provinceId = deliveryItemSaved.getProvinceId();
        String cityId = deliveryItemSaved.getCityId();
        String countyId = deliveryItemSaved.getCountyId();
        String consignee = deliveryItemSaved.getConsignee();
        String phone = deliveryItemSaved.getPhone();
        String deliverWay = deliveryItemSaved.getDeliverWay();
        String payWay = deliveryItemSaved.getPayWay();
        String deliverTimeOption = deliveryItemSaved.getDeliverTimeOption();
        String address = deliveryItemSaved.getAddress();
        String deliveryAddressId = deliveryItemSaved.getDeliveryAddressId();
        String note = deliveryItemSaved.getNote();

        try {

			CheckoutStep3WS stepWS = new CheckoutStep3WS();
			String response = stepWS.request(context, provinceId, cityId, countyId, consignee, phone,
            deliverWay, payWay, deliverTimeOption, address, deliveryAddressId, note, paymentId);
			// MsgWrapper.wrap turns the raw response into the what code and data Bundle that the
			// handler reads; if the request throws, msg is posted as created, without those
			// values.
			MsgWrapper.wrap(response, msg);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Splits the recommendation string into entries and lets the adapter build views for them. For
	 * example, a string with two OBJECT_SP separators gives three entries.
	 */
	private void listResults(String recommendPros) {

		recommendsBoxView.setVisibility(View.VISIBLE);
		resultListBoxView.setVisibility(View.VISIBLE);

        String[] proInfoItems = recommendPros.split(LesConst.OBJECT_SP);
		// activityListener is handed to the adapter, so item views it wires up can reach the
		// listProItem branch of the click handler.
		adapter = new DetailedProductListAdapter(context, activityListener, proInfoItems);
		adapter.addViews();
		List<View> items = adapter.getItems();
		if (items != null && items.size() > 0) {
			int i = 0;
			int len = items.size();
			// Views are inserted at increasing indexes 0, 1, 2…, so they keep the adapter's order.
			while (i < len) {
				View view = items.get(i);
				resultListBoxView.addView(view, i++);
			}
		}
	}

	/**
	 * Dispatches by view id; clicks from views whose ids are not listed here are ignored.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (R.id.backBtnBox == v.getId()) {

				back();

			} else if (R.id.seeAllOrders == v.getId()) {

				Intent intent = new Intent(CheckoutStep3Activity.this, MyBookingsActivity.class);
				startActivity(intent);

			} else if (R.id.explore == v.getId()) {

				Intent intent = new Intent(CheckoutStep3Activity.this, MainActivity.class);
				startActivity(intent);

			} else if (R.id.listProItem == v.getId()) {

                // The product id is expected as the view's String tag and is passed on as
                // "pro_id"; a tag of another type would make this cast throw.
                String proId = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", proId);
				Intent intent = new Intent(CheckoutStep3Activity.this, TourismActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}

	};

}
