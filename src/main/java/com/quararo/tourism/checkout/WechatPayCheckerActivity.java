/*
 * Checks with the server whether a WeChat payment finished and routes the user on from the answer.
 * onCreate reads the partner id, payment id and extra booking data from AppConst.wechatPayState,
 * builds the result handler, and starts the first request. scanPay calls the notice web service on
 * a background thread and posts the wrapped response to payRespHandler. On a missing or failed
 * answer the handler calls rescanPay, which schedules another scanPay, until a shared counter
 * reaches its limit. A matching partner forwards to CheckoutActivity, and a mismatch shows a
 * warning.
 */
package com.quararo.tourism.checkout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutWechatpaySynNoticeWS;

import java.util.Map;

public class WechatPayCheckerActivity extends ActivityBase {
	
	private final Context			context = this;
	
	// partner
	private String					PARTNER = "";
	
	// 訂單id
	private String					paymentId = "";
	

	// 消息通知界面Handler
	private Handler					payRespHandler;

	private static final int		maxPayRespCheckTimes = 10;
	/**
	 * Static, so every instance of this activity shares it, which is why onCreate sets it back to
	 * zero. It counts rescans already scheduled, not responses received.
	 */
	private static int				payRespCheckedTimes = 0;

	public Dialog					loadingDialog;
	
	// 额外
	private Map<String, String>		extData = null;


	@SuppressLint("HandlerLeak") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Partner and payment id are read once here and reused by every request and by the partner
		// check.
		PARTNER = AppConst.wechatPayState.getPartnerId();
		paymentId = AppConst.wechatPayState.getPaymentId();
		extData = AppConst.wechatPayState.getExtData();
		// 每次检查重新计数
		payRespCheckedTimes = 0;
		
		// 显示界面返回
		payRespHandler = new MessageHandler() {
			public void handleMessage(Message message) {
				try {
					int what = message.what;
					Bundle data = message.getData();
					// A YES answer with an empty payment, a non-YES answer and an exception are
					// all retried while the counter is below 10. With the limit of 10, the first
					// request plus 10 rescans gives 11 requests, and the 11th failing answer sees
					// 10 < 10 as false and gives up.
					if (what == LesConst.YES) {
						String payment = data.getString("payment");
						if (Utils.isNullOrEmpty(payment)) {
							if (payRespCheckedTimes < maxPayRespCheckTimes)
								rescanPay();
							else {
								Toast.makeText(WechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
								loadingDialog.cancel();
								// 错误处理，跳转app预支付
								Bundle extras = new Bundle();
								extras.putString("tourism_id", extData.get("tourism_id"));
								extras.putString("bookings", extData.get("bookings"));
								extras.putString("note", extData.get("note"));
								Intent intent = new Intent(WechatPayCheckerActivity.this, CheckoutAppPrepayActivity.class);
								intent.putExtras(extras);
								startActivity(intent);
								finish();
							}
						}
						else {
							// Field 1 of the record is the UTF-8 encoded partner. A record with
							// fewer than two fields throws here, and the catch below counts that
							// as a failed check.
							String[] fs = payment.split(LesConst.VALUE_SP);
							String partner = Utils.decodeUTF8(fs[1]);
							String paymentDecimal = fs[2];
							// When the partner differs from the one saved at start, the activity
							// finishes only after the user presses the dialog's button.
							if (!partner.equals(PARTNER)) {
								new AlertDialog.Builder(context)
								.setTitle("警告")
								.setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
								loadingDialog.cancel();
							}
							else { // 支付成功，跳转
								// On a match, the payment id and the tourism_id, bookings and note
								// entries of extData go to CheckoutActivity.
								Bundle extras = new Bundle();
								extras.putString("payment_id", paymentId);
								extras.putString("tourism_id", extData.get("tourism_id"));
								extras.putString("bookings", extData.get("bookings"));
								extras.putString("note", extData.get("note"));
								Intent intent = new Intent(WechatPayCheckerActivity.this, 
										CheckoutActivity.class);
								intent.putExtras(extras);
								startActivity(intent);
								loadingDialog.cancel();
								finish();
							}
						}
					}
					else {
						// After the limit, this path only shows a toast and closes the dialog.
						// Unlike the empty-payment path, it does not redirect, and the activity
						// stays open.
						if (payRespCheckedTimes < maxPayRespCheckTimes)
							rescanPay();
						else {
							Toast.makeText(WechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
							loadingDialog.cancel();
						}
					}
				} catch (Exception e) {
					if (payRespCheckedTimes < maxPayRespCheckTimes)
						rescanPay();
					else {
						Toast.makeText(WechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
						loadingDialog.cancel();
					}
				}
			}
		};
		
		scanPay();
		
		// Each branch of the handler that stops retrying cancels this dialog. Retry branches leave
		// it showing.
		loadingDialog = createLoadingDialog(context, "支付成功，跳转中...");
		loadingDialog.show();
	}
	
	private void scanPay() {
		new Thread() {
			public void run() {
				TourismCheckoutWechatpaySynNoticeWS wsPayReq = new TourismCheckoutWechatpaySynNoticeWS();
				// Runs on a new thread, so the network call stays off the UI thread. The handler
				// then reads the message's what and its bundle.
				String resp = wsPayReq.request(context, paymentId);
				Message message = new Message();
				MsgWrapper.wrap(resp, message);
				payRespHandler.sendMessage(message);
			}
		}.start();
	}
	
	private void rescanPay() {
		// The next request starts 500 ms later, without holding the UI thread, so 10 rescans take
		// at least 5 seconds.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scanPay();
			}
		}, 500L);
		// The counter goes up as the next request is scheduled, so the check in the handler sees
		// the number of rescans already scheduled.
		payRespCheckedTimes++;
	}

}
