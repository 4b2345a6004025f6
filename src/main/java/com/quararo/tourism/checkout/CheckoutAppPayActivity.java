/*
 * Runs an in-app payment for a tourism booking through either the Alipay SDK or the WeChat SDK,
 * chosen by the pay_by extra. onCreate reads the booking, then PullThread fetches the cart reply,
 * whose merchant details pay() parses into fields before starting one payment chain. Each network
 * or SDK step runs on a new thread and posts its wrapped reply to its own Handler, whose callback
 * starts the next step. For Alipay the chain is sign, pay, then poll the result; for WeChat it is
 * sign, prepay, sign again, then send the request. Fields such as outTradeNo, WECHAT_nonceStr and
 * paymentId are shared between steps and must stay unchanged within one chain.
 */
package com.quararo.tourism.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.checkout.CheckoutAlipaySignWS;
import com.quararo.webservice.endpoint.checkout.CheckoutWechatPrepayWS;
import com.quararo.webservice.endpoint.checkout.CheckoutWechatpaySignWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutAlipaySynNoticeWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismShowCartWS;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All eight Handler fields are assigned in onCreate; background threads only run web service or
 * SDK calls and post results to them, so every dialog, toast and next step starts from a
 * handleMessage callback.
 */
public class CheckoutAppPayActivity extends ActivityBase {

	/**
	 * Kept as a field so background threads and anonymous listeners can pass the activity to web
	 * service requests and dialogs.
	 */
	private final Context context = this;

	/**
	 * Compared with the alipay, tenpay and wechatpay resource strings to choose both the page
	 * title and the payment chain; a value matching none leaves the title unchanged and starts no
	 * payment.
	 */
	private String payBy = "";
	// 支付宝
	public String PARTNER = "";
	public String SELLER = "";
	/**
	 * Only checked for emptiness in alipay(); the signature itself comes from the sign web
	 * service.
	 */
	public String RSA_PRIVATE = "";
	public String SIGN_TYPE = "";
	// 微信
	public String WECHAT_PARTNER = "";
	/**
	 * Appended as key=... to both WeChat strings sent for signing.
	 */
	public String WECHAT_PRIVATE_KEY = "";
	public String WECHAT_SIGN_TYPE = "";

	/**
	 * Signature from the first WeChat signing round, kept so the prepay XML can carry it.
	 */
	private String sign = "";
	/**
	 * Set once per WeChat attempt by getWechatpaySignInfo and reused by the prepay XML and the
	 * PayReq, so all three carry the same nonce.
	 */
	private String WECHAT_nonceStr = "";

	/**
	 * Booking total in yuan as a decimal string; it stays "0.00" when the booking stats have no
	 * amount or it cannot be read.
	 */
	private String totalAmount = "0.00";
	/**
	 * Regenerated by getAlipayOrderInfo and getWechatpaySignInfo; the WeChat prepay XML rebuilds
	 * its parameters from this field, so it must not change between signing and prepay.
	 */
	private String outTradeNo = "";

	/**
	 * Taken from the last field of whichever info string pay() parses; when both are present the
	 * WeChat value wins because it is parsed second.
	 */
	public String paymentId = "";
	private String userIp = "";

	/**
	 * msg.what value that alipayHandler treats as the PayTask result, which starts the result
	 * polling.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	private String tourismId;
	private String bookings;
	private String note;
	
	private TextView pageTitleView;

	private RelativeLayout backBtnBoxView;

	private Handler respHandler;
	private Handler alipayHandler;
	private Handler alipaySignHandler;
	private Handler alipayRespHandler;
	private Handler wechatpaySignHandler;
	private Handler wechatpaySignAgainHandler;
	private Handler wechatPrepayHandler;
	private Handler tenpayHandler;

	public Dialog loadingDialog;

	/**
	 * Static, so the count is shared by every instance of this activity; reset to zero when the
	 * SDK returns and raised by rescanAlipay.
	 */
	private static int alipayRespCheckedTimes = 0;
	private static int tenpayRespCheckedTimes;
	/**
	 * With the counter starting at 0, a retry runs while the count is below 10, so at most 11
	 * queries run (one plus ten rescans, 500 ms apart) before the failure toast.
	 */
	private static final int maxPayRespCheckTimes = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_pay);

		// 接收支付方式、提交的订单信息
		Intent intent = this.getIntent();
		if (intent != null) {
			this.payBy = intent.getStringExtra("pay_by");
			this.tourismId = intent.getStringExtra("tourism_id");
			this.bookings = intent.getStringExtra("bookings");
			this.note = intent.getStringExtra("note");

			// A JSON failure while reading amount only shows a toast and keeps the default total.
			JSONObject s = Utils.getBookingStats(this.bookings);
			// 取得订单的金额
			if (s.has("amount")) {
				try {
					this.totalAmount = s.getString("amount");
				} catch (JSONException e) {
					Toast.makeText(this,
							this.getResources().getString(R.string.booking_stats_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		// 微信
		wxApi = WXAPIFactory.createWXAPI(this.context, AppConst.KVS.get(AppConst.WEIXIN_AK));

		// Page Title 返回按钮
		this.backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		this.pageTitleView = (TextView) this.findViewById(R.id.pageTitle);

		// 初始获取交易参数信息Handle
		this.respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;
					Bundle b = msg.getData();

					// LesConst.YES marks a successful wrapped reply; its Bundle carries
					// alipay_info, wechatpay_info and user_ip for pay().
					if (flag == LesConst.YES) {
						pay(b);
					} else {
						Toast.makeText(CheckoutAppPayActivity.this, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		};

		// 支付响应Handler，处理几种反馈
		this.alipayHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The dialog shown by pay() is closed as soon as the SDK returns, whatever the
					// result.
					loadingDialog.cancel();

					switch (msg.what) {
					case SDK_PAY_FLAG:
						// Resets the shared retry counter before polling the server for this
						// payment's outcome; the SDK result string is not inspected on this path.
						alipayRespCheckedTimes = 0;
						scanAlipay();
						break;
					case SDK_CHECK_FLAG:
						Toast.makeText(CheckoutAppPayActivity.this, "检查结果为：" + msg.obj,
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		};

		// 支付宝交易-签名Handle
		this.alipaySignHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;
					Bundle b = msg.getData();

					if (flag == LesConst.YES) {
						alipaySigned(b);
					} else {
						Toast.makeText(CheckoutAppPayActivity.this, "签名失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
				}
			}
		};

		// 支付宝交易-查询Handle
		this.alipayRespHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;
					Bundle b = msg.getData();

					if (flag == LesConst.YES) {
						String payStr = b.getString("payment");
						// An empty payment string is treated as not yet paid, so polling continues
						// until the retry limit.
						if (Utils.isNullOrEmpty(payStr)) {
							if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
								rescanAlipay();
							} else {
								Toast.makeText(
										CheckoutAppPayActivity.this,
										getResources().getString(R.string.paying_failed),
										Toast.LENGTH_SHORT).show();
								
								// 支付失败，返回提交订单页
								Bundle bd = new Bundle();
								// After the last retry the same tourism_id, bookings and note go
								// back to CheckoutAppPrepayActivity and this page finishes.
								bd.putString("tourism_id", CheckoutAppPayActivity.this.tourismId);
								bd.putString("bookings", CheckoutAppPayActivity.this.bookings);
								bd.putString("note", CheckoutAppPayActivity.this.note);
								
								Intent i = new Intent(CheckoutAppPayActivity.this, CheckoutAppPrepayActivity.class);
								i.putExtras(bd);
								CheckoutAppPayActivity.this.startActivity(i);
								
								CheckoutAppPayActivity.this.finish();
							}
						} else {
							// The reply is split on LesConst.VALUE_SP; its second field,
							// URL-decoded, is taken as the seller id to compare with PARTNER.
							String[] payments = payStr.split(LesConst.VALUE_SP);
							String sellerIdLocal = Utils.decodeUTF8(payments[1]);
							String sellerIdResp = payments[2];
							// A seller id other than PARTNER shows a warning dialog that finishes
							// the activity on OK, without opening the checkout result page.
							if (!sellerIdLocal.equals(PARTNER)) {
							    Context ctx = CheckoutAppPayActivity.this.context;
							    new AlertDialog.Builder(ctx)
                                .setTitle("警告")
                                .setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                finish();
                                            }
                                        }).show();
							    return;
							}
							
							// With a matching seller, CheckoutActivity opens with the payment id
							// and booking data and this page finishes.
							Bundle bd = new Bundle();
							bd.putString("payment_id", CheckoutAppPayActivity.this.paymentId);
							bd.putString("tourism_id", CheckoutAppPayActivity.this.tourismId);
							bd.putString("bookings", CheckoutAppPayActivity.this.bookings);
							bd.putString("note", CheckoutAppPayActivity.this.note);
							
							Intent i = new Intent(CheckoutAppPayActivity.this, CheckoutActivity.class);
							i.putExtras(bd);
							CheckoutAppPayActivity.this.startActivity(i);
							
							CheckoutAppPayActivity.this.finish();
						}
					} else {
						// A reply not marked YES, or any exception below, is retried the same way,
						// but when retries run out only a toast is shown and the page stays open.
						if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
							rescanAlipay();
						} else {
							Toast.makeText(CheckoutAppPayActivity.this,
									getResources().getString(R.string.paying_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
						rescanAlipay();
					} else {
						Toast.makeText(CheckoutAppPayActivity.this,
								getResources().getString(R.string.paying_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// 微信支付交易-签名Handle
		this.wechatpaySignHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;
					Bundle b = msg.getData();

					if (flag == LesConst.YES) {
						wechatpaySigned(b);
					} else {
						Toast.makeText(CheckoutAppPayActivity.this, "签名失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
				}
			}
		};

		// 微信支付交易-获取调用参数的签名Handle
		this.wechatpaySignAgainHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;
					Bundle b = msg.getData();

					if (flag == LesConst.YES) {
						wechatpaySignedAgain(b);
					} else {
						Toast.makeText(CheckoutAppPayActivity.this, "签名失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
				}
			}
		};

		// 微信支付交易-预支付Handle
		this.wechatPrepayHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int flag = msg.what;
					Bundle b = msg.getData();

					if (flag == LesConst.YES) {
						wechatpayReq(b);
					} else {
						Toast.makeText(CheckoutAppPayActivity.this, "签名失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
				}
			}
		};

		// 财付通
		this.tenpayHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int flag = msg.what;
					msg.getData();

					if (flag != LesConst.YES) {
						Toast.makeText(CheckoutAppPayActivity.this, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		};
		
		// 支付方式显示
		if (this.payBy.equals(this.getResources().getString(R.string.alipay))) {
			pageTitleView.setText(this.getString(R.string.alipay_text));
		} else if (this.payBy.equals(this.getResources()
				.getString(R.string.tenpay))) {
			pageTitleView.setText(this.getString(R.string.tenpay_text));
		} else if (this.payBy.equals(this.getResources().getString(R.string.wechatpay))) {
			pageTitleView.setText(this.getString(R.string.wechatpay_text));
		}

		// The cart request runs off the UI thread; pay() is reached only through respHandler.
		new PullThread().start();

	}
	
	// 初始获取交易信息
	private void pullData(Message msg) {
		// An exception here is only printed, leaving msg unwrapped before respHandler receives it.
		try {
			String jsonStr = new TourismShowCartWS().request(this.context);
			MsgWrapper.wrap(jsonStr, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 支付宝支付结果查询
	private void scanAlipay() {
		// Queries the server's synchronous notice for paymentId on a new thread and passes the
		// wrapped reply to alipayRespHandler.
		new Thread() {
			public void run() {
				String payStr = new TourismCheckoutAlipaySynNoticeWS().request(
						CheckoutAppPayActivity.this.context, CheckoutAppPayActivity.this.paymentId);
				Message msg = new Message();

				MsgWrapper.wrap(payStr, msg);
				alipayRespHandler.sendMessage(msg);
			}
		}.start();
	}

	// 支付宝支付结果重新查询
	private void rescanAlipay() {
		// The Handler binds to the calling thread, the one running alipayRespHandler, and the next
		// query starts 500 ms later; the counter is raised at once, before that query runs.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scanAlipay();
			}
		}, 500L);
        alipayRespCheckedTimes++;
	}

	/**
	 * 支付准备
	 * 
	 * @param b
	 */
	public void pay(Bundle b) {
		// alipay_info fields are, in order, partner, seller and private key (all URL-decoded),
		// then sign type and payment id.
		String alipayInfo = b.getString("alipay_info");
		if (!Utils.isNullOrEmpty(alipayInfo)) {
			String[] alipayInfos = alipayInfo.split(LesConst.VALUE_SP);

			PARTNER = Utils.decodeUTF8(alipayInfos[0]);
			SELLER = Utils.decodeUTF8(alipayInfos[1]);
			RSA_PRIVATE = Utils.decodeUTF8(alipayInfos[2]);
			SIGN_TYPE = alipayInfos[3];
			paymentId = alipayInfos[4];
		}

		String wechatpayInfo = b.getString("wechatpay_info");
		if (!Utils.isNullOrEmpty(wechatpayInfo)) {
			// wechatpay_info fields are partner, key, sign type and payment id, used without
			// decoding.
			String[] wxpayInfos = wechatpayInfo.split(LesConst.VALUE_SP);

			WECHAT_PARTNER = wxpayInfos[0];
			WECHAT_PRIVATE_KEY = wxpayInfos[1];
			WECHAT_SIGN_TYPE = wxpayInfos[2];
			paymentId = wxpayInfos[3];
		}

		// Sent to WeChat later as spbill_create_ip.
		this.userIp = b.getString("user_ip");

		// Only the chosen method's chain starts; the tenpay branch is empty, so it starts nothing.
		if (payBy.equals(this.getResources().getString(R.string.alipay))) {
			alipay();
		} else if (payBy.equals(this.getResources()
				.getString(R.string.wechatpay))) {
			wechatpay();
		} else if (payBy.equals(this.getResources().getString(R.string.tenpay))) {
		}

		// The dialog is shown after the chain's first thread starts; handlers cancel it when the
		// Alipay SDK returns, on a missing prepay id, or after the WeChat request is sent.
		loadingDialog = createLoadingDialog(context, LesConst.PAYING);
		loadingDialog.show();
	}

	/**
	 * 支付宝 call alipay sdk pay. 调用SDK支付
	 */
	public void alipay() {
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)) {
			new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("需要配置" + "PARTNER" + " | " + "RSA_PRIVATE" + "| " + "SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									finish();
								}
							}).show();
			return;
		}
		// 订单
		String orderInfo = getAlipayOrderInfo();

		// The order string goes to the server for signing; alipaySigned continues once
		// alipaySignHandler gets the reply.
		alipaySign(orderInfo);
	}

	/**
	 * 获取签名信息
	 * 
	 * @param orderInfo
	 */
	private void alipaySign(final String orderInfo) {
		new Thread() {
			public void run() {
				// 参数
				Map<String, String> params = new HashMap<String, String>();
				// The unsigned order string travels under order_info, and alipaySigned expects it
				// back in the reply beside the sign.
				params.put("order_info", orderInfo);
				// 签名请求
				String sign = new CheckoutAlipaySignWS().request(
						CheckoutAppPayActivity.this.context, params);
				Message msg = new Message();

				MsgWrapper.wrap(sign, msg);
				alipaySignHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 取得签名后的支付字符串处理，开始支付
	 * 
	 * @param b
	 */
	public void alipaySigned(Bundle b) {
		String orderInfo = b.getString("order_info");
		String sign = b.getString("sign");

		// Both order_info and sign must come back non-empty; otherwise a toast is shown and no
		// payment starts.
		if (Utils.isNullOrEmpty(orderInfo) || Utils.isNullOrEmpty(sign)) {
			Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&"
				+ getSignType();
		// PayTask.pay runs on its own thread because it blocks until the Alipay payment ends; its
		// result string is posted to alipayHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(CheckoutAppPayActivity.this);
				// 调用支付接口
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				alipayHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 微信
	private void wechatpaySign(final String orderInfo) {
		new Thread() {
			public void run() {
				// 签名请求
				String sign = new CheckoutWechatpaySignWS().request(CheckoutAppPayActivity.this.context, orderInfo);
				Message msg = new Message();
				MsgWrapper.wrap(sign, msg);
				wechatpaySignHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 取得签名后的付款处理，开始支付
	 * 
	 * @param b
	 */
	private void wechatpaySigned(Bundle b) {
		String orderInfo = b.getString("order_info");
		this.sign = b.getString("sign");

		if (Utils.isNullOrEmpty(orderInfo) || Utils.isNullOrEmpty(this.sign)) {
			Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
			return;
		}

		// The prepay XML is rebuilt from the same fields that produced the signed string, so the
		// signature matches its contents.
		wechatPrepay(this.getWechatPrepayOrderInfo(this.sign));
	}

	// 微信支付-预支付
	private void wechatPrepay(final String prepayOrderInfo) {
		new Thread() {
			public void run() {
				// 预支付请求
				String sign = new CheckoutWechatPrepayWS().request(CheckoutAppPayActivity.this.context, prepayOrderInfo);
				Message msg = new Message();
				MsgWrapper.wrap(sign, msg);
				wechatPrepayHandler.sendMessage(msg);
			}
		}.start();
	}

	// 微信支付-为预支付获取付款签名
	private void wechatpaySignAgain(final String orderInfo) {
		new Thread() {
			public void run() {
				// 签名请求
				String sign = new CheckoutWechatpaySignWS().request(
						CheckoutAppPayActivity.this.context, orderInfo);
				Message msg = new Message();
				MsgWrapper.wrap(sign, msg);
				wechatpaySignAgainHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 取得签名后的付款处理，开始支付
	 * 
	 * @param b
	 */
	private void wechatpaySignedAgain(Bundle b) {
		String orderInfo = b.getString("order_info");
		String sign = b.getString("sign");

		if (Utils.isNullOrEmpty(orderInfo) || Utils.isNullOrEmpty(sign)) {
			Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();
			return;
		}

		// req is the static PayReq filled by wechatpayReq; its sign is the only field still
		// missing at this point.
		CheckoutAppPayActivity.req.sign = sign;

		// The shared AppConst.wechatPayState is set before sendReq; extData repeats the
		// tourism_id, bookings and note extras.
		AppConst.wechatPayState.setPartnerId(WECHAT_PARTNER);
		AppConst.wechatPayState.setPaymentId(paymentId);
		AppConst.wechatPayState.setSource("tourism");
		Map<String, String> extData = new HashMap<String, String>();
		extData.put("tourism_id", this.tourismId);
		extData.put("bookings", this.bookings);
		extData.put("note", this.note);
		AppConst.wechatPayState.setExtData(extData);

		wxApi.sendReq(CheckoutAppPayActivity.req);

		// The dialog is closed only after the request is handed to WeChat; the check skips a
		// dialog that is missing or already closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Builds the Alipay order as key="value" pairs joined by & in a fixed order, from partner
	 * through return_url; it assigns a new outTradeNo, so every call yields a new trade number.
	 */
	private String getAlipayOrderInfo() {
		this.outTradeNo = getOutTradeNo();
		String subject = this.getResources().getString(R.string.app_name) + "旅游Android订单" + this.outTradeNo;
		// The payment id is sent as the order body.
		String bookType = this.paymentId;

		// 签约合作者身份ID
		String orderInfo = "partner=\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=\"" + this.outTradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=\"" + bookType + "\"";

		// 商品金额
		orderInfo += "&total_fee=\"" + this.totalAmount + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/tourism/t_alipay_asyn_notice" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"" + 30 + "m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/tourism/t_alipay_syn_notice" + "\"";

		return orderInfo;
	}

	private String getWechatpaySignInfo() {
		// Must run before getWechatPrepayOrderInfo, which reuses the outTradeNo and nonce set
		// here.
		this.outTradeNo = getOutTradeNo();
		// 随机字符串，带上paymentId以保证不重复
		this.WECHAT_nonceStr = Utils.getRadomTextShort(5) + "-" + paymentId;

		// 与预支付部分一致, 共用
		TreeMap<String, String> params = getWechatOrderParams();

		// TreeMap gives ascending key order, e.g.
		// appid=A&body=B&mch_id=M&nonce_str=N&notify_url=U&out_trade_no=T&spbill_create_ip=I&total_fee=1234&trade_type=APP&key=K;
		// empty values are kept, unlike in getWechatPayStr.
		StringBuilder buf = new StringBuilder();
		Set<String> s = params.keySet();
		for (String k : s) {
			buf.append(k).append("=").append(params.get(k)).append("&");
		}
		buf.append("key=" + this.WECHAT_PRIVATE_KEY);

		String content = buf.toString();

		return content;
	}

	/**
	 * Called twice per attempt, for the sign string and for the XML; both calls give the same
	 * values as long as the fields they read are unchanged.
	 */
	private TreeMap<String, String> getWechatOrderParams() {
		String bookType = this.paymentId;

		// 订单Map
		TreeMap<String, String> params = new TreeMap<String, String>();

		// 应用ID
		params.put("appid", AppConst.KVS.get(AppConst.WEIXIN_AK));

		// 商户号
		params.put("mch_id", this.WECHAT_PARTNER);

		// 随机字符串
		params.put("nonce_str", this.WECHAT_nonceStr);

		// 商品描述
		params.put("body", bookType);

		// 商户订单号
		params.put("out_trade_no", this.outTradeNo);

		// 转成分
		int amntCents = (int) Math.round(Utils.toDoubleValue(this.totalAmount) * 100);
		// total_fee is in cents: "12.34" gives 1234, and Math.round lifts a product that lands
		// just below a whole number instead of cutting it down as an int cast would.
		params.put("total_fee", amntCents + "");

		// 消费者终端IP
		params.put("spbill_create_ip", this.userIp);

		// 支付类型
		params.put("trade_type", "APP");

		// 异步通知URL
		params.put("notify_url", "https://www.tour-shop.example/pntarws/ws/tourism/t_wechatpay_asyn_notice");

		return params;
	}

	// 生成预付款
	private String getWechatPrepayOrderInfo(String sign) {
		// Same parameters plus sign, one element per key in ascending order; body and sign values
		// sit in CDATA sections, e.g. <xml> <appid>A</appid> <body><![CDATA[B]]></body> ...
		// </xml>.
		StringBuffer sb = new StringBuffer();

		TreeMap<String, String> params = this.getWechatOrderParams();

		params.put("sign", sign);

		sb.append("<xml>\n");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!"body".equals(entry.getKey()) && !"sign".equals(entry.getKey())) {
				sb.append("<" + entry.getKey() + ">");
				sb.append(entry.getValue());
				sb.append("</" + entry.getKey() + ">\n");
			} else {
				sb.append("<" + entry.getKey() + "><![CDATA[");
				sb.append(entry.getValue());
				sb.append("]]></" + entry.getKey() + ">\n");
			}
		}

		sb.append("</xml>");

		return sb.toString();
	}

	/**
	 * Joins the month-to-second time with the decimal form of a random int and keeps 15
	 * characters, e.g. "0315142530" + "83920411" gives "031514253083920"; the random part may
	 * begin with a minus sign.
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	private String getSignType() {
		// Produces the sign_type pair that alipaySigned appends after the sign.
		String getSignType = "sign_type=\"" + this.SIGN_TYPE + "\"";
		return getSignType;
	}

	public void wechatpay() {
		// Entry of the WeChat chain; building the sign string fixes outTradeNo and the nonce for
		// this attempt.
		wechatpaySign(this.getWechatpaySignInfo());
	}

	private String getWechatPayStr(PayReq req) {
		// Second sign string, in ascending key order with null or empty values skipped, e.g.
		// appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("package", req.packageValue);
		params.put("noncestr", req.nonceStr);
		params.put("timestamp", req.timeStamp);

		StringBuffer sb = new StringBuffer();

		Set<Map.Entry<String, String>> set = params.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String k = entry.getKey();
			String v = entry.getValue();
			if (v != null && !"".equals(v)) {
				sb.append(k + "=" + v + "&");
			}
		}
		sb.append("key=" + this.WECHAT_PRIVATE_KEY);

		String str = sb.toString();
		return str;
	}

	// 完成微信支付的调用准备
	private static PayReq req;

	private void wechatpayReq(Bundle bundle) {
		String prepayId = bundle.getString("prepay_id");

		// A missing prepay_id closes the dialog and leaves the page through back().
		if (Utils.isNullOrEmpty(prepayId)) {
			Toast.makeText(this, "微信支付签名失败！", Toast.LENGTH_SHORT).show();

			loadingDialog.cancel();
			this.back();
			return;
		}

		// 组装支付参数
		CheckoutAppPayActivity.req = new PayReq();
		CheckoutAppPayActivity.req.appId = AppConst.KVS.get(AppConst.WEIXIN_AK);
		CheckoutAppPayActivity.req.partnerId = this.WECHAT_PARTNER;
		CheckoutAppPayActivity.req.prepayId = prepayId;
		CheckoutAppPayActivity.req.packageValue = "Sign=WXPay";
		CheckoutAppPayActivity.req.nonceStr = this.WECHAT_nonceStr;
		// Timestamp in whole seconds, as the WeChat request takes it.
		long ts = System.currentTimeMillis() / 1000;
		CheckoutAppPayActivity.req.timeStamp = ts + "";

		// The string signed here is built from req itself, so it covers exactly the values that
		// sendReq later sends.
		wechatpaySignAgain(this.getWechatPayStr(CheckoutAppPayActivity.req));
	}
	
	/**
	 * 重新独立取后台数据的线程
	 * 
	 */
	class PullThread extends Thread {
		/**
		 * Fetches the cart on a background thread and posts the wrapped reply to respHandler,
		 * which calls pay().
		 */
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 监听按钮点击事件
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回按钮
			if (R.id.backBtnBox == v.getId()) {
				CheckoutAppPayActivity.this.back();
			}
		}
	};
}
