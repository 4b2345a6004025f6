/*
 * Hub page for editing one tourism product: it loads the product details, keeps the about and
 * caution texts, and routes each box to a dedicated editor with the ids it needs. onCreate reads
 * product_id, group_id and type_id and starts PullThread, whose reply from ManageTourismDetailsWS
 * reaches respHandler and then manageProduct. The remove link opens a confirmation dialog;
 * confirming runs RemoveTourismWS on a worker thread, and removeHandler reports the result and
 * opens MyTourismListActivity on success. Both handlers cancel loadingDialog, which is replaced by
 * a saving dialog during removal.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.farmer.MyTourismListActivity;
import com.quararo.webservice.endpoint.tourism.ManageTourismDetailsWS;
import com.quararo.webservice.endpoint.tourism.RemoveTourismWS;

public class EditTourismAddiInfoActivity extends ActivityBase {
	
	private final Context context = this;
    
	/** Input fields */
	private String productId;
	/**
	 * Passed through unchanged to the type, property, article, about and caution editors.
	 */
	private String groupId;
	private String typeId;
	
	/** Pull thread handler */
	private Handler respHandler;
	
	/** Remove handler */
	private Handler removeHandler;
	
	/** Progress bar */
	public Dialog loadingDialog;
	
	/** Back button */
	private RelativeLayout backBtnBoxView;
	
	/** Info views */
	private RelativeLayout box11View;
	private RelativeLayout box12View;
	private RelativeLayout box13View;
	private RelativeLayout box21View;
	private RelativeLayout box22View;
	
	/**
	 * Filled by manageProduct from the loaded details; they stay null until a load succeeds, and
	 * box21 and box22 forward whatever they hold.
	 */
	private String productAbout;
	private String productCaution;
	
	/** Remove confirm dialog box*/
	private CommonDialog removeConfirmDialogView;
	
	/** Remove view */
	private TextView removeItemView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tourism_addi_info);
        
        // Input
        Intent intent = this.getIntent();
        if(intent != null){
        	productId = intent.getStringExtra("product_id");
        	groupId = intent.getStringExtra("group_id");
        	typeId = intent.getStringExtra("type_id");
        }
        
        // BackBtnBoxView
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		// Link with arrow views
		box11View = (RelativeLayout) findViewById(R.id.box11);
		box11View.setOnClickListener(activityListener);
		box12View = (RelativeLayout) findViewById(R.id.box12);
		box12View.setOnClickListener(activityListener);
		box13View = (RelativeLayout) findViewById(R.id.box13);
		box13View.setOnClickListener(activityListener);
		box21View = (RelativeLayout) findViewById(R.id.box21);
		box21View.setOnClickListener(activityListener);
		box22View = (RelativeLayout) findViewById(R.id.box22);
		box22View.setOnClickListener(activityListener);
		
		// Remove view
		removeItemView = (TextView) findViewById(R.id.removeItem);
		removeItemView.setOnClickListener(activityListener);
		
		// Response handler
		respHandler = new MessageHandler() {
			// Handles PullThread's reply; on LesConst.YES the details are parsed, otherwise the
			// not-found text, then the server-error text, then a connection notice is shown.
			public void handleMessage(Message msg) {
				try{
					loadingDialog.cancel();
					int ok = msg.what;
					Bundle data = msg.getData();
					if(ok == LesConst.YES){
						manageProduct(data);
					}else{
						String message = msg.getData().getString(LesConst.ERROR_404);
						if(!Utils.isNullOrEmpty(message)){
							Toast.makeText(EditTourismAddiInfoActivity.this, message, Toast.LENGTH_SHORT).show();
							return;
						}
						message = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(message)){
							Toast.makeText(EditTourismAddiInfoActivity.this, message, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(EditTourismAddiInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(EditTourismAddiInfoActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Remove handler
		removeHandler = new MessageHandler(){
			// Handles the removal reply; the reply bundle is read only for the server-error key.
			public void handleMessage(Message msg) {
				try{
					loadingDialog.cancel();
					int ok = msg.what;
					if(ok == LesConst.YES){
						Toast.makeText(EditTourismAddiInfoActivity.this, 
								getResources().getString(R.string.item_cancelled), 
								Toast.LENGTH_SHORT).show();
						// On success the product list is opened; this activity is not finished
						// here.
						Intent intent = new Intent(EditTourismAddiInfoActivity.this, MyTourismListActivity.class);
						startActivity(intent);
					}else{
						// A server error shows the fixed saving-failed text rather than the
						// server's own message.
						String message = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(message)){
							Toast.makeText(EditTourismAddiInfoActivity.this, 
									getResources().getString(R.string.saving_failed),Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(EditTourismAddiInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(EditTourismAddiInfoActivity.this, 
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}; 		
		
        // Pull data from server
		new PullThread().start();
		
		// Loading progress
		loadingDialog = this.createLoadingDialog(context, LesConst.DATA_LOADING);
		// Both handlers cancel loadingDialog, so it needs to exist before a reply is handled.
		this.loadingDialog.show();
    }
    
    /**
     * Runs on PullThread; exceptions are only logged and msg is posted anyway, so the handler gets
     * a reply to close the dialog.
     */
    private void pullData(Message msg){
		try {
			ManageTourismDetailsWS service = new ManageTourismDetailsWS();
			String resp = service.request(context, productId);
			MsgWrapper.wrap(resp, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Splits the details string on LesConst.VALUE_SP and keeps the second and third segments,
     * UTF-8 decoded and trimmed; e.g. "x<SP>about<SP>caution" gives productAbout "about" and
     * productCaution "caution", while the first segment is ignored.
     */
    private void manageProduct(Bundle data){
    	// Specification
    	String specification = data.getString("details");
    	// Without details the two texts keep their previous values.
    	if(Utils.isNullOrEmpty(specification)){
    		return;
    	}
    	String contents[] = specification.split(LesConst.VALUE_SP);
    	this.productAbout = Utils.decodeUTF8(contents[1]).trim();
    	this.productCaution = Utils.decodeUTF8(contents[2]).trim();
    }
    
    /**
     * Starts the removal request on a new thread and then shows a saving dialog, which
     * removeHandler cancels when the reply arrives.
     */
    private void remove(){
    	try {
			Thread removeThread = new Thread(){
				public void run() {
					String resp = new RemoveTourismWS().request(context, productId);
					Message msg = new Message();
					MsgWrapper.wrap(resp, msg);
					// The reply is wrapped into msg and posted to removeHandler from the worker
					// thread.
					removeHandler.sendMessage(msg);
				}
			};
			removeThread.start();
		} catch (Exception e){
			e.printStackTrace();
		}
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
    }
    
    private View.OnClickListener activityListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Back returns to CompleteTourismActivity with only the product id and finishes this
			// page.
			if(R.id.backBtnBox == v.getId()){ // back button
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				Intent intent = new Intent(EditTourismAddiInfoActivity.this, CompleteTourismActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				EditTourismAddiInfoActivity.this.finish();
				
			}else if(R.id.box11 == v.getId()){
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("group_id", groupId);
				bundle.putString("type_id", typeId);
				Intent intent = new Intent(EditTourismAddiInfoActivity.this, EditTourismTypeActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);			
				
			}else if(R.id.box12 == v.getId()){
				// The property editor gets only the group and product ids, no type id.
				Bundle bundle = new Bundle();
				bundle.putString("group_id", groupId);
				bundle.putString("product_id", productId); 
				Intent intent = new Intent(EditTourismAddiInfoActivity.this, EditTourismPropertyActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else if(R.id.box13 == v.getId()){
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("group_id", groupId);
				bundle.putString("type_id", typeId);
				Intent intent = new Intent(EditTourismAddiInfoActivity.this, EditTourismArticleListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else if(R.id.box21 == v.getId()){
				Bundle bundle = new Bundle();
				bundle.putString("type_id", typeId);
				bundle.putString("group_id", groupId);
				bundle.putString("product_id", productId);
				// The about and caution editors receive the text loaded by manageProduct, so they
				// get null if the load has not succeeded.
				bundle.putString("product_about", productAbout);
				Intent intent = new Intent(EditTourismAddiInfoActivity.this, EditTourismAboutActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else if(R.id.box22 == v.getId()){
				Bundle bundle = new Bundle();
				bundle.putString("type_id", typeId);
				bundle.putString("group_id", groupId);
				bundle.putString("product_id", productId);
				bundle.putString("product_caution", productCaution);
				Intent intent = new Intent(EditTourismAddiInfoActivity.this, EditTourismCautionActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else if(R.id.removeItem == v.getId()){
				// The confirm dialog is built once and reused; its listeners need no per-click
				// data since remove() always targets productId.
				if(removeConfirmDialogView == null){
					// Show confirm dialog					
					View confirmView = LayoutInflater.from(EditTourismAddiInfoActivity.this.context).inflate(R.layout.confirm_del, null);
					removeConfirmDialogView = new CommonDialog(context,confirmView);
					TextView dialogTitle = (TextView) removeConfirmDialogView.findViewById(R.id.pageTitle);
					dialogTitle.setText(getResources().getString(R.string.tourism_cancelling_confirm));						
					
					TextView confirmBtn = (TextView) removeConfirmDialogView.findViewById(R.id.delConfirm);
					confirmBtn.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							removeConfirmDialogView.cancel();
							// The dialog closes before remove() shows the saving dialog.
							remove();
						}
					});
					TextView cancelBtn = (TextView) removeConfirmDialogView.findViewById(R.id.delCancel);			
					cancelBtn.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							removeConfirmDialogView.cancel();
						}
					});	
				}
				
				removeConfirmDialogView.show();
			}
		}
    };
    
    class PullThread extends Thread {
		
		/**
		 * Loads the details off the main thread and posts the filled Message to respHandler.
		 */
		public void run(){
			Message m = new Message();
			pullData(m);
			respHandler.sendMessage(m);
		}
	}
}
