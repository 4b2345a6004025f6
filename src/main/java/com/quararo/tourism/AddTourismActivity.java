/*
 * Shows a screen with two boxes and an import link for starting a tourism entry, plus a close
 * button and a banner area. One listener serves all four clickable views and checks login and
 * profile before going on. A logged-out user gets the login popup; a user whose photo flag is NO
 * or whose phone is empty is sent to CompleteProfileActivity with the tourism data type. Otherwise
 * a box opens EditTourismTypeActivity with that box's tag as group_id, and import opens
 * ImportTourismActivity.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.profile.CompleteProfileActivity;

public class AddTourismActivity extends ActivityBase {
    private RelativeLayout box1View;
    private RelativeLayout box2View;
    private RelativeLayout closeBtnBoxView;
    private TextView importTourismView;
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tourism);

        /**
         * 关闭按钮
         */
        closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
        closeBtnBoxView.setOnClickListener(activityListener);

        // These banner fields are not declared here and so come from ActivityBase; both containers
        // are looked up before initBanner is called.
        bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
        bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
        initBanner();
        shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
        // The close-ads button uses the base class's rootActivityListener, not this activity's
        // listener.
        shutAdsBtnView.setOnClickListener(rootActivityListener);
        // The banner box is only made visible when SHOW_ADS is set; otherwise it keeps the
        // visibility from the layout.
        if (AppConst.SHOW_ADS) {
            bannerContainerBoxView.setVisibility(View.VISIBLE);
        }

        box1View = (RelativeLayout) findViewById(R.id.box1);
        box1View.setOnClickListener(activityListener);
        box2View = (RelativeLayout) findViewById(R.id.box2);
        box2View.setOnClickListener(activityListener);
        importTourismView = (TextView) findViewById(R.id.importTourism);
        importTourismView.setOnClickListener(activityListener);
    }

    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views are told apart by id, so both boxes share one branch and differ only by their
            // tags.
            if (R.id.closeBtnBox == view.getId()) {
                back();
            } else if (R.id.box1 == view.getId() || R.id.box2 == view.getId()) {
                if (AppConst.userState.isLoggedIn()) {
                    // The profile counts as complete when the photo flag is anything but
                    // LesConst.NO and the phone is non-empty; a user with a phone but flag NO
                    // still goes to the profile screen.
                    if (AppConst.userState.getHasUserPhoto() != LesConst.NO && !Utils.isNullOrEmpty(AppConst.userState.getUserPhone())) {
                        // The group id is read from the clicked view's tag; a view with no tag
                        // passes a null group_id, and a tag that is not a String throws
                        // ClassCastException.
                        String groupId = (String)view.getTag();
                        Bundle bundle = new Bundle();
                        bundle.putString("group_id", groupId);
                        Intent i = new Intent(AddTourismActivity.this, EditTourismTypeActivity.class);
                        i.putExtras(bundle);
                        startActivity(i);
                    } else {
                        Bundle bundle = new Bundle();
                        // The "from" extra carries the tourism data type so the profile screen
                        // receives the origin of the request.
                        bundle.putString("from", AppConst.DATA_TYPE_TOURISM);
                        Intent i = new Intent(AddTourismActivity.this, CompleteProfileActivity.class);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                } else {
                    popupLoginWindow();
                }
            } else if (R.id.importTourism == view.getId()) {
                if (AppConst.userState.isLoggedIn()) {
                    // Same login and profile check as the boxes, but no group id is passed on.
                    if (AppConst.userState.getHasUserPhoto() != LesConst.NO && !Utils.isNullOrEmpty(AppConst.userState.getUserPhone())) {
                        Intent i = new Intent(AddTourismActivity.this, ImportTourismActivity.class);
                        startActivity(i);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", AppConst.DATA_TYPE_TOURISM);
                        Intent i = new Intent(AddTourismActivity.this, CompleteProfileActivity.class);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                } else {
                    popupLoginWindow();
                }
            }
        }
    };
}
