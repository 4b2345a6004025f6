/*
 * Takes an article link, checks it by reading the page title on a worker thread, and then takes
 * one of two routes. With no product id, it keeps the link and title in the shared
 * AppConst.tourismEditState and opens the group screen. With a product id, it saves the link to
 * that product through SaveTourismLinkWS and opens the additional-info screen. Each worker posts
 * its result to a handler on the activity: titleHandler for the check and postHandler for the
 * save. Each request shows loadingDialog, which the matching handler closes.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.util.UrlLinker;
import com.quararo.webservice.endpoint.tourism.SaveTourismLinkWS;

public class ImportTourismActivity extends ActivityBase {
	/**
	 * Kept for the worker threads, which pass it to the web service request, and for creating the
	 * loading dialogs.
	 */
	private final Context context = this;
	
	private RelativeLayout closeBtnBoxView;
	private Button importBtnView;
	/**
	 * Present only when the activity is started with a product_id extra; the title handler uses
	 * its null state to choose between continuing the new-item steps and saving the link to the
	 * existing product.
	 */
	private String productId;
	private EditText linkInpView;
	/**
	 * Link passed in the intent; when present it fills the input instead of the link kept in
	 * shared edit state.
	 */
	private String articleLink;
	private Handler postHandler;
	/**
	 * Set by each request after its worker starts; the result handlers close the dialog it holds.
	 */
	public Dialog loadingDialog;
	private Handler titleHandler;
	
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(R.id.closeBtnBox == view.getId()){
				back();
			}else if(R.id.importBtn == view.getId()){	
				// This local holds the trimmed input and hides the articleLink field, which keeps
				// only the intent value; input of only spaces counts as empty.
				String articleLink = linkInpView.getText().toString().trim();
				if (articleLink.equals("")) {
					Toast.makeText(ImportTourismActivity.this,"请填写文章链接",Toast.LENGTH_SHORT).show();
						
					return;
				}
				getTourismPageTitle(articleLink);	
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_tourism);
		
		Intent intent = getIntent();
		if(intent!=null){	
			productId = intent.getStringExtra("product_id");
			articleLink = intent.getStringExtra("article_link");
		}
		
		closeBtnBoxView = (RelativeLayout)findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		
		bannerContainerBoxView = (FrameLayout)findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout)findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView)findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		if(AppConst.SHOW_ADS){
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		
		importBtnView = (Button)findViewById(R.id.importBtn);
		importBtnView.setOnClickListener(activityListener);
		
		linkInpView = (EditText)findViewById(R.id.linkInp);	
		// A link from the intent wins over one saved in shared edit state from an earlier pass
		// through these screens; either way the button is shown because the input is no longer
		// empty.
		if(!Utils.isNullOrEmpty(articleLink)){//edit
			linkInpView.setText(articleLink);
			importBtnView.setVisibility(View.VISIBLE);
		}else{//add
			String savedArticleLink = AppConst.tourismEditState.getArticleLink();
			if(!Utils.isNullOrEmpty(savedArticleLink)){
				linkInpView.setText(savedArticleLink);
				importBtnView.setVisibility(View.VISIBLE);
			}
		}
		
		// Keeps the import button visible only while the trimmed text is non-empty, so it follows
		// later edits after the prefill above.
		linkInpView.addTextChangedListener(new TextWatcher() {				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String tmpArticleLink = linkInpView.getText().toString().trim();
				if(Utils.isNullOrEmpty(tmpArticleLink)){
					importBtnView.setVisibility(View.GONE);
				}else{
					importBtnView.setVisibility(View.VISIBLE);
				}	
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}	
			@Override
			public void afterTextChanged(Editable s) {}
		});	
		
		// Receives the save result posted by save(); YES opens the additional-info screen for the
		// same product, otherwise a server error (ERROR_500 present) and a missing connection get
		// different messages.
		postHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{		
					// Closed first so the saving dialog goes away on every outcome, the exception
					// path included.
					loadingDialog.cancel();
					
					int msgType = msg.what;
					if(msgType == LesConst.YES){
						Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						
						Bundle bundle = new Bundle();
						bundle.putString("product_id", productId);					
						Intent intent = new Intent(ImportTourismActivity.this, EditTourismAddiInfoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
								
					}else{
						String error500 = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(error500)){
							Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();						
						}else{
							Toast.makeText(ImportTourismActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}			
	    };
	    
	    titleHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				// Captured before the branches because save() replaces loadingDialog with its
				// saving dialog; the finally block must close the validating dialog, not the new
				// one.
				final Dialog validatingDialog = loadingDialog;
				try{
					
					Bundle dataBundle = msg.getData();
					
					int msgType = msg.what;
					// Any value other than YES means no title was read; only the dialog is closed
					// and no message is shown.
					if(msgType == LesConst.YES){
						String title = dataBundle.getString("title");
						// Without a product the link and title go to shared edit state, where the
						// group screen reads the title; with a product the link is saved at once.
						if(productId == null){
							String articleLink = linkInpView.getText().toString().trim();
							AppConst.tourismEditState.setArticleLink(articleLink);
							AppConst.tourismEditState.setTitle(title);
							
							Intent intent = new Intent(ImportTourismActivity.this, ImportTourismGroupActivity.class);
							startActivity(intent);					
						}else{
							save();
						}							
					}
				}catch(Exception e){
					Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.validating_failed), Toast.LENGTH_SHORT).show();
				}finally{
					validatingDialog.cancel();
				}
			}			
	    };
    }
	
	private void save(){
		final String linkUrl = linkInpView.getText().toString().trim();
		
		try{
	    	new Thread(){
	    		public void run(){
	    			// Runs off the UI thread; MsgWrapper turns the reply into the message's what
	    			// and data before it is handed to postHandler.
	    			String jsonStr = new SaveTourismLinkWS().request(context, productId, linkUrl);
		    		
					Message msg = new Message();					
		    		MsgWrapper.wrap(jsonStr,msg);		    		
		    		postHandler.sendMessage(msg);
	    		}
	    	}.start();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    	// The saving dialog is stored in the shared field, which postHandler cancels when the
    	// result arrives.
    	loadingDialog = createLoadingDialog(context,LesConst.DATA_SAVING);
		loadingDialog.show();		
	}
	
	private void getTourismPageTitle(final String url){ 
		
	    try{
	    	new Thread(){
	    		public void run(){ 
	    			// A null or empty title leaves msg.what unset, which the title handler treats
	    			// as a failed check.
	    			String title = UrlLinker.readUrlPageTitle(url);
		    		
	    			Message msg = new Message();	    			
	    			Bundle bundle = msg.getData();
					if (!Utils.isNullOrEmpty(title)) {
						msg.what = LesConst.YES;				
						bundle.putString("title", title);
					}
		    		titleHandler.sendMessage(msg);		    		
	    		}
	    	}.start();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    
	    // The validating dialog is stored in the shared field; titleHandler captures it before
	    // save() can replace it.
	    loadingDialog = createLoadingDialog(context,LesConst.VALIDATING);
		loadingDialog.show();	
	}

}
