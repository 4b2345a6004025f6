/*
 * Runs the payment step of a tourism booking. onCreate reads the booking extras, builds the
 * response handlers and starts a background prepay request. When that returns a pay id, it
 * launches Alipay (sign request, then the SDK pay call) or the WeChat web payment page. Either
 * path then polls a server notice endpoint every two seconds on a thread pool until a payment
 * record arrives or the retry budget runs out. A payment whose two payee fields match opens
 * CheckoutActivity and closes this screen.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quararo.R;
import com.quararo.WebPageActivity;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.checkout.CheckoutAlipaySignWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutAlipaySynNoticeWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutWechatpaySynNoticeWS;
import com.quararo.webservice.endpoint.tourism.checkout.CheckoutPrepayWS;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPayActivity extends ActivityBase
{

    /**
     * Value of Message.what that the Alipay pay thread sends to alipayHandler once PayTask.pay
     * returns.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Both counters are static, so the retry budget is shared by every instance in the process.
     * Each new screen resets them in onCreate.
     */
    private static int alipayRespCheckedTimes = 0;
    private static int wechatpayRespCheckedTimes = 0;
    /**
     * Upper bound on rescans per method; at the 2000 ms rescan delay, 150 rescans wait about 300
     * seconds in total before polling stops.
     */
    private static final int maxPayRespCheckTimes = 150;

    private final Context context = this;

    /**
     * Worker threads send messages to these handlers so the response is handled and the UI is
     * updated on the thread that created them in onCreate.
     */
    private Handler prepayRespHandler;
    private Handler alipayHandler;
    private Handler alipaySignHandler;
    private Handler alipayRespHandler;
    private Handler wechatpayRespHandler;
    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView;

    /**
     * Runs the notice-poll requests; onDestroy shuts it down, and the scan methods then stop
     * submitting.
     */
    private ExecutorService payTaskExecutorService = Executors.newFixedThreadPool(10);

    private String payBy = "";
    private String tourismId;
    private String bookings;
    private String itemCount = "";
    private String totalAmount = "";
    private String note;
    private String outTradeNo = "";
    /**
     * Pay id the polls send to the server. The prepay response sets it first, and a successful
     * Alipay sign response replaces it with its payment_id.
     */
    private String initialPayId = null;

    public Dialog loadingDialog;


    public String subject = "示例订单";

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_pay);
        alipayRespCheckedTimes = 0;
        wechatpayRespCheckedTimes = 0;


        // Missing extras leave the fields null, or at their "" defaults for payBy, itemCount and
        // totalAmount.
        Intent intent = getIntent();
        if (intent != null) {
            payBy = intent.getStringExtra("pay_by");
            tourismId = intent.getStringExtra("tourism_id");
            bookings = intent.getStringExtra("bookings");
            note = intent.getStringExtra("note");

            // The amount and item count come from the booking stats computed from the bookings
            // extra. Each key is read only if present, and a read error shows a toast and keeps
            // the "" default.
            JSONObject bookingStats = Utils.getBookingStats(bookings);

            if (bookingStats.has("amount")) {
                try {
                    totalAmount = bookingStats.getString("amount");
                } catch (JSONException ex) {
                    Toast.makeText(
                        this,
                        getResources().getString(R.string.booking_stats_failed),
                        Toast.LENGTH_SHORT
                    ).show();

                }
            }

            if (bookingStats.has("nums")) {
                try {
                    itemCount = bookingStats.getString("nums");
                } catch (JSONException ex) {
                    Toast.makeText(
                        this,
                        getResources().getString(R.string.booking_stats_failed),
                        Toast.LENGTH_SHORT
                    ).show();

                }
            }

        }

        // Registers the WeChat API with the value AppConst.KVS holds under WEIXIN_AK.
        wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        pageTitleView = (TextView) findViewById(R.id.pageTitle);

        // Handles the prepay result sent by PullPrepayThread. With any other status it shows the
        // server's error text if there is one; otherwise it shows a dialog whose button closes the
        // screen.
        prepayRespHandler = new MessageHandler() {

            public void handleMessage(Message message) {
                try {
                    int status = message.what;
                    Bundle bundle = message.getData();
                    if (LesConst.YES == status) {
                        initialPayId = bundle.getString("pay_id");
                        // The method picked on CheckoutPrepayActivity starts once the pay id is known.
                        if (getResources().getString(R.string.alipay).equals(payBy)) {
                            alipayClicked();
                        } else if (getResources().getString(R.string.wechatpay).equals(payBy)) {
                            wechatpayClicked();
                        }
                    } else {
                        String error = bundle.getString(LesConst.ERROR_500);
                        if (!Utils.isNullOrEmpty(error)) {
                            Toast.makeText(
                                    CheckoutPayActivity.this,
                                    error,
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle("警告")
                                    .setMessage("本次连接不可用，请重新加载")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            CheckoutPayActivity.this.finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    new AlertDialog.Builder(context)
                            .setTitle("警告")
                            .setMessage("本次数据加载失败，请重新加载")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CheckoutPayActivity.this.finish();
                                }
                            })
                            .show();
                }

            }

        };

        // Receives the Alipay SDK result. The result string itself is not inspected: SDK_PAY_FLAG
        // always starts a server poll, so the server notice decides whether the payment went
        // through.
        alipayHandler = new MessageHandler() {

            public void handleMessage(Message message) {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }

                    int what = message.what;
                    switch (what) {
                        case SDK_PAY_FLAG: {
                            scanAlipay();
                            break;
                        }
                        case SDK_CHECK_FLAG: {
                            Toast.makeText(CheckoutPayActivity.this, "检查结果为：" + message.obj, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception ex) {
                }
            }

        };

        // The sign request's reply. Success hands the bundle to alipaySigned; any other status
        // only shows a toast, and no payment starts.
        alipaySignHandler = new MessageHandler() {
            public void handleMessage(Message message) {
                try {
                    int status = message.what;
                    Bundle bundle = message.getData();
                    if (LesConst.YES == status) {
                        alipaySigned(bundle);
                    } else {
                        Toast.makeText(CheckoutPayActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                }

            }
        };

        // Handles each Alipay notice poll. An empty payment field, a non-YES status or any
        // exception schedules another poll while the counter is under the limit. A non-empty
        // payment is split into fields and checked before completing.
        alipayRespHandler = new MessageHandler() {
            public void handleMessage(Message message) {
                try {
                    int status = message.what;
                    Bundle bundle = message.getData();
                    if (LesConst.YES == status) {
                        String payment = bundle.getString("payment");
                        if (Utils.isNullOrEmpty(payment)) {
                            if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
                                rescanAlipay();
                            }
                        } else {
                            // the payee account reported by the server must match the official one
                            String[] paymentHighlight = payment.split(LesConst.VALUE_SP);
                            // For example, a payment split into [x, A, y, A] passes. With fewer
                            // than four fields the indexing throws, and the catch block treats
                            // that like an unfinished poll and rescans.
                            if (!paymentHighlight[1].equals(paymentHighlight[3])) {
                                new AlertDialog.Builder(CheckoutPayActivity.this.context)
                                        .setTitle("警告")
                                        .setMessage("本次交易的实际收款账号与商城官方收款账号不一致，请立即报告商城官方客服，微信号：example_service")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .show();
                                return;
                            }
                            // CheckoutActivity is started before this screen finishes, so it
                            // receives the payment id and booking data.
                            saved();
                            CheckoutPayActivity.this.finish();
                        }
                    } else {
                        if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
                            rescanAlipay();
                        }
                    }
                } catch (Exception ex) {
                    if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
                        rescanAlipay();
                    }
                }

            }
        };

        // Mirrors the Alipay response handler for the WeChat poll, with its own counter. It also
        // shows a success toast before opening CheckoutActivity.
        wechatpayRespHandler = new MessageHandler() {
            public void handleMessage(Message message) {
                try {
                    int status = message.what;
                    Bundle bundle = message.getData();
                    if (LesConst.YES == status) {
                        String payment = bundle.getString("payment");
                        if (Utils.isNullOrEmpty(payment)) {
                            if (wechatpayRespCheckedTimes < maxPayRespCheckTimes) {
                                rescanWechatpay();
                            }
                        } else {
                            String[] paymentHighlight = payment.split(LesConst.VALUE_SP);
                            if (!paymentHighlight[1].equals(paymentHighlight[3])) {
                                new AlertDialog.Builder(CheckoutPayActivity.this.context)
                                        .setTitle("警告")
                                        .setMessage("本次交易的实际收款账号与商城官方收款账号不一致，请立即报告商城官方客服，微信号：example_service")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .show();
                                return;
                            }
                            Toast.makeText(
                                    CheckoutPayActivity.this,
                                    getResources().getString(R.string.paying_succeed),
                                    Toast.LENGTH_SHORT
                            ).show();
                            saved();
                            CheckoutPayActivity.this.finish();
                        }
                    } else {
                        if (wechatpayRespCheckedTimes < maxPayRespCheckTimes) {
                            rescanWechatpay();
                        }
                    }
                } catch (Exception ex) {
                    if (wechatpayRespCheckedTimes < maxPayRespCheckTimes) {
                        rescanWechatpay();
                    }
                }

            }
        };

        new PullPrepayThread().start();

    }

    /**
     * Called on PullPrepayThread. If the request throws, the message is sent to prepayRespHandler
     * unchanged, so its status is whatever a new Message carries.
     */
    private void pullPrepayData(Message message) {
        try {
            String result = new CheckoutPrepayWS().request(context, null);
            MsgWrapper.wrap(result, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void alipay() {

        Map<String, String> params = getAlipayOrderInfo();

        alipaySign(params);
    }

    private Map<String, String> getAlipayOrderInfo() {
        Map<String, String> params = new HashMap<String, String>();

        return params;
    }

    /**
     * The sign request runs on its own thread because it is network work. The reply goes back
     * through alipaySignHandler on the UI side.
     */
    private void alipaySign(final Map<String, String> orderInfo) {
        /**
         * 签名
         */
        Thread signThread = new Thread() {
            public void run() {
                String signIFaceRespContent = new CheckoutAlipaySignWS().request(context, orderInfo);
                Message signMessage = new Message();
                MsgWrapper.wrap(signIFaceRespContent, signMessage);
                alipaySignHandler.sendMessage(signMessage);
            }
        };
        signThread.start();

    }

    /**
     * Needs both order_info and payment_id from the sign reply; if either is null or empty, it
     * shows a toast and never calls the SDK.
     */
    private void alipaySigned(Bundle bundle)
    {
        final String orderInfo = bundle.getString("order_info");
        initialPayId = bundle.getString("payment_id");

        if (Utils.isNullOrEmpty(orderInfo) || Utils.isNullOrEmpty(initialPayId)) {
            Toast.makeText(
                    CheckoutPayActivity.this,
                    "签名失败",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // PayTask.pay blocks until the Alipay flow finishes, so it runs on a separate thread and
        // posts the raw result string back as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CheckoutPayActivity.this);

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
     * Submits one poll of the Alipay notice endpoint for initialPayId; the reply goes to
     * alipayRespHandler.
     */
    private void scanAlipay()
    {
        // Calling submit on a shut-down executor throws RejectedExecutionException. This check
        // lets delayed rescans that fire after onDestroy end quietly.
        if (payTaskExecutorService.isShutdown()) {
            return;
        }
        Runnable scanAlipaySyncNoticeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String alipaySyncIFaceRespContent = new TourismCheckoutAlipaySynNoticeWS().request(context, initialPayId);
                    Message alipayRespMessage = new Message();
                    MsgWrapper.wrap(alipaySyncIFaceRespContent, alipayRespMessage);
                    alipayRespHandler.sendMessage(alipayRespMessage);
                } catch (Exception ex) {
                    // submit wraps the task in a Future, so this exception is held there and no
                    // message reaches the handler for that round.
                    throw new RuntimeException(ex);
                }
            }
        };
        payTaskExecutorService.submit(scanAlipaySyncNoticeRunnable);

    }

    /**
     * Schedules the next poll 2000 ms later on the looper of the calling thread, here the
     * handler's thread, and counts it. The counter rises when the rescan is scheduled, not when it
     * runs.
     */
    private void rescanAlipay()
    {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        scanAlipay();
                    }
                },
                2000L
        );
        alipayRespCheckedTimes++;
    }

    @Override
    public void alipayClicked()
    {
        alipay();
    }

    /**
     * Opens the WeChat payment web page for the current pay id, then starts polling for its
     * result. Without a pay id it only shows a "preparing" toast.
     */
    @Override
    public void wechatpayClicked() {

        if (Utils.isNullOrEmpty(initialPayId)) {
            Toast.makeText(
                this,
                "数据准备中...",
                Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // For example, user 7, pay id P1 and session S give the link followed by
        // ?payer_id=7&pay_id=P1&pay_type=tourorder&session_id=S.
        String articleLink = getResources().getString(R.string.wechat_pay_web_link)
                + "?payer_id=" + AppConst.userState.getUserId()
                + "&pay_id=" + initialPayId;

        articleLink += "&pay_type=" + "tourorder"
            + "&session_id=" + AppConst.userState.getSessionId();

        Bundle bundle = new Bundle();
        bundle.putString("article_link", articleLink);
        bundle.putString("article_title", getResources().getString(R.string.wechatpay_text));


        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        // Polling begins as soon as the web page is launched; this screen stays in the back stack,
        // so its handlers keep receiving results.
        scanWechatpay();
    }

    /**
     * WeChat counterpart of scanAlipay, with the same shutdown check; replies go to
     * wechatpayRespHandler.
     */
    private void scanWechatpay()
    {
        if (payTaskExecutorService.isShutdown()) {
            return;
        }
        Runnable scanWechatpaySyncNoticeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String wechatpaySyncIFaceRespContent = new TourismCheckoutWechatpaySynNoticeWS().request(context, initialPayId);
                    Message wechatpayRespMessage = new Message();
                    MsgWrapper.wrap(wechatpaySyncIFaceRespContent, wechatpayRespMessage);
                    wechatpayRespHandler.sendMessage(wechatpayRespMessage);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
        payTaskExecutorService.submit(scanWechatpaySyncNoticeRunnable);
    }

    /**
     * Same 2000 ms delay and counting rule as rescanAlipay, using the WeChat counter.
     */
    private void rescanWechatpay()
    {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        scanWechatpay();
                    }
                },
                2000L
        );
        wechatpayRespCheckedTimes++;
    }

    @Override
    public void onDestroy()
    {
        // shutdownNow interrupts running polls and drops queued ones; isShutdown then turns later
        // scan calls into no-ops.
        payTaskExecutorService.shutdownNow();
        super.onDestroy();
    }

    /**
     * Passes the payment id with the original tourism id, bookings and note to CheckoutActivity;
     * callers finish this screen afterwards.
     */
    private void saved()
    {

        Bundle bundle = new Bundle();
        bundle.putString("payment_id", initialPayId);
        bundle.putString("tourism_id", tourismId);
        bundle.putString("bookings", bookings);
        bundle.putString("note", note);

        Intent i = new Intent(this, CheckoutActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Runs the prepay request off the UI thread and always sends the message to prepayRespHandler,
     * even when the request failed.
     */
    class PullPrepayThread extends Thread {
        public void run() {

            Message prepayRespMessage = new Message();

            pullPrepayData( prepayRespMessage );
            prepayRespHandler.sendMessage(prepayRespMessage);

        }
    }

    /**
     * Handles only the back button box.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            if ( R.id.backBtnBox == id ) {

                back();

            }
        }
    };

}
