/*
 * Lets a user pick a province and city for a tourism entry whose group and type ids come from the
 * launching intent, then creates the entry and opens the completion screen. Province and city
 * lists are fetched on background threads. Each thread wraps the service reply in a Message and
 * sends it to its own handler, which stores the raw list text and passes it to inherited parse
 * helpers. The overridden setProvinceData, setCityData and clearCityData callbacks show the
 * inherited names and copy the inherited ids into the picked-id fields. Saving needs a logged-in
 * user and a non-empty cityId.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.GlobalCitiesWS;
import com.quararo.webservice.endpoint.GlobalProvincesWS;
import com.quararo.webservice.endpoint.tourism.CreateTourismWS;

public class AddTourismLocationActivity extends ActivityBase {
	
	/**
	 * Kept as the Context for worker threads and dialogs, because inside the anonymous Thread
	 * classes `this` would be the thread.
	 */
	private final Context context = this;

	private RelativeLayout backBtnBoxView;
	private TextView pageTip1View;
	
	private EditText provinceInpView;
	private EditText cityInpView;
	
	private TextView nextStepView;
	
	/**
	 * Created in createItem and cancelled by postHandler once the create call answers.
	 */
	public Dialog loadingDialog;
	
	private Handler provInitHandler;
	private Handler cityInitHandler;
	private Handler cityLocHandler;
	
	private Handler postHandler;
	
	private String groupId;
	
	private String typeId;

	/**
	 * Raw province list text as last returned by the service; it is null until the first
	 * successful load, and the province click listener fetches again while it is null or empty.
	 */
	private String provsInfo = null;
	private String provIdPicked = null;
	/**
	 * Raw city list text, replaced by both city handlers.
	 */
	private String citiesInfo = null;
	private String cityIdPicked = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tourism_location);
        Intent intent = getIntent();
        // Without an intent, groupId and typeId stay null.
        if(intent != null){
        	groupId = intent.getStringExtra("group_id");
        	typeId = intent.getStringExtra("type_id");
        }
        backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
        bannerContainerBoxView = (FrameLayout)findViewById(R.id.bannerContainerBox);
        bannerContainerView = (RelativeLayout)findViewById(R.id.bannerContainer);
        initBanner();
        shutAdsBtnView = (ImageView)findViewById(R.id.shutAdsBtn);
        shutAdsBtnView.setOnClickListener(rootActivityListener);
		if(AppConst.SHOW_ADS)
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		pageTip1View = (TextView)findViewById(R.id.pageTip1);
		provinceInpView = (EditText)findViewById(R.id.provinceInp);
		// Both location inputs are made non-focusable so a tap reaches the click listener as a
		// picker button instead of opening the keyboard; the tag names the list kind passed to
		// parseLocsData.
		provinceInpView.setFocusable(false);
		provinceInpView.setFocusableInTouchMode(false);
		provinceInpView.setTag("prov");
		provinceInpView.setOnClickListener(activityListener);
		cityInpView = (EditText)findViewById(R.id.cityInp);
		cityInpView.setFocusable(false);
		cityInpView.setFocusableInTouchMode(false);
		cityInpView.setTag("city");
		cityInpView.setOnClickListener(activityListener);
		
		// fill the "@" placeholder in the page tip with the picked tourism types
		String typeIdText = getTypeIdText();
		pageTip1View.setText(pageTip1View.getText().toString().replace("@", typeIdText));
		
		nextStepView = (TextView)findViewById(R.id.nextStep);
		nextStepView.setOnClickListener(activityListener);
		
		// The handlers below take the wrapped replies posted by worker threads; msg.what equal to
		// LesConst.YES marks success, and the payload sits in the message's data bundle under a
		// key for each service.
		provInitHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					int ok = msg.what;
					Bundle bundlePro = msg.getData();
					if(ok == LesConst.YES){
						provsInfo = bundlePro.getString("provinces");
						// Matches the inherited provId, if already set, against the freshly loaded
						// province list.
						parsePickedLocData("prov", provsInfo, provId);
					}else{
						Toast.makeText(AddTourismLocationActivity.this, LesConst.DATA_UNLOADED, 
								   Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(AddTourismLocationActivity.this, LesConst.DATA_UNLOADED, 
							   Toast.LENGTH_SHORT).show();
				}
			}
		};
		cityInitHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					int ok = msg.what;
					Bundle bundlePro = msg.getData();
					if(ok == LesConst.YES){
						citiesInfo = bundlePro.getString("cities");
						parsePickedLocData("city", citiesInfo, cityId);
					}else{
						Toast.makeText(AddTourismLocationActivity.this, LesConst.DATA_UNLOADED, 
								   Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(AddTourismLocationActivity.this, LesConst.DATA_UNLOADED, 
							   Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Used when the city input is tapped: it offers the city list and then calls
		// parsePickedLocData for "county" with no data.
		cityLocHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					int ok = msg.what;
					Bundle bundlePro = msg.getData();
					if(ok == LesConst.YES){
						citiesInfo = bundlePro.getString("cities");
						parseLocsData("city", citiesInfo, cityIdPicked);
						parsePickedLocData("county", null, null);
					}else{
						Toast.makeText(AddTourismLocationActivity.this, LesConst.DATA_UNLOADED, 
								   Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(AddTourismLocationActivity.this, LesConst.DATA_UNLOADED, 
							   Toast.LENGTH_SHORT).show();
				}
			}
		};
		postHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					// The dialog is dismissed before the reply is inspected, so it closes on
					// success, failure and exception alike.
					loadingDialog.cancel();
					int ok = msg.what;
					Bundle bundleItem = msg.getData();
					if(ok == LesConst.YES){
						Toast.makeText(AddTourismLocationActivity.this, getResources().getString(R.string.saved), 
								   Toast.LENGTH_SHORT).show();
						String itemId = bundleItem.getString("item_id");
						Bundle bundle = new Bundle();
    					bundle.putString("product_id", itemId);
						AddTourismLocationActivity.this.startActivity(
		    					new Intent(AddTourismLocationActivity.this, CompleteTourismActivity.class).putExtras(bundle));
					}else{
						// A non-empty ERROR_500 entry is reported as a save failure; any other
						// failure is reported as no connection.
						if(!Utils.isNullOrEmpty(msg.getData().getString(LesConst.ERROR_500))){
							Toast.makeText(AddTourismLocationActivity.this, getResources().getString(R.string.saving_failed), 
									   Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(AddTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, 
									   Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					Toast.makeText(AddTourismLocationActivity.this, getResources().getString(R.string.saving_failed), 
							   Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Provinces are always loaded; cities load only when an inherited cityId is already set,
		// using the inherited provId as the province.
		initProvinces();
		if(cityId != null)
			initCities(provId);
	}

	private void initProvinces(){
		new Thread(){
			public void run(){
			    try {
			    	String data = new GlobalProvincesWS().request(context);
			    	Message msg = new Message();
			    	// An exception here is only printed, so no message reaches the handler and the
			    	// user sees no toast.
			    	MsgWrapper.wrap(data, msg);
			    	provInitHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void initCities(String provId){
		new Thread(){
			public void run(){
			    try {
			    	String data = new GlobalCitiesWS().request(context, provId);
			    	Message msg = new Message();
			    	MsgWrapper.wrap(data, msg);
			    	cityInitHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void pullCities(String provId){
		new Thread(){
			public void run(){
			    try {
			    	String data = new GlobalCitiesWS().request(context, provId);
			    	Message msg = new Message();
			    	MsgWrapper.wrap(data, msg);
			    	cityLocHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			if(R.id.backBtnBox == view.getId()){
				back();
			}else if(R.id.provinceInp == view.getId()){
				// The tag set in onCreate, "prov", names the list to show.
				String locNamePicked = (String)view.getTag();
				if(Utils.isNullOrEmpty(provsInfo)){
					Toast.makeText(AddTourismLocationActivity.this, "找不到可用的省份，请稍后重试", 
							   Toast.LENGTH_SHORT).show();
					initProvinces();
					provinceInpView.requestFocus();
					return;
				}
				parseLocsData(locNamePicked, provsInfo, provId);
			}else if(R.id.cityInp == view.getId()){
				// Cities are fetched again on every tap for the current provId rather than reusing
				// citiesInfo.
				pullCities(provId);
			}else if(R.id.nextStep == view.getId()){
				// Saving is gated on login; otherwise the inherited login popup is shown and
				// nothing is sent.
				if(AppConst.userState.isLoggedIn()){
					save();
				}else{
					popupLoginWindow();
				}
			}
		}
	};
	
	/**
	 * Builds the text for the "@" in the page tip: typeId is split on LesConst.OBJECT_SP, each
	 * part is mapped to its display text, and the parts are joined with "/"; for three ids the
	 * result is "A/B/C", with no separator after the last.
	 */
	private String getTypeIdText(){
		StringBuffer typeIdBuf = new StringBuffer();
		String[] typeIdArr = typeId.split(LesConst.OBJECT_SP);
		for(int i=0; i<typeIdArr.length; i++){
			typeIdBuf.append(Utils.getTourismTypeIdText(typeIdArr[i]));
			if(i != typeIdArr.length-1)
				typeIdBuf.append("/");
		}
		return typeIdBuf.toString();
	}
	
	@Override
	protected void setProvinceData(){
		provinceInpView.setText(provName);
		// These callbacks keep the picked id in step with the text shown. Clearing the city also
		// drops its id, the one saved included.
		provIdPicked = provId;
    }
	
	@Override
	protected void setCityData(){
		cityInpView.setText(cityName);
		cityIdPicked = cityId;
    }
	
	@Override
	protected void clearCityData(){
		cityInpView.setText("");
		cityIdPicked = null;
		cityId = null;
    }
	
	private void save(){
		createItem();
	}
	
	private void createItem(){
		// Only the inherited cityId is checked; if it is null or empty the user is told the city
		// is invalid, the city input is focused and nothing is sent.
		if(Utils.isNullOrEmpty(cityId)){
			Toast.makeText(AddTourismLocationActivity.this, "城市无效！", 
					   Toast.LENGTH_SHORT).show();
			cityInpView.requestFocus();
			return;
		}
		try {
			new Thread(){
				public void run(){
			    	// Sends groupId and typeId from the launching intent together with the picked
			    	// cityId; the reply goes to postHandler.
			    	String data = new CreateTourismWS().request(context, groupId, typeId, cityId);
			    	Message msg = new Message();
			    	MsgWrapper.wrap(data, msg);
			    	postHandler.sendMessage(msg);
				}
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		// The loading dialog is shown on the calling thread right after the worker starts.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
}
