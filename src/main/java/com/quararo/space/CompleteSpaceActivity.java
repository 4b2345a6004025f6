/*
 * Hub screen that fans out to the separate step editor screens and the preview. onCreate inflates
 * the layout and looks up the back box, the page title, the preview button, four step frames and
 * the optional box. It registers one shared listener on every view it looks up except the title.
 * The listener maps the clicked id to a target activity and starts it with a bare Intent, so no
 * space data moves between screens here. The back box instead calls back() from ActivityBase.
 */
package com.quararo.space;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

/**
 * Checklist of steps for a space. Step1 opens the title editor, step2 the summary, step3 the
 * price, step4 the location, the optional box the extra-info editor, and preview the space.
 */
public class CompleteSpaceActivity extends ActivityBase{

    private TextView pageTitleView;
    private Button previewBtnView;

    private FrameLayout step1BoxView;
    private FrameLayout step2BoxView;
    private FrameLayout step3BoxView;
    private FrameLayout step4BoxView;

    private RelativeLayout optionalBoxView;

    private RelativeLayout backBtnBoxView;



    /**
     * Branches compare int resource ids in order, and each id is distinct, so at most one branch
     * runs per click. Unmatched ids fall through silently. The listener is created with the
     * instance, so it is non-null by the time onCreate registers it.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.step1Box == v.getId()){
                Intent toY = new Intent(CompleteSpaceActivity.this, EditSpaceTitleActivity.class);
                startActivity(toY);
            } else if (R.id.step2Box == v.getId()){
                Intent toY = new Intent(CompleteSpaceActivity.this, EditSpaceSummaryActivity.class);
                startActivity(toY);
            } else if (R.id.step3Box == v.getId()) {
                Intent toY = new Intent(CompleteSpaceActivity.this, EditSpacePriceActivity.class);
                startActivity(toY);
            } else if (R.id.step4Box == v.getId()) {
                Intent toY = new Intent(CompleteSpaceActivity.this, EditSpaceLocationActivity.class);
                startActivity(toY);
            } else if (R.id.optionalBox == v.getId()) {
                Intent toY = new Intent(CompleteSpaceActivity.this, EditSpaceAddiInfoActivity.class);
                startActivity(toY);
            } else if (R.id.previewBtn == v.getId()) {
                // The preview button is the one branch that leads to SpaceActivity rather than to
                // an editor.
                Intent toY = new Intent(CompleteSpaceActivity.this, SpaceActivity.class);
                startActivity(toY);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below depend on this layout. If an id is absent, findViewById returns null
        // and setOnClickListener throws. The step boxes are cast to FrameLayout while the back and
        // optional boxes are RelativeLayout, and each cast must match the view type in the layout.
        setContentView(R.layout.activity_complete_space);

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        previewBtnView = (Button) findViewById(R.id.previewBtn);
        previewBtnView.setOnClickListener(activityListener);

        step1BoxView = (FrameLayout) findViewById(R.id.step1Box);
        step1BoxView.setOnClickListener(activityListener);
        step2BoxView = (FrameLayout) findViewById(R.id.step2Box);
        step2BoxView.setOnClickListener(activityListener);
        step3BoxView = (FrameLayout) findViewById(R.id.step3Box);
        step3BoxView.setOnClickListener(activityListener);
        step4BoxView = (FrameLayout) findViewById(R.id.step4Box);
        step4BoxView.setOnClickListener(activityListener);

        optionalBoxView = (RelativeLayout) findViewById(R.id.optionalBox);
        optionalBoxView.setOnClickListener(activityListener);

    }
}
