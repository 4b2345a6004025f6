/*
 * Preview screen opened by the preview button in CompleteSpaceActivity. onCreate inflates its
 * layout, looks up the title and registers one listener on the back box and the share image. A
 * back-box click calls back() from ActivityBase.
 */
package com.quararo.space;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

public class SpaceActivity  extends ActivityBase{

    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView;
    private ImageView shareBtnView;

    /**
     * Dispatch is by view id. Being private, this listener hears only the two views registered in
     * onCreate, and a click matching no branch returns without effect.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.box1 == v.getId() || R.id.box2 == v.getId()){

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede the lookups, which return null for ids absent from this layout.
        setContentView(R.layout.activity_space);
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        shareBtnView = (ImageView) findViewById(R.id.shareBtn);
        shareBtnView.setOnClickListener(activityListener);

    }
}
