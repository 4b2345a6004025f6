package com.quararo.space;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

/**
 * Editor screen for a space's summary, opened from the second step of CompleteSpaceActivity.
 * onCreate inflates its layout, looks up the title and a word counter, and registers one listener
 * on the back box, the edit button and the editTip image. A back-box click calls back() from
 * ActivityBase.
 */
public class EditSpaceSummaryActivity extends ActivityBase{

    private TextView pageTitleView;
    private Button editBtnView;
    private TextView wordsCounterView;
    private ImageView editTipView;
    private RelativeLayout backBtnBoxView;


    /**
     * The listener is private, so only backBtnBox, editBtn and editTip, registered in onCreate,
     * can dispatch here. Branches are tested in order and unmatched ids do nothing.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.editBtn == v.getId() || R.id.step2Box == v.getId()|| R.id.step3Box == v.getId()|| R.id.step4Box == v.getId()){

            } else if  (R.id.editTip == v.getId()){

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede the lookups. Missing ids yield null and a NullPointerException at
        // setOnClickListener, and wrong view types throw ClassCastException.
        setContentView(R.layout.activity_edit_space_summary);
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        editBtnView = (Button) findViewById(R.id.editBtn);
        editBtnView.setOnClickListener(activityListener);
        wordsCounterView = (TextView) findViewById(R.id.wordsCounter);
        editTipView = (ImageView) findViewById(R.id.editTip);
        editTipView.setOnClickListener(activityListener);


    }
}
