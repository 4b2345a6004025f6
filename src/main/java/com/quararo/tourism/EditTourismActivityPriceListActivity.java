/*
 * Shows the price list of one tourism product for one type and lets the user edit, add or delete
 * entries. onCreate reads product_id and type_id and starts PullThread, which fetches prices
 * through ManageTourismPriceWS and posts the wrapped reply to respHandler; fillPrices then
 * inflates one row per price. A delete click asks for confirmation, removePrice calls
 * RemoveTourismActivityPriceWS on a worker thread, and removeHandler drops the matching row. Rows
 * are matched by the JSON string of their item, stored as view tags, and both handlers cancel
 * loadingDialog when a reply arrives.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.webservice.endpoint.tourism.ManageTourismPriceWS;
import com.quararo.webservice.endpoint.tourism.RemoveTourismActivityPriceWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTourismActivityPriceListActivity extends ActivityBase {
	
	private final Context context = this;
    
	/** Input fields */
	private String productId;
	private String typeId = null;
	/**
	 * Unit map as a raw JSON string from the last load; it is forwarded unchanged to the edit
	 * page.
	 */
	private String units;
	
	/** Pull thread handler */
	private Handler respHandler;
	
	/** Progress bar */
	public Dialog loadingDialog;
	
	/** Container */
	private LinearLayout itemListView;

	/** Page title */
	private TextView pageTitleView;
	
	/** Remove handler */
	private Handler removeHandler;
	
	/** Back button box */
	private RelativeLayout backBtnBoxView;
	
	/** Add price button box */
	private RelativeLayout addPriceBtnView;
	
	/** Remove confirm dialog box*/
	private CommonDialog removeConfirmDialogView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tourism_activity_price_list);
        
        // Input
        Intent intent = this.getIntent();
        // typeId is used both as the key of the price array in the reply and for the page title.
        if(intent != null){
        	productId = intent.getStringExtra("product_id");
        	typeId = intent.getStringExtra("type_id");
        }
        
        // Back button box
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		// Add price button box
		addPriceBtnView = (RelativeLayout) findViewById(R.id.addPriceBtn);
		addPriceBtnView.setOnClickListener(activityListener);
		
		// Page title
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(Utils.getTourismTypeIdText(typeId) + getResources()
				.getString(R.string.price));
		
		// Container
		itemListView = (LinearLayout) findViewById(R.id.itemList);
		
		// Response handler
		respHandler = new MessageHandler() {
			// Runs when PullThread posts its reply; what equal to LesConst.YES means the bundle
			// holds the price data, otherwise the bundle is checked for error text.
			public void handleMessage(Message msg) {
				try{
					loadingDialog.cancel();
					int ok = msg.what;
					Bundle data = msg.getData();
					if(ok == LesConst.YES){
						fillPrices(data);
					}else{
						// Error text is tried in order: the not-found message, then the
						// server-error message, then a generic connection notice when neither is
						// present.
						String message = msg.getData().getString(LesConst.ERROR_404);
						if(!Utils.isNullOrEmpty(message)){
							Toast.makeText(EditTourismActivityPriceListActivity.this, message, Toast.LENGTH_SHORT).show();
							return;
						}
						message = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(message)){
							Toast.makeText(EditTourismActivityPriceListActivity.this, message, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(EditTourismActivityPriceListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					// Exceptions other than JSONException, which fillPrices handles itself, end
					// here with the data-unloaded notice.
					Toast.makeText(EditTourismActivityPriceListActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Remove handler
		removeHandler = new MessageHandler(){
			public void handleMessage(Message msg) {
				try{
					loadingDialog.cancel();
					int ok = msg.what;
					Bundle data = msg.getData();
					if(ok == LesConst.YES){
						Toast.makeText(EditTourismActivityPriceListActivity.this, 
								getResources().getString(R.string.item_cancelled), Toast.LENGTH_SHORT).show();
						// On success the reply bundle carries the removed price string, which
						// removeItemView matches against row tags.
						removeItemView(data);
					}else{
						// Unlike the load handler, a server error here shows the fixed
						// saving-failed text, not the server's message.
						String message = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(message)){
							Toast.makeText(EditTourismActivityPriceListActivity.this, 
									getResources().getString(R.string.saving_failed),Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(EditTourismActivityPriceListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(EditTourismActivityPriceListActivity.this, 
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}; 		
		
        // Pull data from server
		new PullThread().start();
		
		// Loading progress
		loadingDialog = this.createLoadingDialog(context, LesConst.DATA_LOADING);
		// Both handlers cancel loadingDialog on their first line, so it has to be assigned before
		// a reply is handled.
		this.loadingDialog.show();
    }
    
    /**
     * Runs on PullThread; exceptions are only logged, so msg is still posted and the handler can
     * close the dialog even when the request fails.
     */
    private void pullData(Message msg){
		try {
			ManageTourismPriceWS service = new ManageTourismPriceWS();
			String resp = service.request(context, productId, typeId);
			MsgWrapper.wrap(resp, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Builds one row per entry of the price array stored under typeId in the price JSON. Each row
     * shows the price with a currency prefix, the unit label and an optional description, and
     * carries the item JSON as tags for edit and delete.
     */
    private void fillPrices(Bundle data){
    	String json = data.getString("price");
    	units = data.getString("pro_units");
    	
    	// Both the price JSON and the unit map are needed; if either is null or empty the list
    	// stays as it is.
    	if(Utils.isNullOrEmpty(json) || Utils.isNullOrEmpty(units)){
    		return;
    	}
    	
    	try {
    		JSONObject respJSON = new JSONObject(json);
    		JSONObject unitJSON = new JSONObject(units);
    		// A reply without a typeId key makes get throw, which lands in the JSONException
    		// branch below.
    		Object priceObj = respJSON.get(typeId);
    		if(priceObj instanceof JSONArray){ // price list
    			JSONArray priceArr = (JSONArray) priceObj;
    			LayoutInflater inflater = LayoutInflater.from(context);
    			for (int i = 0; i<priceArr.length(); i++) {
    				// item
    				JSONObject item = (JSONObject) priceArr.get(i);
    				// item wrapped under its type id, passed to the edit page
    				JSONObject itemGens = new JSONObject();
    				// The edit page receives the item wrapped as {typeId: item}, so it gets the
    				// type key along with the fields.
    				itemGens.put(typeId, item);
    				
    				String unit = item.getString("code");
    				
    				// The item's code is replaced by its label when the unit map has it, else
    				// shown raw; e.g. code "p" with map {"p":"person"} shows "person", while an
    				// unknown code "x" shows "x".
    				if(unitJSON.has(unit)){
    					unit = unitJSON.getString(unit);
    				}
    				
    				String price = item.getString("price");
    				String desc = item.getString("desc");
    				
    				LinearLayout priceDetaView = (LinearLayout) inflater.inflate(R.layout.edit_tourism_activity_price_details, null);
    				// The row tag and the delete button tag hold the same item string, which is
    				// how removeItemView later finds the row to drop.
    				priceDetaView.setTag(item.toString());
    				
    				// Price
    				TextView priceView = (TextView) priceDetaView.findViewById(R.id.price);
    				priceView.setText(getResources().getString(R.string.money_rmb) + Utils.calculate2(Utils.toDoubleValue(price)));
    				
    				// Unit
    				TextView unitView = (TextView) priceDetaView.findViewById(R.id.unit);
    				unitView.setText(unit);
    				// Desc
    				TextView descView = (TextView) priceDetaView.findViewById(R.id.desc);
    				descView.setText(desc);
    				// Empty descriptions hide the view so the row has no blank line.
    				if(Utils.isNullOrEmpty(desc)){
    					descView.setVisibility(View.GONE);
    				}
    				// Edit button
    				ImageView editBtn = (ImageView) priceDetaView.findViewById(R.id.editBtn);
    				editBtn.setTag(itemGens.toString());
    				editBtn.setOnClickListener(activityListener);
    				
    				// Delete button
    				ImageView delBtn = (ImageView) priceDetaView.findViewById(R.id.delBtn);
    				delBtn.setTag(item.toString());
    				delBtn.setOnClickListener(activityListener);
    				
    				// Add view
    				itemListView.addView(priceDetaView, i);
				}
    		}else { // single price
    			JSONObject item = (JSONObject) priceObj;
			} 
    	} catch (JSONException e) {
    		Toast.makeText(EditTourismActivityPriceListActivity.this,
    				 LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Sends the item JSON string to RemoveTourismActivityPriceWS on a new thread; the reply goes
     * to removeHandler.
     */
    private void removePrice(final String price){
    	Thread removeThread = new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					RemoveTourismActivityPriceWS service = new RemoveTourismActivityPriceWS();
					String resp = service.request(context, productId, price);
					MsgWrapper.wrap(resp, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted even when the request throws, so removeHandler runs for each removal.
				removeHandler.sendMessage(msg);
			}
		};
		
		removeThread.start();
    }
    
    /**
     * Scans rows in order and removes only the first whose tag equals the returned price string;
     * an unmatched string changes nothing.
     */
    private void removeItemView(Bundle data){
    	String removedPrice = data.getString("price");
    	
    	int count = itemListView.getChildCount();
    	for(int i=0; i<count; i++){
    		View view = itemListView.getChildAt(i);
    		Object tag = view.getTag();
    		if(removedPrice.equals(tag)){
    			itemListView.removeViewAt(i);
    			break;
    		}
    	}
    }
    
    private View.OnClickListener activityListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			if(R.id.backBtnBox == v.getId()){ // back button
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				Intent intent = new Intent(EditTourismActivityPriceListActivity.this, EditTourismPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Back opens the product's price overview and finishes this list.
				EditTourismActivityPriceListActivity.this.finish();
				
			}else if(R.id.editBtn == v.getId()){
				// The tag is the {typeId: item} string set in fillPrices; this page stays open
				// while editing.
				String priceRep = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId);
				bundle.putString("price_rep", priceRep);
				bundle.putString("units", units);
				
				Intent intent = new Intent(EditTourismActivityPriceListActivity.this, EditTourismActivityPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			
			}else if(R.id.delBtn == v.getId()){
				final String priceObj = (String) v.getTag();
				// Show confirm dialog
				View confirmView = LayoutInflater.from(EditTourismActivityPriceListActivity.this.context).inflate(R.layout.confirm_del, null);
				// A new dialog is built on each click because the confirm listener captures this
				// row's priceObj; reusing one would delete the first clicked row.
				removeConfirmDialogView = new CommonDialog(context,confirmView);
				TextView dialogTitle = (TextView) removeConfirmDialogView.findViewById(R.id.pageTitle);
				dialogTitle.setText(getResources().getString(R.string.price_cancelling_confirm));
				
				TextView confirmBtn = (TextView) removeConfirmDialogView.findViewById(R.id.delConfirm);
				confirmBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						removeConfirmDialogView.cancel();
						removePrice(priceObj);
					}
				});
				TextView cancelBtn = (TextView) removeConfirmDialogView.findViewById(R.id.delCancel);
				
				cancelBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						removeConfirmDialogView.cancel();
					}
				});
				
				removeConfirmDialogView.show();
				
			}else if(R.id.addPriceBtn == v.getId()){
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId);
				Intent intent = new Intent(EditTourismActivityPriceListActivity.this, EditTourismActivityPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Adding a price closes this list, unlike editing, which leaves it on the back
				// stack.
				EditTourismActivityPriceListActivity.this.finish();
			}
		}
    };
    
    /**
     * Worker for the initial load: fills a fresh Message through pullData and posts it to
     * respHandler.
     */
    class PullThread extends Thread {
		
		public void run(){
			Message m = new Message();
			pullData(m);
			respHandler.sendMessage(m);
		}
	}
}
