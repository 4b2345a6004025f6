/*
 * Submits a tour booking for online payment and shows the outcome. onCreate reads the payment,
 * tour, bookings and note extras from the launching intent, starts a PullThread and shows a saving
 * dialog. The worker thread calls pullData, which sends those fields to TourismCheckoutWS and lets
 * MsgWrapper fill a Message, then posts it to respHandler. The handler closes the dialog and then
 * does one of three things: shows the success box with recommended tours built by listResults,
 * opens the login popup, or shows an error text. The request fields are written in onCreate before
 * the thread starts, so the worker thread reads the values set there.
 */
package com.quararo.tourism.checkout;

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

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.DetailedTourismListAdapter;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.profile.MyBookingsActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.tourism.TourismSearchActivity;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutWS;

import java.util.List;

public class CheckoutActivity extends ActivityBase {

    private final Context context = this;

    private String paymentId;
    private String tourismId;
    private String bookings;
    private String note;

    private RelativeLayout backBtnBoxView;

    private LinearLayout orderSubmittedBox;
    private TextView loadError;
    private TextView seeAllOrdersView;
    private Button exploreView;

    private LinearLayout recommendsBoxView;
    private DetailedTourismListAdapter adapter;
    private LinearLayout resultListBoxView;

    public Dialog loadingDialog;
    private Handler respHandler;

    /**
     * One listener serves the back box, both post-order links and the recommended item views
     * passed to the adapter. An item view with the listProItem id carries its tour id in its tag,
     * and that id is forwarded as "pro_id" to the tour page.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (R.id.backBtnBox == view.getId()) {
                //返回
                back();
            } else if (R.id.seeAllOrders == view.getId()) {
                //查看所有订单
                Intent intent = new Intent(CheckoutActivity.this, MyBookingsActivity.class);
                startActivity(intent);
            } else if (R.id.explore == view.getId()) {
                //继续浏览
                Intent intent = new Intent(CheckoutActivity.this, TourismSearchActivity.class);
                startActivity(intent);
            } else if (R.id.listProItem == view.getId()) {
                //条目
                String theTourismId = (String) view.getTag();
                Bundle extras = new Bundle();
                extras.putString("pro_id", theTourismId);
                Intent intent = new Intent(CheckoutActivity.this, TourismActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism_checkout);

        //获得传过来的参数
        Intent intent = this.getIntent();
        // Missing extras leave these fields null, and they are still passed to the service request
        // as they are.
        if (intent != null) {
            paymentId = intent.getStringExtra("payment_id");
            tourismId = intent.getStringExtra("tourism_id");
            bookings = intent.getStringExtra("bookings");
            note = intent.getStringExtra("note");
        }

        //返回按钮
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        //订单提交成功盒子
        orderSubmittedBox = (LinearLayout) findViewById(R.id.orderSubmittedBox);

        //加载错误
        loadError = (TextView) findViewById(R.id.loadError);

        //查看所有订单链接
        seeAllOrdersView = (TextView) findViewById(R.id.seeAllOrders);
        seeAllOrdersView.setOnClickListener(activityListener);

        //继续浏览按钮
        exploreView = (Button) findViewById(R.id.explore);
        exploreView.setOnClickListener(activityListener);

        //推荐的旅游项目盒子
        recommendsBoxView = (LinearLayout) findViewById(R.id.recommendsBox);

        //结果列表box
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

        //设置线程的返回处理
        respHandler = new MessageHandler() {
            // Any reply whose what differs from LesConst.YES goes to the failure branch.
            public void handleMessage(Message msg) {
                try {
                    //关闭请求等待对话框
                    loadingDialog.cancel();

                    if (msg.what == LesConst.YES) {
                        //订单提交成功

                        //显示成功提交
                        orderSubmittedBox.setVisibility(View.VISIBLE);

                        String proData = msg.getData().getString("recommend_pros");

                        //订单成功提交
                        if (!Utils.isNullOrEmpty(proData)) {
                            //成功提交后，给出同类型推荐服务
                            listResults(proData);
                        }

                    } else {
                        //如果当前登录为空，弹出登录小窗口
                        String loggedIn = msg.getData().getString(LesConst.LOGGED_IN);
                        // A non-empty LOGGED_IN value opens the login popup instead of the error
                        // text. The early return keeps loadError hidden.
                        if (!Utils.isNullOrEmpty(loggedIn)) {
                            popupLoginWindow();
                            return;
                        }

                        loadError.setVisibility(View.VISIBLE);

                        //加载失败，显示失败信息
                        String errorMsg = msg.getData().getString(LesConst.ERROR_MSG);
                        // Falls back to the generic DATA_UNLOADED text when the reply carries no
                        // message of its own.
                        if (!Utils.isNullOrEmpty(errorMsg)) {
                            loadError.setText(errorMsg);
                        } else {
                            loadError.setText(LesConst.DATA_UNLOADED);
                        }
                    }

                } catch (Exception vex) {
                    // Any exception in the handler is only printed, so the screen stays in
                    // whatever state it had reached.
                    vex.printStackTrace();
                }
            }
        };

        //开启数据线程
        Thread pullThread = new PullThread();
        // The request runs off the main thread so the network call does not block the UI; its
        // result comes back only through respHandler.
        pullThread.start();

        //显示请求等待对话框
        loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
        loadingDialog.show();
    }

    /**
     * 获得列表数据
     */
    private void pullData(Message msg) {
        try {
            //从后台请求数据
            TourismCheckoutWS service = new TourismCheckoutWS();
            // The payment type is always sent as the PAY_ONLINE constant turned into a string; the
            // other four values come unchanged from the intent.
            String res = service.request(context, paymentId, tourismId, bookings, note, "" + LesConst.PAY_ONLINE);

            //数据获得成功，封装数据
            MsgWrapper.wrap(res, msg);

        } catch (Exception e) {
            // If the request or wrapping throws, the exception is printed and PullThread still
            // sends the Message with whatever it holds.
            e.printStackTrace();
        }
    }

    /**
     * 列表展示结果数据
     */
    private void listResults(String proData) {

        recommendsBoxView.setVisibility(View.VISIBLE);

        //结果列表盒子的内容展示
        resultListBoxView.setVisibility(View.VISIBLE);

        // The server string is cut at each OBJECT_SP separator, so "a<SP>b" gives two entries. The
        // array goes to the adapter together with activityListener, so clicks on the built items
        // reach the listProItem branch.
        String[] proDataArr = proData.split(LesConst.OBJECT_SP);
        adapter = new DetailedTourismListAdapter(context, activityListener, proDataArr);
        adapter.addViews();

        List<View> itemViews = adapter.getItems();

        // Each view is inserted at index i, so three items land at positions 0, 1 and 2, ahead of
        // any children the box already has from the layout.
        if (null != itemViews && itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                //搜索结果item内容组装
                View itemView = itemViews.get(i);
                //将子项加入到结果列表盒子中
                resultListBoxView.addView(itemView, i);
            }
        }
    }

    // =================== 数据处理处理线程 ==================

    /**
     * 拉取线程(新线程)
     */
    class PullThread extends Thread {

        public void run() {

            // A fresh Message is filled by pullData on this worker thread and then handed to
            // respHandler, so the UI work in handleMessage never runs here.
            Message msg = new Message();

            //从后台请求数据
            pullData(msg);

            //通知更新界面
            respHandler.sendMessage(msg);
        }
    }

}
