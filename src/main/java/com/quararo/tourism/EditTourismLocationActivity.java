/*
 * Lets the user edit a tourism product's location: province, city and county pickers, two address
 * lines and a zip code. Ids from the launching intent preselect the location. onCreate loads the
 * province list, and loads the city and county lists only when those ids exist; each load runs on
 * its own thread and posts its JSON to an init handler that calls parsePickedLocData with the
 * preset id. Tapping the city or county field fetches a fresh list for the current parent id and
 * shows it through parseLocsData. The overridden ActivityBase hooks fill or clear the fields and
 * the picked ids. save() requires a city and a first address line, posts through
 * SaveTourismLocationWS, and opens CompleteTourismActivity when the save succeeds.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.GlobalCitiesWS;
import com.quararo.webservice.endpoint.GlobalCountiesWS;
import com.quararo.webservice.endpoint.GlobalProvincesWS;
import com.quararo.webservice.endpoint.tourism.SaveTourismLocationWS;

/**
 * 编辑产品地点
 */
public class EditTourismLocationActivity extends ActivityBase {

	/**
	 * Activity reference kept for the worker threads and for dialog creation.
	 */
	private final Context context = this;
	
	private String productId;
	/**
	 * Launch values used only to prefill the inputs; save() reads the inputs again rather than
	 * these fields.
	 */
	private String address1;
	private String address2;
	private String zip;
	
	private RelativeLayout backBtnBoxView;
	private EditText provinceInpView;
	private EditText cityInpView;
	private EditText countyInpView;
	private EditText address1InpView;
	private EditText address2InpView;
	private EditText zipInpView;
	private TextView nextStepView;
	
	/**
	 * Shown by save() and cancelled by postHandler.
	 */
	public Dialog loadingDialog;
	/**
	 * The three init handlers restore the preset province, city and county through
	 * parsePickedLocData; the two Loc handlers serve user taps through parseLocsData; postHandler
	 * receives the save result.
	 */
	private Handler provInitHandler;
	private Handler cityInitHandler;
	private Handler countyInitHandler;
	private Handler cityLocHandler;
	private Handler countyLocHandler;
	private Handler postHandler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_location);
        
        Intent intent = getIntent();
        if (intent != null) {
        	productId = intent.getStringExtra("product_id");
        	// provId, cityId and countyId are not declared here, so they are inherited from
        	// ActivityBase; they start as the product's saved location and may be null.
        	provId = intent.getStringExtra("province_id");
        	cityId = intent.getStringExtra("city_id");
        	countyId = intent.getStringExtra("county_id");
        	// Missing address extras default to an empty string, so setText below never receives
        	// null.
        	address1 = Utils.toStringValue(intent.getStringExtra("address1"), "");
        	address2 = Utils.toStringValue(intent.getStringExtra("address2"), "");
        	zip = Utils.toStringValue(intent.getStringExtra("zip"), "");
        }
      	
        backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
		
        provinceInpView = (EditText)findViewById(R.id.provinceInp);
        // The three picker fields cannot take focus, so a tap reaches the click listener instead
        // of opening a keyboard; each tag is the dataType passed to the parse methods.
        provinceInpView.setFocusable(false);
        provinceInpView.setFocusableInTouchMode(false);  
        provinceInpView.setTag("prov");
        provinceInpView.setOnClickListener(activityListener);
        
        cityInpView = (EditText)findViewById(R.id.cityInp);
        cityInpView.setFocusable(false);
        cityInpView.setFocusableInTouchMode(false);  
        cityInpView.setTag("city");
        cityInpView.setOnClickListener(activityListener);
        
        countyInpView = (EditText)findViewById(R.id.countyInp);
        countyInpView.setFocusable(false);
        countyInpView.setFocusableInTouchMode(false);  
        countyInpView.setTag("county");
        countyInpView.setOnClickListener(activityListener);
        
        address1InpView = (EditText)findViewById(R.id.address1Inp);
        address1InpView.setText(address1);
        address2InpView = (EditText)findViewById(R.id.address2Inp);
        address2InpView.setText(address2);
        
        zipInpView = (EditText)findViewById(R.id.zipInp);
        zipInpView.setText(zip);
        
        nextStepView = (TextView)findViewById(R.id.nextStep);
        nextStepView.setOnClickListener(activityListener);
        
		// On success the province JSON is stored in provsInfo, which the province click handler
		// needs, and then the province named by provId is restored.
		provInitHandler = new MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int code = msg.what;
            		Bundle bundle = msg.getData();
					if (code == LesConst.YES) {
						provsInfo = bundle.getString("provinces");
						parsePickedLocData("prov", provsInfo, provId);
					} else {
						Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
            	} catch (Exception e) {
            		Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}
            }
        };
        
        cityInitHandler = new MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int code = msg.what;
            		Bundle bundle = msg.getData();
					if (code == LesConst.YES) {
						// Stores the city list so it is available later, then restores the preset
						// cityId.
						citiesInfo = bundle.getString("cities");
						parsePickedLocData("city", citiesInfo, cityId);
					} else {
						Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
            	} catch (Exception e) {
            		Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}
            }
        };
        
        countyInitHandler = new MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int code = msg.what;
            		Bundle bundle = msg.getData();
					if (code == LesConst.YES) {
						countiesInfo = bundle.getString("counties");
						parsePickedLocData("county", countiesInfo, countyId);
					} else {
						Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
            	} catch (Exception e) {
            		Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}
            }
        };
        
        cityLocHandler = new MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int code = msg.what;
            		Bundle bundle = msg.getData();
					if (code == LesConst.YES) {
						// After a tap on the city field the list is shown for choosing, with
						// cityIdPicked as the current choice. County handling is then run with no
						// list and no id, which countyLocHandler does not do.
						citiesInfo = bundle.getString("cities");
						parseLocsData("city", citiesInfo, cityIdPicked);
						parsePickedLocData("county", null, null);
					} else {
						Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
            	} catch (Exception e) {
            		Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}
            }
        };
        
        countyLocHandler = new MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int code = msg.what;
            		Bundle bundle = msg.getData();
					if (code == LesConst.YES) {
						countiesInfo = bundle.getString("counties");
						// Keeps the latest county list and shows it for choosing, with
						// countyIdPicked as the current choice.
						parseLocsData("county", countiesInfo, countyIdPicked);
					} else {
						Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
            	} catch (Exception e) {
            		Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}
            }
        };
		
		postHandler = new MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int code = msg.what;
					// Cancelled before branching so the dialog closes on both success and failure.
					loadingDialog.cancel();
            		
					if (code == LesConst.YES) {
						Toast.makeText(EditTourismLocationActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						
						Bundle bundle = new Bundle();  
						// Only product_id is forwarded to CompleteTourismActivity.
						bundle.putString("product_id", productId);  
						Intent intent = new Intent(EditTourismLocationActivity.this, CompleteTourismActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// A non-empty ERROR_500 value means the server rejected the save; without
						// one the failure is reported as a lost connection.
						String error500 = msg.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error500)) {
							Toast.makeText(EditTourismLocationActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
            	} catch (Exception e) {
            		Toast.makeText(EditTourismLocationActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
            	}
            }
        };
		
		// The province list is always fetched. Cities are fetched only when a city id arrived,
		// using the incoming provId, and counties only when a county id arrived, using the
		// incoming cityId.
		initProvinces();
		
		if (cityId != null) {
			initCities(provId);
		}
		if (countyId != null) {
			initCounties(cityId);
		}
	}
	
	/**
	 * Each *Info field holds the last JSON list fetched for its level. The *IdPicked fields record
	 * the ids set by the hooks below.
	 */
	private String provsInfo = null;
	private String provIdPicked = null;
	private String citiesInfo = null;
	private String cityIdPicked = null;
	private String countiesInfo = null;
	private String countyIdPicked = null;
	
	/**
	 * 活动事件监听器
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			if (R.id.backBtnBox == view.getId()) {
				back();
			} else if (R.id.provinceInp == view.getId()) {
				String dataType = (String)view.getTag();
				// Province selection is refused until a load has stored a list; the tap starts
				// another load.
				if (Utils.isNullOrEmpty(provsInfo)) {
					Toast.makeText(EditTourismLocationActivity.this, "找不到可用的省份，请稍后重试", Toast.LENGTH_SHORT).show();
					initProvinces();
					provinceInpView.requestFocus();
					return;
				}
				
				// The cached list is reused, so a province tap makes no network request.
				parseLocsData(dataType, provsInfo, provId);
			} else if (R.id.cityInp == view.getId()) {
				// Both taps use the parent id as it stands at tap time, so the list follows the
				// latest province or city.
				pullCities(provId);
			} else if (R.id.countyInp == view.getId()) {
				pullCounties(cityId);
			} else if (R.id.nextStep == view.getId()) {
				save();
			}
		}
		
	};
	
	

	/**
	 * 初始化省份选择数据
	 */
	private void initProvinces() {
		// initProvinces, initCities, initCounties, pullCities and pullCounties differ only in the
		// endpoint and the handler that receives the result. An exception is only logged, and no
		// message reaches the handler in that case.
		new Thread() {
			public void run() {
				try {
	 				String json = new GlobalProvincesWS().request(context);
	 				Message msg = new Message();
 					MsgWrapper.wrap(json, msg);
	 				provInitHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * 初始化城市选择数据
	 */
	private void initCities(final String provId) {
		new Thread() {
			public void run() {
				try {
	 				String json = new GlobalCitiesWS().request(context, provId);
	 				Message msg = new Message();
 					MsgWrapper.wrap(json, msg);
	 				cityInitHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * 初始化区县选择数据
	 */
	private void initCounties(final String cityId) {
		new Thread() {
			public void run() {
				try {
	 				String json = new GlobalCountiesWS().request(context, cityId);
	 				Message msg = new Message();
 					MsgWrapper.wrap(json, msg);
	 				countyInitHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * 拉取城市数据
	 */
	private void pullCities(final String provId) {
		new Thread() {
			public void run() {
				try {
	 				String json = new GlobalCitiesWS().request(context, provId);
	 				Message msg = new Message();
 					MsgWrapper.wrap(json, msg);
	 				cityLocHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * 拉取区县数据
	 */
	private void pullCounties(final String cityId) {
		new Thread() {
			public void run() {
				try {
	 				String json = new GlobalCountiesWS().request(context, cityId);
	 				Message msg = new Message();
 					MsgWrapper.wrap(json, msg);
	 				countyLocHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	@Override
	protected void setProvinceData() {
		provinceInpView.setText(provName);
		// ActivityBase hook: shows provName and records the current provId as the picked province.
		provIdPicked = provId;
	}


	@Override
	protected void setCityData() {
		cityInpView.setText(cityName);
		cityIdPicked = cityId;
	}
	
	
	@Override
	protected void clearCityData() {
		cityInpView.setText("");
		// Clearing also nulls cityId, so save() refuses until another city is chosen.
		cityIdPicked = null;
		cityId = null;
	}


	@Override
	protected void setCountyData() {
		countyInpView.setText(countyName);
		countyIdPicked = countyId;
	}


	@Override
	protected void clearCountyData() {
		countyInpView.setText("");
		countyIdPicked = null;
		// Nulling countyId means a later save sends a null county; the county is optional.
		countyId = null;
	}
	
	
	@Override
	protected void clearAddressData() {
		// Only the two address lines are cleared; the zip input keeps its text.
		address1InpView.setText("");
		address2InpView.setText("");
	}
	
	
	// 保存产品地点
	private void save() {
		// cityId is checked, not cityIdPicked, so a city preset from the intent and never
		// re-picked still counts as valid.
		if (Utils.isNullOrEmpty(cityId)) {
			Toast.makeText(EditTourismLocationActivity.this, "城市无效", Toast.LENGTH_SHORT).show();
			cityInpView.requestFocus();
    		return;
		}
		
		// These locals shadow the fields of the same names, so the values saved are the trimmed
		// inputs.
		final String address1 = address1InpView.getText().toString().trim();
		if (Utils.isNullOrEmpty(address1)) {
			Toast.makeText(EditTourismLocationActivity.this, "地址1无效", Toast.LENGTH_SHORT).show();
			address1InpView.requestFocus();
    		return;
		}
		
		// The second address line and the zip code may be empty; neither is validated.
		final String address2 = address2InpView.getText().toString().trim();
		final String zip = zipInpView.getText().toString().trim();
		
		try {
			new Thread() {
				public void run() {
	 				// countyId is sent as it stands and may be null.
	 				String json = new SaveTourismLocationWS().request(context, 
	 						productId, cityId, countyId, address1, address2, zip);
	 				Message msg = new Message();
 					MsgWrapper.wrap(json, msg);
	 				postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);  
        loadingDialog.show();
	}
	
}
