/*
 * Shows one tourism listing, chosen by the "pro_id" extra, and handles booking and payment for it.
 * onCreate finds the views and assigns the result handlers. It then starts two worker threads: one
 * fetches a prepay id, and the other fetches the listing. The listing reply goes to respHandler,
 * which fills the page through showProduct, showPhotos and showSimilars. The price and unit JSON
 * from that reply feed popupBookingItems, where the user fills bookingBasket row by row;
 * bookingBasketStats and hasBookingItems total the basket. After alipayClicked or
 * wechatpayClicked, the payment id is polled every 2000 ms on payTaskExecutorService until a
 * payment is reported, and saved() then opens CheckoutActivity with the basket.
 */
package com.quararo.tourism;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alipay.sdk.app.PayTask;
import com.quararo.ArticleActivity;
import com.quararo.FlagActivity;
import com.quararo.R;
import com.quararo.TabMainActivity;
import com.quararo.WebPageActivity;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.tourism.checkout.CheckoutActivity;
import com.quararo.user.UserHomeActivity;
import com.quararo.util.DateFormatter;
import com.quararo.util.UrlLinker;
import com.quararo.webservice.endpoint.checkout.CheckoutAlipaySignWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutAlipaySynNoticeWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutWechatpaySynNoticeWS;
import com.quararo.webservice.endpoint.profile.SendMsgWS;
import com.quararo.webservice.endpoint.tourism.ShowTourismWS;
import com.quararo.webservice.endpoint.tourism.WishTourismWS;
import com.quararo.webservice.endpoint.tourism.buy.AddTourismToCartWS;
import com.quararo.webservice.endpoint.tourism.checkout.CheckoutPrepayWS;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourismActivity extends TourismActivityBase {

	/**
	 * Values of msg.what for alipayHandler. SDK_PAY_FLAG marks the return of PayTask.pay from the
	 * payment thread started in alipaySigned.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Upper limit on rescans for one payment. A failed or empty poll schedules another one 2000 ms
	 * later only while the counter is below 150. Tracing it: counts 0 through 149 each allow a
	 * retry, so one payment gets the first query plus at most 150 rescans, roughly 300 seconds of
	 * waiting plus request time.
	 */
	private static final int maxPayRespCheckTimes = 150;

	/**
	 * Rescan counter for Alipay polling. alipaySigned resets it to 0 and rescanAlipay raises it.
	 * Because it is static, every instance of this activity shares it.
	 */
	private static int alipayRespCheckedTimes;

	/**
	 * Rescan counter for WeChat polling. wechatpayClicked resets it to 0 and rescanWechatpay
	 * raises it. Like the Alipay counter, it is static and shared across instances.
	 */
	private static int wechatpayRespCheckedTimes;

	/**
	 * The activity itself, held in a final field so anonymous listeners and worker threads can
	 * hand it to inflaters, dialogs and web service requests.
	 */
	private final Context context = this;

	/**
	 * Runs the payment-status polls submitted by scanAlipay and scanWechatpay on up to 10 threads.
	 * onDestroy calls shutdownNow, and after that both scan methods return without submitting.
	 */
	private ExecutorService payTaskExecutorService = Executors.newFixedThreadPool(10);

	/**
	 * Drives the photo carousel. The field is initialised while the activity is constructed on the
	 * main thread, so its delayed runnables run on the main thread. onDestroy removes them all.
	 */
	private final Handler photoHandler = new Handler();

	private ScrollView scrollBoxView;

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private ImageView searchBtnView;
	private ImageView shareByBtnView;

	/**
	 * Receives every touch from dispatchTouchEvent. Its MyGestureDetector turns horizontal flings
	 * into photo changes.
	 */
	private GestureDetector gDetector = null;
	private ViewFlipper itemPhotosFlipperView;
	/**
	 * Index of the photo treated as current. Both the timer in showPhotos and onFling keep it
	 * wrapped to the range 0 to proPhotosCount - 1.
	 */
	private int pos = 0;

	private TextView proUnitView;
	private TextView proPriceView;
	private ImageView wishBtnView;
	private TextView photoCounterView;
	private TextView proTitleView;
	private TextView proDescView;
	private RelativeLayout reviewsBoxView;
	private ImageView reviewsIconView;
	private TextView reviewsView;
	private ImageView adderPhotoView;
	private TextView productGroupView;
	private TextView adderNameView;
	private TextView contactAdderView;
	private TextView proTypeTextView;

	private LinearLayout pricesBoxView;

	private FrameLayout mapBoxView;

	private TextView address1View;
	private TextView cityView;

	private LinearLayout aboutProBoxView;
	private TextView aboutProTextView;
	private TextView moreAboutProView;

	// Adder photo size (unused)
	private final int ADDER_PHOTO_WIDTH_HEIGHT = 80;

	private LinearLayout itemPhotoBox2View;
	private ImageView itemPhotoBox21View;
	private LinearLayout propertiesBoxView;
	private LinearLayout itemPhotoBox3View;
	private ImageView itemPhotoBox31View;
	private LinearLayout articlesBoxView;
	private LinearLayout articlesView;
	private LinearLayout relProsBoxView;
	private LinearLayout relProsView;
	private TextView moreRelProsView;

	private TextView buyItemView;

	private LinearLayout successBoxView;

	/**
	 * Read from the "pro_id" extra in onCreate. It is sent with the listing, wish, cart and
	 * checkout requests.
	 */
	private String productId;
	/**
	 * Filled by showPhotos. proPhotosCount stays 0 when the listing has no product photos, and
	 * onFling then ignores every fling.
	 */
	private String[] proPhotosArr = null;
	private int proPhotosCount = 0;

	/**
	 * Raw JSON strings taken from the listing. price maps each type key to an array of objects
	 * with code, price and desc; units maps a code to its display unit. showProduct stores both,
	 * and popupBookingItems builds no rows while price is empty.
	 */
	private String price = null;
	private String units = null;

	/**
	 * Replaced on each call to answerMsg or alipaySigned. answerHandler and alipayHandler cancel
	 * it when their reply arrives.
	 */
	public Dialog loadingDialog;

	/**
	 * Each of these two dialogs is created on first use and then reused; later openings only
	 * refill and rewire its contents.
	 */
	private FullScreenBgDialog bookingItemsDialog;
	private FullScreenBgDialog bookingBoxDialog;

	/**
	 * moreDescDialogView is built once and reused for every long description. answerMsgDialogView
	 * is built anew on each contact click.
	 */
	private CommonDialog moreDescDialogView;
	private FullScreenBgDialog answerMsgDialogView;

	/**
	 * Built anew on every call to discardConfirm.
	 */
	private CommonDialog discardConfirmDialogView;
	private FullScreenBgDialog bookConfirm;

	/**
	 * Maps a bookingItemId (type key, "-", display unit) to the price entry JSONObject taken from
	 * the price array. On confirm, the strings num, date and time are added to that entry. An
	 * entry confirmed with quantity 0 is removed. bookingBasketStats, hasBookingItems and saved
	 * all read this basket.
	 */
	final JSONObject bookingBasket = new JSONObject();

	/**
	 * Full image URLs joined by OBJECT_SP. showPhotos builds it, and each carousel image passes it
	 * to the gallery as "image_set".
	 */
	String photoItemsInfo = "";

	/**
	 * The payment id that both payment flows poll. prepayRespHandler sets it from "pay_id", and
	 * alipaySigned overwrites it from "payment_id". wechatpayClicked refuses to proceed while it
	 * is empty.
	 */
	private String initialPayId = null;
	public String subject = "悦田农旅订单";

	// ------------------Handler-------------------

	private Handler respHandler;
	/**
	 * Every Handler here is assigned in onCreate before the worker threads start. The threads only
	 * send Messages, and the view work happens in handleMessage.
	 */
	private Handler titleHandler;
	private Handler productWishHandler;

	private Handler answerHandler;
	private Handler prepayRespHandler;

	private Handler alipayHandler;
	private Handler alipaySignHandler;
	private Handler alipayRespHandler;

	private Handler wechatpayRespHandler;

	// ------------------endHandler-------------------

	// ------------------Listener-------------------

	// 活动主体事件
	private OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			// 返回
			if (R.id.backBtnBox == view.getId()) {

				// Leaving with booked items asks for confirmation first. discardConfirm calls
				// back() only when the user confirms.
				if (hasBookingItems()) {
					discardConfirm();
				} else {
					back();
				}

			} else if (R.id.contactAdder == view.getId()) { // 留言

				// The recipient id is the tag that showProduct sets from the listing's contact
				// field. Before the listing loads, the tag is null.
				final String userId = (String) view.getTag();

				// A new form and dialog are built on every click, so text typed into an earlier
				// dialog is not kept.
				View msgForm = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
				answerMsgDialogView = new FullScreenBgDialog(context, msgForm);
				answerMsgDialogView.getWindow().setGravity(Gravity.FILL);

				Button cancelBtn = (Button) msgForm.findViewById(R.id.cancelBtn);

				// 取消消息输入
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						answerMsgDialogView.cancel();
					}
				});

				Button answerBtn = (Button) msgForm.findViewById(R.id.finishBtn);

				// 回复消息
				answerBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						// The input is looked up through the dialog at click time. An empty
						// message only moves focus back to the input and sends nothing.
						EditText msgInp = (EditText) answerMsgDialogView.findViewById(R.id.msgInp);
						String modelDesc = msgInp.getText().toString();

						if (modelDesc.equals("")) {
							msgInp.requestFocus();
							return;
						}

						// No message id is passed. answerMsg shows a loading dialog, and
						// answerHandler closes this dialog when the send succeeds.
						answerMsg(null, userId, modelDesc);
					}
				});

				answerMsgDialogView.show();

			} else if (R.id.moreAboutPro == view.getId() || R.id.moreRelPros == view.getId()) {

				// Nothing to do

			} else if (R.id.searchBtn == view.getId()) {

				// Search
				Bundle bundle = new Bundle();
				bundle.putString("tab", "tab1");

				TourismActivity.this.startActivity(new Intent(TourismActivity.this, TabMainActivity.class).putExtras(bundle));

			} else if (R.id.shareByBtn == view.getId()) {

				// Share
				shareProduct();

			} else if (R.id.wishBtn == view.getId()) {

				// Merchandise collection
				if (AppConst.userState.isLoggedIn()) {
					// Only logged-in users reach this request. productWishHandler then sets the
					// icon from the faved flag that the server sends back.
					wishTourism();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.flagBtn == view.getId()) {

				// Report this listing
				if (AppConst.userState.isLoggedIn()) {
					// The report screen receives this listing's id and the tourism item type.
					// Logged-out users get the login window instead.
					TourismActivity.this.startActivity(new Intent(TourismActivity.this, FlagActivity.class)
							.putExtra("item_id", productId).putExtra("type", LesConst.ITEM_TYPE_BIZ_TOURISM));
				} else {
					popupLoginWindow();
				}
			} else if (R.id.productItem == view.getId()) {

				// Products
				String proId = (String) view.getTag();

				// showSimilars tags each related row with its product id. Clicking a row opens a
				// new TourismActivity for that id, placed on top of this one.
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", proId);
				TourismActivity.this.startActivity(new Intent(TourismActivity.this, TourismActivity.class).putExtras(bundle));

			} else if (R.id.buyItem == view.getId()) {

				if (AppConst.userState.isLoggedIn()) {
					// Booking needs a logged-in user. The dialog is rebuilt from the stored price
					// and units JSON each time it opens.
					popupBookingItems();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.buyAndPay == view.getId()) {

				if (AppConst.userState.isLoggedIn()) {
					// Paying needs a basket whose total quantity and total money are both
					// positive. Otherwise only the invalid_booking toast appears.
					if (hasBookingItems()) {
						popupPayWindow();
					} else {
						Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.invalid_booking), Toast.LENGTH_SHORT).show();
					}
				} else {
					popupLoginWindow();
				}
			}
		}
	};

	/**
	 * Attached to the quantity input in the booking box. An OnKeyListener runs before the view
	 * handles the key, so the text it checks is the value before this key. It fires on key down
	 * and key up alike, and returning false lets the EditText still process the key.
	 */
	private OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			EditText editText = (EditText) view;
			int quantity = Utils.toIntValue(editText.getText().toString());
			// With "0" in the box, any key press brings up the toast, because toIntValue gives 0.
			if (quantity <= 0) {
				Toast.makeText(TourismActivity.this, "请输入数字", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	};

	private OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		// Checks only when focus leaves the input. The value is reported but not corrected.
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus && !Utils.isIntegerNumber(((EditText) view).getText().toString())) {
				Toast.makeText(TourismActivity.this, "数字无效", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Steps the quantity in the booking box. The EditText is looked up in the clicked button's
	 * parent, so both buttons must sit in the same LinearLayout as R.id.quantity.
	 */
	private OnClickListener bookingPopupListener = new OnClickListener() {
		public void onClick(View view) {
			if (R.id.quantityMinus == view.getId()) {
				LinearLayout layout = (LinearLayout) view.getParent();
				EditText editText =  (EditText) layout.findViewById(R.id.quantity);
				int quantity = Utils.toIntValue(editText.getText());
				// The value cannot go below 0: 1 becomes 0, and 0 stays 0. A 0 lets the confirm
				// step remove an item that is already in the basket.
				if (quantity >= 1) {
					editText.setText(--quantity + "");
				}
			} else if (R.id.quantityPlus == view.getId()) {
				LinearLayout layout = (LinearLayout) view.getParent();
				EditText editText =  (EditText) layout.findViewById(R.id.quantity);
				// There is no upper limit: 5 becomes 6.
				editText.setText((Utils.toIntValue(editText.getText()) + 1) + "");
			}
		}
	};
	// ----------------end之Listener---------------------

	/**
	 * discard booking items confirmation
	 */
	private void discardConfirm() {
		View confirmForm = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		discardConfirmDialogView = new CommonDialog(context, confirmForm);

		TextView pageTitle = (TextView) discardConfirmDialogView.findViewById(R.id.pageTitle);
		// Reuses the generic delete-confirmation layout, giving it the booking-cancel title.
		pageTitle.setText(getResources().getString(R.string.booking_cancelling_confirm));

		TextView delConfirm = (TextView) discardConfirmDialogView.findViewById(R.id.delConfirm);

		// callback function
		delConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				discardConfirmDialogView.cancel();
				// The dialog is closed before back() runs.
				back();
			}
		});

		TextView delCancel = (TextView) discardConfirmDialogView.findViewById(R.id.delCancel);

		// cancel listener
		delCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				discardConfirmDialogView.cancel();
			}
		});

		discardConfirmDialogView.show();
	}

	/**
	 * add to cart
	 */
	public void addToCart(final String proId, final String price, final String qunit, final String quantity) {
		// Runs the request off the main thread, and addProToCartHandler shows the success box when
		// it succeeds. The confirm step calls this for additions, updates and removals alike,
		// passing the quantity text as typed, for example "0" for a removal.
		new Thread() {
			@Override
			public void run() {
				String json = new AddTourismToCartWS().request(context, proId + "", price, qunit, quantity);
				Message msg = new Message();
				MsgWrapper.wrap(json, msg);
				addProToCartHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * bookingItemsDialog
	 */
	private void popupBookingItems() {

		// add listener of popuping booking items form
		final LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh form is inflated on every call, but it becomes the dialog's content only the
		// first time. Later calls reuse the existing dialog and rebuild its list below.
		View bookingItemsForm = inflater.inflate(R.layout.popup_booking_items_box, null);

		if (null == bookingItemsDialog) {
			bookingItemsDialog = new FullScreenBgDialog(context, bookingItemsForm);
			bookingItemsDialog.getWindow().setGravity(Gravity.FILL);
		}

		// Close
		TextView clsBtn = (TextView) bookingItemsDialog.findViewById(R.id.closeBooking);
		clsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				bookingItemsDialog.cancel();
			}
		});

		TextView popupTitle = (TextView) bookingItemsDialog.findViewById(R.id.popupTitle);
		popupTitle.setText(getResources().getString(R.string.book_tourism));

		LinearLayout panel = (LinearLayout) bookingItemsDialog.findViewById(R.id.popupList);
		// The dialog is reused, so the list must be cleared first or rows would pile up across
		// openings.
		panel.removeAllViews();

		// Buy and jump payment
		TextView buyAndPay = (TextView) bookingItemsDialog.findViewById(R.id.buyAndPay);
		// This button goes through activityListener, which checks login and hasBookingItems before
		// opening the pay window.
		buyAndPay.setOnClickListener(activityListener);
		// With no price JSON, the dialog opens with an empty list and only the basket summary.
		if (!Utils.isNullOrEmpty(price)) {
			try {
				// units must also parse as JSON. A JSONException from either string drops to the
				// catch, which shows the prices_unloaded toast with whatever rows were already
				// added.
				final JSONObject unitsObj = new JSONObject(units);
				JSONObject prices = new JSONObject(price);
				final JSONArray keys = prices.names(); // 所有的key
				int keysCount = null != keys ? keys.length() : 0;
				if (null != keys && keysCount > 0) {
					for (int i = 0;i < keysCount; i++) {
						// Existing JSON Array of JSON Objects
						final String key = (String) keys.get(i);
						// One header row per type key. It is added only when that key has at least
						// one price entry.
						View booking = inflater.inflate(R.layout.popup_booking_items_header_box, null);
						TextView unitRowHeader = ((TextView) booking.findViewById(R.id.unitRowHeader));
						unitRowHeader.setText(Utils.getTourismTypeIdText(key));

						Object obj = prices.get(key);
						// A value that is not a JSONArray is skipped, along with its header.
						if (obj instanceof JSONArray) {
							int valuesCount = ((JSONArray) obj).length();
							if (valuesCount > 0) {
								panel.addView(booking);
							}
							for (int j = 0; j < valuesCount; j++) {
								final JSONObject js = (JSONObject) ((JSONArray) obj).get(j);
								// The code is replaced by its display unit when units has it, and
								// that text becomes part of the row id. Example: key "3" with code
								// "d", which units maps to "day", gives bookingItemId "3-day". A
								// code missing from units is used as it is.
								String unit = js.getString("code");
								if (unitsObj.has(unit)) {
									unit = unitsObj.getString(unit);
								}
								// build a booking box item
								final String bookingItemId = key + "-" + unit;
								final String itemPrice = js.getString("price");
								final String itemDesc = js.getString("desc");

								final View bookingItem = inflater.inflate(R.layout.popup_booking_item_box, null);

								// The tag lets bookingBasketStats match this row to its basket
								// entry.
								bookingItem.setTag(bookingItemId);

								TextView priceView = (TextView) bookingItem.findViewById(R.id.price);
								// Built from money_rmb, the price formatted by Utils.calculate2,
								// "/" and the unit.
								String pricesText = getResources().getString(R.string.money_rmb) + Utils.calculate2(Utils.toDoubleValue(itemPrice)) + "/" + unit;
								priceView.setText(pricesText);

								TextView descView = (TextView) bookingItem.findViewById(R.id.desc);
								descView.setText(itemDesc);
								// Only descriptions longer than TOP_30 characters get a click
								// handler that shows the full text. Shorter ones are shown as they
								// are.
								if (itemDesc.length() > LesConst.TOP_30) {
									descView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {

											if (null == moreDescDialogView) {
												View moreDesc = LayoutInflater.from(context).inflate(R.layout.details_box, null);
												moreDescDialogView = new CommonDialog(context, moreDesc);
											}

											// Close
											ImageView clsBtn = (ImageView) moreDescDialogView.findViewById(R.id.closeBox);
											clsBtn.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick (View view) {
													moreDescDialogView.cancel();
												}
											});

											TextView detailsView = (TextView) moreDescDialogView.findViewById(R.id.details);
											detailsView.setText(itemDesc);
											moreDescDialogView.show();
										}
									});
								}

								// An empty description takes no space in the row.
								if (Utils.isNullOrEmpty(itemDesc)) {
									descView.setVisibility(View.GONE);
								}

								// Show booking box
								TextView bookingAction = (TextView) bookingItem.findViewById(R.id.itemAction);
								bookingAction.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										// Same reuse pattern as the list dialog: the form passed
										// here is used only the first time, so every listener and
										// field below is set again on each opening.
										View bookingForm = inflater.inflate(R.layout.popup_booking_box, null);

										if (null == bookingBoxDialog) {
											bookingBoxDialog = new FullScreenBgDialog(context, bookingForm);
											bookingBoxDialog.getWindow().setGravity(Gravity.FILL);
										}

										// Close
										TextView clsBtn = (TextView) bookingBoxDialog.findViewById(R.id.closeBooking);
										clsBtn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												bookingBoxDialog.cancel();
											}
										});

										TextView popupTitle = (TextView) bookingBoxDialog.findViewById(R.id.popupTitle);
										popupTitle.setText(Utils.getTourismTypeIdText(key));

										TextView quantityMinus = ((TextView) bookingBoxDialog.findViewById(R.id.quantityMinus));
										quantityMinus.setOnClickListener(bookingPopupListener);

										// Defaults for an item not yet booked: quantity 1 and no
										// preset date or time.
										String quantity = "1";
										String arriveDate = "";
										String arriveTime = "";

										// An item already in the basket fills the box with its
										// saved num, date and time. A JSONException here only
										// shows a toast, and the defaults stay.
										if (bookingBasket.has(bookingItemId)) {
											JSONObject es = null;
											try {
												es = (JSONObject) bookingBasket.get(bookingItemId);
												quantity = (String) es.get("num");
												arriveDate = (String) es.get("date");
												arriveTime = (String) es.get("time");
											} catch (JSONException e) {
												Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.adding_failed), Toast.LENGTH_SHORT).show();
											}
										}

										final EditText quantityView = ((EditText) bookingBoxDialog.findViewById(R.id.quantity));
										quantityView.setText(quantity);
										quantityView.setOnKeyListener(keyListener);
										quantityView.setOnFocusChangeListener(focusListener);
										quantityView.setFocusableInTouchMode(true);

										TextView quantityPlus = ((TextView) bookingBoxDialog.findViewById(R.id.quantityPlus));
										quantityPlus.setOnClickListener(bookingPopupListener);

										final DatePicker arriveDateView = (DatePicker) bookingBoxDialog.findViewById(R.id.arriveDate);
										// Saved dates have the form year-month-day. DatePicker
										// months run from 0 to 11, so the month part is lowered by
										// one; for example "07" becomes 6. With no saved date, the
										// picker keeps its initial date.
										if (!Utils.isNullOrEmpty(arriveDate)) {
											String[] arriveDateSpeaker = arriveDate.split("-");
											arriveDateView.init(Utils.toIntValue(arriveDateSpeaker[0]), Utils.toIntValue(arriveDateSpeaker[1]) - 1, Utils.toIntValue(arriveDateSpeaker[2]), null);
										}

										TimePicker arriveDateTimeView = (TimePicker) bookingBoxDialog.findViewById(R.id.arriveDateTime);
										arriveDateTimeView.setIs24HourView(true);
										// Saved times have the form hour:minute:second, and only
										// the hour and minute are restored. A new item starts at
										// 00:00.
										if (!Utils.isNullOrEmpty(arriveTime)) {
											String[] arriveTimeSpeaker = arriveTime.split(":");
											arriveDateTimeView.setCurrentHour(Utils.toIntValue(arriveTimeSpeaker[0]));
											arriveDateTimeView.setCurrentMinute(Utils.toIntValue(arriveTimeSpeaker[1]));
										} else {
											arriveDateTimeView.setCurrentHour(0);
											arriveDateTimeView.setCurrentMinute(0);
										}

										// Final copy so the confirm listener below can read the
										// picker.
										final TimePicker arriveDateTime = arriveDateTimeView;

										TextView confirmView = (TextView) bookingBoxDialog.findViewById(R.id.confirmBooking);
										confirmView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												String quantity = quantityView.getText().toString();
												// Rejects empty or non-integer text. A quantity of 0
												// or less is refused only for a new item; for an
												// item already in the basket, 0 means remove it.
												if (Utils.isNullOrEmpty(quantity) || !Utils.isIntegerNumber(quantity) || (!bookingBasket.has(bookingItemId) && Utils.toIntValue(quantity) <= 0)) {
													Toast.makeText(TourismActivity.this, "数量无效", Toast.LENGTH_SHORT).show();
													quantityView.requestFocus();
													return;
												}

												int y = arriveDateView.getYear();
												int m = arriveDateView.getMonth();

												// The picker's 0-based month is raised by one before
												// formatting. The time is stored as hour:minute
												// followed by ":00", so saved entries always carry
												// zero seconds.
												final String arriveDate = y + "-" + DateFormatter.formatMonth(m + 1) + "-" + DateFormatter.formatDay(arriveDateView.getDayOfMonth());
												final String arriveTime = Utils.formatHourMin(arriveDateTime.getCurrentHour()) + ":" + Utils.formatHourMin(arriveDateTime.getCurrentMinute()) + ":00";

												boolean updated = false;

												// An item already in the basket counts as an update,
												// even when the update removes it.
												if (bookingBasket.has(bookingItemId)) {
													updated = true;
													try {
														if (Utils.toIntValue(quantity) == 0) {
															bookingBasket.remove(bookingItemId);
														} else {
															JSONObject es = bookingBasket.getJSONObject(bookingItemId);
															es.put("num", quantity);
															es.put("date", arriveDate);
															es.put("time", arriveTime);
														}
													} catch (JSONException e) {
														Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.adding_failed), Toast.LENGTH_SHORT).show();
													}
												} else {
													// js, the price entry itself, is extended and
													// stored. The basket entry therefore keeps price,
													// code and desc beside num, date and time, and the
													// totals later read price from it.
													try {
														if (Utils.toIntValue(quantity) > 0) {
															js.put("num", quantity);
															js.put("date", arriveDate);
															js.put("time", arriveTime);
															bookingBasket.put(bookingItemId, js);
														}
													} catch (JSONException e) {
														Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.adding_failed), Toast.LENGTH_SHORT).show();
													}
												}

												// The cart request is sent for every confirmed
												// change, removals included. The basket summary is
												// refreshed at once from local data, without waiting
												// for the server's reply.
												addToCart(productId, itemPrice, bookingItemId, quantity);
												bookingBasketStats();

												if (updated) {
													Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.added), Toast.LENGTH_SHORT).show();
												}

												bookingBoxDialog.cancel();
											}
										});
										bookingBoxDialog.show();
									}
								});
								// Each price row is added under its type header, in the order of
								// the price array.
								panel.addView(bookingItem);
							} // j
						} // instanceof
					} // i
				} // null != keys
			} catch (JSONException e) {
				Toast.makeText(this, getResources().getString(R.string.prices_unloaded), Toast.LENGTH_SHORT).show();
			}
		} // !isNullOrEmpty(price)
		// The basket outlives each opening of this dialog, so the row labels and title are
		// restored from it here.
		bookingBasketStats();
		bookingItemsDialog.show();
	}

	/**
	 * Reads views of bookingItemsDialog, so it may run only after popupBookingItems has created
	 * that dialog.
	 */
	private void bookingBasketStats() {
		TextView popupTitle = (TextView) bookingItemsDialog.findViewById(R.id.popupTitle);
		LinearLayout panel = (LinearLayout) bookingItemsDialog.findViewById(R.id.popupList);

		// Buy and jump payment
		LinearLayout buyAndPayBoxView = (LinearLayout) bookingItemsDialog.findViewById(R.id.buyAndPayBox);

		double totalMoney = 0;
		int totalQuantity = 0;
		final int itemCount = panel.getChildCount();

		// The first pass totals quantity and money over the basket, taking each price from the
		// stored price entry. Example: entries with num "2" at price 50 and num "1" at price 30
		// give a quantity of 3 and money of 130.
		try {
			JSONArray keys = bookingBasket.names(); // 所有的key
			int keysCount = 0;
			if (null != keys && (keysCount = keys.length()) > 0) {
				for (int i = 0; i < keysCount; i++) {
					String key = (String) keys.get(i);
					JSONObject js = bookingBasket.getJSONObject(key);
					if (null == js) {
						continue;
					}

					int quantity = Utils.toIntValue(js.get("num"));
					String arriveDate = (String) js.get("date");
					totalQuantity += quantity;
					double price = Utils.toDoubleValue(js.get("price"));
					totalMoney += price * quantity;
				}

				// Show the booked quantity and date of every item
				for (int i = 0; i < itemCount; i++) {
					final View child = panel.getChildAt(i);
					final String bookingItemId = (String) child.getTag();
					if (null == bookingItemId) {
						continue;
					}

					JSONObject js = null;
					int quantity = 0;

					if (bookingBasket.has(bookingItemId)) {
						js = bookingBasket.getJSONObject(bookingItemId);
					}

					String arriveDate = null;
					if (null != js) {
						quantity = Utils.toIntValue(js.get("num"));
						arriveDate = (String) js.get("date");
					}

					TextView bookingQuantityView = (TextView) child.findViewById(R.id.copies);
					TextView bookingArriveTimeView = (TextView) child.findViewById(R.id.time);
					TextView bookingAction = (TextView) child.findViewById(R.id.itemAction);

					if (quantity > 0) {
						if (null != bookingQuantityView && null != bookingArriveTimeView && null != bookingAction) {
							// A booked row shows "X" and its quantity, plus the saved arrival
							// date, and its action changes to update.
							bookingQuantityView.setText("X" + quantity);
							bookingArriveTimeView.setText(getResources().getString(R.string.booked_date) + arriveDate);
							bookingArriveTimeView.setVisibility(View.VISIBLE);
							bookingAction.setText(getResources().getString(R.string.update));
						}
					} else if (quantity == 0) {
						if (null != bookingQuantityView && null != bookingArriveTimeView && null != bookingAction) {
							bookingQuantityView.setText("");
							bookingArriveTimeView.setText("");
							bookingArriveTimeView.setVisibility(View.GONE);
							bookingAction.setText(getResources().getString(R.string.add));
						}
					}
				}
			} else {
				// An empty basket resets the title and clears every row's quantity and date.
				popupTitle.setText(getResources().getString(R.string.book_tourism));

				for (int i = 0; i < itemCount; i++) {
					final View child = panel.getChildAt(i);
					TextView bookingQuantityView = (TextView) child.findViewById(R.id.copies);
					TextView bookingArriveTimeView = (TextView) child.findViewById(R.id.time);
					TextView bookingAction = (TextView) child.findViewById(R.id.itemAction);
					if (null != bookingQuantityView && null != bookingArriveTimeView) {
						bookingQuantityView.setText("");
						bookingArriveTimeView.setText("");
						bookingArriveTimeView.setVisibility(View.GONE);
						bookingAction.setText(getResources().getString(R.string.add));
					}
				}
			}
		} catch (JSONException e) {
			Toast.makeText(this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
		}

		// The pay box and the summary title appear only when some quantity is booked. N and M in
		// the booking_basket_tip text are replaced by the total quantity and the
		// calculate2-formatted money, for example 3 and 130.
		boolean isBookingValid = false;
		if (totalQuantity > 0) {
			isBookingValid = true;
		}

		if (isBookingValid) {
			buyAndPayBoxView.setVisibility(LinearLayout.VISIBLE);
			popupTitle.setText(getResources().getString(R.string.booking_basket_tip).replace("N", totalQuantity + "").replace("M", Utils.calculate2(totalMoney)));
		} else {
			buyAndPayBoxView.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Computes the same totals as bookingBasketStats but touches no views, so the back key and the
	 * pay button can call it at any time. Both totals must be positive: a basket whose entries all
	 * cost 0 counts as empty.
	 */
	private boolean hasBookingItems() {
		boolean hasBooking = false;
		double totalMoney = 0;
		int totalQuantity = 0;

		try {
			JSONArray keys = bookingBasket.names(); // 所有的key
			int keysCount = 0;
			if (null != keys && (keysCount = keys.length()) > 0) {
				for (int i = 0; i < keysCount; i++) {
					String key = (String) keys.get(i);
					JSONObject js = bookingBasket.getJSONObject(key);
					if (null == js) {
						continue;
					}

					int quantity = Utils.toIntValue(js.get("num"));
					totalQuantity += quantity;
					double price = Utils.toDoubleValue(js.get("price"));
					totalMoney += price * quantity;
				}
			}
		} catch (JSONException e) {
			// Keep the totals counted so far
		}

		if (totalQuantity > 0 && totalMoney > 0) {
			hasBooking = true;
		}

		return hasBooking;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate and setContentView must come before every findViewById below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism);

		Intent intent = getIntent();
		if (null != intent) {
			// itemId receives the same id, so the sharing fields and the gallery bundle refer to
			// this listing.
			productId = intent.getStringExtra("pro_id");
			itemId = productId;
		}

		// ------------------Set share parameter-------------------

		// Weixin
		wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));

		// Share type from the launching intent, 1 when absent.
		mShareType = getIntent().getIntExtra("key_share_type", 1);

		// Weibo
		AuthInfo cfg = new AuthInfo(this, AppConst.KVS.get(AppConst.WEIBO_AK), "https://www.tourism-app.example/login",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The Weibo API is created and registered with the app key from AppConst.KVS and the scope
		// list above.
		mWBAPI = WBAPIFactory.createWBAPI(this);
		mWBAPI.registerApp(this, cfg);

		// ------------------End sharing parameter-------------------

		// Back
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		// The back box goes through activityListener, which asks for confirmation when the basket
		// is not empty.
		backBtnBoxView.setOnClickListener(activityListener);

		// 1 Page Title
		pageTitleView = (TextView) findViewById(R.id.pageTitle);

		// 2 Search type
		searchBtnView = (ImageView) findViewById(R.id.searchBtn);
		// Find types of search clicks
		searchBtnView.setOnClickListener(activityListener);

		// 3 Share
		shareByBtnView = (ImageView) findViewById(R.id.shareByBtn);
		// Share click
		shareByBtnView.setOnClickListener(activityListener);
		// ------------------Ad box-------------------
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		// initBanner runs once the banner views are found. The box becomes visible only in
		// showProduct, and only when AppConst.SHOW_ADS is set.
		initBanner();
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		// ------------------End advertising box-------------------

		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);

		// Picture carousel
		itemPhotosFlipperView = (ViewFlipper) findViewById(R.id.itemPhotosFlipper);

		// The listener decides fling direction; dispatchTouchEvent feeds this detector.
		gDetector = new GestureDetector(new MyGestureDetector());

		// Special prices
		proUnitView = (TextView) findViewById(R.id.priceUnit);
		proPriceView = (TextView) findViewById(R.id.proPrice);

		// Merchandise collection
		wishBtnView = (ImageView) findViewById(R.id.wishBtn);
		wishBtnView.setOnClickListener(activityListener);
		// Report button; a logged-out user gets the login window instead.
		findViewById(R.id.flagBtn).setOnClickListener(activityListener);
		photoCounterView = (TextView) findViewById(R.id.photoCounter);

		// Product title
		proTitleView = (TextView) findViewById(R.id.proTitle);

		// Brief
		proDescView = (TextView) findViewById(R.id.proDesc);

		// Reviews box
		reviewsBoxView = (RelativeLayout) findViewById(R.id.reviewsBox);

		// Image of opinions or suggestions
		reviewsIconView = (ImageView) findViewById(R.id.reviewsIcon);

		// Opinion or suggestion statistics
		reviewsView = (TextView) findViewById(R.id.reviews);

		// author
		adderPhotoView = (ImageView) findViewById(R.id.adderPhoto);
		productGroupView = (TextView) findViewById(R.id.productGroup);
		adderNameView = (TextView) findViewById(R.id.adderName);

		// Contact Me
		contactAdderView = (TextView) findViewById(R.id.contactAdder);

		// Contact Me listener
		contactAdderView.setOnClickListener(activityListener);

		proTypeTextView = (TextView) findViewById(R.id.proTypeText);

		// Pricing Box
		pricesBoxView = (LinearLayout) findViewById(R.id.pricesBox);

		// map
		mapBoxView = (FrameLayout) findViewById(R.id.mapBox);

		// Where
		address1View = (TextView) findViewById(R.id.address1);
		cityView = (TextView) findViewById(R.id.city);

		// About the product
		aboutProBoxView = (LinearLayout) findViewById(R.id.aboutProBox);
		aboutProTextView = (TextView) findViewById(R.id.aboutProText);
		moreAboutProView = (TextView) findViewById(R.id.moreAboutPro);
		moreAboutProView.setOnClickListener(activityListener);

		// Other pictures
		itemPhotoBox2View = (LinearLayout) findViewById(R.id.itemPhotoBox2);
		itemPhotoBox21View = (ImageView) findViewById(R.id.itemPhotoBox21);

		// Classification and related properties
		propertiesBoxView = (LinearLayout) findViewById(R.id.propertiesBox);

		// Other pictures
		itemPhotoBox3View = (LinearLayout) findViewById(R.id.itemPhotoBox3);
		itemPhotoBox31View = (ImageView) findViewById(R.id.itemPhotoBox31);

		// Article box
		articlesBoxView = (LinearLayout) findViewById(R.id.articlesBox);

		// Article description
		articlesView = (LinearLayout) findViewById(R.id.articles);

		// Related products
		// Related commodity boxes
		relProsBoxView = (LinearLayout) findViewById(R.id.relProsBox);

		// Relevant Commodity Lists
		relProsView = (LinearLayout) findViewById(R.id.relPros);

		// More related products
		moreRelProsView = (TextView) findViewById(R.id.moreRelPros);
		moreRelProsView.setOnClickListener(activityListener);

		// Purchase items
		buyItemView = (TextView) findViewById(R.id.buyItem);
		// Opens the booking list for logged-in users.
		buyItemView.setOnClickListener(activityListener);

		// Add products to the shopping cart successfully
		successBoxView = (LinearLayout) findViewById(R.id.successBox);

		// ------------------Binding event-------------------

		// Display information
		respHandler = new MessageHandler() {
			// Success renders the listing. On failure, the 404 text is shown if present, otherwise
			// the 500 text, otherwise a generic connection toast. Any exception thrown while
			// rendering, such as from a short pro_info record, ends in the DATA_UNLOADED toast.
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;

					Bundle data = msg.getData();

					// Merchandise query success
					if (LesConst.YES == flag) {
						showProduct(data);
					} else {
						// Processing error messages
						String error_404 = msg.getData().getString(LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(error_404)) {
							Toast.makeText(TourismActivity.this, error_404, Toast.LENGTH_SHORT).show();
							return;
						}

						String error_500 = msg.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error_500)) {
							Toast.makeText(TourismActivity.this, error_500, Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(TourismActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Article link
		titleHandler = new MessageHandler() {
			// Finds the article row tagged with this link. If no tag matches, box is left at the
			// last row visited, or null when the list is empty.
			@Override
			public void handleMessage(Message msg) {
				try {
					Bundle data = msg.getData();
					String articleLink = data.getString("link");
					int articlesCount = articlesView.getChildCount();

					// Find tag-specific link box
					View box = null;

					for (int i = 0;i < articlesCount; i++) {
						box = articlesView.getChildAt(i);
						String boxTag = (String) box.getTag();
						if (articleLink.equals(boxTag)) {
							break;
						}
					}
					// A title that was read replaces the link text in the row. Otherwise the link
					// itself stays shown.
					if (LesConst.YES == msg.what) {
						String articleTitle = data.getString("title");

						if (null != box) {
							TextView linkValueView = ((TextView) box.findViewById(R.id.linkValue));
							linkValueView.setText(articleTitle);
						}
					} else {
						if (null != box) {
							TextView linkValueView = ((TextView) box.findViewById(R.id.linkValue));
							linkValueView.setText(articleLink);
						}
					}
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Add products to the cart
		addProToCartHandler = new MessageHandler() {
			// On success the success box appears and is hidden again after 1000 ms. Hiding sets it
			// to INVISIBLE, so the box keeps its space in the layout.
			@Override
			public void handleMessage(Message msg) {
				try {
					// Add products to the cart success
					if (LesConst.YES == msg.what) {
						successBoxView.setVisibility(View.VISIBLE);
						final Handler handler = new Handler();

						// Delayed for 1 second
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								successBoxView.setVisibility(View.INVISIBLE);
							}
						}, 1000);
					} else {
						Toast.makeText(TourismActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Merchandise collection
		productWishHandler = new MessageHandler() {
			// faved decides the icon: LesConst.YES gives rfav, and anything else gives gfav. On
			// failure, the login prompt comes first, then the saving error for 500 text, then the
			// generic connection toast.
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;

					Bundle data = msg.getData();

					// Collection request succeeded
					if (LesConst.YES == flag) {
						// Determine if the user has collected this commodity
						int isWished = Utils.toIntValue(data.getString("faved"));
						if (LesConst.YES == isWished) {
							wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.rfav));
						} else {
							wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.gfav));
						}
						return;
					}

					// Login
					String logged_in = data.getString(LesConst.LOGGED_IN);
					if (!Utils.isNullOrEmpty(logged_in)) {
						popupLoginWindow();
						return;
					}

					// ERROR_500
					String error_500 = data.getString(LesConst.ERROR_500);
					if (!Utils.isNullOrEmpty(error_500)) {
						Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						return;
					}

					Toast.makeText(TourismActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};

		//-------------------Message----------------------

		// Reply message
		answerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading dialog shown by answerMsg is cancelled before the reply is
					// examined, so it closes whether the send succeeds or fails.
					loadingDialog.cancel();
					int flag = msg.what;
					Bundle data = msg.getData();

					// Sending messages successfully
					if (LesConst.YES == flag) {
						answerMsgDialogView.cancel();
						Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.sended), Toast.LENGTH_SHORT).show();
						return;
					}

					// Login
					String logged_in = data.getString(LesConst.LOGGED_IN);
					if (!Utils.isNullOrEmpty(logged_in)) {
						popupLoginWindow();
						return;
					}

					// ERROR_500
					String error_500 = data.getString(LesConst.ERROR_500);
					if (!Utils.isNullOrEmpty(error_500)) {
						Toast.makeText(TourismActivity.this, error_500, Toast.LENGTH_SHORT).show();
						return;
					}

					Toast.makeText(TourismActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Prepare payment information
		prepayRespHandler = new MessageHandler() {
			// Success stores pay_id for wechatpayClicked and the polls. A failure without 500
			// text, or any exception, shows an alert whose button finishes the activity.
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;

					Bundle data = msg.getData();

					// Prepay information loaded
					if (LesConst.YES == flag) {
						initialPayId = data.getString("pay_id");
						return;
					}

					// ERROR_500
					String error_500 = data.getString(LesConst.ERROR_500);
					if (!Utils.isNullOrEmpty(error_500)) {
						Toast.makeText(TourismActivity.this, error_500, Toast.LENGTH_SHORT).show();
						return;
					}

					new AlertDialog.Builder(context).setTitle("警告").setMessage("本次连接不可用，请重新加载")
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TourismActivity.this.finish();
								}
							}).show();
				} catch (Exception e) {
					new AlertDialog.Builder(context).setTitle("警告").setMessage("本次数据加载失败，请重新加载")
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TourismActivity.this.finish();
								}
							}).show();
				}
			}
		};

		//-------------------End Message----------------------

		//-------------------Alipay----------------------

		// callback Alipay
		alipayHandler = new MessageHandler() {
			// Runs after PayTask.pay has returned. The SDK's result string in msg.obj is not
			// inspected; the server is polled through scanAlipay instead, and that poll decides
			// the outcome.
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					switch (msg.what) {
						case SDK_PAY_FLAG: {
							scanAlipay();
							break;
						}
						case SDK_CHECK_FLAG: {
							Toast.makeText(TourismActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
							break;
						}
						default:
							break;
					}
				} catch (Exception e) {
				}
			}
		};

		// Alipay Signature
		alipaySignHandler = new MessageHandler() {
			// A signed reply continues to alipaySigned. Any other reply only shows a
			// signing-failed toast, and no payment starts.
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;

					Bundle data = msg.getData();

					// Signed successfully
					if (LesConst.YES == flag) {
						alipaySigned(data);
						return;
					}

					Toast.makeText(TourismActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		};

		// Get Alipay results
		alipayRespHandler = new MessageHandler() {
			// An empty payment string means the payment has not been reported yet, so another poll
			// is scheduled while the counter is below maxPayRespCheckTimes. Failure replies and
			// exceptions retry under the same limit.
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;

					Bundle data = msg.getData();

					// Query succeeded
					if (LesConst.YES == flag) {
						String payment = data.getString("payment");
						if (Utils.isNullOrEmpty(payment)) {
							// try again
							if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
								rescanAlipay();
							}
						} else {
							// payment is split by VALUE_SP, and fields 1 and 3 are compared as the
							// receiving accounts, so it needs at least four fields. A mismatch
							// shows an alert whose button finishes the activity, and no checkout
							// follows.
							String[] s2D = payment.split(LesConst.VALUE_SP);

							// Verify account
							if (!s2D[1].equals(s2D[3])) {
								new AlertDialog.Builder(context).setTitle("警告").setMessage("本次交易的实际收款账号与商城官方收款账号不一致，请立即报告商城官方客服，微信号：example_service")
										.setPositiveButton("确定", new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int which) {
												TourismActivity.this.finish();
											}
										}).show();
								return;
							}

							// Save payment information
							saved();
							finish();
						}
					} else {
						// try again
						if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
							rescanAlipay();
						}
					}
				} catch (Exception e) {
					if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
						rescanAlipay();
					}
				}
			}
		};

		//-------------------End Alipay----------------------

		//-------------------WeChat Payment----------------------

		// 获取微信支付结果
		wechatpayRespHandler = new MessageHandler() {
			// Same polling rules as alipayRespHandler, but with the WeChat counter and
			// rescanWechatpay, plus a success toast before checkout.
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;

					Bundle data = msg.getData();

					// Query succeeded
					if (LesConst.YES == flag) {
						String payment = data.getString("payment");
						if (Utils.isNullOrEmpty(payment)) {
							// try again
							if (wechatpayRespCheckedTimes < maxPayRespCheckTimes) {
								rescanWechatpay();
							}
						} else {
							// The same account check as in the Alipay flow: fields 1 and 3 must
							// match, or an alert ends the activity without checkout.
							String[] s2D = payment.split(LesConst.VALUE_SP);

							// Verify account
							if (!s2D[1].equals(s2D[3])) {
								new AlertDialog.Builder(context).setTitle("警告").setMessage("本次交易的实际收款账号与商城官方收款账号不一致，请立即报告商城官方客服，微信号：example_service")
										.setPositiveButton("确定", new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int which) {
												TourismActivity.this.finish();
											}
										}).show();
								return;
							}

							// success
							Toast.makeText(TourismActivity.this, TourismActivity.this.getResources().getString(R.string.paying_succeed), Toast.LENGTH_SHORT).show();
							// Save payment information to account
							saved();
							finish();
						}
					} else {
						// try again
						if (wechatpayRespCheckedTimes < maxPayRespCheckTimes) {
							rescanWechatpay();
						}
					}
				} catch (Exception e) {
					if (wechatpayRespCheckedTimes < maxPayRespCheckTimes) {
						rescanWechatpay();
					}
				}
			}
		};

		//-------------------End WeChat Payment----------------------

		// Prepare payment information
		new PullPrepayThread().start();

		// Get product details
		new PullThread().start();
	}

	/**
	 * Get product details
	 */
	private void pullData(Message msg) {
		try {
			// Runs on PullThread. MsgWrapper.wrap turns the JSON reply into msg.what and msg data.
			// If the request throws, msg is sent with its default fields.
			String json = new ShowTourismWS().request(TourismActivity.this.context, productId);
			MsgWrapper.wrap(json, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Getting product information
	 */
	private void showProduct(Bundle data) {
		// Show ad box
		if (AppConst.SHOW_ADS) {
			// The ad box stays hidden until a listing has loaded.
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}

		// Get related commodity ID
		sharedProductId = data.getString("shared_pro_id");

		// Client saves viewed commodity ID case
		String browsedProids = Utils.readFile("browsed_tourism_items.pntar.ini");
		// Keeps a list of recently viewed ids in a local file, joined by OBJECT_SP, newest first.
		// A LinkedHashMap keeps insertion order and drops repeats, so the current id stays first.
		// Example: stored ids B, A, C with current A are saved as A, B, C. Only the first TOP_10
		// stored ids are read.
		if (Utils.isNullOrEmpty(browsedProids)) {
			Utils.saveFile("browsed_tourism_items.pntar.ini", productId);
		} else {
			StringBuffer sb = new StringBuffer();
			LinkedHashMap<String, String> bpSet = new LinkedHashMap<String, String>();

			// Current item is always on top
			bpSet.put(productId, productId);
			String [] browsedProidsArr = browsedProids.split(LesConst.OBJECT_SP);
			for (int j = 0; j < LesConst.TOP_10 && j < browsedProidsArr.length; j++) {
				bpSet.put(browsedProidsArr[j], browsedProidsArr[j]);
			}

			Iterator<String> iterator = bpSet.keySet().iterator();
			String key;

			while(iterator.hasNext()){
				key = iterator.next();
				sb.append(key);
				if (iterator.hasNext()) {
					sb.append(LesConst.OBJECT_SP);
				}
			}

			Utils.saveFile("browsed_tourism_items.pntar.ini", sb.toString());
		}

		scrollBoxView.setVisibility(View.VISIBLE);
		buyItemView.setVisibility(View.VISIBLE);

		shareByBtnView.setVisibility(View.VISIBLE);

		// units is stored before pro_info is checked, so it is kept even when the page stops
		// early.
		String units = data.getString("pro_units");
		this.units = units;

		// Determine if the user has collected this commodity
		int isWished = Utils.toIntValue(data.getString("pro_faved"));
		// Only the faved state changes the icon here; otherwise the layout's default icon stays.
		if (LesConst.YES == isWished) {
			wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.rfav));
		}

		// Get product information
		String proInfo = data.getString("pro_info");
		// Without pro_info, rendering stops here, before prices, photos and related listings.
		if (Utils.isNullOrEmpty(proInfo)) {
			return;
		}

		// Separated by VALUE_SP
		String[] sArr = proInfo.split(LesConst.VALUE_SP);

		String proTitle = Utils.decodeUTF8(sArr[1]).trim();
		pageTitleView.setText(proTitle);

		// title also feeds sharing and the photo gallery.
		title = proTitle;

		proTitleView.setText(proTitle);

		String proDesc = Utils.decodeUTF8(sArr[23]).trim();
		if (!Utils.isNullOrEmpty(proDesc)) {
			proDesc = Utils.recoverText(proDesc, "");
		}
		proDescView.setText(proDesc);

		// Special prices - (price JSON collection?)
		price = sArr[20].trim();

		// Field 20 holds the encoded price JSON. Without it, the buy and share buttons are hidden
		// and booking cannot start.
		if (Utils.isNullOrEmpty(price)) {
			buyItemView.setVisibility(View.GONE);
			shareByBtnView.setVisibility(View.GONE);
		} else {
			// From here price holds the decoded JSON that popupBookingItems parses later.
			price = Utils.decodeUTF8(price);
			try {

				JSONObject prices = new JSONObject(price);
				JSONArray keys = prices.names(); // 所有的key
				int keysCount = null != keys ? keys.length() : 0;
				if (null != keys && keysCount > 0) {
					// Every price of every type is collected so getActivityPricesText can
					// summarise them in the header. Each entry also gets its own row in
					// pricesBoxView, with its unit and an optional desc.
					List<Double> priceList = new ArrayList<Double>();
					JSONObject unitsObj = new JSONObject(units);
					for (int i = 0;i < keysCount; i++) {
						// Existing JSON Array of JSON Objects
						Object obj = prices.get((String) keys.get(i));

						if (obj instanceof JSONArray) {
							int valuesCount = ((JSONArray) obj).length();

							LayoutInflater inflater = LayoutInflater.from(context);
							for (int j = 0; j < valuesCount; j++) {
								String price = Utils.toStringValue(((JSONObject) ((JSONArray) obj).get(j)).get("price"));
								String unit = Utils.toStringValue(((JSONObject) ((JSONArray) obj).get(j)).get("code"));
								String desc = Utils.toStringValue(((JSONObject) ((JSONArray) obj).get(j)).get("desc"));

								if (unitsObj.has(unit)) {
									unit = unitsObj.getString(unit);
								}

								priceList.add(Utils.toDoubleValue(price));

								View priceItem = inflater.inflate(R.layout.tourism_activity_price_item, null);
								((TextView) priceItem.findViewById(R.id.price)).setText(getResources().getString(R.string.money_rmb) + price);
								((TextView) priceItem.findViewById(R.id.unit)).setText(unit);

								if (!Utils.isNullOrEmpty(desc)) {
									TextView descView = ((TextView) priceItem.findViewById(R.id.desc));
									descView.setText(desc);
									descView.setVisibility(View.VISIBLE);
								}

								pricesBoxView.addView(priceItem);
							}
						}
					}
					proPriceView.setText(Utils.getActivityPricesText(priceList));
				}
			} catch (JSONException e) {
				Toast.makeText(this, getResources().getString(R.string.prices_unloaded), Toast.LENGTH_SHORT).show();
			}
		}

		// 产品类别
		String proUnit = Utils.decodeUTF8(sArr[4]);
		// The product unit is kept only as a tag on the unit view.
		proUnitView.setTag(proUnit);

		// 产品所在的分类
		String categoryId = sArr[5];
		// Field 5 is the group id, shown as text through Utils.getTourismGroupText.
		String productGroupText= Utils.getTourismGroupText(Utils.toIntValue(categoryId));
		productGroupView.setText(productGroupText);

		// 产品类型
		StringBuffer typeTxt = new StringBuffer();
		String proTypeId = sArr[6];
		// Field 6 may hold several type ids joined by OBJECT_SP. Example: ids 2 and 5 show the
		// text for 2, then "/", then the text for 5.
		String[] typeArr = proTypeId.split(LesConst.OBJECT_SP);
		for (int i = 0; i < typeArr.length; i++) {
			typeTxt.append(Utils.getTourismTypeIdText(typeArr[i]));
			if (i != typeArr.length - 1) {
				typeTxt.append("/");
			}
		}
		proTypeTextView.setText(typeTxt);

		// ----------------评论，显示观点或建议的条数-----------------

		String hasReviews = sArr[7];

		String reviews = sArr[8];
		reviewsView.setText(reviews);
		// The reviews box appears only when the count is above 0.
		if (Utils.toIntValue(reviews) > 0) {
			reviewsBoxView.setVisibility(View.VISIBLE);
		}

		// ----------------联系人ID，个人信息，个人名称，头像址，省，市，区-----------------
		final String adderId = sArr[12];

		// 个人头像
		adderPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", adderId);

				final Intent intent = new Intent(TourismActivity.this, UserHomeActivity.class);
				intent.putExtras(bundle);

				TourismActivity.this.startActivity(intent);
			}
		});

		// The contact click in activityListener reads this tag as the message recipient.
		contactAdderView.setTag(adderId); // 第一时间设置留言ID

		// 个人姓名
		String adderName = Utils.decodeUTF8(sArr[13]);
		adderNameView.setText(getResources().getString(R.string.farmer_title) + adderName);

		// 个人头像
		String adderPhotoPath = LesConst.WEBSITE_ROOT + sArr[14];
		// Field 14 is a path relative to LesConst.WEBSITE_ROOT. The image is loaded at 80 by 80.
		loadZoomedImage(adderPhotoView, adderPhotoPath, 80, 80);

		// 区域
		String district = Utils.decodeUTF8(sArr[19]).trim();
		String city = Utils.decodeUTF8(sArr[10]).trim();
		String address1 = Utils.decodeUTF8(sArr[11]).trim();
		// The location box appears only when a city is present, showing "city, district" under the
		// address.
		if (!Utils.isNullOrEmpty(city)) {
			mapBoxView.setVisibility(View.VISIBLE);
			address1View.setText(address1);
			cityView.setText(city + ", " + district);
		}

		// 产品详细描述
		String aboutPro = Utils.decodeUTF8(sArr[16]).trim();
		aboutProTextView.setText(aboutPro);
		if (Utils.isNullOrEmpty(aboutPro)) {
			aboutProBoxView.setVisibility(View.GONE);
		}

		// -----------产品相关链接（标题从被链接的页面中获取）-------------
		// 第一时间设置文章标签
		String articles = Utils.decodeUTF8(sArr[17]).trim();
		// Each link gets a row that shows the link itself and is tagged with it. A thread fetches
		// the page title, and titleHandler later swaps the title in by matching that tag.
		if (!Utils.isNullOrEmpty(articles)) {
			articlesBoxView.setVisibility(View.VISIBLE);
			String[] articleArr = articles.split(LesConst.OBJECT_SP);

			LayoutInflater inflater = LayoutInflater.from(context);

			// 先显示默认的
			for (int i = 0; i < articleArr.length; i++) {
				String articleLink = Utils.decodeUTF8(articleArr[i]);

				View articleItem = inflater.inflate(R.layout.outer_link, null);

				articleItem.setTag(articleLink);

				// 文字值
				TextView linkValueView = ((TextView) articleItem.findViewById(R.id.linkValue));

				linkValueView.setText(articleLink);

				// 读取文章标题
				getTourismPageTitle(articleLink);

				// 点击查看文章
				articleItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String link = (String) view.getTag();
						Bundle bundle = new Bundle();
						bundle.putString("article_link", link);
						final Intent intent = new Intent(TourismActivity.this, ArticleActivity.class);
						intent.putExtras(bundle);
						TourismActivity.this.startActivity(intent);
					}
				});

				// Inserting at index i keeps the rows in the order of the links.
				articlesView.addView(articleItem, i);
			}
		}

		// 商品描述 - description 用于分享
		description = cityView.getText().toString() + productGroupView.getText().toString();

		// 显示产品图片
		showPhotos(data);

		// 显示相关的产品
		showSimilars(data);
	}

	/**
	 * 显示产品图片，首张为产品图片，配合用图片
	 *
	 * @param data
	 */
	private void showPhotos(Bundle data) {
		// 展示图
		// 商品图片在第一，描述图片排在第二
		String proPhotos = data.getString("pro_photos"); // 商品图片
		String descPhotos = data.getString("desc_photos"); // 描述的图片

		// Without product photos, nothing is shown, even when description photos exist.
		if (Utils.isNullOrEmpty(proPhotos)) {
			return;
		}

		String photos = proPhotos;
		if (!Utils.isNullOrEmpty(descPhotos)) {
			photos += LesConst.OBJECT_SP + descPhotos;
		}

		// Default thumbnails
		String defaultPhotoPath = data.getString("pro_photo_thumb");
		// The thumbnail path becomes the share image.
		imageUrl = defaultPhotoPath;

		proPhotosArr = photos.split(LesConst.OBJECT_SP);

		proPhotosCount = proPhotosArr.length;

		// The flipper shows child 0 at this point, so the counter starts at 1 out of the total.
		setPhotoCounter();

		// Product photos come first, then description photos. Each full URL is both loaded into
		// the carousel and appended to photoItemsInfo.
		for (int i = 0; i < proPhotosArr.length; i++) {
			final String itemPhoto = LesConst.WEBSITE_ROOT + proPhotosArr[i];

			// Remember all image URLs for the gallery
			photoItemsInfo += itemPhoto;

			if (i != proPhotosArr.length - 1) {
				photoItemsInfo += LesConst.OBJECT_SP;
			}

			// Begin carousel display
			ImageView itemPhotoView = (ImageView) View.inflate(context, R.layout.pro_highlight_photo_item, null);
			loadImage(itemPhotoView, itemPhoto);

			// Opens the gallery with the full image set, the tapped image and the sharing fields
			// of this listing.
			itemPhotoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putString("image_set", photoItemsInfo);
					bundle.putString("image", itemPhoto);
					// the listing the gallery shares
					bundle.putString("pro_id", itemId);
					bundle.putString("title", title);
					bundle.putString("description", description);
					bundle.putString("image_url", imageUrl);
					bundle.putString("shared_pro_id", sharedProductId);

					final Intent intent = new Intent(TourismActivity.this, TourismPhotosGalleryActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			itemPhotosFlipperView.addView(itemPhotoView);
		}

		// Carousel display, advanced on the main thread every 3 seconds
		// Advances the carousel every 3000 ms and reposts itself. pos wraps at proPhotosCount so
		// it stays in step with swipes.
		photoHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pos < proPhotosCount - 1) {
					pos = pos + 1;
				} else {
					pos = 0;
				}
				// showNext wraps from the last child to the first on its own. The counter reads
				// the flipper's displayed child, not pos.
				itemPhotosFlipperView.showNext();
				setPhotoCounter();
				photoHandler.postDelayed(this, 3000);
			}
		}, 3000);
	}

	/**
	 * Example: the third of five photos shows "3/5".
	 */
	private void setPhotoCounter() {
		int order = itemPhotosFlipperView.getDisplayedChild();
		photoCounterView.setText((order + 1) + "/" + proPhotosCount);
	}

	/**
	 * 显示相关商品信息
	 */
	private void showSimilars(Bundle data) {
		// Analyze a list of related commodities
		String similarPros = data.getString("similar_pros");
		// Without related listings, their box stays hidden.
		if (Utils.isNullOrEmpty(similarPros)) {
			return;
		}

		relProsBoxView.setVisibility(View.VISIBLE);

		// Each entry is a VALUE_SP record read by position up to index 15: id at 0, name at 1,
		// photo path at 2, group id at 5 and price JSON at 15.
		String[] s1D = similarPros.split(LesConst.OBJECT_SP);
		for (String s : s1D) {
			String[] s2D = s.split(LesConst.VALUE_SP);
			String similarProId = s2D[0];
			String similarProName = Utils.decodeUTF8(s2D[1]);
			String proPhotoPath = s2D[2];

			String priceJson = s2D[15].trim();

			String categoryIdGroup = s2D[5];

			View similarProItem = View.inflate(context, R.layout.rel_pro_list_item, null);

			// Bind the tag with the listener
			similarProItem.setTag(similarProId);
			// The id tag routes a click through activityListener, which opens that listing.
			similarProItem.setOnClickListener(activityListener);

			String itemPhoto = LesConst.WEBSITE_ROOT + proPhotoPath;

			// Product photo
			loadImage((ImageView) similarProItem.findViewById(R.id.itemPhoto), itemPhoto);

			// Product title
			((TextView) similarProItem.findViewById(R.id.proTitle)).setText(similarProName);

			// price
			StringBuffer proPriceText = new StringBuffer(getResources().getString(R.string.money_rmb));

			// Listings without price JSON show 0.00.
			if (Utils.isNullOrEmpty(priceJson)) {
				proPriceText.append("0.00");
			} else {
				priceJson = Utils.decodeUTF8(priceJson);
				try {
					JSONObject prices = new JSONObject(priceJson);
					JSONArray keys = prices.names(); // 所有的key
					int keysCount = null != keys ? keys.length() : 0;
					if (null != keys && keysCount > 0) {
						List<Double> priceList = new ArrayList<Double>();
						for (int i = 0;i < keysCount; i++) {
							// Existing JSON Array of JSON Objects
							Object obj = prices.get((String) keys.get(i));

							if (obj instanceof JSONArray) {
								int valuesCount = ((JSONArray) obj).length();
								for (int j = 0; j < valuesCount; j++) {
									priceList.add(Utils.toDoubleValue(((JSONObject) ((JSONArray) obj).get(j)).get("price")));
								}
							}
						}
						proPriceText.append(Utils.getActivityPricesText(priceList));
					}
				} catch (JSONException e) {
					Toast.makeText(this, getResources().getString(R.string.prices_unloaded), Toast.LENGTH_SHORT).show();
				}
			}

			// append returns the same buffer, so the price text and the group text end up
			// together, separated by " • ".
			StringBuffer similarProGroup = proPriceText.append(" • ").append(Utils.getTourismGroupText(Utils.toIntValue(categoryIdGroup)));

			((TextView) similarProItem.findViewById(R.id.proTag)).setText(similarProGroup);

			relProsView.addView(similarProItem);
		}
	}

	/**
	 * 商品收藏
	 */
	private void wishTourism() {
		try {
			// The request runs off the main thread. productWishHandler sets the icon or asks for
			// login from the reply.
			new Thread() {
				@Override
				public void run() {
					String json = new WishTourismWS().request(TourismActivity.this.context, TourismActivity.this.productId);
					Message msg = new Message();
					MsgWrapper.wrap(json, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送答案
	 *
	 * @param toId
	 *            目标供应商ID
	 * @param modelDesc
	 *            留言内容
	 */
	public void answerMsg(final String msgId, final String toId, final String modelDesc) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Sent as a user-to-business message through USER_TO_BIZ. The reply goes to
					// answerHandler.
					String json = new SendMsgWS().request(TourismActivity.this.context, msgId, toId, modelDesc, LesConst.USER_TO_BIZ + "");

					Message msg = new Message();
					MsgWrapper.wrap(json, msg);
					answerHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// The loading dialog is shown after the thread starts. answerHandler cancels it when the
		// reply is handled.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}


	/**
	 * 获取文章链接对应的标题
	 *
	 * @param link
	 */
	private void getTourismPageTitle(final String link) {
		try {
			new Thread() {
				@Override
				public void run() {
					// Reads the linked page's title over the network. The link is always sent so
					// titleHandler can find its row; only a non-empty title adds "title" and sets
					// msg.what to LesConst.YES.
					String articleTitle = UrlLinker.readUrlPageTitle(link);
					Message msg = new Message();

					Bundle data = msg.getData();

					// Product Link
					data.putString("link", link);

					// 加载链接内容成功
					if (!Utils.isNullOrEmpty(articleTitle)) {
						msg.what = LesConst.YES;
						data.putString("title", articleTitle);
					}
					titleHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Swipe through the product photos
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// With zero or one photo there is nothing to flip, and returning false leaves the
			// event unhandled.
			if (proPhotosCount <= 1) {
				return false;
			}
			// Right to left
			if (e1.getX() > e2.getX()) {
				itemPhotosFlipperView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
				itemPhotosFlipperView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);

				if (pos < proPhotosCount - 1) {
					pos = pos + 1;
				} else {
					pos = 0;
				}
				itemPhotosFlipperView.setDisplayedChild(pos);
				setPhotoCounter();
			}
			// Left to right
			else if (e1.getX() < e2.getX()) {
				itemPhotosFlipperView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
				itemPhotosFlipperView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);

				// A left-to-right swipe moves back and wraps: with 3 photos, pos 0 becomes 2.
				if (pos > 0) {
					pos = pos - 1;
				} else {
					pos = proPhotosCount - 1;
				}
				itemPhotosFlipperView.setDisplayedChild(pos);
				setPhotoCounter();
			} else {
				// With no horizontal movement, the event is not treated as a photo swipe.
				return false;
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}
	}

	// Fling
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so flings are seen even over
		// the scroll view and its children. The detector's result is ignored, so the children
		// still receive the event.
		gDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach the activity itself count as handled only when the detector consumes
		// them.
		if (gDetector.onTouchEvent(ev)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the basket has booked items, the back or home key brings up the discard
		// confirmation.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && hasBookingItems()) {
			discardConfirm();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting carousel runnable, which would otherwise keep running against
		// this activity's views. shutdownNow interrupts running polls, and any rescan still
		// waiting on a Handler finds the executor shut down and submits nothing.
		photoHandler.removeCallbacksAndMessages(null);
		payTaskExecutorService.shutdownNow();
		super.onDestroy();
	}
	/**
	 * Thread of getting data
	 */

	class PullThread extends Thread {
		@Override
		public void run() {
			// Fetches the listing off the main thread, then hands the filled Message to
			// respHandler.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	// Get prepaid information from the server
	private void pullPrepayData(Message msg) {
		try {
			// The reply's pay_id becomes initialPayId in prepayRespHandler.
			String json = new CheckoutPrepayWS().request(TourismActivity.this.context, null);
			MsgWrapper.wrap(json, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Take prepaid information from the server
	class PullPrepayThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullPrepayData(msg);
			prepayRespHandler.sendMessage(msg);
		}
	}

	//-------------------Alipay----------------------

	// alipay

	@Override
	public void alipayClicked() {
		// Starts the Alipay flow: build the order info, have the server sign it, then call the
		// SDK.
		alipay();
	}

	/**
	 * 支付宝
	 */
	private void alipay() {
		Map<String, String> orderInfoMap = getAlipayOrderInfo();
		alipaySign(orderInfoMap);
	}

	/**
	 * 获取支付宝支付的订单信息
	 */
	private Map<String, String> getAlipayOrderInfo() {
		// The same two fixed entries are sent for every booking; nothing from bookingBasket is
		// included.
		Map<String, String> orderInfoMap = new HashMap<String, String>();
		orderInfoMap.put("pc", "booking");
		orderInfoMap.put("subject", "预订");
		return orderInfoMap;
	}

	/**
	 * 从服务器获取支付宝的信号
	 */
	private void alipaySign(final Map<String, String> orderInfoMap) {
		new Thread() {
			@Override
			public void run() {
				// Signing runs off the main thread, and alipaySignHandler continues the flow on
				// success.
				String json = new CheckoutAlipaySignWS().request(TourismActivity.this.context, orderInfoMap);
				Message msg = new Message();
				MsgWrapper.wrap(json, msg);
				alipaySignHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 支付宝付款
	 */
	private void alipaySigned(Bundle data) {
		// Both order_info and payment_id are required. initialPayId takes payment_id here, so the
		// polls that follow ask about this Alipay order rather than the prepay id.
		final String orderInfo = data.getString("order_info");
		initialPayId = data.getString("payment_id");
		if (Utils.isNullOrEmpty(orderInfo) || Utils.isNullOrEmpty(initialPayId)) {
			Toast.makeText(this, "签名失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each new payment starts with a full budget of rescans.
		alipayRespCheckedTimes = 0;
		// alipayHandler closes this dialog when the SDK returns, then polls for the result.
		loadingDialog = createLoadingDialog(context, LesConst.PAYING);
		loadingDialog.show();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(TourismActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				alipayHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 扫描支付宝付款
	 */
	private void scanAlipay() {
		// After shutdownNow, submit would throw RejectedExecutionException. Returning here ends
		// the polling chain instead.
		if (payTaskExecutorService.isShutdown()) {
			return;
		}
		payTaskExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks the server about initialPayId and sends the reply to alipayRespHandler.
					String json = new TourismCheckoutAlipaySynNoticeWS().request(TourismActivity.this.context, TourismActivity.this.initialPayId);
					Message msg = new Message();
					MsgWrapper.wrap(json, msg);
					alipayRespHandler.sendMessage(msg);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * 再次扫描支付宝付款
	 */
	private void rescanAlipay() {
		// The Handler binds to the calling thread's looper, here the one running
		// alipayRespHandler, and runs the next scan 2000 ms later. The counter rises when the
		// retry is scheduled, not when it runs.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scanAlipay();
			}
		}, 2000);
		alipayRespCheckedTimes++;
	}

	//-------------------end Alipay----------------------

	//-------------------WeChat Payment----------------------

	// WeChat Payment

	@Override
	public void wechatpayClicked() {
		// Needs the pay id from prepayRespHandler. Until it arrives, only a wait toast appears.
		if (Utils.isNullOrEmpty(initialPayId)) {
			Toast.makeText(TourismActivity.this, "数据准备中...", Toast.LENGTH_SHORT).show();
			return;
		}

		// The payment page URL carries the payer id and pay id, and below also the order type and
		// session id, and opens in WebPageActivity.
		String urlPayInfo = getResources().getString(R.string.wechat_pay_web_link) + "?payer_id=" + AppConst.userState.getUserId() + "&pay_id=" + initialPayId;

		String articleLink = urlPayInfo + "&pay_type=tourorder&session_id=" + AppConst.userState.getSessionId();

		Bundle bundle = new Bundle();
		bundle.putString("article_link", articleLink);
		bundle.putString("article_title", getResources().getString(R.string.wechatpay_text));
		final Intent intent = new Intent(TourismActivity.this, WebPageActivity.class);
		intent.putExtras(bundle);
		TourismActivity.this.startActivity(intent);

		// Polling starts right away, while the payment page is still open. It repeats every 2000
		// ms until a payment is reported or the counter reaches maxPayRespCheckTimes.
		wechatpayRespCheckedTimes = 0;
		scanWechatpay();
		return;
	}

	/**
	 * 扫描微信付款
	 */
	private void scanWechatpay() {
		// Same shutdown guard as scanAlipay, for the WeChat polling chain.
		if (payTaskExecutorService.isShutdown()) {
			return;
		}
		payTaskExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks the server about initialPayId and sends the reply to
					// wechatpayRespHandler.
					String json = new TourismCheckoutWechatpaySynNoticeWS().request(TourismActivity.this.context, TourismActivity.this.initialPayId);
					Message msg = new Message();
					MsgWrapper.wrap(json, msg);
					wechatpayRespHandler.sendMessage(msg);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * 再次扫描微信付款
	 */
	private void rescanWechatpay() {
		// Same scheduling as rescanAlipay: the next scan runs 2000 ms later, and the WeChat
		// counter rises immediately.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scanWechatpay();
			}
		}, 2000);
		wechatpayRespCheckedTimes++;
	}

	//-------------------end WeChat Payment----------------------

	private void saved() {
		// Reads the note from the booking list dialog, so popupBookingItems must already have
		// built that dialog. The whole basket goes to CheckoutActivity as a JSON string, together
		// with the pay id, listing id and note.
		String desc = ((EditText) bookingItemsDialog.findViewById(R.id.descInp)).getText().toString();
		Bundle bundle = new Bundle();
		bundle.putString("payment_id", initialPayId);
		bundle.putString("tourism_id", productId);
		bundle.putString("bookings", bookingBasket.toString());
		bundle.putString("note", desc);
		Intent intent = new Intent(TourismActivity.this, CheckoutActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
