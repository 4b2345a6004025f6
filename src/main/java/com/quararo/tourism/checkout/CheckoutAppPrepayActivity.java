/*
 * Lets the user pick one of three payment channels for a tour booking and forwards the choice to
 * CheckoutAppPayActivity. onCreate reads the tour id, bookings and note from the launching intent.
 * It wires each channel's row and radio button so that selecting one unchecks the other two. When
 * the next-step button is pressed, the tag of the checked radio becomes "pay_by" and is sent along
 * with the three intent values. With nothing checked, a toast asks for a choice and no screen
 * opens.
 */
package com.quararo.tourism.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.assistant.Utils;

public class CheckoutAppPrepayActivity extends ActivityBase {

    private String tourismId;
    private String bookings;
    private String note;

    private RelativeLayout backBtnBoxView;
    private TextView nextStepBtnView;

    private RelativeLayout alipayWrapperView;
    private RadioButton alipayView;

    private RelativeLayout wechatWrapperView;
    private RadioButton wechatpayView;

    private RelativeLayout tenpayWrapperView;
    private RadioButton tenpayView;

    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (R.id.backBtnBox == view.getId()) {
                //返回
                back();
            } else if (R.id.nextStepBtn == view.getId()) {
                //下一步
                //动态检测，取支付方式。(因为有面板的支付宝、微信支付、财付通操作)
                String payBy = "";
                // The channels are tested in a fixed order and the first checked one wins. For
                // example, if only wechatpayView is checked, payBy becomes its tag string.
                if (alipayView.isChecked()) {
                    payBy = (String) alipayView.getTag();
                } else if (wechatpayView.isChecked()) {
                    payBy = (String) wechatpayView.getTag();
                } else if (tenpayView.isChecked()) {
                    payBy = (String) tenpayView.getTag();
                }

                // An empty or null tag counts the same as no selection, so such a radio also
                // blocks the next step.
                if (Utils.isNullOrEmpty(payBy)) {
                    Toast.makeText(CheckoutAppPrepayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The three values read in onCreate are passed on unchanged, including null for
                // any extra that was missing.
                Bundle extras = new Bundle();
                extras.putString("pay_by", payBy);
                extras.putString("tourism_id", tourismId);
                extras.putString("bookings", bookings);
                extras.putString("note", note);
                Intent intent = new Intent(CheckoutAppPrepayActivity.this, CheckoutAppPayActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_app_prepay);

        //获得传过来的参数
        Intent intent = this.getIntent();
        if (intent != null) {
            tourismId = intent.getStringExtra("tourism_id");
            bookings = intent.getStringExtra("bookings");
            note = intent.getStringExtra("note");
        }

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        nextStepBtnView = (TextView) findViewById(R.id.nextStepBtn);
        nextStepBtnView.setOnClickListener(activityListener);

        //支付宝
        alipayWrapperView = (RelativeLayout) findViewById(R.id.alipayWrapper);
        // Tapping anywhere on the row selects its radio. This listener only runs on a tap, after
        // onCreate has assigned all three radio fields, so the references it uses are set by then.
        alipayWrapperView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alipayView.setChecked(true);
                tenpayView.setChecked(false);
                wechatpayView.setChecked(false);
            }
        });

        alipayView = (RadioButton) findViewById(R.id.alipay);
        // Exclusion between the radios is kept by hand: checking this one unchecks the other two,
        // while unchecking it changes nothing. Setting another radio to false fires that radio's
        // listener with false, which does nothing, so no loop of callbacks arises.
        alipayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean bln) {
                if (bln) {
                    wechatpayView.setChecked(false);
                    tenpayView.setChecked(false);
                }
            }
        });

        //微信
        wechatWrapperView = (RelativeLayout) findViewById(R.id.wechatWrapper);
        wechatWrapperView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wechatpayView.setChecked(true);
                alipayView.setChecked(false);
                tenpayView.setChecked(false);
            }
        });

        wechatpayView = (RadioButton) findViewById(R.id.wechatpay);
        // Same exclusion rule for the second channel: only a change to checked clears the other
        // two radios.
        wechatpayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean bln) {
                if (bln) {
                    alipayView.setChecked(false);
                    tenpayView.setChecked(false);
                }
            }
        });

        //财付通
        tenpayWrapperView = (RelativeLayout) findViewById(R.id.tenpayWrapper);
        tenpayWrapperView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tenpayView.setChecked(true);
                alipayView.setChecked(false);
                wechatpayView.setChecked(false);
            }
        });

        tenpayView = (RadioButton) findViewById(R.id.tenpay);
        // Same exclusion rule for the third channel, so at most one radio stays checked whichever
        // way it was selected.
        tenpayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean bln) {
                if (bln) {
                    alipayView.setChecked(false);
                    wechatpayView.setChecked(false);
                }
            }
        });
    }
}
