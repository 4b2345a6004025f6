/*
 * Start screen for adding a space, with a close box and three choice boxes. onCreate inflates the
 * layout and registers one shared click listener on all four boxes. The listener picks its action
 * by the clicked view's id. The close box calls back() from ActivityBase. Each of the three choice
 * boxes opens CompleteSpaceActivity with an Intent that carries no extras, so the next screen
 * cannot tell which box was picked.
 */
package com.quararo.space;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;

public class AddSpaceActivity extends ActivityBase{

    private RelativeLayout closeBoxView;
    private RelativeLayout box1View;
    private RelativeLayout box2View;
    private RelativeLayout box3View;

    /**
     * This is a field initializer, so the listener exists before onCreate registers it. A click
     * whose id matches no branch returns without effect.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.closeBox == v.getId()) {
                back();
            } else if (R.id.box1 == v.getId()) {
                Intent toY = new Intent(AddSpaceActivity.this, CompleteSpaceActivity.class);
                startActivity(toY);
            } else if (R.id.box2 == v.getId()) {
                Intent toY = new Intent(AddSpaceActivity.this, CompleteSpaceActivity.class);
                startActivity(toY);
            } else if (R.id.box3 == v.getId()) {
                Intent toY = new Intent(AddSpaceActivity.this, CompleteSpaceActivity.class);
                startActivity(toY);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any lookup. findViewById returns null for an id
        // missing from this layout, which makes the following setOnClickListener throw
        // NullPointerException. Each cast must match the view type in the layout, or a
        // ClassCastException is raised here.
        setContentView(R.layout.activity_add_space);
        closeBoxView = (RelativeLayout)findViewById(R.id.closeBox);
        closeBoxView.setOnClickListener(activityListener);
        box1View = (RelativeLayout)findViewById(R.id.box1);
        box1View.setOnClickListener(activityListener);
        box2View = (RelativeLayout) findViewById(R.id.box2);
        box2View.setOnClickListener(activityListener);
        box3View = (RelativeLayout) findViewById(R.id.box3);
        box3View.setOnClickListener(activityListener);
    }

}
