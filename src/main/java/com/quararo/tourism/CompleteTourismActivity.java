/*
 * Shows a completion checklist for one tourism product, lets the user open the editor for each
 * item, and publishes the product. onCreate reads the product id, wires every clickable view to
 * one listener and starts PullThread, which fetches the product off the UI thread and hands the
 * result to respHandler. manageProduct then fills the checklist from the response, counts the
 * missing items and stores the ids, address fields and view tags that the click listener later
 * passes to the editors. publish runs a second request on its own thread, and publishHandler
 * switches the screen into the published state when that request succeeds.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.ContactUsActivity;
import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.farmer.TabMainActivity;
import com.quararo.webservice.endpoint.tourism.ManageTourismWS;
import com.quararo.webservice.endpoint.tourism.PublishTourismWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteTourismActivity extends ActivityBase 
{
	/**
	 * Keeps the activity as a Context so the anonymous threads and handlers can pass it to the
	 * web-service calls and dialog factory.
	 */
	private final Context context = this;
	
	private RelativeLayout backBtnBoxView, helpBoxView;
	private TextView pageTitleView;
	private Button viewBtnView, previewBtnView, publishBtnView;
	private TextView step1View, step2View, step3View, step4View, step5View;
	private ImageView guide0IconView;
	private LinearLayout addPicBoxView;
	private ImageView addPicChkView;
	private FrameLayout step1BoxView, step2BoxView, step3BoxView, step4BoxView;
	private TextView step1SubtitleView, step2SubtitleView, step3SubtitleView, step4SubtitleView;
	private ImageView titleChkView, summaryChkView, priceChkView, locChkView;
	private RelativeLayout optionalBoxView;
	
	/**
	 * Filled only by manageProduct (productId excepted), so the editors opened before the pull
	 * finishes receive null for these values.
	 */
	private String productId, groupId, typeId, provinceId, cityId, countyId, address1, address2, zip;
	
	/**
	 * Shared by both handlers, which cancel whichever dialog is current; publish replaces it with
	 * a new saving dialog.
	 */
	public Dialog loadingDialog;
	private Handler respHandler, publishHandler;
	
	/**
	 * Captured once in onCreate and used as the target size when loading the first product photo.
	 */
	private int PHOTO_WIDTH_WINDOW = 0;
	private int PHOTO_HEIGHT_WINDOW = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_tourism);
		
		// get window width and height
		PHOTO_WIDTH_WINDOW = Utils.getWindowWidth(this);
		PHOTO_HEIGHT_WINDOW = Utils.getWindowHeight(this);
		
		// The product id is the only input; every request and editor launch below forwards it.
		Intent intent = getIntent();
		if (intent != null)
		{
			productId = intent.getStringExtra("product_id");
		}
		
		// UI components
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		
		viewBtnView = (Button) findViewById(R.id.viewBtn);
		viewBtnView.setOnClickListener(activityListener);
		previewBtnView = (Button) findViewById(R.id.previewBtn);
		previewBtnView.setOnClickListener(activityListener);
		publishBtnView = (Button) findViewById(R.id.publishBtn);
		publishBtnView.setOnClickListener(activityListener);
		
		step1View = (TextView) findViewById(R.id.step1);
		step2View = (TextView) findViewById(R.id.step2);
		step3View = (TextView) findViewById(R.id.step3);
		step4View = (TextView) findViewById(R.id.step4);
		step5View = (TextView) findViewById(R.id.step5);
		
		guide0IconView = (ImageView) findViewById(R.id.guide0Icon);
		
		addPicBoxView = (LinearLayout) findViewById(R.id.addPicBox);
		addPicBoxView.setOnClickListener(activityListener);
		addPicChkView = (ImageView) findViewById(R.id.addPicChk);
		
		step1BoxView = (FrameLayout) findViewById(R.id.step1Box);
		step1BoxView.setOnClickListener(activityListener);
		step1SubtitleView = (TextView) findViewById(R.id.step1Subtitle);
		titleChkView = (ImageView) findViewById(R.id.titleChk);
		
		step2BoxView = (FrameLayout) findViewById(R.id.step2Box);
		step2BoxView.setOnClickListener(activityListener);
		step2SubtitleView = (TextView) findViewById(R.id.step2Subtitle);
		summaryChkView = (ImageView) findViewById(R.id.summaryChk);
		
		step3BoxView = (FrameLayout) findViewById(R.id.step3Box);
		step3BoxView.setOnClickListener(activityListener);
		step3SubtitleView = (TextView) findViewById(R.id.step3Subtitle);
		priceChkView = (ImageView) findViewById(R.id.priceChk);
		
		step4BoxView = (FrameLayout) findViewById(R.id.step4Box);
		step4BoxView.setOnClickListener(activityListener);
		step4SubtitleView = (TextView) findViewById(R.id.step4Subtitle);
		locChkView = (ImageView) findViewById(R.id.locChk);
		
		optionalBoxView = (RelativeLayout) findViewById(R.id.optionalBox);
		optionalBoxView.setOnClickListener(activityListener);
		
		helpBoxView = (RelativeLayout) findViewById(R.id.helpBox);
		helpBoxView.setOnClickListener(activityListener);
		
		// create the handler getting response from URL request
		respHandler = new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					// The loading dialog is closed first so it disappears whatever the outcome.
					loadingDialog.cancel();
					int flag = msg.what;
					Bundle bundle = msg.getData();
					
					// A YES flag means MsgWrapper put a usable payload in the bundle; anything
					// else falls through to the error texts.
					if (flag == LesConst.YES)
					{
						manageProduct(bundle);
					}
					else
					{
						// Error texts are tried in order, 404 before 500, and the first non-empty
						// one is shown; if neither is set a generic connection message appears.
						String str = msg.getData().getString(LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(str))
						{
							Toast.makeText(CompleteTourismActivity.this, str, Toast.LENGTH_SHORT).show();
							return;
						}
						
						str = msg.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(str))
						{
							Toast.makeText(CompleteTourismActivity.this, str, Toast.LENGTH_SHORT).show();
							return;
						}
						
						Toast.makeText(CompleteTourismActivity.this, LesConst.CONN_NOT_AVAILABLE, 
													Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					// Any runtime failure while building the checklist, for example a response
					// with fewer fields than manageProduct indexes, ends here with a data-unloaded
					// toast.
					Toast.makeText(CompleteTourismActivity.this, LesConst.DATA_UNLOADED, 
												Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		publishHandler = new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					loadingDialog.cancel();
					int flag = msg.what;
					
					// On success both a toast and the published layout are shown, without
					// reloading the product data.
					if (flag == LesConst.YES)
					{
						Toast.makeText(CompleteTourismActivity.this, 
									getResources().getString(R.string.published), 
										Toast.LENGTH_SHORT).show();
						published();
					}
					else
					{
						// A server error string is not displayed itself; only its presence chooses
						// the saving-failed text over the connection text.
						String error = msg.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error))
						{
							Toast.makeText(CompleteTourismActivity.this, 
									getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(CompleteTourismActivity.this, 
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(CompleteTourismActivity.this, 
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// create and start the thread pulling data
		Thread pullThread = new PullThread();
		// The thread is started before the dialog exists, so the handlers depend on the dialog
		// having been created by the time a reply arrives.
		pullThread.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * Each subtitle holds an '@' placeholder that is replaced with the group's display name;
	 * because the text is rewritten in place, the placeholder is consumed on the first call.
	 */
	private void replaceGroupIdText(String str)
	{
		int id = Utils.toIntValue(str);
		String groupName = Utils.getTourismGroupText(id);
		
		step1SubtitleView.setText(step1SubtitleView.getText().toString().replace("@", groupName));
		step2SubtitleView.setText(step2SubtitleView.getText().toString().replace("@", groupName));
		step3SubtitleView.setText(step3SubtitleView.getText().toString().replace("@", groupName));
		step4SubtitleView.setText(step4SubtitleView.getText().toString().replace("@", groupName));
	}
	
	/**
	 * Runs on PullThread, not the UI thread; if the request or wrapping throws, msg is sent on
	 * unchanged, without the wrapped response.
	 */
	private void pullData(Message msg)
	{
		try
		{
			String response = new ManageTourismWS().request(context, productId);
			MsgWrapper.wrap(response, msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The item string is a separator-delimited record read by position: 1 title, 2 summary, 7
	 * group, 8 type, 9 to 11 region ids, 12 to 14 address lines and zip, 19 online flag, 20 price
	 * JSON.
	 */
	private void manageProduct(Bundle bundle)
	{
		String str = bundle.getString(AppConst.ITEM);
		// With no item the method returns early, leaving the checklist untouched and the box tags
		// null.
		if (Utils.isNullOrEmpty(str)) return;
		
		String photos = bundle.getString("pro_photos");
		// step counts the checklist items still missing across the five branches below; for
		// example, no photos and an empty summary give 2.
		int step = 0;
		if (!Utils.isNullOrEmpty(photos))
		{
			step1View.setBackgroundColor(getResources().getColor(R.color.app_color));
			addPicChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_white_ok));
			
			// The raw photo list is kept as the box tag; the image shown is the first entry,
			// appended to the site root.
			addPicBoxView.setTag(photos);
			
			String imageUrl = LesConst.WEBSITE_ROOT + photos.split(LesConst.OBJECT_SP)[0];
			loadZoomedImage(guide0IconView, imageUrl, PHOTO_WIDTH_WINDOW, PHOTO_HEIGHT_WINDOW);
		} else step++;
		
		String[] attrs = str.split(LesConst.VALUE_SP);
		
		str = Utils.decodeUTF8(attrs[1]).trim();
		// The decoded title and summary are stored as box tags so the click listener can hand them
		// to the matching editors.
		step1BoxView.setTag(str);
		if (!Utils.isNullOrEmpty(str))
		{
			step2View.setBackgroundColor(getResources().getColor(R.color.app_color));
			titleChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_picked_ok));
		} else step++;
		
		str = Utils.decodeUTF8(attrs[2]).trim();
		str = Utils.recoverText(str, "");
		step2BoxView.setTag(str);
		if (!Utils.isNullOrEmpty(str))
		{
			step3View.setBackgroundColor(getResources().getColor(R.color.app_color));
			summaryChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_picked_ok));
		} else step++;
		
		// The price field is read without UTF-8 decoding here; decoding happens inside the JSON
		// parse.
		str = attrs[20].trim();
		if (!Utils.isNullOrEmpty(str))
		{
			try 
			{
				JSONObject priceHash = new JSONObject(Utils.decodeUTF8(str));
				JSONArray keys = priceHash.names();		
				
				int size = 0;
				if (keys != null && (size = keys.length()) > 0)
				{
					int count = 0;
					
					// Prices are counted per entry: an array value adds its length and any other
					// value adds 1, so {"a":[1,2],"b":3} gives 3.
					for (int i = 0; i < size; i++)
					{
						Object val = priceHash.get((String) keys.get(i));
						if (val instanceof JSONArray)
						{
							count += ((JSONArray) val).length();
						} else count++;
					}
					
					// step is only incremented when the raw price field is empty; a parsed but
					// empty price map leaves step unchanged and the box unchecked.
					if (count > 0)
					{
						step4View.setBackgroundColor(getResources().getColor(R.color.app_color));
						priceChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_picked_ok));
					}
				}
			} 
			catch (JSONException e)
			{
				Toast.makeText(this, getResources().getString(R.string.prices_unloaded), Toast.LENGTH_SHORT).show();
			}
		} else step++;

		groupId = attrs[7];
		replaceGroupIdText(groupId); // replace symbol '@' of above strings with real text
		
		typeId = attrs[8];
		provinceId = attrs[9];
		cityId = attrs[10];
		countyId = attrs[11];
		str = Utils.decodeUTF8(attrs[12]).trim();
		address1 = str;
		str = Utils.decodeUTF8(attrs[13]).trim();
		address2 = str;
		str = Utils.decodeUTF8(attrs[14]).trim();
		zip = str;
		
		// The location counts as complete with a city id, first address line and zip; the second
		// address line and county are not required.
		if (!Utils.isNullOrEmpty(cityId) && !Utils.isNullOrEmpty(address1) 
				&& !Utils.isNullOrEmpty(zip))
		{
			step5View.setBackgroundColor(getResources().getColor(R.color.app_color));
			locChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_picked_ok));
		} else step++;
		
		// Only with all five items present does the title read ready and the publish button
		// appear; otherwise '#' in the template becomes the count, e.g. "2".
		if (step == 0)
		{
			pageTitleView.setText(getResources().getString(R.string.ready));
			
			publishBtnView.setVisibility(View.VISIBLE);
		}
		else 
		{
			pageTitleView.setText(getResources().getString(R.string.n_steps_left).replace("#", "" + step));
		}
		
		// An online flag equal to YES switches to the published layout, overriding the title set
		// just above.
		int online = Utils.toIntValue(attrs[19]);
		if (online == LesConst.YES)
		{
			published();
		}
	}
	
	/**
	 * Used both after a successful publish and for products already online; it swaps the preview
	 * and publish buttons for the view button and hides the five step markers.
	 */
	private void published()
	{
		pageTitleView.setText(getResources().getString(R.string.tourism_managing_published));
		
		previewBtnView.setVisibility(View.GONE);
		publishBtnView.setVisibility(View.GONE);
		
		viewBtnView.setVisibility(View.VISIBLE);
		
		step1View.setVisibility(View.GONE);
		step2View.setVisibility(View.GONE);
		step3View.setVisibility(View.GONE);
		step4View.setVisibility(View.GONE);
		step5View.setVisibility(View.GONE);
	}

	/**
	 * The request runs on a background thread and its reply reaches publishHandler; the saving
	 * dialog is shown right after the thread starts.
	 */
	private void publish()
	{
		// start a thread to publish the product
		try 
		{
			Thread thread = new Thread() 
			{
				@Override
				public void run() 
				{
					String response = new PublishTourismWS().request(context, productId);
					
					Message msg = new Message();
					MsgWrapper.wrap(response, msg);
					// MsgWrapper fills what and data so publishHandler can tell success from the
					// error cases.
					publishHandler.sendMessage(msg);
				}
			};
			
			thread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	// thread to pull data
	class PullThread extends Thread
	{
		@Override
		public void run()
		{
			Message msg = new Message();
			pullData(msg);
			
			// The message is sent even when pullData failed, so respHandler always runs and closes
			// the loading dialog.
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id; editors receive the
	 * ids and texts stored by manageProduct.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (R.id.backBtnBox == v.getId())
			{
				Bundle bundle = new Bundle();
				// The flag is passed as the string form of YES, not as an int extra.
				bundle.putString("switching", "" + LesConst.YES);
				
				Intent intent = new Intent(CompleteTourismActivity.this, TabMainActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (R.id.step1Box == v.getId())
			{
				// The tag is the decoded title set in manageProduct, or null if the data never
				// loaded.
				String productTitle = (String) v.getTag();
				
				Bundle bundle = new Bundle();
				bundle.putString("group_id", groupId);
				bundle.putString("product_id", productId);
				bundle.putString("product_title", productTitle);
				
				Intent intent = new Intent(CompleteTourismActivity.this, 
						EditTourismTitleActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (R.id.step2Box == v.getId())
			{
				String summary = (String) v.getTag();
				
				Bundle bundle = new Bundle();
				bundle.putString("group_id", groupId);
				bundle.putString("product_id", productId);
				bundle.putString("product_summary", summary);
				
				Intent intent = new Intent(CompleteTourismActivity.this, 
						EditTourismSummaryActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (R.id.step3Box == v.getId())
			{
				// The price editor receives only the product id, so it must load the prices
				// itself.
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				
				Intent intent = new Intent(CompleteTourismActivity.this, 
						EditTourismPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (R.id.step4Box == v.getId())
			{
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("province_id", provinceId);
				bundle.putString("city_id", cityId);
				bundle.putString("county_id", countyId);
				bundle.putString("address1", address1);
				bundle.putString("address2", address2);
				bundle.putString("zip", zip);
				
				Intent intent = new Intent(CompleteTourismActivity.this, 
						EditTourismLocationActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (R.id.optionalBox == v.getId())
			{
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId );
				bundle.putString("group_id", groupId);
				
				Intent intent = new Intent(CompleteTourismActivity.this, 
						EditTourismAddiInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (R.id.helpBox == v.getId())
			{
				Intent intent = new Intent(CompleteTourismActivity.this, ContactUsActivity.class);
				startActivity(intent);
			}
			else if (R.id.addPicBox == v.getId())
			{
				// get city id
				long cityCode = Utils.toLongValue(cityId);
				
				if (cityCode == 0)
				{
					// The user is sent to the location editor with the current address fields
					// instead, and the photo editor is not opened.
					Toast.makeText(CompleteTourismActivity.this, "请先设置地址", 
							Toast.LENGTH_SHORT).show();
					
					Bundle bundle = new Bundle();
					bundle.putString("product_id", productId);
					bundle.putString("province_id", provinceId);
					bundle.putString("city_id", cityId);
					bundle.putString("county_id", countyId);
					bundle.putString("address1", address1);
					bundle.putString("address2", address2);
					bundle.putString("zip", zip);
					
					Intent intent = new Intent(CompleteTourismActivity.this, 
							EditTourismLocationActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
					return;
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("group_id", groupId);
				bundle.putString("city_id", cityId);
				
				Intent intent = new Intent(CompleteTourismActivity.this, 
						EditTourismPhotoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if ((R.id.viewBtn == v.getId()) || (R.id.previewBtn == v.getId()))
			{
				Bundle bundle = new Bundle();
				// Both buttons open the same product page, which takes the id under "pro_id"
				// rather than "product_id".
				bundle.putString("pro_id", productId);
				
				Intent intent = new Intent(CompleteTourismActivity.this, 
						TourismActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (R.id.publishBtn == v.getId())
			{
				// The publish button is only made visible by manageProduct when no steps remain.
				publish();
			}
		}
	}; // end of OnClickListener
}
