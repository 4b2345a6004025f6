/*
 * Shows three payment rows and hands off on the first tap, with no separate confirm step. Each row
 * and the back button share one listener. A tapped row's layout tag becomes the "pay_by" extra for
 * CheckoutAppPayActivity, and this screen then closes itself.
 */
package com.quararo.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

public class CheckoutPrepayActivity extends ActivityBase {
    private RelativeLayout backBtnBoxView;
    private RelativeLayout alipayWrapperView;
    private RelativeLayout wechatWrapperView;
    private RelativeLayout tenpayWrapperView;

    /**
     * All three row ids take the same path, because the row's own tag alone carries which payment
     * was chosen.
     */
    private OnClickListener activityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.alipayWrapper == v.getId() || R.id.wechatWrapper == v.getId()
                    || R.id.tenpayWrapper == v.getId()) {
                String pay_by = (String) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("pay_by", pay_by);
                Intent intent = new Intent(CheckoutPrepayActivity.this, CheckoutAppPayActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Removes this screen from the back stack, so backing out of the pay screen skips
                // past it.
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_prepay);

        this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(activityListener);

        this.alipayWrapperView = (RelativeLayout) findViewById(R.id.alipayWrapper);
        this.alipayWrapperView.setOnClickListener(activityListener);

        this.wechatWrapperView = (RelativeLayout) findViewById(R.id.wechatWrapper);
        this.wechatWrapperView.setOnClickListener(activityListener);

        this.tenpayWrapperView = (RelativeLayout) findViewById(R.id.tenpayWrapper);
        this.tenpayWrapperView.setOnClickListener(activityListener);
    }
}
