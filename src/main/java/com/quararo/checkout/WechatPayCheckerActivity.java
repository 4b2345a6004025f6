/*
 * Confirms a WeChat payment with the server by polling. onCreate reads the partner and payment ids
 * from AppConst.wechatPayState, resets the retry count, builds the reply handler and starts the
 * first query behind a loading dialog. scanPay runs each query on a new thread and posts the
 * wrapped reply to payRespHandler, which accepts the reply, retries through rescanPay, or gives
 * up. An accepted reply whose partner matches opens CheckoutStep3Activity with the payment id; a
 * mismatching partner shows a warning dialog instead. The retry count is static, so every instance
 * of this activity shares it.
 */
package com.quararo.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import com.quararo.webservice.endpoint.checkout.CheckoutWechatpaySynNoticeWS;

public class WechatPayCheckerActivity extends ActivityBase {
	private final Context context = this;

	public Dialog loadingDialog;
	private Handler payRespHandler;

	/**
	 * onCreate resets this to 0, so each new check starts with the full number of retries.
	 */
	private static int payRespCheckedTimes = 0;
	private static final int maxPayRespCheckTimes = 10;

	private String PARTNER = "";
	private String paymentId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PARTNER = AppConst.wechatPayState.getPartnerId();
		paymentId = AppConst.wechatPayState.getPaymentId();
		payRespCheckedTimes = 0;

		payRespHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {

					int resultVal = msg.what;
					Bundle bundleRespData = msg.getData();

					if (resultVal == LesConst.YES) {

						// An empty "payment" value is handled like a failed check: retry while
						// tries remain.
						String respDataStr = bundleRespData.getString("payment");
						if (Utils.isNullOrEmpty(respDataStr)) {

							if (payRespCheckedTimes < maxPayRespCheckTimes) {

								rescanPay();

							} else {

								// After the last retry the user sees the paying-failed toast and
								// is sent back to CheckoutAppPrepayActivity, and this activity
								// finishes.
								Resources resources = WechatPayCheckerActivity.this.getResources();
								Toast.makeText(WechatPayCheckerActivity.this, resources.getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();

								loadingDialog.cancel();

								Intent intent = new Intent(WechatPayCheckerActivity.this, CheckoutAppPrepayActivity.class);
								startActivity(intent);
                                finish();
							}

						} else {

							// The reply is a VALUE_SP-separated record whose second field is the
							// UTF-8-encoded partner id; a record with fewer than three fields
							// throws here and lands in the catch block, which retries.
							String[] respValues = respDataStr.split(LesConst.VALUE_SP);
							String respPartner = Utils.decodeUTF8(respValues[1]);
							String respResultCode = respValues[2];

							// A partner id that differs from the one stored before paying stops
							// the flow: a warning dialog about suspected payment fraud closes the
							// activity when confirmed.
							if (!respPartner.equals(PARTNER)) {

								AlertDialog.Builder alertBox = new AlertDialog.Builder(context).setTitle("警告").setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {

										finish();
									}

								});
								alertBox.show();

								loadingDialog.cancel();
								return;
							}

							Bundle bundle = new Bundle();
							bundle.putString("payment_id", paymentId);
							Intent intent = new Intent(WechatPayCheckerActivity.this, CheckoutStep3Activity.class);
							intent.putExtras(bundle);
							startActivity(intent);

							loadingDialog.cancel();
                            finish();
						}

					} else {

						// A non-success reply retries the same way but, at the limit, only shows
						// the toast and stays on this screen.
						if (payRespCheckedTimes < maxPayRespCheckTimes) {

							rescanPay();

						} else {

							Resources resources = WechatPayCheckerActivity.this.getResources();
							Toast.makeText(WechatPayCheckerActivity.this, resources.getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();

							loadingDialog.cancel();
						}
					}

				} catch (Exception e) {

					// Any exception while handling the reply counts as a failed check under the
					// same retry limit.
					if (payRespCheckedTimes < maxPayRespCheckTimes) {

						rescanPay();

					} else {

						Resources resources = WechatPayCheckerActivity.this.getResources();
						Toast.makeText(WechatPayCheckerActivity.this, resources.getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();

						loadingDialog.cancel();
					}
				}
			}
		};

		scanPay();

		loadingDialog = createLoadingDialog(context, "支付成功，跳转中...");
		loadingDialog.show();
	}

	private void scanPay() {

		// Each query uses a fresh thread; the handler, not this thread, decides whether another
		// query follows.
		Thread thread = new Thread() {

			@Override
			public void run() {

				CheckoutWechatpaySynNoticeWS payCheckingWS = new CheckoutWechatpaySynNoticeWS();
				String response = payCheckingWS.request(context, paymentId);
				Message msg = new Message();
				MsgWrapper.wrap(response, msg);
				payRespHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * Schedules a new request 500 ms later on the main looper, leaving the UI thread free, and
	 * increments the count. With a maximum of 10, that
	 * allows up to 11 requests and about 5 s of waiting in all.
	 */
	private void rescanPay() {

		new Handler().postDelayed(new Runnable() {
			public void run() {
				scanPay();
			}
		}, 500L);

		payRespCheckedTimes++;
	}
}
