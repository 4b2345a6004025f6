/*
 * Shows an about screen with a close control and an optional ad banner. The close box goes to a
 * local listener that calls back(), and the ads shut button goes to the inherited
 * rootActivityListener.
 */
package com.quararo;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;

public class AboutUsActivity extends ActivityBase {

    // View
    private RelativeLayout closeBtnBoxView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        this.closeBtnBoxView = (RelativeLayout) this.findViewById(R.id.closeBtnBox);
        // activityListener picks the action by view id and reacts only to the close box.
        this.closeBtnBoxView.setOnClickListener(this.activityListener);

        // Init banner
        this.bannerContainerBoxView = (FrameLayout) this.findViewById(R.id.bannerContainerBox);

        // Both banner fields are inherited and are assigned here before initBanner runs, so they
        // are set by the time it is called.
        this.bannerContainerView = (RelativeLayout) this.findViewById(R.id.bannerContainer);

        this.initBanner();

        this.shutAdsBtnView = (ImageView) this.findViewById(R.id.shutAdsBtn);
        this.shutAdsBtnView.setOnClickListener(this.rootActivityListener);

        // The banner box is made visible only when AppConst.SHOW_ADS is true; otherwise its
        // visibility is left as the layout sets it.
        if (AppConst.SHOW_ADS) {
            this.bannerContainerBoxView.setVisibility(View.VISIBLE);
        }

    }


    // Listener
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int viewId = view.getId();

            if (R.id.closeBtnBox == viewId) { // Close
                AboutUsActivity.this.back();
            }
        }
    };

}
