/*
 * Shows a contact screen with a close control, an optional ad banner and a text view whose links
 * can be tapped. The close box goes to back() through activityListener, and the ads shut button
 * goes to the inherited rootActivityListener.
 */
package com.quararo;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;

public class ContactUsActivity extends ActivityBase {

    // View
    private RelativeLayout closeBtnBoxView;
    private TextView weiboView; // Weibo link


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        this.closeBtnBoxView = (RelativeLayout) this.findViewById(R.id.closeBtnBox);
        this.closeBtnBoxView.setOnClickListener(this.activityListener);

        // Init banner
        this.bannerContainerBoxView = (FrameLayout) this.findViewById(R.id.bannerContainerBox);

        // The banner fields are assigned before initBanner runs, and the box is shown only when
        // AppConst.SHOW_ADS is true.
        this.bannerContainerView = (RelativeLayout) this.findViewById(R.id.bannerContainer);

        this.initBanner();

        this.shutAdsBtnView = (ImageView) this.findViewById(R.id.shutAdsBtn);
        this.shutAdsBtnView.setOnClickListener(this.rootActivityListener);

        if (AppConst.SHOW_ADS) {
            this.bannerContainerBoxView.setVisibility(View.VISIBLE);
        }

        this.weiboView = (TextView) this.findViewById(R.id.weibo);
        // LinkMovementMethod lets link spans in the weibo text respond to taps; without it the
        // links would show but not open.
        this.weiboView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    // Listener
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int viewId = view.getId();

            // Only the close box is handled; clicks from other views are ignored.
            if (R.id.closeBtnBox == viewId) { // Close
                ContactUsActivity.this.back();
            }
        }
    };

}
