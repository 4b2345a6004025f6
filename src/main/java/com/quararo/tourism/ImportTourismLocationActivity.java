/*
 * Third step of importing an article: the user picks a province and then a city, and the city id
 * is kept for the next screen. Provinces are fetched once on a worker thread when the activity
 * starts, and the result goes to provincesHandler. Each real province picked starts a
 * CitiesThread, whose reply goes to citiesHandler. That reply fills the city spinner only if its
 * province is still selected. Both spinners start on a placeholder item whose value is
 * empty_value. goToNext moves on only when a real city is chosen in the visible city spinner,
 * storing its id in AppConst.tourismEditState before opening the photo screen.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.KvObj;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.GlobalCitiesWS;
import com.quararo.webservice.endpoint.GlobalProvincesWS;

public class ImportTourismLocationActivity extends ActivityBase {
	
	private final Context context = this;
	private RelativeLayout backBtnBoxView; 
	private Spinner provinceInpView;
	private Spinner cityInpView;
	private TextView nextStepView;
	private TextView pageTip1View;
	private Handler provincesHandler;
	private Handler citiesHandler;
	public Dialog loadingDialog;
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(R.id.backBtnBox == view.getId()){
				back();
			}else if(R.id.nextStep == view.getId()){
				goToNext();
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_tourism_location);
		
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		bannerContainerBoxView = (FrameLayout)findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout)findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView)findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		if(AppConst.SHOW_ADS){
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		
		pageTip1View = (TextView)findViewById(R.id.pageTip1);

		provinceInpView = (Spinner)findViewById(R.id.provinceInp);		
		provinceInpView.setOnItemSelectedListener(new ProvinceSelectedListener());
		
		cityInpView = (Spinner)findViewById(R.id.cityInp);	
		String groupId = AppConst.tourismEditState.getGroupId();
		// The group id stored by the group screen is turned into a number and then into a display
		// name for the tip.
		int groupIdInt = Utils.toIntValue(groupId);
	    String groupName = Utils.getTourismGroupText(groupIdInt);
		String pageTip1text = pageTip1View.getText().toString();
		// Every "@" in the layout's tip text is replaced with the group name.
		pageTip1text = pageTip1text.replace("@", groupName);
		pageTip1View.setText(pageTip1text);	
		
		nextStepView = (TextView)findViewById(R.id.nextStep);		
		nextStepView.setOnClickListener(activityListener);
		
		provincesHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{		
					int msgType = msg.what;
					Bundle dataBundle = msg.getData();
					if(msgType == LesConst.YES){						
						fillProvinces(dataBundle);
					}else{
						// Server errors show the returned ERROR_500 text itself; with no such
						// text, the failure is reported as no connection.
						String error500 = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(error500)){
							Toast.makeText(ImportTourismLocationActivity.this, error500, Toast.LENGTH_SHORT).show();						
						}else{
							Toast.makeText(ImportTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					Toast.makeText(ImportTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}			
	    };
	    
	    citiesHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{		
					
					int msgType = msg.what;
					Bundle dataBundle = msg.getData();
					if(msgType == LesConst.YES){						
						 // msg.obj holds the province the reply was requested for; replies for a
						 // province no longer selected are dropped, so quick changes cannot show
						 // another province's cities.
						 if(((KvObj)provinceInpView.getSelectedItem()).getValue().equals(msg.obj)){
							 fillCities(dataBundle);
						 }
					}else{
						String error500 = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(error500)){
							Toast.makeText(ImportTourismLocationActivity.this, error500, Toast.LENGTH_SHORT).show();						
						}else{
							Toast.makeText(ImportTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					Toast.makeText(ImportTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}			
	    };

		// Started only after both handlers exist, since the thread posts to provincesHandler.
		new ProvincesThread().start();
	}
	
	class ProvincesThread extends Thread{
		public ProvincesThread(){
			
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			pullProvinces(msg);
			provincesHandler.sendMessage(msg);			
		}
	}
	
	/**
	 * If the request throws, the message is posted unfilled and the handler takes its non-YES
	 * branch, reporting no connection.
	 */
	private void pullProvinces(Message message){		
        try{
        	String jsonStr = new GlobalProvincesWS().request(context);   		
    		MsgWrapper.wrap(jsonStr,message);
        }catch(Exception e){
            e.printStackTrace();
        }   
	}
	
	
	/**
	 * The text holds rows split by OBJECT_SP, each split by VALUE_SP into an id and a UTF-8
	 * encoded name. For example, 3 rows give an array of 4: the province placeholder at 0 and row
	 * i at i + 1. A row without VALUE_SP makes kv[1] throw, and the handler's catch reports
	 * DATA_UNLOADED.
	 */
	private void fillProvinces(Bundle dataBundle){
		String provincesText = dataBundle.getString("provinces");
		
		// Missing or empty text leaves the spinner with no adapter, so no province can be picked.
		if(Utils.isNullOrEmpty(provincesText)){
			return;
		}
		
		String[] rows = provincesText.split(LesConst.OBJECT_SP);
		KvObj[] provinces = new KvObj[rows.length + 1];
		
		KvObj emptySelect = new KvObj(getResources().getString(R.string.pick_a_province),getResources().getString(R.string.empty_value));
		
		provinces[0] = emptySelect;	
		
		for(int i=0; i<rows.length; i++){

			String[] kv = rows[i].split(LesConst.VALUE_SP);
			String provinceId = kv[0];
			String provinceName = Utils.decodeUTF8(kv[1]);
			
			KvObj province = new KvObj(provinceName,provinceId);
			provinces[i + 1] = province;
		}
		
		ArrayAdapter adaterProvinces = new ArrayAdapter(this, R.layout.spinner_item, provinces); 
		adaterProvinces.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceInpView.setAdapter(adaterProvinces);
		
		// The placeholder is selected, so the listener hides the city spinner until a real
		// province is picked.
		provinceInpView.setSelection(0);
	}
	
	private class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {       
		  public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
			  // Hidden on every selection so a list from the previous province cannot be chosen;
			  // fillCities shows it again when a matching reply arrives.
			  cityInpView.setVisibility(View.GONE);
			  KvObj provinceItem = (KvObj)provinceInpView.getSelectedItem();
			  // The placeholder carries empty_value, which marks that no province is chosen; no
			  // request is made for it.
			  if(provinceItem == null 
					  || provinceItem.getValue().equals(getResources().getString(R.string.empty_value))){
					provinceInpView.requestFocus();
					return;
			  }
				
			  String provinceId = provinceItem.getValue();				
				
			  // A new request is started for each real province picked. A reply replaces the
			  // city adapter only if its province is still selected.
			  CitiesThread cThread = new CitiesThread(provinceId);
			  cThread.start();
		  }

		  public void onNothingSelected(AdapterView<?> parent) {
		    // Do nothing.
		  } 
	}
	
	/**
	 * Carries the province id so the reply can be checked against the current selection when it
	 * arrives.
	 */
	class CitiesThread extends Thread{		
		private String provinceId;
		
		public CitiesThread(String provinceId){
			this.provinceId = provinceId;			
		}
		@Override
		public void run() {
			Message msg = new Message();
			pullCities(msg,provinceId);
			// Tags the reply with its province for the check in citiesHandler.
			msg.obj = provinceId;
			citiesHandler.sendMessage(msg);			
		}
	}
	
	private void pullCities(Message message, String provinceId){	        
        try{       	
        	String jsonStr = new GlobalCitiesWS().request(context,provinceId);   		
    		MsgWrapper.wrap(jsonStr,message);
        }catch(Exception e){
            e.printStackTrace();
        }   
	}
	
	
	/**
	 * Same row format and placeholder layout as fillProvinces; an empty list hides the city
	 * spinner, which goToNext then rejects.
	 */
	private void fillCities(Bundle dataBundle){
		String citiesText = dataBundle.getString("cities");
		
		if(Utils.isNullOrEmpty(citiesText)){
			cityInpView.setVisibility(View.GONE);
			return;
		}
		
		cityInpView.setVisibility(View.VISIBLE);
		
		String[] rows = citiesText.split(LesConst.OBJECT_SP);
		KvObj[] cities = new KvObj[rows.length + 1];
		
		KvObj emptySelect = new KvObj(getResources().getString(R.string.pick_a_city),getResources().getString(R.string.empty_value));
		
		cities[0] = emptySelect;		
		
		for(int i=0; i<rows.length; i++){

			String[] kv = rows[i].split(LesConst.VALUE_SP);
			String cityId = kv[0];
			String cityName = Utils.decodeUTF8(kv[1]);
			
			KvObj city = new KvObj(cityName,cityId);
			cities[i + 1] = city;
		}
		
		ArrayAdapter adaterCities = new ArrayAdapter(this, R.layout.spinner_item, cities); 
		adaterCities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cityInpView.setAdapter(adaterCities);
		// Starting on the placeholder means the user must pick a city before goToNext accepts it.
		cityInpView.setSelection(0);
		
	}
	
	private void goToNext() {
		KvObj cityItem = (KvObj)cityInpView.getSelectedItem();
		// A null item (no adapter yet), a hidden city spinner or the placeholder blocks the next step.
		if(cityItem == null || cityInpView.getVisibility() != View.VISIBLE
				|| cityItem.getValue().equals(getResources().getString(R.string.empty_value))) {
			Toast.makeText(ImportTourismLocationActivity.this, "城市无效！", Toast.LENGTH_SHORT).show();	
			cityInpView.requestFocus();
			return;
		}
		String cityId = cityItem.getValue();
		
		// The city id is kept in shared edit state next to the link, title and group id stored by
		// the earlier screens.
		AppConst.tourismEditState.setCityId(cityId);

		Intent intent = new Intent(ImportTourismLocationActivity.this, ImportTourismPhotoActivity.class);
		startActivity(intent);
	}

}
