/*
 * Shows the income screen: it sets up the ad banner, lets two controls expand and collapse the
 * income details box, and fills the month and year headings from string resources. Each heading is
 * made by replacing "#" in its resource text with a value that Utils derives from the current
 * date.
 */
package com.quararo.farmer;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.assistant.Utils;

import java.util.Date;

public class MyIncomesActivity extends ActivityBase {

	// view component
	private LinearLayout incomeDetailsStatsBoxView;
	private TextView yearIncomeHeaderView;
	private TextView incomeTitleView;
	private RelativeLayout ctrlStatsBoxDownView;
	private RelativeLayout ctrlStatsBoxUpView;

    /**
     * The down control opens the details and hides itself; the up control closes the details and
     * shows the down control again.
     */
    OnClickListener activityListener = new OnClickListener(){  
        
        public void onClick(View v) {
    		if(R.id.ctrlStatsBoxDown == v.getId()) {  
                incomeDetailsStatsBoxView.setVisibility(View.VISIBLE);
                ctrlStatsBoxDownView.setVisibility(View.GONE);
        		
        	} else if(R.id.ctrlStatsBoxUp == v.getId()) {  
                incomeDetailsStatsBoxView.setVisibility(View.GONE);
                ctrlStatsBoxDownView.setVisibility(View.VISIBLE);
                
        	}
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_incomes);
		
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		//Init the ad-units
		initBanner();
		
		// ad-view component
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		
		// The banner box becomes visible only when AppConst.SHOW_ADS is set.
		if(AppConst.SHOW_ADS) {
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		ctrlStatsBoxDownView = (RelativeLayout) findViewById(R.id.ctrlStatsBoxDown);
		ctrlStatsBoxDownView.setOnClickListener(activityListener);
		
		ctrlStatsBoxUpView = (RelativeLayout) findViewById(R.id.ctrlStatsBoxUp);
		ctrlStatsBoxUpView.setOnClickListener(activityListener);
		
		incomeDetailsStatsBoxView = (LinearLayout) findViewById(R.id.incomeDetailsStatsBox);
		
		// One Date is read so that the month title and the year heading come from the same moment.
		Date now = new Date();
		String title = getResources().getString(R.string.no_month_income).
				replace("#", Utils.getChineseMonth(now));
		incomeTitleView = (TextView) findViewById(R.id.incomeTitle);
		incomeTitleView.setText(title);
		
		yearIncomeHeaderView = (TextView) findViewById(R.id.yearIncomeHeader);
		yearIncomeHeaderView.setText(
				getResources().getString(R.string.year_income).
				replace("#", Utils.getYear(now)));
	}

}
