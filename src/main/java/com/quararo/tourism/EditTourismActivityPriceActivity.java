/*
 * Edits the price, unit and description of one activity-type entry of a product and saves them.
 * onCreate reads the product id, type id, a JSON map of existing prices (price_rep) and a JSON map
 * from unit codes to display text (units). It fills "@" placeholders with the type's text and
 * calls fillPrice to prefill the fields from the existing entry. The unit field and the add-unit
 * button open a full-screen dialog of eight radio rows; finishing it puts the chosen row's text
 * into the unit field and its code into that field's tag. saveData checks the fields, builds a
 * JSON object and sends it with the existing price map on a background thread. postHandler then
 * reports the outcome and, on success, opens the price screen and finishes this one.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.tourism.SaveTourismActivityPriceWS;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTourismActivityPriceActivity extends ActivityBase{
	private final Context context = this;
	
	private String typeId;
	private String productId;
	/**
	 * units maps a unit code to its display text; priceReplacing is keyed by type id, and each
	 * value holds code, price and desc.
	 */
	private String units, priceReplacing;
	
	private RelativeLayout backBtnBoxView;
	private Button saveBtnView;
	private EditText descInpView, unitInpView, priceInpView;
	private TextView addUnitBtnView, priceEditTipView;
	
	/**
	 * Kept as a field so the open-unit listeners can tell whether a dialog is already showing, and
	 * the row listener can close it.
	 */
	private FullScreenBgDialog editTourismUnitDialogView;
	
	public Dialog loadingDialog;
	
	private Handler postHandler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_edit_tourism_activity_price);
    	
        Intent intent = getIntent();
    	if (intent != null) {
    		this.productId 		= intent.getStringExtra("product_id");
    		this.typeId 		= intent.getStringExtra("type_id");
    		this.priceReplacing	= intent.getStringExtra("price_rep");
    		this.units			= intent.getStringExtra("units");
    	}
    	
    	backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
    	backBtnBoxView.setOnClickListener(activityListener);
    	
    	saveBtnView = (Button)findViewById(R.id.saveBtn);
    	saveBtnView.setOnClickListener(activityListener);
    	
    	unitInpView = (EditText)findViewById(R.id.unitInp);
    	unitInpView.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View object) {
				// A new dialog opens only when none exists or the last one is no longer showing,
				// so repeated taps do not stack dialogs.
				if(editTourismUnitDialogView==null || !editTourismUnitDialogView.isShowing()){
					popupUnits();
				}
			}});
    	
    	addUnitBtnView = (TextView)findViewById(R.id.addUnitBtn);
    	addUnitBtnView.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View object) {
				if(editTourismUnitDialogView==null || !editTourismUnitDialogView.isShowing()){
					popupUnits();
				}
			}});
    	
    	priceInpView = (EditText)findViewById(R.id.priceInp);
		String type_text=Utils.getTourismTypeIdText(typeId); 
		
    	descInpView = (EditText)findViewById(R.id.descInp);
    	descInpView.setHint(
				descInpView.getHint().toString().replace("@", type_text)
			);	
    	
    	priceEditTipView = (TextView)findViewById(R.id.priceEditTip);
    	priceEditTipView.setText(priceEditTipView.getText().toString().replace("@", type_text));
    	
    	// The price tip is hidden while the description has focus and shown again when focus
    	// leaves.
    	descInpView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					priceEditTipView.setVisibility(View.GONE);
				}else{
					priceEditTipView.setVisibility(View.VISIBLE);
				}
			}});
    	
		this.postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					// On success finish() runs after the price screen starts, so pressing back
					// there does not return here.
					loadingDialog.cancel();
					
					int code= msg.what;
					Bundle b = msg.getData();
					
					if(code==LesConst.YES){
						Toast.makeText(EditTourismActivityPriceActivity.this,
						getResources().getString(R.string.saved),0).show();
											
						Bundle bundle = new Bundle();
						bundle.putString("product_id", productId);
		        		
		        		Intent intent =  new Intent(EditTourismActivityPriceActivity.this, 
		        			EditTourismPriceActivity.class);
		    	        intent.putExtras(bundle);
		    	        startActivity(intent);
		    	        
		    	        finish();
					}else{					
						// A non-empty ERROR_500 entry gives the not-saved toast; when it is absent
						// the connection-unavailable text is shown instead.
						String errMsg = b.getString(LesConst.ERROR_500);
						
						if(!Utils.isNullOrEmpty(errMsg)){
						Toast.makeText(EditTourismActivityPriceActivity.this,
							getResources().getString(R.string.not_saved),0).show();
						}else{
							Toast.makeText(EditTourismActivityPriceActivity.this,
									LesConst.CONN_NOT_AVAILABLE,0).show();
						}
					}
				}catch(Exception e){
					Toast.makeText(EditTourismActivityPriceActivity.this,
	            		getResources().getString(R.string.not_saved),0).show();
				}	
			}};
    	
		// Runs last because it writes into the price, unit and description views and the save
		// button, which must already be looked up.
		fillPrice();
    }
    
    private View.OnClickListener activityListener =new View.OnClickListener() { 
		@Override
		public void onClick(View object) {
			if(R.id.backBtnBox == object.getId()){
				back();
			}else if(R.id.saveBtn == object.getId()){
				saveData();
			}
		}};
	
	/**
	 * Each call inflates a fresh layout, so earlier selections are not kept. Every row must
	 * contain a RadioButton tagged "chk" and a TextView tagged "text", and the row's own tag is
	 * the unit code that gets saved.
	 */
	private void popupUnits(){
		LayoutInflater factory = LayoutInflater.from(context);
	    View vmessageView=factory.inflate(R.layout.activity_edit_tourism_unit, null); 
	    editTourismUnitDialogView= new FullScreenBgDialog(context,vmessageView);
	    editTourismUnitDialogView.getWindow().setGravity(Gravity.FILL);
	    
		RelativeLayout backBtnBoxView = (RelativeLayout)vmessageView.findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View object){
				editTourismUnitDialogView.cancel();
			}}); 
		
		final LinearLayout moreOptionsBoxView= (LinearLayout)vmessageView.findViewById(R.id.moreOptionsBox);
		final RelativeLayout moreOptionsBtnView= (RelativeLayout)vmessageView.findViewById(R.id.moreOptionsBtn);
		
		// Reveals the extra options box and hides its own button.
		moreOptionsBtnView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View object) {
				moreOptionsBoxView.setVisibility(View.VISIBLE);
				moreOptionsBtnView.setVisibility(View.GONE);
			}});
		
		final RelativeLayout  
			unit0RowView = 	(RelativeLayout)vmessageView.findViewById(R.id.unit_0_Row),
		   	unit1RowView = 	(RelativeLayout)vmessageView.findViewById(R.id.unit_1_Row),
		   	unit2RowView = 	(RelativeLayout)vmessageView.findViewById(R.id.unit_2_Row),
		   	unit3RowView = 	(RelativeLayout)vmessageView.findViewById(R.id.unit_3_Row),
		   	
		   	unit10RowView = (RelativeLayout)vmessageView.findViewById(R.id.unit_1_0_Row),
		   	unit11RowView = (RelativeLayout)vmessageView.findViewById(R.id.unit_1_1_Row),
		   	unit12RowView = (RelativeLayout)vmessageView.findViewById(R.id.unit_1_2_Row),
		   	unit13RowView = (RelativeLayout)vmessageView.findViewById(R.id.unit_1_3_Row);
		
		TextView finishBtnView = (TextView)vmessageView.findViewById(R.id.finishBtn);
		
		// One listener serves all eight rows and the finish button, and branches on the clicked
		// view's id.
		View.OnClickListener listener;
		listener = new View.OnClickListener(){
	    	@Override
			public void onClick(View object) { 
	    		RelativeLayout[] rows=new RelativeLayout[]{
	    			unit0RowView,
	    			unit1RowView,
	    			unit2RowView,
	    			unit3RowView,
	    			
	    			unit10RowView,
	    			unit11RowView,
	    			unit12RowView,
	    			unit13RowView
	    		};
	    		
	    		if(R.id.unit_0_Row == object.getId()			
	    			||R.id.unit_1_Row == object.getId()
	    			||R.id.unit_2_Row == object.getId()
	    			||R.id.unit_3_Row == object.getId()
	    			||R.id.unit_1_0_Row == object.getId()
	    			||R.id.unit_1_1_Row == object.getId()
	    			||R.id.unit_1_2_Row == object.getId()
	    			||R.id.unit_1_3_Row == object.getId()
	 			){ 						
						// single choice: clear every row, then check the tapped one
						for(int i=0;i<rows.length;i++){
							 RadioButton chkView = (RadioButton)rows[i].findViewWithTag("chk") ;  
			        		
						    chkView.setChecked(false);
						}
						
						// The clicked view is the row itself, so its own "chk" radio button is the
						// one checked.
						RadioButton nchkView = (RadioButton)object.findViewWithTag("chk") ;  
		        		
						nchkView.setChecked(true);	
						
					}else if(R.id.finishBtn == object.getId()){
						String unitTxt = null;
						String unitCode = null;
						boolean noselected = true;
						
						// The last checked row wins. Because tapping a row clears all the others,
						// at most one row is checked here.
						for(int i=0;i<rows.length;i++){
			        		RelativeLayout row = rows[i];
			        		
			        		TextView tv = (TextView)row.findViewWithTag("text") ;  
			        		RadioButton chkView =(RadioButton)row.findViewWithTag("chk");
							
							if(chkView.isChecked()){ 
								
								// The text and the row tag are cast to String; the tag becomes the
								// stored unit code.
								unitTxt=(String)tv.getText(); 
								unitCode=(String)row.getTag(); 
								noselected=false;
							}
			        	}
						
						// With nothing checked the method returns before the cancel below, so the
						// dialog stays open.
						if(noselected){
							Toast.makeText(EditTourismActivityPriceActivity.this,
									"请填写单位",Toast.LENGTH_SHORT).show();
							return;
						}else{
							EditTourismActivityPriceActivity.this.unitInpView.setText(unitTxt);
							EditTourismActivityPriceActivity.this.unitInpView.setTag(unitCode);
							
							// The save button appears once a unit has been picked.
							saveBtnView.setVisibility(View.VISIBLE);
						}

	    			editTourismUnitDialogView.cancel(); 
				}
	    	 
	    	}};
		
	    unit0RowView.setOnClickListener(listener);
	    unit1RowView.setOnClickListener(listener);
	    unit2RowView.setOnClickListener(listener);
	    unit3RowView.setOnClickListener(listener);
	    
	    unit10RowView.setOnClickListener(listener);
	    unit11RowView.setOnClickListener(listener);
	    unit12RowView.setOnClickListener(listener);
	    unit13RowView.setOnClickListener(listener);
	    
	    finishBtnView.setOnClickListener(listener);
	    
	    editTourismUnitDialogView.show();
	}
	
	private void fillPrice(){
		// With no existing price map nothing is prefilled, and the save button keeps its layout
		// visibility until a unit is chosen.
		if(Utils.isNullOrEmpty(priceReplacing)) return;
		
		JSONObject unitJSON=null;
		
		try {
			unitJSON = new JSONObject(units);
			
			JSONObject jsonObj=null;
			JSONObject jsonObject = new JSONObject(priceReplacing);
			// A missing entry for this type id, or missing keys, throws JSONException and shows
			// the data-unloaded toast.
			jsonObj=(JSONObject)jsonObject.get(typeId);
			
			// show the unit's display text when the code is known
			String unit = jsonObj.getString("code");
			// For example, code "u1" with units {"u1":"person"} shows "person" in the field while
			// the tag keeps "u1"; an unknown code is shown as the code itself.
			if(unitJSON.has(unit)){
				unit=unitJSON.getString(unit);
			}
			
			String price=jsonObj.getString("price");
			String desc=jsonObj.getString("desc");
			
			// The stored price is parsed to a double and reformatted through Utils.calculate2, the
			// same formatting saveData applies before sending.
			priceInpView.setText(Utils.calculate2(Utils.toDoubleValue(price)));
			unitInpView.setText(unit);
			unitInpView.setTag(jsonObj.getString("code"));
			descInpView.setText(desc);
			
			saveBtnView.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			Toast.makeText(EditTourismActivityPriceActivity.this,
					LesConst.DATA_UNLOADED,0).show();
		}
	}
	
	private void saveData()	{
		// The unit comes from the tag set by the dialog or fillPrice, not from the field's text,
		// so typed text alone is not saved.
		String unit = (String)unitInpView.getTag();
		
		if(Utils.isNullOrEmpty(unit)){
			Toast.makeText(EditTourismActivityPriceActivity.this,
					"请填写单位",Toast.LENGTH_SHORT).show();
			unitInpView.requestFocus();
			return;
		}
		
		String price=priceInpView.getText().toString();	
		// The price must be non-empty and pass isPositiveNumber; otherwise a toast is shown and
		// the price field gets focus.
		if(Utils.isNullOrEmpty(price) || !Utils.isPositiveNumber(price)){
			Toast.makeText(EditTourismActivityPriceActivity.this,
					"价格无效",Toast.LENGTH_SHORT).show();
			priceInpView.requestFocus();
			return;
		}
		price=Utils.calculate2(Utils.toDoubleValue(price));
		
		String desc=descInpView.getText().toString().trim();
		
		try{
			// The new entry is sent along with the original price map that came in as price_rep.
			JSONObject j = new JSONObject();
			j.put("type_id", typeId);
			j.put("code", unit);
			j.put("price", price);
			j.put("desc", desc);
			
			final String pd=j.toString();
			
        	// The request runs off the main thread; the reply reaches the UI only through
        	// postHandler.
        	new Thread(){
        		public void run(){        			
        			SaveTourismActivityPriceWS
        			g = new SaveTourismActivityPriceWS();
        			String jsonStr = g.request(context,productId,pd,priceReplacing);
        			
        			Message msg = new Message();
        			MsgWrapper.wrap(jsonStr, msg);
        			postHandler.sendMessage(msg);
        	}}.start();
		 } catch (Exception e) {
	            e.printStackTrace();
		 }
	        
	    // postHandler cancels this dialog when the reply arrives.
	    loadingDialog=createLoadingDialog(context,LesConst.DATA_SAVING);
	    loadingDialog.show();	
	}
}
