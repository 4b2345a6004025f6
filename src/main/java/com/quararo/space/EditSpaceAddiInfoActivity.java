/*
 * Editor screen for a space's additional information. onCreate inflates its layout, looks up the
 * title and registers one listener on the back box and the removeItem text. A back-box click calls
 * back() from ActivityBase.
 */
package com.quararo.space;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

public class EditSpaceAddiInfoActivity extends ActivityBase{

    private TextView pageTitleView;
    private TextView removeItemView;
    private RelativeLayout backBtnBoxView;


    /**
     * The listener is private and only two views are registered with it in onCreate, backBtnBox
     * and removeItem, so only those ids reach it from this class.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.editBtn == v.getId() || R.id.step2Box == v.getId() || R.id.step3Box == v.getId()){

            } else if  (R.id.removeItem == v.getId()){

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the lookups. An id missing from this layout yields null and a
        // NullPointerException at setOnClickListener.
        setContentView(R.layout.activity_edit_space_addi_info);
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        removeItemView = (TextView) findViewById(R.id.removeItem);
        removeItemView.setOnClickListener(activityListener);

    }
}
