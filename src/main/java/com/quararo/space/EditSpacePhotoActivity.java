/*
 * Editor screen for a space's photos. onCreate inflates its layout, looks up the title, and
 * registers one listener on the back box, the edit button and the addPhoto text. A back-box click
 * calls back() from ActivityBase. No other activity in this package is shown opening it.
 */
package com.quararo.space;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

public class EditSpacePhotoActivity extends ActivityBase{

    private TextView pageTitleView;
    private Button editBtnView;
    private TextView addPhotoView;

    private RelativeLayout backBtnBoxView;


    /**
     * Dispatch is by view id in branch order. The listener is private, so only the three views
     * registered in onCreate can call it.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.editBtn == v.getId() || R.id.step2Box == v.getId()|| R.id.step3Box == v.getId()|| R.id.step4Box == v.getId()){

            } else if  (R.id.addPhoto == v.getId()){

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the lookups. An id missing from this layout makes findViewById
        // return null and setOnClickListener throw.
        setContentView(R.layout.activity_edit_space_photo);
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        editBtnView = (Button) findViewById(R.id.editBtn);
        editBtnView.setOnClickListener(activityListener);
        addPhotoView = (TextView) findViewById(R.id.addPhoto);
        addPhotoView.setOnClickListener(activityListener);

    }
}
