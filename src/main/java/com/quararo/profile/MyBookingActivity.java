/*
 * Loads one booking, chosen by the "order_id" extra, and lets the user who placed it cancel it or
 * its manager change its status. Each server call runs on a new thread that turns the reply into a
 * Message with MsgWrapper.wrap and sends it to one of three handlers: respHandler fills the page,
 * while cancelOrderHandler and manageOrderHandler update the status. Each handler cancels
 * loadingDialog, which is shown around every request. On failure each checks the login flag first,
 * then error texts, then falls back to a connection message. parseOrderInfo compares user ids to
 * decide which action buttons appear.
 */
package com.quararo.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.BookingItemAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.tourism.TourismActivity;
import com.quararo.webservice.endpoint.profile.CancelBookingWS;
import com.quararo.webservice.endpoint.profile.MyBookingWS;
import com.quararo.webservice.endpoint.profile.UpdateBookingWS;

import java.util.List;

public class MyBookingActivity extends ActivityBase {

	private final Context context = this;

	private String orderId;
	/**
	 * Status code taken from field 2 of the order record in parseOrderInfo.
	 */
	private int orderStatus;
	/**
	 * start and pageSize are the offset and page size sent to MyBookingWS; start is not changed in
	 * this class, so only the first page is asked for.
	 */
	private int start = 0;
	private int orderItemCount = 0;
	private int pageSize = LesConst.TOP_25;

	private RelativeLayout backBtnBoxVIew;

	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	private ScrollView scrollBoxView;
	private LinearLayout orderItemListBoxView;

	private TextView orderNoView;
	private TextView cancelOrderView;
	private TextView manageOrderView;
	private TextView orderStatusView;
	private TextView orderTimeView;
	private TextView totalAmountView;
	private TextView orderNoteView;
	private TextView payWayView;

	private Handler respHandler;
	private Handler cancelOrderHandler;
	private Handler manageOrderHandler;
	public Dialog loadingDialog;
	private BookingItemAdapter adapter;
	private CommonDialog manageOrderDialogView;
	private CommonDialog cancelOrderDialogView;
	private String units;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking);

		Intent intent = getIntent();
		if (intent != null) {
			orderId = Utils.toStringValue(intent.getStringExtra("order_id"), null);
		}

		backBtnBoxVIew = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxVIew.setOnClickListener(activityListener);

		// The banner fields, initBanner and rootActivityListener are not declared in this class
		// and come from the superclass.
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);

		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		orderItemListBoxView = (LinearLayout) findViewById(R.id.orderItemListBox);

		orderNoView = (TextView) findViewById(R.id.orderNo);

		cancelOrderView = (TextView) findViewById(R.id.cancelOrder);
		cancelOrderView.setOnClickListener(activityListener);

		manageOrderView = (TextView) findViewById(R.id.manageOrder);
		manageOrderView.setOnClickListener(activityListener);

		orderStatusView = (TextView) findViewById(R.id.orderStatus);
		orderTimeView = (TextView) findViewById(R.id.orderTime);
		totalAmountView = (TextView) findViewById(R.id.totalAmount);
		orderNoteView = (TextView) findViewById(R.id.orderNote);
		payWayView = (TextView) findViewById(R.id.payWay);

		// On YES it shows the scroll box, plus the ad banner when AppConst.SHOW_ADS is set, and
		// parses the order before its items. Otherwise it checks in order: a non-empty LOGGED_IN
		// value opens the login window; a 404 or 500 text is shown with the refresh button hidden;
		// anything else shows CONN_NOT_AVAILABLE and leaves the refresh button as it was, so a
		// retry may still be offered.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int what = msg.what;
					Bundle data = msg.getData();
					if (what == LesConst.YES) {
						scrollBoxView.setVisibility(View.VISIBLE);
						if (AppConst.SHOW_ADS) {
							bannerContainerBoxView.setVisibility(View.VISIBLE);
						}
						parseOrderInfo(data);
						parseOrderItems(data);
					} else {
						String loginState = data.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(loginState)) {
							popupLoginWindow();
							return;
						}

						String error404 = data.getString(LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(error404)) {
							loadFailedTextView.setText(error404);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
							return;
						}

						String error500 = data.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error500)) {
							loadFailedTextView.setText(error500);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
							return;
						}

						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					// Any exception while showing the reply, such as a record with fewer than
					// eleven fields, ends here with DATA_UNLOADED and no refresh button.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
					refreshBtnView.setVisibility(View.GONE);
				}
			}

		};

		// A successful cancel hides both action buttons and replaces the whole status text;
		// failures only raise a toast and leave the page as it is.
		cancelOrderHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int what = msg.what;
					Bundle data = msg.getData();
					if (what == LesConst.YES) {
						cancelOrderView.setVisibility(View.GONE);
						manageOrderView.setVisibility(View.GONE);
						orderStatusView.setText(getResources().getString(R.string.state_cancelled));
					} else {
						String loginState = data.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(loginState)) {
							popupLoginWindow();
							return;
						}

						String errorText = data.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(errorText)) {
							Toast.makeText(MyBookingActivity.this, errorText, Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(MyBookingActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyBookingActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}

		};

		manageOrderHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int what = msg.what;
					Bundle data = msg.getData();
					if (what == LesConst.YES) {
						// The new status text from the reply replaces the status line after the
						// order_status_lbl label.
						String newStatus = data.getString("new_status");
						orderStatusView.setText(getResources().getString(R.string.order_status_lbl) + newStatus);
					} else {
						String loginState = data.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(loginState)) {
							popupLoginWindow();
							return;
						}

						String errorText = data.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(errorText)) {
							Toast.makeText(MyBookingActivity.this, errorText, Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(MyBookingActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyBookingActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The request runs off the UI thread; its result reaches the page only through
		// respHandler.
		new PullThread().start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	class PullThread extends Thread {

		@Override
		public void run() {
			// msg is sent even if pullData failed, in which case it carries its default what and
			// an empty data bundle.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}

	}

	/**
	 * Remote interaction with server to get information
	 */
	private void pullData(Message msg) {
		try {
			String activityInfo = new MyBookingWS().request(context, orderId, start, pageSize);
			MsgWrapper.wrap(activityInfo, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseOrderInfo(Bundle data) {
		String order = data.getString("order");
		// Field layout after splitting on VALUE_SP: 1 order number, 2 status code, 3 status text
		// (UTF-8 encoded), 4 time, 5 amount, 6 pay-way code, 7 pay-way text, 8 note, 9 id of the
		// user who placed the order, 10 manager id; index 0 is not read.
		String[] orderInfo = order.split(LesConst.VALUE_SP);
		// Each value is appended to the text the view already holds, so that text serves as its
		// label.
		orderNoView.setText(orderNoView.getText() + orderInfo[1]);
		orderStatus = Utils.toIntValue(orderInfo[2]);
		orderStatusView.setText(orderStatusView.getText() + Utils.decodeUTF8(orderInfo[3]));
		orderStatusView.setTag(orderStatus + "");
		long orgUserId = Utils.toLongValue(orderInfo[9]);
		long managerId = Utils.toLongValue(orderInfo[10]);
		// Cancel is offered only to the user who placed the order and only while its status is
		// ORDER_UNACCEPTED; manage is offered to the manager whatever the status.
		if (orgUserId == AppConst.userState.getUserId()
				&& Utils.toIntValue(orderStatus) == LesConst.ORDER_UNACCEPTED) {
			cancelOrderView.setVisibility(View.VISIBLE);
		}
		if (managerId == AppConst.userState.getUserId()) {
			manageOrderView.setVisibility(View.VISIBLE);
		}
		orderTimeView.setText(orderTimeView.getText() + orderInfo[4]);

		String amountUnit = getResources().getString(R.string.money_rmb);
		String amountText = amountUnit + orderInfo[5];
		amountText = totalAmountView.getText() + amountText;
		// With view text L, unit U and amount 80, amountText is L+U+"80"; indexOf(U) returns the
		// length of L, so only U80 is coloured red.
		int indexOfAmount = amountText.indexOf(amountUnit);
		SpannableStringBuilder style = new SpannableStringBuilder(amountText);
		style.setSpan(new ForegroundColorSpan(Color.RED), indexOfAmount, amountText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalAmountView.setText(style);

		payWayView.setText(payWayView.getText() + Utils.decodeUTF8(orderInfo[7]));
		// The view shows the pay-way text from field 7 and keeps the pay-way code from field 6 as
		// its tag.
		payWayView.setTag(orderInfo[6]);
		orderNoteView.setText(orderNoteView.getText() + Utils.decodeUTF8(orderInfo[8]));
	}

	private void parseOrderItems(Bundle data) {
		orderItemCount = Utils.toIntValue(data.getString("order_item_count"));
		units = data.getString("pro_units");
		// The list box is shown only when the count is above 0, but rows are still built whenever
		// order_items is non-empty.
		if (orderItemCount > 0) {
			orderItemListBoxView.setVisibility(View.VISIBLE);
		}
		String items = data.getString("order_items");
		if (!Utils.isNullOrEmpty(items)) {
			String[] itemObjs = items.split(LesConst.OBJECT_SP);
			// The adapter gets activityListener, so clicks on row views, such as proName, come
			// back to the listener below.
			adapter = new BookingItemAdapter(context, activityListener, itemObjs, units);
			adapter.addViews();
			List<View> itemViews = adapter.getItems();
			if (itemViews != null && itemViews.size() > 0) {
				for (int i = 0; i < itemViews.size(); i++) {
					View itemView = itemViews.get(i);
					// Inserting at index i keeps the rows in adapter order ahead of any children
					// the list box already has.
					orderItemListBoxView.addView(itemView, i);
				}
			}
		}
	}

	/**
	 * Cancel order need interacting with remote server
	 */
	public void cancelOrder() {
		// Swaps loadingDialog for a saving dialog; the thread sends the wrapped CancelBookingWS
		// reply to cancelOrderHandler.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				String activityInfo = new CancelBookingWS().request(context, orderId);
				Message msg = new Message();
				MsgWrapper.wrap(activityInfo, msg);
				cancelOrderHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Manage order need interacting with remote server
	 */
	public void manageOrder(String orderStatus) {
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();

		// Copied into a final local so the anonymous Thread can read it; the parameter shadows the
		// orderStatus field.
		final String status = orderStatus;
		new Thread() {
			@Override
			public void run() {
				String activityInfo = new UpdateBookingWS().request(context, orderId, status);
				Message msg = new Message();
				MsgWrapper.wrap(activityInfo, msg);
				manageOrderHandler.sendMessage(msg);
			}
		}.start();
	}

	private OnClickListener activityListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.cancelOrder == v.getId()) {
				// Login is checked before any dialog opens. The confirm dialog is built on the
				// first click only, and later clicks rebind its listeners.
				boolean isLoggedIn = AppConst.userState.isLoggedIn();
				if (isLoggedIn) {
					LayoutInflater inflater = LayoutInflater.from(MyBookingActivity.this.context);
					View cfmBox = inflater.inflate(R.layout.confirm_del, null);
					if (cancelOrderDialogView == null) {
						cancelOrderDialogView = new CommonDialog(MyBookingActivity.this.context, cfmBox);
					}
					TextView pageTitle = (TextView) cancelOrderDialogView.findViewById(R.id.pageTitle);
					pageTitle.setText("你确认要取消这个预订吗？");
					TextView confirm = (TextView) cancelOrderDialogView.findViewById(R.id.delConfirm);
					confirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dismisses the dialog before the request starts, so only the loading
							// dialog stays on screen.
							cancelOrderDialogView.dismiss();
							cancelOrder();
						}
					});
					TextView cancel = (TextView) cancelOrderDialogView.findViewById(R.id.delCancel);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelOrderDialogView.dismiss();
						}
					});
					cancelOrderDialogView.show();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.manageOrder == v.getId()) {
				boolean isLoggedIn = AppConst.userState.isLoggedIn();
				if (isLoggedIn) {
					LayoutInflater inflater = LayoutInflater.from(MyBookingActivity.this.context);
					View opts = inflater.inflate(R.layout.popup_manage_booking_box, null);
					if (manageOrderDialogView == null) {
						manageOrderDialogView = new CommonDialog(MyBookingActivity.this.context, opts);
					}
					// All four options share this listener; the status sent is the clicked
					// option's tag, cast to String.
					OnClickListener optListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							manageOrderDialogView.dismiss();
							String optStatus = (String) v.getTag();
							manageOrder(optStatus);
						}
					};
					LinearLayout opt1 = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt1);
					opt1.setOnClickListener(optListener);
					LinearLayout opt2 = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt2);
					opt2.setOnClickListener(optListener);
					LinearLayout opt3 = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt3);
					opt3.setOnClickListener(optListener);
					LinearLayout opt4 = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt4);
					opt4.setOnClickListener(optListener);
					LinearLayout close = (LinearLayout) manageOrderDialogView.findViewById(R.id.closePopupInnerWrapper);
					close.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							manageOrderDialogView.dismiss();
						}
					});
					manageOrderDialogView.show();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.proName == v.getId()) {
				// The clicked row's tag holds the product id, passed on as "pro_id" to
				// TourismActivity.
				String sellerProId = v.getTag().toString();
				Bundle data = new Bundle();
				data.putString("pro_id", sellerProId);
				Intent intent = new Intent();
				intent.setClass(MyBookingActivity.this, TourismActivity.class);
				intent.putExtras(data);
				startActivity(intent);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new MyBookingActivity with the same order_id, so the booking is
				// requested again from scratch.
				Bundle data = new Bundle();
				data.putString("order_id", orderId);
				Intent intent = new Intent();
				intent.setClass(MyBookingActivity.this, MyBookingActivity.class);
				intent.putExtras(data);
				startActivity(intent);
			}
		}
	};

}
