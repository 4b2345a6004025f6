/*
 * Collects the receiver, delivery address and payment choice for an order and hands them to the
 * prepay screen. onCreate reads the product, price, qunits and quantity strings from the Intent,
 * starts PullThread to fetch checkout data, and shows a loading dialog; respHandler closes that
 * dialog when it fills the form, the three location spinners and the cart totals. Each network
 * call runs on its own thread and posts a Message to its own handler, which then updates the
 * views. deliveryAddressId and the picked province, city and county ids are shared between those
 * handlers and the submit path. Choosing a province fetches cities, choosing a city fetches
 * counties, and picking a saved address refetches it and reseeds the spinners.
 */
package com.quararo.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.KvObj;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.state.DeliveryItem;
import com.quararo.webservice.endpoint.GlobalCitiesWS;
import com.quararo.webservice.endpoint.GlobalCountiesWS;
import com.quararo.webservice.endpoint.checkout.CheckoutStep2WS;
import com.quararo.webservice.endpoint.profile.MyDeliveryAddrsWS;
import com.quararo.webservice.endpoint.profile.ShowDeliveryAddrWS;

public class CheckoutStep2Activity extends ActivityBase
{
	private final Context context = this;

	/**
	 * Raw extra value passed unchanged to CheckoutStep2WS; it stays null when the Intent is null,
	 * and Utils.toStringValue is given null as its default.
	 */
	private String proIds;

	private String prices;

	private String qunits;

	private String quantities;

	private RelativeLayout backBtnBoxView;

	private TextView pickDeliveryAddrView;

	private EditText receiverNameView;

	private EditText receiverPhoneView;

	private Spinner payWayOptsView;

	private Spinner deliveryAddrOpts1View;

	private Spinner deliveryAddrOpts2View;

	private Spinner deliveryAddrOpts3View;

	private EditText deliveryAddrDetailView;

	private EditText deliveryNoteView;

    private ScrollView scrollBoxView;

	private TextView cartTQView;

	private TextView cartTAView;

	private TextView submitOrderBtnView;

	/**
	 * Built by parseDelivAddrsData after the first picker click and reused afterwards; while it is
	 * null, a picker click fetches the address list instead of showing a dialog.
	 */
	private CommonDialog delAddrsDialogView;

	/**
	 * Id of the address currently filled into the form. It starts at 0, is sent with the initial
	 * checkout request, is replaced by the latest or the picked address, and is submitted as a
	 * string.
	 */
	private long deliveryAddressId;

	/**
	 * Both listeners start with init true, so the first selection event each spinner reports is
	 * swallowed rather than triggering a fetch.
	 */
	private SpinnerSelectedListener provLocSpinner = new SpinnerSelectedListener("prov", true);

	private SpinnerSelectedListener cityLocSpinner = new SpinnerSelectedListener("city", true);

	private Handler respHandler;

	private Handler cityLocHandler;

	private Handler countyLocHandler;

	private Handler deliAddrOptionsHandler;

	private Handler pickDeliAddrHandler;

	/**
	 * Reassigned each time pullDeliveryAddr runs; the handlers cancel whichever dialog is current.
	 */
	public Dialog loadingDialog;

	/**
	 * Ids the server marks as selected. parseLocSelData preselects them, and the city and county
	 * handlers reuse the stored ids when they rebuild those spinners later.
	 */
	private String provPicked = null;

	private String cityIdPicked = null;

	private String countyIdPicked = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkout_step2);

		Intent intent = getIntent();
		if (intent != null)
		{
			proIds = Utils.toStringValue(intent.getStringExtra("pro_ids"), null);
			prices = Utils.toStringValue(intent.getStringExtra("prices"), null);
			qunits = Utils.toStringValue(intent.getStringExtra("qunits"), null);
			quantities = Utils.toStringValue(intent.getStringExtra("quantities"), null);
		}

		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		pickDeliveryAddrView = (TextView)findViewById(R.id.pickDeliveryAddr);
		pickDeliveryAddrView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView)findViewById(R.id.scrollBox);
		receiverNameView = (EditText)findViewById(R.id.receiverName);
		receiverPhoneView = (EditText)findViewById(R.id.receiverPhone);
		payWayOptsView = (Spinner)findViewById(R.id.payWayOpts);

		// Each KvObj takes display text first and value second; index 0 is the prompt entry, and
		// selection 1 preselects online payment.
		String[] paramKeys = {LesConst.PICK_ONE + "", LesConst.PAY_ONLINE + ""};
		String[] paramValues = {"选择付款方式", "在线支付"};
		KvObj[] opts = new KvObj[paramKeys.length];
		for (int i = 0; i < paramKeys.length; i++)
		{
			opts[i] = new KvObj(paramValues[i], paramKeys[i]);
		}
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, opts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		payWayOptsView.setAdapter(adapter);
		payWayOptsView.setSelection(1);

		deliveryAddrOpts1View = (Spinner)findViewById(R.id.deliveryAddrOpts1);
		deliveryAddrOpts1View.setTag("prov");
		deliveryAddrOpts1View.setOnItemSelectedListener(provLocSpinner);
		deliveryAddrOpts2View = (Spinner)findViewById(R.id.deliveryAddrOpts2);
		deliveryAddrOpts1View.setTag("city");
		deliveryAddrOpts2View.setOnItemSelectedListener(cityLocSpinner);
		deliveryAddrOpts3View = (Spinner)findViewById(R.id.deliveryAddrOpts3);

		deliveryAddrDetailView = (EditText)findViewById(R.id.deliveryAddrDetail);
		deliveryNoteView = (EditText)findViewById(R.id.deliveryNote);
		cartTQView = (TextView)findViewById(R.id.cartTQ);
		cartTAView = (TextView)findViewById(R.id.cartTA);

		submitOrderBtnView = (TextView)findViewById(R.id.submitOrderBtn);
		submitOrderBtnView.setOnClickListener(activityListener);

		// ui data refresh handler
		respHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					// The dialog closes and the scroll box appears before status is checked, so
					// both happen on success and on failure; the form stays hidden until this
					// first response arrives.
					loadingDialog.cancel();
                    scrollBoxView.setVisibility(View.VISIBLE);
					int status = msg.what;
					Bundle bundle = msg.getData();
					if (status == LesConst.YES)
					{
						setSpinnerOptions(bundle);
						String delivAddr = bundle.getString("del_addr_latest");
						if (!Utils.isNullOrEmpty(delivAddr))
						{
							// The latest address is one row split by VALUE_SP into id, receiver
							// name, phone and detailed address, in that order; the three text
							// parts are UTF-8 decoded.
							String[] addrValues = delivAddr.split(LesConst.VALUE_SP);
							deliveryAddressId = Utils.toLongValue(addrValues[0]);
							receiverNameView.setText(Utils.decodeUTF8(addrValues[1]));
							receiverPhoneView.setText(Utils.decodeUTF8(addrValues[2]));
							deliveryAddrDetailView.setText(Utils.decodeUTF8(addrValues[3]));
						}
						int delAddrListSize = Utils.toIntValue(bundle.getString("del_addr_list_size"), 0);
						// The picker link is shown only when more than one saved address exists,
						// because with zero or one there is nothing to switch to.
						if (delAddrListSize > 1)
						{
							pickDeliveryAddrView.setVisibility(View.VISIBLE);
						}
						// render cart info
						String iCount = bundle.getString("i_c");
						// Count and amount are appended to the label text from the layout, so the
						// label keeps its prefix.
						cartTQView.setText(cartTQView.getText() + iCount);
						String tAmount = bundle.getString("t_a");
						cartTAView.setText(cartTAView.getText() + tAmount);
					}else
					{
						// 需要登录
						if (!Utils.isNullOrEmpty(msg.getData().getString(LesConst.LOGGED_IN)))
						{
							// A non-empty LOGGED_IN value means login is required, and it takes
							// precedence over any error message.
							popupLoginWindow();
						}else
						{
							String errorMsg = msg.getData().getString(LesConst.ERROR_MSG);
							if (!Utils.isNullOrEmpty(errorMsg))
							{
								Toast.makeText(CheckoutStep2Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
							}else
							{
								Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}catch (Exception e){
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// respHandler must already be assigned here because PullThread posts to it; the other
		// handlers are only needed after user actions.
		PullThread pullThread = new PullThread();
		pullThread.start();

		cityLocHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int status = msg.what;
					Bundle bundle = msg.getData();
					String defTitle = "选择城市";
					String defValue = "0";
					// msg.obj carries the province id the request was made for. A reply for a
					// province that is no longer selected is dropped, so a slow answer after the
					// user switches provinces cannot overwrite the newer city list.
					if (!((KvObj)deliveryAddrOpts1View.getSelectedItem()).getValue().equals(msg.obj))
					{
						return;
					}
					if (status == LesConst.YES)
					{
						String values = bundle.getString("cities");
						KvObj defaultObj = new KvObj(defTitle, defValue);
						// The city spinner is reset first because parseLocSelData returns early on
						// empty input; without the reset, an empty city list would leave the
						// previous province's cities in place.
						resetLocSelData(deliveryAddrOpts2View, defaultObj);
						parseLocSelData(values, cityIdPicked, deliveryAddrOpts2View, defaultObj);

						// reset county options
						defTitle = "选择地区";
						defaultObj = new KvObj(defTitle, defValue);
						// Counties belong to the old city, so the county spinner drops back to
						// just its prompt until a city is chosen.
						resetLocSelData(deliveryAddrOpts3View, defaultObj);
					}else
					{
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e)
				{
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		countyLocHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int status = msg.what;
					Bundle bundle = msg.getData();
					String defTitle = "选择地区";
					String defValue = "0";
					if (status == LesConst.YES)
					{
						String values = bundle.getString("counties");
						KvObj defaultObj = new KvObj(defTitle, defValue);
						// The county spinner isn't reset first, so an empty result leaves its
						// previous options in place.
						parseLocSelData(values, countyIdPicked, deliveryAddrOpts3View, defaultObj);
					}else
					{
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e)
				{
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		deliAddrOptionsHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int status = msg.what;
					Bundle bundle = msg.getData();
					if (status == LesConst.YES)
					{
						String values = bundle.getString("del_addr_list");
						parseDelivAddrsData(values);
					}else
					{
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e)
				{
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		pickDeliAddrHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				// Cancelled outside the try so the dialog opened by pullDeliveryAddr closes even
				// when parsing fails.
				loadingDialog.cancel();
				try
				{
					int status = msg.what;
					Bundle bundle = msg.getData();
					if (status == LesConst.YES)
					{
						setPickedSpinnerOptions(bundle);
						// Same field order as del_addr_latest: id, name, phone, detail.
						String[] addrInfo = bundle.getString("del_addr").split(LesConst.VALUE_SP);
						deliveryAddressId = Utils.toLongValue(addrInfo[0]);
						receiverNameView.setText(Utils.decodeUTF8(addrInfo[1]));
						receiverPhoneView.setText(Utils.decodeUTF8(addrInfo[2]));
						deliveryAddrDetailView.setText(Utils.decodeUTF8(addrInfo[3]));
					}else
					{
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e)
				{
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * fetch checkout data from server only once
	 */
	private void pullData(Message msg)
	{
		try
		{
			String checkoutStep2Resp = (new CheckoutStep2WS().request(context, proIds, prices, qunits,
													quantities, deliveryAddressId));
			// MsgWrapper fills msg from the response. On an exception, msg is left as constructed
			// and PullThread still sends it to respHandler.
			MsgWrapper.wrap(checkoutStep2Resp, msg);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * parse location set info for location select options
	 */
	private void parseLocSelData(String values, String targetOptValue, Spinner locSelView, KvObj kvObj)
	{
		// Null or empty input leaves the spinner with whatever adapter it already had.
		if (Utils.isNullOrEmpty(values)) return;

		try
		{
			String[] locInfoRows = values.split(LesConst.OBJECT_SP);
			// Slot 0 holds the prompt entry, so server row i lands at i + 1.
			KvObj opts[] = new KvObj[locInfoRows.length + 1];
			opts[0] = kvObj;
			String kvStr = null;
			String[] locInfoArr = null;
			int targetIndex = 0;
			for (int i=0; i < locInfoRows.length; i++)
			{
				kvStr = locInfoRows[i];
				locInfoArr = kvStr.split(LesConst.VALUE_SP);
				// Rows that don't split into exactly an id and a name are skipped, and their slot
				// stays unfilled.
				if (locInfoArr.length == 2)
				{
					if (locInfoArr[0].equals(targetOptValue))
					{
						// Example: rows with ids 11 and 12 and a targetOptValue of 12 give the
						// options prompt, 11, 12 and a targetIndex of 2. A target that matches no
						// id, or a null target, keeps index 0, the prompt.
						targetIndex = i + 1;
					}
					opts[i + 1] = new KvObj(Utils.decodeUTF8(locInfoArr[1]), locInfoArr[0]);
				}
			}
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, opts);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locSelView.setAdapter(adapter);
			// set selection
			locSelView.setSelection(targetIndex);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * reset location select options data
	 */
	private void resetLocSelData(Spinner locSelView, KvObj kvObj)
	{
		try
		{
			// A one-entry adapter holding only the prompt, so the spinner shows nothing to choose
			// until new data arrives.
			KvObj opts[] = new KvObj[1];
			opts[0] = kvObj;
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, opts);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locSelView.setAdapter(adapter);
			// set selection
			locSelView.setSelection(0);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void parseDelivAddrsData(String values)
	{
		if (Utils.isNullOrEmpty(values)) return;

		LayoutInflater inflater = LayoutInflater.from(context);
		// The popup is inflated fresh with no parent; its close area cancels delAddrsDialogView
		// through the field.
		LinearLayout tmpLayoutView = (LinearLayout)inflater.inflate(R.layout.popup_inner_box, null);
		LinearLayout closePopupInnerWrapperView = (LinearLayout)tmpLayoutView.findViewById(R.id.closePopupInnerWrapper);
		closePopupInnerWrapperView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				delAddrsDialogView.cancel();
			}
		});

		LinearLayout popupListView = (LinearLayout)tmpLayoutView.findViewById(R.id.popupList);
		String[] delAddrRows = values.split(LesConst.OBJECT_SP);
		for (String delAddrRow: delAddrRows)
		{
			// Each address row holds id at 0, name at 1, phone at 2 and location parts at 3 to 6.
			String[] delAddrArr = delAddrRow.split(LesConst.VALUE_SP);

			View itemLayoutView = inflater.inflate(R.layout.delivery_addr_item, null);
			ToggleButton toggleButton = (ToggleButton)itemLayoutView.findViewById(R.id.deliveryAddrChk);
			// The address id rides on the toggle's tag so toggleListener can fetch that address
			// when it is checked.
			toggleButton.setTag(delAddrArr[0]); // ToggleButtons: setTag<-->getTag
			toggleButton.setOnCheckedChangeListener(toggleListener);

			TextView receiverNameInfo = (TextView)itemLayoutView.findViewById(R.id.receiverName);
			// Decoded values are appended to the layout's label text, as with the cart totals.
			receiverNameInfo.setText(receiverNameInfo.getText() + Utils.decodeUTF8(delAddrArr[1]));

			TextView receiverPhoneInfo = (TextView)itemLayoutView.findViewById(R.id.receiverPhone);
			receiverPhoneInfo.setText(receiverPhoneInfo.getText() + Utils.decodeUTF8(delAddrArr[2]));

			// parse & concatenate the location info
			String locInfo = Utils.decodeUTF8(delAddrArr[3]);
			String tmpFrag = Utils.decodeUTF8(delAddrArr[4]);
			// The first two parts are joined only when they differ, and the last two only when
			// non-empty. Example: parts A, A, B and empty give AB.
			if( !locInfo.equals(tmpFrag) )
			{
				locInfo += tmpFrag;
			}
			tmpFrag = Utils.decodeUTF8(delAddrArr[5]);
			if( !Utils.isNullOrEmpty(tmpFrag) )
			{
				locInfo += tmpFrag;
			}
			tmpFrag = Utils.decodeUTF8(delAddrArr[6]);
			if( !Utils.isNullOrEmpty(tmpFrag) )
			{
				locInfo += tmpFrag;
			}

			TextView locInfoTV = (TextView)itemLayoutView.findViewById(R.id.locInfo);
			locInfoTV.setText(locInfoTV.getText() + locInfo);
			popupListView.addView(itemLayoutView);
		}

		// Kept in the field so later picker clicks reopen this dialog instead of refetching the
		// list.
		delAddrsDialogView = new CommonDialog(context, tmpLayoutView);
		delAddrsDialogView.show();
	}

	private void pullCities(final String provId)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					String citiesInfoResp = (new GlobalCitiesWS().request(context, provId));
					Message msg = new Message();
					MsgWrapper.wrap(citiesInfoResp, msg);
					// The province id travels in msg.obj so cityLocHandler can discard replies for
					// a province that is no longer selected.
					msg.obj = provId;
					cityLocHandler.sendMessage(msg);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void pullCounties(final String cityId)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// No id is attached to this reply, so countyLocHandler applies whichever
					// response arrives.
					String countiesInfoResp = (new GlobalCountiesWS().request(context, cityId));
					Message msg = new Message();
					MsgWrapper.wrap(countiesInfoResp, msg);
					countyLocHandler.sendMessage(msg);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void pullDeliveryAddrs()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					String delAddrsInfoResp = (new MyDeliveryAddrsWS().request(context));
					Message msg = new Message();
					MsgWrapper.wrap(delAddrsInfoResp, msg);
					deliAddrOptionsHandler.sendMessage(msg);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void pullDeliveryAddr(final String delAddId)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					String delAddrInfoResp = (new ShowDeliveryAddrWS().request(context, delAddId));
					Message msg = new Message();
					MsgWrapper.wrap(delAddrInfoResp, msg);
					pickDeliAddrHandler.sendMessage(msg);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		// The dialog is created after the thread starts and replaces the field;
		// pickDeliAddrHandler cancels whichever dialog is current when its reply arrives.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	// deliver event response handlers
	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// One listener serves the back box, the submit button and the address picker,
			// dispatching on the view id.
			if(R.id.backBtnBox == view.getId())
			{
				back();
			}else if(R.id.submitOrderBtn == view.getId())
			{
				// Checks run in a fixed order and stop at the first failure with a toast; text
				// fields also get focus, spinners don't.
				String recvName = receiverNameView.getText().toString().trim();
				if ("".equals(recvName))
				{
					Toast.makeText(CheckoutStep2Activity.this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
					receiverNameView.requestFocus();
					return;
				}
				String recvTel = receiverPhoneView.getText().toString().trim();
				if ("".equals(recvTel))
				{
					Toast.makeText(CheckoutStep2Activity.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
					receiverPhoneView.requestFocus();
					return;
				}
				String provId = ((KvObj)(deliveryAddrOpts1View.getSelectedItem())).getValue();
				// 0 is the value of each location spinner's prompt entry, so it means nothing was
				// chosen.
				if ("0".equals(provId))
				{
					Toast.makeText(CheckoutStep2Activity.this, "请选择省份", Toast.LENGTH_SHORT).show();
					return;
				}
				String cityId = ((KvObj)(deliveryAddrOpts2View.getSelectedItem())).getValue();
				if ("0".equals(cityId))
				{
					Toast.makeText(CheckoutStep2Activity.this, "请选择城市", Toast.LENGTH_SHORT).show();
					return;
				}
				String countyId = ((KvObj)(deliveryAddrOpts3View.getSelectedItem())).getValue();
				if ("0".equals(countyId))
				{
					Toast.makeText(CheckoutStep2Activity.this, "请选择地区", Toast.LENGTH_SHORT).show();
					return;
				}
				String payWay = ((KvObj)(payWayOptsView.getSelectedItem())).getValue();
				// The payment value is compared against the literal -1 for the unselected case.
				if ("-1".equals(payWay))
				{
					Toast.makeText(CheckoutStep2Activity.this, "请选择付款方式", Toast.LENGTH_SHORT).show();
					return;
				}
				String locDetail = deliveryAddrDetailView.getText().toString().trim();
				if ("".equals(locDetail))
				{
					Toast.makeText(CheckoutStep2Activity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
					deliveryAddrDetailView.requestFocus();
					return;
				}
				// The note is optional and may be empty.
				String note = deliveryNoteView.getText().toString().trim();

				DeliveryItem deliveryItem = new DeliveryItem();
				deliveryItem.setAddress(locDetail);
				deliveryItem.setProvinceId(provId);
				deliveryItem.setCityId(cityId);
				deliveryItem.setConsignee(recvName);
				deliveryItem.setCountyId(countyId);
				// Delivery way and time option are fixed constants, and the other-time field is
				// always empty.
				deliveryItem.setDeliverTimeOption(LesConst.OTHER + "");
				deliveryItem.setDeliverWay(LesConst.DELIVERY + "");
				deliveryItem.setDeliveryAddressId("" + deliveryAddressId);
				deliveryItem.setNote(note);
				deliveryItem.setOtherDeliverTime("");
				deliveryItem.setPayWay(payWay);
				deliveryItem.setPhone(recvTel);

				// hand over deliveryItem data
				CheckoutStep2Activity.deliveryItemSaved = deliveryItem;

				// The item is handed over through a static field rather than Intent extras, so the
				// prepay screen reads it from there; this activity is not finished and stays on
				// the back stack.
				Intent intentPrepayApp = new Intent(CheckoutStep2Activity.this, CheckoutAppPrepayActivity.class);
				CheckoutStep2Activity.this.startActivity(intentPrepayApp);
			}else if(R.id.pickDeliveryAddr == view.getId())
			{
				// A second and later click reuses the built dialog.
				if (delAddrsDialogView != null)
				{
					delAddrsDialogView.show();

					// reset toggle button
					LinearLayout popupListView = (LinearLayout)delAddrsDialogView.findViewById(R.id.popupList);
					int itemCount = popupListView.getChildCount();
					for (int i=0; i < itemCount; i++)
					{
						ToggleButton toggleButton = (ToggleButton)(popupListView.getChildAt(i).findViewById(R.id.deliveryAddrChk));
						// Unchecking every toggle lets the user pick the same address again.
						// setChecked(false) reaches toggleListener with isChecked false, which
						// does nothing.
						toggleButton.setChecked(false);
					}
				}else
				{
					// First click: fetch the list, and deliAddrOptionsHandler builds and shows the
					// dialog.
					pullDeliveryAddrs();
				}
			}
		}
	};

	/**
	 * spinner selected listener (select object)
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		private String locTag = null;

		/**
		 * True until the first selection event, which it suppresses.
		 */
		private boolean init = false;

		public SpinnerSelectedListener(String tagName, boolean flag)
		{
			locTag = tagName;
			init = flag;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			// Example: the first event, with init true, only clears init; later events with a view
			// fetch cities or counties for the id now selected. An event with a null view also
			// clears init without fetching.
			if (view != null && !init)
			{
				if ("prov".equals(locTag))
				{
					String selProvId = ((KvObj)(deliveryAddrOpts1View.getSelectedItem())).getValue();
					pullCities(selProvId);
				}else if ("city".equals(locTag))
				{
					String selCityId = ((KvObj)(deliveryAddrOpts2View.getSelectedItem())).getValue();
					pullCounties(selCityId);
				}
			} else
			{
				init = false;
			}
		}

		public void onNothingSelected(AdapterView<?> parent){}
	}

	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton cb, boolean isChecked)
		{
			// Only a check acts: it closes the popup and fetches that address, whose reply reseeds
			// the form.
			if (isChecked)
			{
				delAddrsDialogView.cancel();
				String delAddrId = cb.getTag().toString(); // ToggleButtons: setTag <-- --> getTag
				pullDeliveryAddr(delAddrId);
			}
		}
	};

	class PullThread extends Thread
	{
		public void run()
		{
			// Runs off the UI thread; the network call fills msg, and respHandler applies it.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	private void setSpinnerOptions(Bundle bundle)
	{
		// The ids are stored before parsing so that each spinner can preselect its id, and so
		// later handlers can reuse them.
		provPicked = bundle.getString("prov_sel");
		cityIdPicked = bundle.getString("city_sel");
		countyIdPicked = bundle.getString("county_sel");

		// init province select options
		String values = bundle.getString("prov_info");
		KvObj kvObj = new KvObj("选择省份", "0");
		parseLocSelData(values, provPicked, deliveryAddrOpts1View, kvObj);

		// init city select options
		values = bundle.getString("cities_info");
		kvObj = new KvObj("选择城市", "0");
		parseLocSelData(values, cityIdPicked, deliveryAddrOpts2View, kvObj);

		// init county select options
		values = bundle.getString("counties_info");
		kvObj = new KvObj("选择地区", "0");
		parseLocSelData(values, countyIdPicked, deliveryAddrOpts3View, kvObj);
	}

	private void setPickedSpinnerOptions(Bundle bundle)
	{
		// Only the province spinner is rebuilt here. The stored city and county ids are used when
		// cityLocHandler and countyLocHandler rebuild those spinners after cities and counties are
		// fetched.
		provPicked = bundle.getString("prov_sel");
		cityIdPicked = bundle.getString("city_sel");
		countyIdPicked = bundle.getString("county_sel");

		// init province select options
		String values = bundle.getString("prov_info");
		String objValue = "0";
		String objText = "选择省份";
		KvObj kvObj = new KvObj(objText, objValue);
		parseLocSelData(values, provPicked, deliveryAddrOpts1View, kvObj);
	}
}
