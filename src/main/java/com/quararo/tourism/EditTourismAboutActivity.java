/*
 * Lets the user write or change the "about" text of a product and send it to a save web service.
 * onCreate reads the ids and any existing text from the launching intent, wires the back, save and
 * tip views to one shared click listener, and adds a text watcher that keeps the save button and a
 * remaining-characters counter in step with the input. save sends the request on a new thread,
 * wraps the reply into a Message and posts it to postHandler. postHandler closes the loading
 * dialog and either opens the additional-info screen or shows a failure toast.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.tourism.SaveTourismDetailWS;

public class EditTourismAboutActivity extends ActivityBase { 
	
	/**
	 * Kept as a field so the anonymous Thread in save can hand the activity to the web service and
	 * the loading dialog.
	 */
	private final Context context = this;
	
	private String typeId;
	private String groupId;
	private String productId;
	/**
	 * Existing text passed in by the caller; when null or empty the input's hint is filled with
	 * group text instead of prefilling the field.
	 */
	private String productAbout;
	
	private RelativeLayout backBtnBoxView;
	private Button saveBtnView;
	private EditText aboutInpView;
	private TextView wordsCounterView;
	private ImageView editTipView;
	
	public Dialog loadingDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	setContentView(R.layout.activity_edit_tourism_about);
    	
        Intent intent = getIntent();
    	if (intent != null) {
    		this.typeId 		= intent.getStringExtra("type_id");
    		this.groupId 		= intent.getStringExtra("group_id");  
    		this.productId 		= intent.getStringExtra("product_id");
    		this.productAbout 	= intent.getStringExtra("product_about");
    	}
    	
    	backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
    	backBtnBoxView.setOnClickListener(activityListener);
    	
    	saveBtnView = (Button)findViewById(R.id.saveBtn);
    	saveBtnView.setOnClickListener(activityListener);
    	
    	wordsCounterView = (TextView)findViewById(R.id.wordsCounter);
    	
    	aboutInpView = (EditText)findViewById(R.id.aboutInp);
    	aboutInpView.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed, so whitespace alone hides the save button and surrounding
				// spaces are not counted; e.g. a maximum of 500 and the input "abc " gives 497
				// left.
				String content= aboutInpView.getText().toString().trim();
				
				if(Utils.isNullOrEmpty(content)){
					saveBtnView.setVisibility(View.GONE);
				}else{
					saveBtnView.setVisibility(View.VISIBLE);
				}
				
				// The limit is read from a string resource and parsed again on every change.
				int max_desc_len= Utils.toIntValue(getResources().getString(R.string.max_desc_len));
				
				// show how many characters are still left
				wordsCounterView.setText(
					getResources().getString(R.string.edit_words_left_tip).replace("@",
						(max_desc_len-content.length())+""
					)
				);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}});
    	
    	// With no existing text, the "@" in the hint is replaced by the group's display text.
    	// Otherwise setText fires the watcher added above, which shows the save button and sets
    	// the counter.
    	if(Utils.isNullOrEmpty(productAbout)){
			String group_text = Utils.getTourismGroupText(Utils.toIntValue(groupId));
			aboutInpView.setHint(
					aboutInpView.getHint().toString().replace("@", group_text)
				);	
    	}else{
    		aboutInpView.setText(productAbout);
    	}
    	
    	editTipView = (ImageView)findViewById(R.id.editTip);
    	editTipView.setOnClickListener(activityListener);
    	
    	// Receives the Message built in save; the outcome code is read from msg.what after
    	// MsgWrapper.wrap has filled it.
    	this.postHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					// The dialog is closed first so it goes away whatever the outcome; any
					// exception below falls to the catch and shows the saving-failed toast.
					loadingDialog.cancel();
					
					int code = msg.what;
					if(code==LesConst.YES){	
						Toast.makeText(EditTourismAboutActivity.this,
							getResources().getString(R.string.saved),0).show();	
			        	
			        	Bundle bundle = new Bundle();
			    		bundle.putString("product_id", productId);  
			    		bundle.putString("type_id", typeId);  
			    		// On success only product_id and type_id are passed on, unlike the back
			    		// button, which also passes group_id.
			    		Intent intent =  new Intent(EditTourismAboutActivity.this, EditTourismAddiInfoActivity.class);
				        intent.putExtras(bundle);  
				        startActivity(intent); 
					}else{
						// A non-empty ERROR_500 entry is treated as a server-side failure; when it
						// is absent the connection-unavailable text is shown instead.
						Bundle b = msg.getData();
						String errMsg = b.getString(LesConst.ERROR_500);
						
				       	if(!Utils.isNullOrEmpty(errMsg)){
				            Toast.makeText(EditTourismAboutActivity.this,
				            	getResources().getString(R.string.saving_failed),0).show();
				       	}else{
				       		Toast.makeText(EditTourismAboutActivity.this,
				       				LesConst.CONN_NOT_AVAILABLE,0).show();
				       	}
					}
				}catch(Exception e){
					Toast.makeText(EditTourismAboutActivity.this,
		            		getResources().getString(R.string.saving_failed),0).show();
				}
				
			}};
    }
    
    private Handler postHandler;
    private View.OnClickListener activityListener =new View.OnClickListener() { 

		@Override
		public void onClick(View object) {
			// The back button does not finish this activity; it starts the additional-info screen
			// with all three ids.
			if(R.id.backBtnBox == object.getId()){
				Bundle bundle = new Bundle();
	    		bundle.putString("product_id", productId);  
	    		bundle.putString("type_id", typeId);  
	    		bundle.putString("group_id", groupId);  
	    		Intent intent =  new Intent(EditTourismAboutActivity.this, EditTourismAddiInfoActivity.class);
		        intent.putExtras(bundle);  
		        startActivity(intent); 
			} 
			else if(R.id.saveBtn == object.getId()){ 
				save();
			}else if(R.id.editTip == object.getId()){ 
				
			}
		}}; 
			
	private void save() {
    	// An empty trimmed text stops the save with a toast whose "@" is replaced by the group's
    	// display text.
    	final String about= aboutInpView.getText().toString().trim();
    	
		if(about.equals("")){
			String group_text = Utils.getTourismGroupText(Utils.toIntValue(groupId));
			Toast.makeText(EditTourismAboutActivity.this,	   					
	    			getResources().getString(R.string.complete_about_this_prod_tip).replace(
	    					"@",
	    					group_text
	    				),0).show();	
			
			return;
		}
		
		 try {
	        	// The web request runs off the main thread; its result only reaches the UI through
	        	// postHandler.
	        	new Thread(){
	        		public void run(){
        				SaveTourismDetailWS g = new SaveTourismDetailWS();
	        			
						String jsonStr = g.request(
								context, 
								productId,  
								LesConst.ABOUT_PRODUCT,
								about
								);
	        			
            			Message msg = new Message();
            			MsgWrapper.wrap(jsonStr, msg);
            			postHandler.sendMessage(msg);
	        	}}.start();
		 } catch (Exception e) {
	            e.printStackTrace();
		 }
	        
	    // The handler cancels this dialog when the reply arrives.
	    loadingDialog=createLoadingDialog(context,LesConst.DATA_SAVING);
	    loadingDialog.show();
	}
}
