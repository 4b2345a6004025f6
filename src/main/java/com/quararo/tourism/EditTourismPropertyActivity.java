/*
 * Shows the properties of one product as key/value rows and lets the user add, edit and remove
 * them through web-service calls. onCreate reads the group and product ids from the intent, starts
 * PullThread to fetch the current list and shows a loading dialog; respHandler turns the reply
 * into rows through fillProperties. The add/edit dialog takes a key that is either typed or picked
 * from a list fetched on demand by pullProperties. save and remove each run their request on a new
 * thread and post the reply to postHandler or removeHandler, which cancel the current
 * loadingDialog and update the rows matched by their id tag.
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
import android.widget.Button;
import android.widget.EditText;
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
import com.quararo.webservice.endpoint.tourism.ListTourismPropertiesWS;
import com.quararo.webservice.endpoint.tourism.ManageTourismPropertiesWS;
import com.quararo.webservice.endpoint.tourism.RemoveTourismPropertyWS;
import com.quararo.webservice.endpoint.tourism.SaveTourismPropertyWS;

public class EditTourismPropertyActivity extends ActivityBase {
	
	/**
	 * Kept as a field so the anonymous listeners, handlers and background threads can pass the
	 * activity as a Context without qualifying this.
	 */
	private final Context context = this;
	
	private RelativeLayout backBtnBoxView;
	private Button editBtnView, saveBtnView;
	/**
	 * A new dialog is created for each load, save or remove request, and the response handlers
	 * cancel whichever one is current at that moment.
	 */
	public Dialog loadingDialog;
	
	/**
	 * Both come from the intent extras. productId is sent with the fetch, save and remove
	 * requests, and groupId only selects the label put into the edit tip.
	 */
	private String groupId, productId;
	
	private TextView editTipView;
	/**
	 * Holds one inflated property_item row per property, each tagged with its id so that
	 * removePropertyRow can find it.
	 */
	private LinearLayout propertiesRowView;
	private TextView addPropertyView;

	/**
	 * The add dialog is created once and reused, the picker is built from the first non-empty
	 * property-list reply, and the confirm dialog is rebuilt for every remove.
	 */
	private CommonDialog addPropertyDialogView, propertiesPickerDialogView, removeConfirmDialogView;
	
	/**
	 * Each handler receives a Message filled by MsgWrapper.wrap on a background thread; msg.what
	 * equal to LesConst.YES marks success, and the Bundle carries either the payload or an error
	 * string.
	 */
	private Handler respHandler, propertiesHandler, postHandler, removeHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_property);
		
		// If there is no intent, both ids stay null and are passed on as null.
		Intent intent = this.getIntent();
		if(intent!=null) {
			groupId = intent.getStringExtra("group_id");
			productId = intent.getStringExtra("product_id");			
		}
		
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(this.activityListener);
		
		editBtnView = (Button) this.findViewById(R.id.editBtn);
		editBtnView.setOnClickListener(this.activityListener);
		saveBtnView = (Button) this.findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(this.activityListener);
		
		editTipView = (TextView) this.findViewById(R.id.editTip);
		// The layout's tip text holds an @ placeholder, which is replaced by the label for this
		// group.
		String groupTxt = Utils.getTourismGroupText(Utils.toIntValue(groupId));
		editTipView.setText(editTipView.getText().toString().replace("@", groupTxt));

		propertiesRowView = (LinearLayout)this.findViewById(R.id.propertiesRow);
		addPropertyView = (TextView) this.findViewById(R.id.addProperty);
		addPropertyView.setOnClickListener(this.activityListener);
				
		// Handles the initial fetch. On success the rows are filled; otherwise the first non-empty
		// message wins, checked in order as the 404 text, the 500 text, then a generic connection
		// notice. Any exception ends in the data-unloaded toast.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {						
					loadingDialog.cancel();
					
					int what = msg.what;
					Bundle data = msg.getData();					

					if(what==LesConst.YES) {
						fillProperties(data);
					} else {						
						String error = msg.getData().getString(LesConst.ERROR_404);
						if(!Utils.isNullOrEmpty(error)) {
							Toast toast = Toast.makeText(EditTourismPropertyActivity.this, error, Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
	
						String otherErrMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(otherErrMsg)) {
							Toast toast = Toast.makeText(EditTourismPropertyActivity.this, otherErrMsg, Toast.LENGTH_SHORT);
							toast.show();
							return;
						} else {
							Toast toast = Toast.makeText(EditTourismPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
					}
				} catch(Exception e) {
					Toast toast = Toast.makeText(EditTourismPropertyActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};
		
		// Builds the property picker from the list reply. No loading dialog was shown for this
		// fetch, so none is cancelled here.
		propertiesHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {				
					int what = msg.what;
					if(what==LesConst.YES) {
						Bundle data = msg.getData();					
						String properties = data.getString("properties");
			
						// An empty list leaves propertiesPickerDialogView null, so the next focus
						// on or tap of the key field fetches the list again.
						if(Utils.isNullOrEmpty(properties)) {
							Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT);
							toast.show();
							return;						
						}

						// A later reply from an overlapping fetch reuses the picker already built.
						if(propertiesPickerDialogView!=null) return;

						LayoutInflater inflater = LayoutInflater.from(context);
						final View dialogView = inflater.inflate(R.layout.properties_box, null);
						LinearLayout rowsBoxView = (LinearLayout) dialogView.findViewById(R.id.rowsBox);
						
						propertiesPickerDialogView = new CommonDialog(context, dialogView);
						// The picker writes into the add dialog's key field, which exists here
						// because this fetch is only started from that dialog's listeners.
						final EditText keyInpView = (EditText) addPropertyDialogView.findViewById(R.id.keyInp);
						
						Button closeBtnView = (Button) dialogView.findViewById(R.id.closeBtn);
						closeBtnView.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View view) {
								// Closing without a choice marks the key as free text: CODE_OTHERS
								// stops later taps from reopening the picker and makes save send
								// the typed key.
								keyInpView.setTag(LesConst.CODE_OTHERS);
								propertiesPickerDialogView.cancel();
							}
						});
						
						// Each entry is an encoded label and a code separated by VALUE_SP. The
						// label is shown, and the code becomes the row tag that the optItem branch
						// of activityListener copies into the key field.
						String[] propArr = properties.split(LesConst.OBJECT_SP);					
						for(int i=0; i<propArr.length; i++) {
							String[] valueArr = propArr[i].split(LesConst.VALUE_SP);
							String key = Utils.decodeUTF8(valueArr[0]);
							String code = valueArr[1];
							
							LinearLayout row = (LinearLayout) inflater.inflate(R.layout.opts_item, null);
							row.setOnClickListener(activityListener);
							row.setTag(code);

							TextView txtView = (TextView) row.findViewById(R.id.optTxt);
							txtView.setText(key);
							
							rowsBoxView.addView(row, i);
						}
						
						propertiesPickerDialogView.show();
						return;
					} 
						
					// A server error shows the generic unloaded text rather than the returned
					// message; any other failure is reported as no connection.
					String errMsg = msg.getData().getString(LesConst.ERROR_500);
					if(!Utils.isNullOrEmpty(errMsg)) {
						Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT);
						toast.show();
						return;
					} 
					Toast toast = Toast.makeText(EditTourismPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT);
					toast.show();
										
				} catch(Exception e) {
					Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};	
		
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					// Both the loading dialog and the add dialog are closed before the result is
					// examined, so they close whether the save succeeded or not.
					addPropertyDialogView.cancel();
					int what = msg.what;
					if(what==LesConst.YES) {
						Bundle data = msg.getData();					
						String id = data.getString("id");
						String key = data.getString("key");
						String value = data.getString("value");
						
						// Removing by the returned id first makes an edit replace its old row, and
						// both edits and new properties are then inserted at the top. Example:
						// with rows A, B, C, editing B gives B, A, C. If B was the only row, the
						// removal empties the list and resets the buttons, so B comes back outside
						// edit mode.
						removePropertyRow(id);
						addPropertyRow(id, key, value, 0);
						return;
					} 
						
					String errMsg = msg.getData().getString(LesConst.ERROR_500);
					if(!Utils.isNullOrEmpty(errMsg)) {									
						Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT);
						toast.show();
						return;
					} 
					Toast toast = Toast.makeText(EditTourismPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT);
					toast.show();
											
				} catch(Exception e) {
					Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT);
					toast.show();
				}				
			}
		};
		
		// Handles a remove reply: the row whose tag equals the returned id is dropped, and
		// failures reuse the saving-failed text.
		removeHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int what = msg.what;
					if(what==LesConst.YES) {
						Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT);
						toast.show();
						
						Bundle data = msg.getData();
						String id = data.getString("id");
						removePropertyRow(id);
						return;
					} 
						
					String errMsg = msg.getData().getString(LesConst.ERROR_500);
					if(!Utils.isNullOrEmpty(errMsg)) {									
						Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT);
						toast.show();
						return;
					} 
					Toast toast = Toast.makeText(EditTourismPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT);
					toast.show();										
				} catch(Exception e) {
					Toast toast = Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT);
					toast.show();
				}	
			}			
		};
				
		PullThread thread = new PullThread();
		thread.start();

		this.loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_LOADING);
		this.loadingDialog.show();		
	}
	
	/**
	 * Dispatches by view id for the toolbar buttons, the add link, picker rows and each row's edit
	 * and remove boxes; row data travels in the view tags.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {			
			if(R.id.backBtnBox==view.getId()) {
				EditTourismPropertyActivity.this.back();
			} else if(R.id.editBtn==view.getId()) {
				// Edit mode is marked by editBtn hidden and saveBtn shown; addPropertyRow checks
				// the same state to decide whether a new row shows its actions.
				editBtnView.setVisibility(View.GONE);
				saveBtnView.setVisibility(View.VISIBLE);
				
				int itemCount = propertiesRowView.getChildCount();
				for(int i=0; i<itemCount; i++) {
					View rowView = propertiesRowView.getChildAt(i);					
					LinearLayout actionsView = (LinearLayout) rowView.findViewById(R.id.propertyActions);
					actionsView.setVisibility(View.VISIBLE);
				}								
			} else if(R.id.saveBtn==view.getId()) {
				// Leaving edit mode only hides the row actions again. Nothing is sent to the
				// server here, because each change is saved when it is made.
				saveBtnView.setVisibility(View.GONE);
				editBtnView.setVisibility(View.VISIBLE);
				
				int itemCount = propertiesRowView.getChildCount();
				for(int i=0; i<itemCount; i++) {
					View rowView = propertiesRowView.getChildAt(i);					
					LinearLayout actionsView = (LinearLayout) rowView.findViewById(R.id.propertyActions);
					actionsView.setVisibility(View.GONE);
				}				
			} else if(R.id.addProperty==view.getId()){
				addProperty(null, null, null);
			} else if(R.id.optItem==view.getId()){
				// A picker row: its tag (the property code) goes into the key field's tag and its
				// label into the text, so save sends the code instead of the label.
				EditText keyInpView = (EditText) addPropertyDialogView.findViewById(R.id.keyInp);
				keyInpView.setTag((String)view.getTag());
				
				TextView txtView = (TextView) view.findViewById(R.id.optTxt);
				keyInpView.setText((String)txtView.getText());
				
				propertiesPickerDialogView.cancel();
			} else if(R.id.editItemBox==view.getId()) {
				// The tag built in addPropertyRow is the id, encoded key and encoded value joined
				// by VALUE_SP. Splitting recovers them and opens the dialog prefilled, with the id
				// as the key field's tag.
				String idKeyValue = (String) view.getTag();
				String[] arr = idKeyValue.split(LesConst.VALUE_SP);
				addProperty(arr[0], Utils.decodeUTF8(arr[1]),  Utils.decodeUTF8(arr[2]));
			} else if(R.id.removeItemBox==view.getId()) {
				// Only the id is needed here. The confirm dialog is rebuilt on each tap and calls
				// remove only when the user confirms.
				final String id = (String) view.getTag();
								
				//ask user to confirm
				LayoutInflater inflater = LayoutInflater.from(context);
				final View dialogView = inflater.inflate(R.layout.confirm_del, null);				
				removeConfirmDialogView = new CommonDialog(context, dialogView);
				
				TextView pageTitleView = (TextView) removeConfirmDialogView.findViewById(R.id.pageTitle);
				pageTitleView.setText(EditTourismPropertyActivity.this.getResources().getString(R.string.property_removing_confirm));
				
				TextView confirmView = (TextView) removeConfirmDialogView.findViewById(R.id.delConfirm);
				confirmView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						removeConfirmDialogView.cancel();
						remove(id);
					}
				});
				
				TextView cancelView = (TextView) removeConfirmDialogView.findViewById(R.id.delCancel);
				cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						removeConfirmDialogView.cancel();
					}
				});				
				removeConfirmDialogView.show();
			}
		}
	};
	
	/**
	 * Runs on PullThread. On an exception it only prints the trace, so PullThread still posts the
	 * message in whatever state it is in, and respHandler deals with it.
	 */
	private void pullData(Message msg) {		
		try {
			ManageTourismPropertiesWS client = new ManageTourismPropertiesWS();
			String result = client.request(this.context, this.productId);
			MsgWrapper.wrap(result, msg);						
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Entries are joined by OBJECT_SP, and each entry is an id, an encoded key and an encoded
	 * value joined by VALUE_SP. Rows are appended in reply order with key and value trimmed. An
	 * empty reply leaves the tip shown and adds no rows.
	 */
	private void fillProperties(Bundle data) {
		String properties = data.getString("properties");
		if(Utils.isNullOrEmpty(properties)) return;
		this.editBtnView.setVisibility(View.VISIBLE);
		
		String[] arr = properties.split(LesConst.OBJECT_SP);
		for(int i=0; i<arr.length; i++) {
			String[] keyValue = arr[i].split(LesConst.VALUE_SP);
			String key = Utils.decodeUTF8(keyValue[1]).trim();
			String value = Utils.decodeUTF8(keyValue[2]).trim();
			addPropertyRow(keyValue[0], key, value, -1);
		}
	}
	
	/**
	 * Inserts one row at pos, or appends it when pos is negative. Any added row hides the tip and,
	 * when neither toolbar button is visible (the list was empty), reveals the edit button.
	 */
	private void addPropertyRow(String id, String key, String value, int pos) {		
		editTipView.setVisibility(View.GONE);
		if(editBtnView.getVisibility()==View.GONE && saveBtnView.getVisibility()==View.GONE)
			editBtnView.setVisibility(View.VISIBLE);
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
	    View itemView = inflater.inflate(R.layout.property_item, null);
	    itemView.setTag(id);
		   
		TextView keyView = (TextView) itemView.findViewById(R.id.propertyKey);
		keyView.setText(key);
			
		TextView valueView = (TextView) itemView.findViewById(R.id.propertyValue);
		valueView.setText(value);
		
		LinearLayout actionsView = (LinearLayout) itemView.findViewById(R.id.propertyActions);
		// In edit mode the new row shows its actions at once, to match the rows already there.
		if(editBtnView.getVisibility()==View.GONE)
			actionsView.setVisibility(View.VISIBLE);
		   	   
		RelativeLayout editItemView = (RelativeLayout) itemView.findViewById(R.id.editItemBox);
		// Key and value go through Utils.encodeUTF8 here and are decoded in the editItemBox
		// branch, the same form the fetch reply uses.
		String value1 = id + LesConst.VALUE_SP + Utils.encodeUTF8(key) + LesConst.VALUE_SP + Utils.encodeUTF8(value); 
		editItemView.setTag(value1);
		editItemView.setOnClickListener(this.activityListener);
		
		RelativeLayout removeItemView = (RelativeLayout) itemView.findViewById(R.id.removeItemBox);		
		removeItemView.setTag(id);
		removeItemView.setOnClickListener(this.activityListener);
		
		if(pos>=0) //insert a record
			propertiesRowView.addView(itemView, pos);
		else
			propertiesRowView.addView(itemView);
	}
	
	/**
	 * Removes the first row whose tag equals id; an unknown id removes nothing. When no rows
	 * remain, the tip comes back and both buttons are hidden, which ends edit mode.
	 */
	private void removePropertyRow(String id) {
		int idx = -1;
		int childCount = this.propertiesRowView.getChildCount();		
		for(int i=0; i<childCount; i++) {
			View itemView = this.propertiesRowView.getChildAt(i);
			String tourismId = (String) itemView.getTag();
			if(id.equals(tourismId)) {
				idx = i;
				break;
			}
		}

		if(idx>=0) this.propertiesRowView.removeViewAt(idx);		
		
		childCount = this.propertiesRowView.getChildCount();
		if(childCount<=0) {
			editTipView.setVisibility(View.VISIBLE);
			saveBtnView.setVisibility(View.GONE);
			editBtnView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the shared add/edit dialog. Null arguments mean a new property; otherwise the dialog
	 * is prefilled with the row's id, key and value. The listeners are set again on each call,
	 * replacing those from the previous call.
	 */
	private void addProperty(String propId, String key, String value) {
		if(this.addPropertyDialogView==null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
		    View dialogView = inflater.inflate(R.layout.add_property_box, null);
		    this.addPropertyDialogView = new CommonDialog(this.context, dialogView);
		}
		
		final EditText keyInpView = (EditText) this.addPropertyDialogView.findViewById(R.id.keyInp);
		keyInpView.setHint(this.getResources().getText(R.string.tourism_property_key_tip));
		// The key field's tag decides what save sends. Null or empty means the typed key, and
		// CODE_OTHERS means free text set by the picker's close button. Any other value, such as a
		// picker code or an existing id, is sent instead of the text.
		if(propId!=null)			
			keyInpView.setTag(propId);
		else
			keyInpView.setTag(null);
		
		if(key!=null)
			keyInpView.setText(key);
		else 
			keyInpView.setText("");
		
		// Tapping the field opens the picker unless the key is marked as free text; while no
		// picker exists yet, the tap fetches the list on a new thread.
		keyInpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String propId = (String) view.getTag();
				if(!LesConst.CODE_OTHERS.equals(propId)) {
					if(propertiesPickerDialogView==null) {
						new Thread() {
							@Override
							public void run() {
								pullProperties();
							}								
						}.start();
					} else {					
						propertiesPickerDialogView.show();
					}
				} 
			}
		});
		
		// Focus mirrors the tap behaviour: gaining focus fetches or shows the picker, and losing
		// focus hides it.
		keyInpView.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String propId = (String) view.getTag();
				String input = keyInpView.getText().toString().trim();
				// Leaving an empty free-text key clears the CODE_OTHERS mark, so the next focus
				// offers the picker again.
				if(LesConst.CODE_OTHERS.equals(propId) && !hasFocus) {					
					if(Utils.isNullOrEmpty(input)) keyInpView.setTag("");
					return;
				}
				
				
				if(LesConst.CODE_OTHERS.equals(propId)) {
					propertiesPickerDialogView.cancel();
					return;
				}
				
				if(hasFocus) {
					//pull properties
					if(propertiesPickerDialogView==null) {
						new Thread() {
							@Override
							public void run() {
								pullProperties();
							}								
						}.start();
					} else {					
						propertiesPickerDialogView.show();
					}						
				} else {
					if(propertiesPickerDialogView!=null) propertiesPickerDialogView.cancel();						
				}
			}
		});

		final EditText valueInpView = (EditText) this.addPropertyDialogView.findViewById(R.id.valueInp);
		valueInpView.setHint(this.getResources().getText(R.string.tourism_property_value_tip));
		if(value!=null)
			valueInpView.setText(value);
		else
			valueInpView.setText("");
				
		Button cancelBtnView = (Button) this.addPropertyDialogView.findViewById(R.id.cancelBtn);
		cancelBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditTourismPropertyActivity.this.addPropertyDialogView.cancel();			
			}			
		});
		
		Button saveBtnView = (Button) this.addPropertyDialogView.findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String key = keyInpView.getText().toString().trim();
				// An empty key moves focus back to the key field, and by the focus listener that
				// can bring up the picker unless the key is free text.
				if(Utils.isNullOrEmpty(key)) {
					keyInpView.requestFocus();
					return;
				}
				
				String value = valueInpView.getText().toString().trim();
				if(Utils.isNullOrEmpty(value)){
					valueInpView.requestFocus();
					return;
				}
								
				String id = (String) keyInpView.getTag();
								
				String prop = null;
				// Example: a key picked from the list carries its code as the tag, so save(code,
				// value) is sent; a key typed after closing the picker sends save(typedKey,
				// value).
				if(Utils.isNullOrEmpty(id) || LesConst.CODE_OTHERS.equals(id)) {
					prop = key;
				} else {
					prop =  id;
				}				
				EditTourismPropertyActivity.this.save(prop, value);
			}			
		});
		addPropertyDialogView.show();		
	}
	
	/**
	 * Runs on a worker thread. It requests the list with 0 and LesConst.TOP_100 and posts the
	 * wrapped reply to propertiesHandler. On an exception the trace is printed and nothing is
	 * posted, so the picker stays unbuilt.
	 */
	private void pullProperties() {
		try {
			ListTourismPropertiesWS client = new ListTourismPropertiesWS();
			String result = client.request(this.context, 0, LesConst.TOP_100);

			Message msg = new Message();
			MsgWrapper.wrap(result, msg);
			propertiesHandler.sendMessage(msg);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the request on a new thread, then shows a saving dialog that postHandler cancels. key
	 * is either a typed key or the id or code held in the key field's tag.
	 */
	private void save(final String key, final String value) {
		try {
			new Thread() {
				@Override
				public void run() {
					SaveTourismPropertyWS client = new SaveTourismPropertyWS();
					String result = client.request(context, productId, key, value);
					
					Message msg = new Message();
					MsgWrapper.wrap(result, msg);
					postHandler.sendMessage(msg);
				};				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_SAVING);
		this.loadingDialog.show();
	}
	
	/**
	 * Follows the same pattern as save: the product and property ids are sent on a new thread,
	 * removeHandler receives the reply, and it cancels the saving dialog shown here.
	 */
	private void remove(final String id) {
		try {
			new Thread() {
				@Override
				public void run() {
					RemoveTourismPropertyWS client = new RemoveTourismPropertyWS();
					String result = client.request(context, productId, id);
					
					Message msg = new Message();
					MsgWrapper.wrap(result, msg);
					removeHandler.sendMessage(msg);
				};				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_SAVING);
		this.loadingDialog.show();
	}

	/**
	 * Fetches the product's current properties off the main thread and posts the message to
	 * respHandler whether or not pullData succeeded.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {			
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

}
