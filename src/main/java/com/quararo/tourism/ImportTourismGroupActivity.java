/*
 * Second step of importing an article: shows the page title kept by the link screen and offers
 * three group boxes. Tapping a box stores that box's tag as the group id in
 * AppConst.tourismEditState and opens the location screen. Back returns to the previous screen
 * unless a product id was passed, in which case it opens the additional-info screen for that
 * product.
 */
package com.quararo.tourism;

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
import com.quararo.assistant.Utils;

public class ImportTourismGroupActivity extends ActivityBase {	
	private RelativeLayout backBtnBoxView;
	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;
	private TextView pageTitleView;
	/**
	 * Read from the intent; the link screen starts this activity without extras, so on that route
	 * it is null.
	 */
	private String productId;
	
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(R.id.backBtnBox == view.getId()){				
				// With no product, back returns to the previous screen; with one, it opens the
				// additional-info screen for that product instead.
				if(productId == null){
					back();
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("product_id", productId);
					
					Intent intent = new Intent(ImportTourismGroupActivity.this, EditTourismAddiInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}				
			}else if(R.id.box1 == view.getId() 
					|| R.id.box2 == view.getId() 
					|| R.id.box3 == view.getId()){
				
				// The group id is the box view's tag, so each box must carry a String tag; the
				// location screen reads it back from shared edit state.
				String boxAlias = (String)view.getTag();
				
				AppConst.tourismEditState.setGroupId(boxAlias);
				
				Intent intent = new Intent(ImportTourismGroupActivity.this, ImportTourismLocationActivity.class);
				startActivity(intent);
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_tourism_group);
		
		Intent intent = getIntent();
		if(intent!=null){	
			productId = intent.getStringExtra("product_id");
		}
		
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		// Title stored by the link screen after it read the page; when it is empty, the layout's
		// own text stays.
		String title = AppConst.tourismEditState.getTitle();
		if(!Utils.isNullOrEmpty(title)){
			pageTitleView.setText(title);
		}
		
		bannerContainerBoxView = (FrameLayout)findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout)findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView)findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		if(AppConst.SHOW_ADS){
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		
		box1View = (RelativeLayout)findViewById(R.id.box1);
		box1View.setOnClickListener(activityListener);
		
		box2View = (RelativeLayout)findViewById(R.id.box2);
		box2View.setOnClickListener(activityListener);
		
		box3View = (RelativeLayout)findViewById(R.id.box3);
		box3View.setOnClickListener(activityListener);
    }
	

}
