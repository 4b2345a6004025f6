/*
 * Runs one in-app checkout payment through either the Alipay SDK or the WeChat SDK, choosing the
 * path from the pay_by extra. Each network or SDK step runs on a new background thread and posts
 * its result to one of the handlers built in onCreate, whose callback starts the next step:
 * payment info, then server-side signing, then the SDK call. For Alipay, the server's sync notice
 * is then polled with a capped retry until it arrives, and a matching partner moves the checkout
 * on to CheckoutStep3Activity. For WeChat, the order is signed, turned into a prepay request, and
 * the resulting PayReq is signed again before it is sent. Fields filled by pay() and the order
 * builders are shared state that later steps read back, so the steps must run in this order.
 */
package com.quararo.checkout;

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
import com.quararo.webservice.endpoint.checkout.CheckoutAlipaySynNoticeWS;
import com.quararo.webservice.endpoint.checkout.CheckoutWechatPrepayWS;
import com.quararo.webservice.endpoint.checkout.CheckoutWechatpaySignWS;
import com.quararo.webservice.endpoint.checkout.ShowPayInfoWS;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * PAY> confirm APP payment
 */

public class CheckoutAppPayActivity extends ActivityBase {

    /**
     * Created and shown in pay() for the whole payment; it is cancelled when the Alipay SDK
     * returns, after the WeChat request is sent, or when no prepay id comes back.
     */
    public Dialog loadingDialog;

    // pay by attr
    private String payBy = "";
    /**
     * Alipay account values, filled from the alipay_info fields in pay(); alipay() requires
     * PARTNER, SELLER and RSA_PRIVATE to be non-empty, and PARTNER is compared with the partner in
     * the server's notice.
     */
    public String PARTNER = "";
    public String SELLER = "";
    public String RSA_PRIVATE = "";
    public String SIGN_TYPE = "";
    /**
     * WeChat values, filled from the four wechatpay_info fields in pay(); WECHAT_PRIVATE_KEY is
     * appended as the key= part of both strings sent to the sign service.
     */
    public String WECHAT_PARTNER = "";
    public String WECHAT_PRIVATE_KEY = "";
    public String WECHAT_SIGN_TYPE = "";
    /**
     * Holds the sign returned for the first WeChat sign request; it becomes the sign element of
     * the prepay XML.
     */
    private String sign = "";
    /**
     * Made once per wechatpay() call and reused unchanged in the prepay XML and in the PayReq, so
     * every signed WeChat string carries the same nonce.
     */
    private String WECHAT_nonceStr = "";
    private String itemCount = "";
    private String totalAmount = "";
    /**
     * Regenerated by getAlipayOrderInfo and getWechatpaySignInfo; getWechatOrderParams only reads
     * it, so the prepay XML repeats the number that was signed.
     */
    private String outTradeNo = "";
    /**
     * Payment id from the last of alipay_info or wechatpay_info parsed in pay(); scanAlipay polls
     * for it and it is passed on to CheckoutStep3Activity.
     */
    public String paymentId = "";
    private String userIp = "";
    /**
     * Static, so the request built in wechatpayReq is the same object that wechatpaySignedAgain
     * gives its sign and sends; it is shared by every instance of this activity.
     */
    private static PayReq req;

    // alipay sdk check flag
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The msg.what value that makes alipayHandler show msg.obj in a toast instead of polling the
     * server.
     */
    private static final int SDK_CHECK_FLAG = 2;

    // alipay: max payRespChecked Times
    private static final int maxPayRespCheckTimes = 10;

    // alipay: payRespChecked Times
    private static int alipayRespCheckedTimes = 0;

    private static int tenpayRespCheckedTimes = 0;

    // build inside
    private final Context context = this;

    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView;

    /**
     * Each handler takes the Message posted by one background step and, when its status equals
     * LesConst.YES, starts the next step; on other statuses most of them only show a toast, which
     * ends the chain.
     */
    private Handler alipayHandler;
    private Handler alipayRespHandler;
    private Handler alipaySignHandler;
    private Handler wechatpaySignHandler;
    private Handler wechatpaySignAgainHandler;
    private Handler wechatPrepayHandler;
    private Handler tenpayHandler;
    private Handler respHandler;

    /**
     * Handles taps on the back button box by calling back(); any other view id is ignored.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (R.id.backBtnBox == id) {

                // switch page
                back();
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The retry counter is static and outlives this instance, so it is cleared here; otherwise
        // a later checkout would start with retries already used up.
        alipayRespCheckedTimes = 0;

        // resourceId : R.layout.activity_checkout_pay
        setContentView(R.layout.activity_checkout_pay);

        // get parameters
        Intent intent = getIntent();
        // Without an intent, payBy keeps its empty default and no title is set below.
        if (intent != null) {

            payBy = intent.getStringExtra("pay_by");
        }

        // build WXAPI instance
        wxApi = WXAPIFactory.createWXAPI(context,
                AppConst.KVS.get(AppConst.WEIXIN_AK));

        // resourceId : R.id.backBtnBox
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        // resourceId : R.id.pageTitle
        pageTitleView = (TextView) findViewById(R.id.pageTitle);

        // #1: request payment data
        respHandler = new MessageHandler() {
            // Status YES carries the payment info from ShowPayInfoWS, which pay() parses and acts
            // on; any other status only shows a toast, and exceptions are swallowed.
            public void handleMessage(Message msg) {

                try {

                    int mStatus = msg.what;
                    Bundle mData = msg.getData();

                    if (mStatus == LesConst.YES) {

                        // switch page
                        pay(mData);

                    } else {

                        // warning: data loaded error
                        Toast.makeText(CheckoutAppPayActivity.this,
                                LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) { }
            }
        };

        // #2: receiving asyn_notice(with related step_2rd)
        alipayHandler = new MessageHandler() {

            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {

                try {

                    // The SDK call has returned, so the loading dialog shown in pay() is closed
                    // before anything else.
                    loadingDialog.cancel();

                    switch (msg.what) {

                        case SDK_PAY_FLAG: {

                            // The SDK result in msg.obj is not examined, nor is a status checked;
                            // the outcome is read from the server's sync notice instead, starting
                            // a poll whose replies arrive in alipayRespHandler.
                            scanAlipay();

                        }

                            break;

                        case SDK_CHECK_FLAG: {

                            Toast.makeText(CheckoutAppPayActivity.this,
                                    "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        }

                            break;
                    }

                } catch (Exception e) { }
            }
        };

        // #3: alipay sign
        alipaySignHandler = new MessageHandler() {
            public void handleMessage(Message msg) {

                try {

                    int mStatus = msg.what;
                    Bundle mData = msg.getData();

                    if (mStatus == LesConst.YES) {

                        // Goes on to the SDK call with the order info and sign returned by
                        // CheckoutAlipaySignWS.
                        alipaySigned(mData);

                    } else {

                        Toast.makeText(CheckoutAppPayActivity.this, "签名失败！",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) { }
            }
        };

        // #4: receiving rsync_notice(with related step_2rd)
        alipayRespHandler = new MessageHandler() {
            public void handleMessage(Message msg) {

                try {

                    int mStatus = msg.what;
                    Bundle mData = msg.getData();

                    if (mStatus == LesConst.YES) {

                        // read step_1st paying_serial
                        String payment = mData.getString("payment");

                        // An empty payment means the server has no notice yet; with the cap at 10,
                        // the first scan plus up to ten delayed rescans are made before giving up
                        // and returning to CheckoutAppPrepayActivity.
                        if (Utils.isNullOrEmpty(payment)) {

                            if (alipayRespCheckedTimes < maxPayRespCheckTimes) {

                                rescanAlipay();

                            } else {

                                // info: request paying failed
                                Toast.makeText(
                                        CheckoutAppPayActivity.this,
                                        getResources().getString(
                                                R.string.paying_failed),
                                        Toast.LENGTH_SHORT).show();

                                // switch page(to prepay select)
                                Intent intent = new Intent(
                                        CheckoutAppPayActivity.this,
                                        CheckoutAppPrepayActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {

                            // The notice fields are joined by LesConst.VALUE_SP; only the decoded
                            // partner at index 1 and the id at index 2 are read, and too few
                            // fields throw into the catch below, which retries like any other
                            // failure.
                            String[] valueStep4 = payment
                                    .split(LesConst.VALUE_SP);

                            // warning!!!(decode utf-8)
                            String partner = Utils.decodeUTF8(valueStep4[1]);

                            // paymentId
                            String paymentId = valueStep4[2];

                            // partner must match
                            if (partner.equals(PARTNER) == false) {

                                // A notice for another partner account stops the flow here: the
                                // dialog's button finishes the activity and no step-3 page opens.
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context);
                                builder.setTitle("警告")
                                        .setMessage(
                                                "糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
                                        .setPositiveButton(
                                                "确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {
                                                        finish();
                                                    }
                                                }).show();

                                return;
                            }

                            // switch page
                            Bundle mBundle = new Bundle();
                            // This is the field set in pay(), hence the qualified name; the local
                            // paymentId parsed above shadows it and is not passed.
                            mBundle.putString("payment_id",
                                    CheckoutAppPayActivity.this.paymentId);

                            Intent intent = new Intent(
                                    CheckoutAppPayActivity.this,
                                    CheckoutStep3Activity.class);
                            intent.putExtras(mBundle);
                            startActivity(intent);
                            finish();
                        }

                    } else {

                        // A non-YES status is retried under the same cap; once the cap is reached
                        // only a toast is shown and the page stays open.
                        if (alipayRespCheckedTimes < maxPayRespCheckTimes) {

                            rescanAlipay();

                        } else {

                            // info: payment failed
                            Toast.makeText(
                                    CheckoutAppPayActivity.this,
                                    getResources().getString(
                                            R.string.paying_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {

                    // Exceptions, such as a notice string with too few fields, count toward the
                    // same retry cap.
                    if (alipayRespCheckedTimes < maxPayRespCheckTimes) {

                        rescanAlipay();

                    } else {

                        // info: payment failed
                        Toast.makeText(
                                CheckoutAppPayActivity.this,
                                getResources()
                                        .getString(R.string.paying_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // #5: wechatpay sign
        wechatpaySignHandler = new MessageHandler() {

            public void handleMessage(Message msg) {

                try {

                    int mStatus = msg.what;
                    Bundle mData = msg.getData();

                    if (mStatus == LesConst.YES) {

                        // Goes on to the prepay request using the sign returned for the first sign
                        // string.
                        wechatpaySigned(mData);

                    } else {

                        Toast.makeText(CheckoutAppPayActivity.this, "签名失败！",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) { }
            }
        };

        // #6: wechatpay second sign
        wechatpaySignAgainHandler = new MessageHandler() {

            public void handleMessage(Message msg) {

                try {

                    int mStatus = msg.what;
                    Bundle mData = msg.getData();

                    if (mStatus == LesConst.YES) {

                        // The second sign, over the PayReq fields, completes the request that is
                        // then sent to WeChat.
                        wechatpaySignedAgain(mData);

                    } else {

                        Toast.makeText(CheckoutAppPayActivity.this, "签名失败！",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) { }
            }
        };

        // #7: request wechat-prepay-id
        wechatPrepayHandler = new MessageHandler() {

            public void handleMessage(Message msg) {

                try {

                    int mStatus = msg.what;
                    Bundle mData = msg.getData();

                    if (mStatus == LesConst.YES) {

                        // A YES status means the prepay service answered; wechatpayReq still
                        // checks that a prepay_id is present.
                        wechatpayReq(mData);

                    } else {

                        Toast.makeText(CheckoutAppPayActivity.this, "签名失败！",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) { }
            }
        };

        // #8: tenpay handler
        tenpayHandler = new MessageHandler() {
            public void handleMessage(Message msg) {

                try {

                    loadingDialog.cancel();

                    int mStatus = msg.what;
                    msg.getData();

                    if (mStatus != LesConst.YES) {

                        // warning: data loaded error
                        Toast.makeText(CheckoutAppPayActivity.this,
                                LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) { }
            }
        };

        // pay by: alipay / wechatpay / tenpay
        if (payBy.equals(getResources().getString(R.string.alipay))) {

            pageTitleView.setText(getString(R.string.alipay_text));

        } else if (payBy.equals(getResources().getString(R.string.tenpay))) {

            pageTitleView.setText(getString(R.string.tenpay_text));

        } else if (payBy.equals(getResources().getString(R.string.wechatpay))) {

            pageTitleView.setText(getString(R.string.wechatpay_text));
        }

        // Thread to trigger payment processing
        new PullThread().start();
    }

    /**
     * Fetches the payment info off the main thread; its result drives everything else through
     * respHandler.
     */
    class PullThread extends Thread {

        public void run() {

            Message msg = new Message();
            // MsgWrapper.wrap fills msg from the service's reply; respHandler then reads its
            // status from msg.what and its bundle from getData().
            MsgWrapper.wrap(new ShowPayInfoWS().request(context), msg);

            // send to controller on the main program
            respHandler.sendMessage(msg);
        }
    }

    /**
     * asks the server for the alipay sync notice of this payment; the result
     * is handled in alipayRespHandler
     */
    private void scanAlipay() {

        // The service call runs on a new thread and its reply is posted to alipayRespHandler.
        new Thread() {
            public void run() {

                String payment = new CheckoutAlipaySynNoticeWS().request(
                        context, paymentId);

                Message msg = new Message();
                MsgWrapper.wrap(payment, msg);

                alipayRespHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * asks again after a short delay if pay_status is not sync
     */
    private void rescanAlipay() {

        // new Handler() uses the calling thread's looper; rescanAlipay is called from
        // alipayRespHandler, so the delayed scan is started on that thread after 500 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scanAlipay();
            }
        }, 500L);
        // The count rises when the retry is scheduled, not when it runs, so the next reply already
        // sees the new value.
        alipayRespCheckedTimes++;
    }

    /**
     * reads the payment data and starts the selected payment
     */
    private void pay(Bundle d) {

        // Keys i_c and t_a give the item count and total; totalAmount goes to Alipay as is and is
        // multiplied by 100 for WeChat.
        itemCount = d.getString("i_c");
        totalAmount = d.getString("t_a");

        String alipay = d.getString("alipay_info");
        if (Utils.isNullOrEmpty(alipay) == false) {

            // Five fields in order: partner, seller and private key (these three decoded with
            // Utils.decodeUTF8), sign type and payment id; fewer fields throw
            // ArrayIndexOutOfBoundsException, which respHandler's catch swallows.
            String[] infoStep2 = alipay.split(LesConst.VALUE_SP);

            PARTNER = Utils.decodeUTF8(infoStep2[0]);
            SELLER = Utils.decodeUTF8(infoStep2[1]);
            RSA_PRIVATE = Utils.decodeUTF8(infoStep2[2]);
            SIGN_TYPE = infoStep2[3];
            paymentId = infoStep2[4];
        }

        String wechatpay = d.getString("wechatpay_info");
        if (Utils.isNullOrEmpty(wechatpay) == false) {

            String[] infoStep2 = wechatpay.split(LesConst.VALUE_SP);

            WECHAT_PARTNER = infoStep2[0];
            WECHAT_PRIVATE_KEY = infoStep2[1];
            WECHAT_SIGN_TYPE = infoStep2[2];
            // When both infos are present, this id replaces the one taken from alipay_info.
            paymentId = infoStep2[3];
        }

        userIp = d.getString("user_ip");

        // pay by: alipay / wechatpay / tenpay
        if (payBy.equals(getResources().getString(R.string.alipay))) {

            // Only the alipay and wechatpay values start a payment here; any other pay_by value
            // falls through without a request.
            alipay();

        } else if (payBy.equals(getResources().getString(R.string.wechatpay))) {

            wechatpay();

        } else {

            payBy.equals(getResources().getString(R.string.tenpay));
        }

        // show loading dialog
        loadingDialog = createLoadingDialog(context, LesConst.PAYING);
        // The dialog is shown after the request thread has started; the step handlers cancel it
        // later.
        loadingDialog.show();
    }

    /**
     * alipay: check the account info and request the order sign
     */
    private void alipay() {

        // alipay service
        if ((TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE) || TextUtils
                .isEmpty(SELLER))) {

            // error
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                // Confirming the warning closes the page, since no order can be
                                // built without these values.
                                public void onClick(DialogInterface dialoginterface,
                                        int i) {

                                    // switch page
                                    finish();
                                }
                            }).show();

            return;
        }

        // Builds the unsigned order string, which also sets a fresh outTradeNo, and sends it to be
        // signed.
        String orderInfo = getAlipayOrderInfo();

        alipaySign(orderInfo);
    }

    /*
     * alipay sign
     */
    private void alipaySign(final String orderInfo) {

        new Thread() {
            public void run() {

                // The sign service receives the order string under the single key order_info.
                Map<String, String> map = new HashMap<String, String>();
                map.put("order_info", orderInfo);

                // alipay sign
                String sign = new CheckoutAlipaySignWS().request(context, map);

                // handle the sign result
                Message msg = new Message();
                MsgWrapper.wrap(sign, msg);
                alipaySignHandler.sendMessage(msg);
            }
        }.start();
    }

    /*
     * alipay signed: start the alipay sdk payment
     */
    private void alipaySigned(Bundle data) {

        // read data from Bundle
        String alipay = data.getString("order_info");
        String alipaySign = data.getString("sign");

        // Both the echoed order info and the sign must be present before the SDK is called.
        if (Utils.isNullOrEmpty(alipay) || Utils.isNullOrEmpty(alipaySign)) {

            // alipay sign error
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();

            return;
        }

        // building signed alipay-payinfo NOTICE: only one argument should be
        // encoded.
        try {

            // The sign is URL-encoded because it sits inside the &-joined pay string; the order
            // info is kept as returned, since that is the text that was signed.
            alipaySign = URLEncoder.encode(alipaySign, "UTF-8");

        } catch (UnsupportedEncodingException e) {

            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice.
            e.printStackTrace();
        }

        // complete the final order info with the signed string
        final String payInfo = alipay + "&sign=\"" + alipaySign + "\"" + '&'
                + getSignType();

        // Runnable
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // build PayTask object
                PayTask alipay = new PayTask(CheckoutAppPayActivity.this);
                // call pay function, get pay result
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                // SDK_PAY_FLAG tells alipayHandler to start polling the server; the SDK result
                // string rides along in msg.obj.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        };

        // Thread to pay
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay returns its result only once the payment ends, so it runs on its own thread
        // instead of the main one.
        payThread.start();
    }

    /*
     * wechatpay sign
     */
    private void wechatpaySign(final String orderInfo) {

        // Sends the sign string built by getWechatpaySignInfo; the reply, with order_info and
        // sign, goes to wechatpaySignHandler.
        new Thread() {
            public void run() {

                // wechatpay sign
                String sign = new CheckoutWechatpaySignWS().request(context,
                        orderInfo);

                Message msg = new Message();
                MsgWrapper.wrap(sign, msg);

                // handle result
                wechatpaySignHandler.sendMessage(msg);
            }
        }.start();
    }

    /*
     * wechatpay signed: request the prepay id
     */
    private void wechatpaySigned(Bundle data) {

        // read data from Bundle
        String wechatpay = data.getString("order_info");
        // Kept in the field so getWechatPrepayOrderInfo can place it in the prepay XML.
        sign = data.getString("sign");

        // Both the echoed order info and the sign are needed before the prepay request.
        if (Utils.isNullOrEmpty(wechatpay) || Utils.isNullOrEmpty(sign)) {

            // wechatpay sign error
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();

            return;
        }

        // wechat prepay sign
        wechatPrepay(getWechatPrepayOrderInfo(sign));
    }

    /*
     * wechat prepay
     */
    private void wechatPrepay(final String prepayOrderInfo) {

        // The XML prepay body goes to CheckoutWechatPrepayWS; its reply with prepay_id reaches
        // wechatPrepayHandler.
        new Thread() {
            public void run() {

                // wechat prepay
                String wechatPrepaySign = new CheckoutWechatPrepayWS().request(
                        context, prepayOrderInfo);

                Message msg = new Message();
                MsgWrapper.wrap(wechatPrepaySign, msg);

                // handle result
                wechatPrepayHandler.sendMessage(msg);
            }
        }.start();
    }

    /*
     * wechatpay sign again from prepay-id
     */
    private void wechatpaySignAgain(final String orderInfo) {

        // Uses the same sign service as wechatpaySign, but the reply goes to
        // wechatpaySignAgainHandler, which completes the PayReq.
        new Thread() {
            public void run() {

                // wechatpay sign
                String sign = new CheckoutWechatpaySignWS().request(context,
                        orderInfo);

                Message msg = new Message();
                MsgWrapper.wrap(sign, msg);

                // handle result
                wechatpaySignAgainHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * wechatpay signed again from prepay-id: send the request to wechat
     */
    private void wechatpaySignedAgain(Bundle data) {

        // read data from Bundle
        String wechatpay = data.getString("order_info");
        String wechatpaySign = data.getString("sign");

        // Missing order info or sign leaves req unsent.
        if (Utils.isNullOrEmpty(wechatpay) || Utils.isNullOrEmpty(wechatpaySign)) {

            // wechat sign error
            Toast.makeText(this, "签名失败！", Toast.LENGTH_SHORT).show();

            return;
        }

        // replace the sign in RSQ with the new sign
        req.sign = wechatpaySign;

        // send req to wechat pay system
        AppConst.wechatPayState.setPartnerId(WECHAT_PARTNER);

        // The partner and payment id, with source "product", are recorded in the shared
        // AppConst.wechatPayState before sendReq, the last step of the WeChat chain.
        AppConst.wechatPayState.setPaymentId(paymentId);

        // payment source
        AppConst.wechatPayState.setSource("product");

        // wxApi was created in onCreate with the same WEIXIN_AK value that was set as req.appId.
        wxApi.sendReq(req);

        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.cancel();
        }
    }

    /*
     * build the order info
     */
    private String getAlipayOrderInfo() {

        // You should obtain order_trade_no from server the outer_trade_no
        // of payment(distince from order-outer_trade_no).
        outTradeNo = getOutTradeNo();

        // Subject
        String subject = getResources().getString(R.string.app_name)
                + "Android订单" + outTradeNo;
        // The payment id is sent as the body field of the order.
        String payment = paymentId;

        // NOTICE: builing the pay order, specify partner account info
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // Each value is wrapped in double quotes and pairs are joined with &, the same form that
        // the sign and sign_type parts take in alipaySigned.
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        orderInfo += "&subject=" + "\"" + subject + "\"";

        orderInfo += "&body=" + "\"" + payment + "\"";

        // total_fee is the t_a string unchanged, unlike the WeChat total_fee, which is converted
        // to an integer times 100.
        orderInfo += "&total_fee=" + "\"" + totalAmount + "\"";

        orderInfo += "&notify_url=" + "\"" + LesConst.WEBSITE_ROOT
                + "pntarws/ws/_alipay_asyn_notice" + "\"";

        // Build
        orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";

        // pay by merchandise
        orderInfo += "&payment_type=" + "\"" + "1" + "\"";

        // charset
        orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";

        // it_b_pay
        orderInfo += "&it_b_pay=" + "\"" + "30m" + "\"";

        // switch after payment
        orderInfo += "&return_url=" + "\"" + LesConst.WEBSITE_ROOT
                + "pntarws/ws/_alipay_syn_notice" + "\"";

        return orderInfo;
    }

    /**
     * build wechatpay-SignStr order info
     * 
     * @return
     */
    private String getWechatpaySignInfo() {

        // For WeChat, outTradeNo and the nonce are set here; getWechatOrderParams and wechatpayReq
        // read them back, so the prepay XML and the PayReq match what was signed.
        outTradeNo = getOutTradeNo();

        // NOTICE.Important: nonceStr = radom text-5 <paymentId>
        WECHAT_nonceStr = Utils.getRadomTextShort(5) + "-" + paymentId;

        // read <WechatPrepay> parms
        TreeMap<String, String> orderParams = getWechatOrderParams();

        // TreeMap iterates keys in ascending string order, so the pairs come out as appid, body,
        // mch_id, nonce_str, notify_url, out_trade_no, spbill_create_ip, total_fee, trade_type.
        StringBuilder sb = new StringBuilder();
        for (String key : orderParams.keySet()) {

            sb.append(key).append("=").append(orderParams.get(key)).append("&");
        }

        // The key pair is appended after the sorted pairs and is not in the map, so it never
        // appears in the prepay XML.
        sb.append("key=" + WECHAT_PRIVATE_KEY);

        return sb.toString();
    }

    /**
     * build wechatpay-PrepayStr order info
     * 
     * @return
     */
    private TreeMap<String, String> getWechatOrderParams() {

        String paymentId = this.paymentId;

        TreeMap<String, String> orderParams = new TreeMap<String, String>();

        // appid
        orderParams.put("appid",
                AppConst.KVS.get(AppConst.WEIXIN_AK));

        // mch_id
        orderParams.put("mch_id", WECHAT_PARTNER); // WECHAT_PARTNER

        // WARNING: nonceStr <paymentId>
        orderParams.put("nonce_str", WECHAT_nonceStr);

        // body
        orderParams.put("body", paymentId);

        // out_trade_no
        orderParams.put("out_trade_no", outTradeNo);

        // total_fee: base by fen
        int intValue = (int) Math.round(Utils.toDoubleValue(totalAmount) * 100);

        // Math.round is used because a price times 100 is rarely exact in double: "0.29" gives
        // 28.999999999999996, which a plain cast would turn into 28 instead of 29; "12.34" becomes
        // 1234.
        orderParams.put("total_fee", intValue + "");

        // spbill_create_ip
        orderParams.put("spbill_create_ip", userIp);

        // trade_type bt APP
        orderParams.put("trade_type", "APP");

        // asyn_notice
        orderParams.put("notify_url",
                "https://www.shop.example/paymentws/ws/_wechatpay_asyn_notice");

        return orderParams;
    }

    /**
     * get wechatpay_PrepayStr order info
     * 
     * @param sign
     * @return
     */
    private String getWechatPrepayOrderInfo(String sign) {

        StringBuffer orderInfo = new StringBuffer();

        // build wechatOrderBuffer info
        TreeMap<String, String> orderParams = getWechatOrderParams();

        // append SignStr
        orderParams.put("sign", sign);

        // get <WechatPrepay> parms
        orderInfo.append("<xml>\n");
        // Entries come out in the same sorted order as the sign string, with sign now placed
        // between out_trade_no and spbill_create_ip.
        for (Map.Entry<String, String> entry : orderParams.entrySet()) {

            // Only body and sign are wrapped in CDATA, so their values are not parsed as markup;
            // all other values are written as plain text with no escaping.
            if ("body".equals(entry.getKey())
                    || "sign".equals(entry.getKey())) {

                orderInfo.append("<" + entry.getKey() + "><![CDATA[")
                        .append(entry.getValue())
                        .append("]]></" + entry.getKey() + ">\n");

            } else {

                orderInfo.append("<" + entry.getKey() + ">")
                        .append(entry.getValue())
                        .append("</" + entry.getKey() + ">\n");
            }
        }
        orderInfo.append("</xml>");

        return orderInfo.toString();
    }

    /**
     * build out trade number from the current time and a random number
     */
    private String getOutTradeNo() {

        // The pattern gives 10 digits: month, day, hour, minute and second.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // Keeps the 10 time digits plus the first five characters of the random number; nextInt
        // may be negative, so the result can read like ten digits followed by "-1234".
        key = key.substring(0, 15);

        return key;
    }

    /**
     * get the sign type we use.
     */
    private String getSignType() {

        // Gives sign_type="<SIGN_TYPE>", which alipaySigned appends after the sign.
        String getSignType = "sign_type=" + "\"" + SIGN_TYPE + "\"";

        return getSignType;
    }

    /**
     * call with wechatpay API: request the order sign
     */
    public void wechatpay() {

        // Builds the first sign string, with a new trade number and nonce, and sends it off; the
        // rest of the WeChat chain runs in the handlers.
        String payInfo = getWechatpaySignInfo();

        // request wechat sign
        wechatpaySign(payInfo);
    }

    /**
     * get prepay_PayStr info(from local)
     * 
     * @param req
     * @return
     */
    private String getWechatPayStr(PayReq req) {

        // Keys sort as appid, noncestr, package, partnerid, prepayid, timestamp; null or empty
        // values are left out, and the private key is added last as key=.
        SortedMap<String, String> wechatOrderParams = new TreeMap<String, String>();
        wechatOrderParams.put("appid", req.appId);
        wechatOrderParams.put("partnerid", req.partnerId);
        wechatOrderParams.put("prepayid", req.prepayId);
        wechatOrderParams.put("package", req.packageValue);
        wechatOrderParams.put("noncestr", req.nonceStr);
        wechatOrderParams.put("timestamp", req.timeStamp);

        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : wechatOrderParams.entrySet()) {

            String key = entry.getKey();
            String v = entry.getValue();

            if (v != null && !"".equals(v)) {

                sb.append(key + "=" + v + "&");
            }
        }

        sb.append("key=" + WECHAT_PRIVATE_KEY);

        return sb.toString();
    }

    /**
     * set req parms and call wechatpay API, requestParms: AK
     * 
     * @param data
     */
    private void wechatpayReq(Bundle data) {

        // read prepay id
        String prepayId = data.getString("prepay_id");

        // An empty or missing prepay_id ends the WeChat path with a toast, the loading dialog
        // cancelled and back() called.
        if (Utils.isNullOrEmpty(prepayId) == false) {

            // set wechat sign parameter parms
            CheckoutAppPayActivity.req = new PayReq();
            // appId uses the same WEIXIN_AK value as wxApi and as the appid in the order params.
            CheckoutAppPayActivity.req.appId = AppConst.KVS
                    .get(AppConst.WEIXIN_AK);
            CheckoutAppPayActivity.req.partnerId = WECHAT_PARTNER;
            CheckoutAppPayActivity.req.prepayId = prepayId;
            // packageValue is the fixed text Sign=WXPay.
            CheckoutAppPayActivity.req.packageValue = "Sign=" + "WXPay";
            CheckoutAppPayActivity.req.nonceStr = WECHAT_nonceStr;
            // timeStamp is whole seconds since the epoch; for example, 1700000000123 ms gives
            // "1700000000".
            CheckoutAppPayActivity.req.timeStamp = (System.currentTimeMillis() / 1000) + "";

            // wechat sign
            wechatpaySignAgain(getWechatPayStr(CheckoutAppPayActivity.req));

        } else {

            Toast.makeText(this, "微信支付签名失败！", Toast.LENGTH_SHORT).show();
            loadingDialog.cancel();

            back();
        }
    }
}
