/*
 * Editor screen for a space's location. onCreate inflates its layout, looks up the title and
 * registers one listener on the back box and the nextStep text. A back-box click calls back() from
 * ActivityBase.
 */
package com.quararo.space;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

public class EditSpaceLocationActivity extends ActivityBase{

    private TextView pageTitleView;
    private TextView nextStepView;
    private RelativeLayout backBtnBoxView;


    /**
     * Being private, this listener receives clicks only from backBtnBox and nextStep, the two
     * views registered in onCreate. Any other id returns without effect.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.nextStep == v.getId() || R.id.step2Box == v.getId()){

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede the lookups, which return null for ids absent from this layout.
        setContentView(R.layout.activity_edit_space_location);
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        nextStepView = (TextView) findViewById(R.id.nextStep);
        nextStepView.setOnClickListener(activityListener);

    }
}
