/*
 * Lets the user edit a tourism product's caution text and save it. The product ids and any
 * existing text come from the launching intent and prefill the editor, or fill a hint naming the
 * product's group. A text watcher hides the save button while the input is blank and keeps a
 * remaining-characters counter current. Saving sends the trimmed text on a background thread
 * through SaveTourismDetailWS. The JSON result is wrapped into a Message for postHandler, which
 * runs on the UI thread, closes the loading dialog and, on success, opens
 * EditTourismAddiInfoActivity.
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

/**
 * 编辑产品注意事项
 */
public class EditTourismCautionActivity extends ActivityBase {

	/**
	 * Keeps a reference to this activity so the anonymous listener and the worker thread can pass
	 * it as a Context.
	 */
	private final Context context = this;
	
	/**
	 * Filled from intent extras in onCreate; any of them stays null when its extra is absent.
	 */
	private String productId;
	private String typeId;
	private String groupId;
	private String productCaution;
	
	private RelativeLayout backBtnBoxView;
	private Button saveBtnView;
	private TextView wordsCounterView;
	private EditText cautionInpView;
	private ImageView editTipView;
	
	/**
	 * Created and shown by save(), then cancelled by postHandler when the result arrives.
	 */
	public Dialog loadingDialog;
	private Handler postHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_caution);
        
        Intent intent = getIntent();
        if (intent != null) {
        	typeId = intent.getStringExtra("type_id");
        	groupId = intent.getStringExtra("group_id");
        	productId = intent.getStringExtra("product_id");
        	productCaution = intent.getStringExtra("product_caution");
        }//end if(intent != null)
      	
        backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
		
		saveBtnView = (Button)findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		wordsCounterView = (TextView)findViewById(R.id.wordsCounter);
		
		cautionInpView = (EditText)findViewById(R.id.cautionInp);
		cautionInpView.addTextChangedListener(new TextWatcher() {
            @Override  
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {            
            	// Reads the whole field rather than the callback arguments, trimmed, so leading
            	// and trailing spaces count neither toward the counter nor toward making the save
            	// button visible.
            	String str = cautionInpView.getText().toString().trim();
            	if (Utils.isNullOrEmpty(str)) {
            		saveBtnView.setVisibility(View.GONE);
            	} else {
            		saveBtnView.setVisibility(View.VISIBLE);
            	}
            	
            	// The limit is parsed from a string resource on every change; for example, a limit
            	// of 500 and the input "  hello " give a trimmed length of 5, so "@" in the tip
            	// becomes 495.
            	int maxLen = Utils.toIntValue(getResources().getString(R.string.max_desc_len));
        		wordsCounterView.setText(getResources().getString(R.string.edit_words_left_tip).replace("@", "" + (maxLen - str.length())));
            }  

            @Override  
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}  
  
            @Override  
            public void afterTextChanged(Editable arg0) {}  
        });
		
		// 排出产品赋予的现有注意事项
		if (Utils.isNullOrEmpty(productCaution)) {
			// With no existing caution, the "@" in the layout hint is replaced by the display text
			// for groupId, parsed to an int.
			String typeText = Utils.getTourismGroupText(Utils.toIntValue(groupId));
			cautionInpView.setHint(cautionInpView.getHint().toString().replace("@", typeText));
		} else {
			// The watcher is attached before this call, so prefilling fires onTextChanged, showing
			// the save button and setting the counter for the existing text.
			cautionInpView.setText(productCaution);
		}
		
		editTipView = (ImageView) findViewById(R.id.editTip);
		editTipView.setOnClickListener(activityListener);

		postHandler = new MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int code = msg.what;
					loadingDialog.cancel();
            		
					// The code in msg.what was set by MsgWrapper.wrap from the JSON; any value
					// other than LesConst.YES is treated as a failure.
					if (code == LesConst.YES) {
						Toast.makeText(EditTourismCautionActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						
						Bundle bundle = new Bundle();  
						// Unlike the back button, the success path forwards only product_id and
						// type_id, not group_id.
						bundle.putString("product_id", productId);
						bundle.putString("type_id", typeId);
						Intent intent = new Intent(EditTourismCautionActivity.this, EditTourismAddiInfoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// A non-empty ERROR_500 entry means the server answered with an error;
						// without it the failure is reported as no connection.
						String error500 = msg.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error500)) {
							Toast.makeText(EditTourismCautionActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditTourismCautionActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
            	} catch (Exception e) {
            		Toast.makeText(EditTourismCautionActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
            	}
            }  
        };
	}
	
	
	/**
	 * 活动事件监听器
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			if (R.id.backBtnBox == view.getId()) {
				// Back does not finish this screen; it starts EditTourismAddiInfoActivity again
				// with all three ids.
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);  
				bundle.putString("type_id", typeId);  
				bundle.putString("group_id", groupId);  
				Intent intent = new Intent(EditTourismCautionActivity.this, EditTourismAddiInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (R.id.saveBtn == view.getId()) {
				save();
			} else if (R.id.editTip == view.getId()) {
				
			}
		}
		
	};
	

	// 保存注意事项
	private void save() {
		final String caution = cautionInpView.getText().toString().trim();
		// The input is already trimmed, so whitespace-only text is refused here, with a tip naming
		// the product group.
		if (caution.equals("")) {
			String typeText = Utils.getTourismGroupText(Utils.toIntValue(groupId));
			Toast.makeText(EditTourismCautionActivity.this, getResources().getString(R.string.complete_other_concerns_tip).replace("@", typeText), Toast.LENGTH_SHORT).show();
    		return;
		}
		
		try {
			// The request runs off the UI thread, and only postHandler touches views once the
			// response is wrapped.
			new Thread() {
				public void run() {
	 				String json = new SaveTourismDetailWS().request(context, productId, LesConst.ABOUT_CAUTION, caution);
	 				Message msg = new Message();
 					MsgWrapper.wrap(json, msg);
	 				postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The dialog is shown after the thread starts and stays up until postHandler cancels it.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);  
        loadingDialog.show();
	}

}
