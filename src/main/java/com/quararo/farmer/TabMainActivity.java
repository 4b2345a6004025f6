/*
 * Hosts three activities — the tourism list, incomes and "me" — as tabs in a TabHost, and uses a
 * RadioGroup as the visible tab bar. onCreate reads the "tab" extra and builds the three intents,
 * then init wires the radio buttons, and initTab adds the tabs, selects the requested one and
 * checks the radio button whose index is the number after "tab". Clicking a button switches tabs
 * by tag, and the radio bar is revealed after a short delay that is longer for tab0.
 */
package com.quararo.farmer;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.quararo.R;
import com.quararo.assistant.Utils;

/**
 * 
 * @类描述：商户Tab管理
 * 
 */
@SuppressWarnings("deprecation")
public class TabMainActivity extends TabActivity {
	
	private final Context context = this;
	
	/**
	 * Holds a tab tag such as "tab1". Its trailing number also gives the index of the radio button
	 * to check.
	 */
	private String tab = "tab0";
	
	// tab区块
	private RadioGroup tabsGroupView;
	private RadioButton tourismTabView;
	private RadioButton incomeTabView;
	private RadioButton mineTabView;
	
	private Intent tourismIntent;
	private Intent incomeIntent;
	private Intent mineIntent;
	
	private TabHost tabHost;
	
	private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_tab_main);
        
        Intent oldIntent = getIntent();
		if (oldIntent != null) {
			
			tab = oldIntent.getStringExtra("tab");
			// A missing extra falls back to "tab0".
			tab = Utils.toStringValue(tab, "tab0");
		}
        
        tourismIntent = new Intent(this, MyTourismListActivity.class);
        incomeIntent = new Intent(this, MyIncomesActivity.class);
        mineIntent = new Intent(this, FarmerMeActivity.class);
        
        init();
        
        initTab();
    }
    	
    private void init() {
    	
    	tabsGroupView = (RadioGroup) findViewById(R.id.tabsGroup);
    	tourismTabView = (RadioButton) findViewById(R.id.tourismTab);
    	incomeTabView = (RadioButton) findViewById(R.id.incomeTab);
    	mineTabView = (RadioButton) findViewById(R.id.mineTab);
    	
    	tourismTabView.setOnClickListener(new MyOnPageChangeListener());
    	incomeTabView.setOnClickListener(new MyOnPageChangeListener());
    	mineTabView.setOnClickListener(new MyOnPageChangeListener());
    }
    
    private void initTab() {
    	
    	tabHost = getTabHost();
    	
    	// These tags must match the ones the click listener and the "tab" extra use, or
    	// setCurrentTabByTag will not find the tab.
    	tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator("tab0").setContent(tourismIntent));
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("tab1").setContent(incomeIntent));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("tab2").setContent(mineIntent));
        
        if (Utils.isNullOrEmpty(tab)) {
        	
        	tab = "tab0";
        }
        tabHost.setCurrentTabByTag(tab);
        
        // Every button is unchecked before the target is checked, so exactly one appears selected.
        int count = tabsGroupView.getChildCount();
    	for (int i = 0; i < count; i++) {
    		
    		((RadioButton) tabsGroupView.getChildAt(i)).setChecked(false);
    	}
        
		// For example, "tab2" becomes "2" and then index 2. A non-numeric rest falls back to the
		// default 0.
		String tabVal = tab.replace("tab", "");
		int tabIndex = Utils.toIntValue(tabVal, 0);
		
		// This assumes the RadioGroup's children are all RadioButtons, in the same order as the
		// tabs.
		RadioButton targetTabView = (RadioButton) tabsGroupView.getChildAt(tabIndex);
		targetTabView.setChecked(true);
		
		final Handler handler = new Handler();  
        final Runnable run = new Runnable(){

			@Override
			public void run() {

				try {

					tabsGroupView.setVisibility(View.VISIBLE);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
        };
        
		// The tourism tab waits 1000 ms before showing the bar, and the other tabs wait 100 ms.
		if ("tab0".equals(tab)) { // 我的农特
			
			handler.postDelayed(run, 1000);
		} else {
			
			handler.postDelayed(run, 100);
		}
    }
    
    private class MyOnPageChangeListener implements View.OnClickListener {
        
    	@Override
        public void onClick(View view) {
        	
        	// Each button records its index in currIndex and switches to the tab with the matching
        	// tag. Unknown ids do nothing.
        	switch (view.getId()) {
			case R.id.tourismTab: {
    			
    			currIndex = 0;
    			tabHost.setCurrentTabByTag("tab0");
			} break;
    			
    		case R.id.incomeTab: {
    			
    			currIndex = 1;
    			tabHost.setCurrentTabByTag("tab1");
			} break;

			case R.id.mineTab: {
				
				currIndex = 2;
    			tabHost.setCurrentTabByTag("tab2");
			} break;
			
        	}
        }
    }
    
    /**
     * handleMessage is empty, so messages sent to a plain MessageHandler are dropped unless a
     * subclass overrides it.
     */
    class MessageHandler extends Handler {
    	
    	@Override
    	public void handleMessage(Message msg) {
    	}
    }
}
