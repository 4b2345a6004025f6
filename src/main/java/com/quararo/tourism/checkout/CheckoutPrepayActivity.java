/*
 * Lets the user pick a payment method for a tourism booking. Tapping any of the three method rows
 * forwards the booking extras and that row's tag to CheckoutPayActivity, then closes this screen.
 */
package com.quararo.tourism.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

public class CheckoutPrepayActivity extends ActivityBase {

    private RelativeLayout backBtnBoxView;
    private RelativeLayout alipayWrapperView;
    private RelativeLayout wechatWrapperView;
    private RelativeLayout tenpayWrapperView;

    private String tourismId;
    private String bookings;
    private String note;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_prepay);


        Intent intent = getIntent();
        // Without an intent the three fields stay null and are forwarded as null.
        if (intent != null) {
            tourismId = intent.getStringExtra("tourism_id");
            bookings = intent.getStringExtra("bookings");
            note = intent.getStringExtra("note");
        }

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        alipayWrapperView = (RelativeLayout) findViewById(R.id.alipayWrapper);
        alipayWrapperView.setOnClickListener(activityListener);

        wechatWrapperView = (RelativeLayout) findViewById(R.id.wechatWrapper);
        wechatWrapperView.setOnClickListener(activityListener);

        tenpayWrapperView = (RelativeLayout) findViewById(R.id.tenpayWrapper);
        tenpayWrapperView.setOnClickListener(activityListener);

    }


    /**
     * One listener serves the back button and all three method rows, telling them apart by view
     * id.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();

            if ( R.id.backBtnBox == id ) {

                back();

            } else if (
                    R.id.alipayWrapper == id
                        || R.id.wechatWrapper == id
                        || R.id.tenpayWrapper == id
            ) {

                // the wrapper's tag names the chosen payment method
                String payBy = (String) v.getTag();


                // CheckoutPayActivity compares pay_by with the alipay and wechatpay string
                // resources to decide which payment to start.
                Bundle bundle = new Bundle();
                bundle.putString("pay_by", payBy);
                bundle.putString("tourism_id", tourismId);

                bundle.putString("bookings", bookings);
                bundle.putString("note", note);

                Intent intent = new Intent(CheckoutPrepayActivity.this, CheckoutPayActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                // Finishing removes this picker from the back stack, so leaving the pay screen
                // does not return here.
                finish();
            }
        }
    };

}
