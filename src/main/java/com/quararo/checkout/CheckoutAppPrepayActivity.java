/*
 * Lets the user pick one of three payment options and passes that choice on to
 * CheckoutAppPayActivity. onCreate binds the back and next-step views to one shared click
 * listener. It also wires each option's row and radio button so that choosing one unchecks the
 * other two, leaving at most one checked. On next step, the listener reads the checked button's
 * view tag as the "pay_by" value. If it finds none it shows a toast and stays; otherwise it starts
 * the pay screen with that value in the extras and leaves this screen on the back stack.
 */
package com.quararo.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.assistant.Utils;

public class CheckoutAppPrepayActivity extends ActivityBase {
    private RelativeLayout backBtnBoxView;
    private TextView nextStepBtnView;
    private RelativeLayout alipayWrapperView;
    private RadioButton alipayView;
    private RelativeLayout wechatWrapperView;
    private RadioButton wechatpayView;
    private RelativeLayout tenpayWrapperView;
    private RadioButton tenpayView;
    /**
     * Shared by the back button and the next-step button, which it tells apart only by view id.
     */
    private OnClickListener activityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.nextStepBtn == v.getId()) {
                // Starts empty, so with nothing checked the check below ends the step. The first
                // checked button in the order alipay, wechat, tenpay wins, and its layout tag, not
                // its label, is the value sent.
                String pay_by = "";
                if (alipayView.isChecked()) {
                    pay_by = (String) alipayView.getTag();
                } else if (wechatpayView.isChecked()) {
                    pay_by = (String) wechatpayView.getTag();
                } else if (tenpayView.isChecked()) {
                    pay_by = (String) tenpayView.getTag();
                }

                // Returning here keeps the user on this screen to choose again; an empty tag on
                // the checked button lands here too.
                if (Utils.isNullOrEmpty(pay_by)) {
                    Toast toast = Toast.makeText(CheckoutAppPrepayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("pay_by", pay_by);
                // The pay screen reads the choice under the key "pay_by"; this activity is not
                // finished, so backing out of the pay screen returns here.
                Intent intent = new Intent(CheckoutAppPrepayActivity.this, CheckoutAppPayActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_app_prepay);

        this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(activityListener);

        this.nextStepBtnView = (TextView) findViewById(R.id.nextStepBtn);
        this.nextStepBtnView.setOnClickListener(activityListener);

        this.alipayWrapperView = (RelativeLayout) findViewById(R.id.alipayWrapper);
        // Tapping anywhere on the row checks its radio button and clears the other two. The radio
        // fields used here are assigned further down, which works because clicks arrive only after
        // onCreate returns.
        this.alipayWrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayView.setChecked(true);
                tenpayView.setChecked(false);
                wechatpayView.setChecked(false);
            }
        });

        this.alipayView = (RadioButton) findViewById(R.id.alipay);
        // Exclusivity is kept here: checking this button unchecks the other two, whose own
        // listeners then get isChecked false and do nothing, so the calls never loop back.
        this.alipayView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wechatpayView.setChecked(false);
                    tenpayView.setChecked(false);
                }
            }
        });

        this.wechatWrapperView = (RelativeLayout) findViewById(R.id.wechatWrapper);
        this.wechatWrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatpayView.setChecked(true);
                alipayView.setChecked(false);
                tenpayView.setChecked(false);

            }
        });

        this.wechatpayView = (RadioButton) findViewById(R.id.wechatpay);
        this.wechatpayView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayView.setChecked(false);
                    tenpayView.setChecked(false);
                }
            }
        });

        this.tenpayWrapperView = (RelativeLayout) findViewById(R.id.tenpayWrapper);
        this.tenpayWrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tenpayView.setChecked(true);
                alipayView.setChecked(false);
                wechatpayView.setChecked(false);

            }
        });

        this.tenpayView = (RadioButton) findViewById(R.id.tenpay);
        this.tenpayView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayView.setChecked(false);
                    wechatpayView.setChecked(false);
                }
            }
        });
    }
}
