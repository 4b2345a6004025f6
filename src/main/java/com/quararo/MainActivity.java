/*
 * Builds the tourism home screen: onCreate binds every section view and creates two message
 * handlers, then starts a worker thread that fetches the home data and posts it back to
 * respHandler. respHandler fills each section from a separator-delimited string and, 3 seconds
 * later, reveals the page and starts a 5-second highlight-image rotation on pageHandler. One
 * shared click listener routes item taps, the options popup and the wish button; wish requests run
 * on their own thread and report to tourismWishHandler, which recolours the matching buttons.
 * onDestroy clears pageHandler so the delayed reveal and the rotation loop stop with the activity.
 */
package com.quararo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.ListsListNavItemAdapter;
import com.quararo.adapter.StoriesNavItemAdapter;
import com.quararo.adapter.TourismListNavItemAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.tourism.TourismListActivity;
import com.quararo.tourism.TourismSearchByCityActivity;
import com.quararo.tourism.TourismSearchHintActivity;
import com.quararo.util.ImageUtil;
import com.quararo.webservice.endpoint.TourismHomeWS;
import com.quararo.webservice.endpoint.tourism.WishTourismWS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActivityBase {
	/**
	 * Kept as a field so the worker threads and the anonymous listener can pass the activity as a
	 * Context without qualifying this.
	 */
	private final Context context = this;
	/**
	 * respHandler receives the home-data result from PullThread; tourismWishHandler receives the
	 * result of each wish request. Both are assigned in onCreate before PullThread starts.
	 */
	private Handler respHandler, tourismWishHandler;
	
	private PopupWindow settingsWindow;
	private RelativeLayout mainPageView;
	private LinearLayout browsedItemsSectionView, browsedItemsView;
	private LinearLayout popularItemsSectionView, popularItemsView;
	private LinearLayout newItemsSectionView, newItemsView;
	private LinearLayout travelStoryItemsSectionView, travelStoryItemsView;
	private LinearLayout farmStoryItemsSectionView, farmStoryItemsView;
	private LinearLayout listsListSectionView, listsListView;
	private LinearLayout hotCitiesSectionView, hotCitiesView;
	private LinearLayout switchLoadingBoxView;
	private RelativeLayout searchBtnBoxView, optsBtnBoxView;
	private ImageView highlightImageView;
	private FrameLayout guide0BoxView;
	/**
	 * Holds LesConst.YES when the launching intent asked for the loading overlay; only read during
	 * onCreate.
	 */
	private int switching;
	/**
	 * Carries the delayed page reveal and the self-reposting highlight rotation, so onDestroy can
	 * cancel both with one call.
	 */
	private final Handler pageHandler = new Handler();

	/**
	 * Target size in pixels for each city icon passed to loadZoomedImage.
	 */
	private final int PHOTO_WIDTH = 250, PHOTO_HEIGHT = 200;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// An empty or unreadable result from the stored file means the user has not yet agreed, so
		// the privacy prompt opens before anything else.
		String privacyAgreed=Utils.readTxtFile("privacy.tour.ini");
		if(Utils.isNullOrEmpty(privacyAgreed)){
			popupPrivacyConfirmWindow();
		}
		
		// Clears the exit flag that onKeyDown sets when the user backs out, so a fresh start is
		// not treated as exiting.
		AppConst.userState.setExit(false);

		// The window width is measured only once per process, while it is still 0.
		if(LesConst.windowWidth == 0)
			LesConst.windowWidth = Utils.getWindowWidth(this);
		
		Intent it = getIntent();
		// A missing or unparsable "switching" extra falls back to LesConst.NO, which leaves the
		// loading overlay hidden.
		if(it != null)
			switching = Utils.toIntValue(it.getStringExtra("switching"), LesConst.NO);
		
		switchLoadingBoxView = (LinearLayout) findViewById(R.id.switchLoadingBox);
		if(switching == LesConst.YES) {
			// The overlay stays visible until showPage hides it, about 3 seconds after the data
			// response is handled.
			switchLoadingBoxView.setVisibility(View.VISIBLE);
		}

		searchBtnBoxView = (RelativeLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);

		optsBtnBoxView = (RelativeLayout) findViewById(R.id.optsBtnBox);
		optsBtnBoxView.setOnClickListener(activityListener);

		// These banner and close-button fields are not declared here, so they are inherited; the
		// close button uses the inherited root listener instead of activityListener.
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);

		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);

		guide0BoxView = (FrameLayout) findViewById(R.id.guide0Box);

		mainPageView = (RelativeLayout) findViewById(R.id.mainPage);

		highlightImageView = (ImageView) findViewById(R.id.highlightImage);
		highlightImageView.setOnClickListener(activityListener);

		browsedItemsSectionView = (LinearLayout) findViewById(R.id.browsedItemsSection);
		browsedItemsView = (LinearLayout) findViewById(R.id.browsedItems);

		popularItemsSectionView = (LinearLayout) findViewById(R.id.popularItemsSection);
		popularItemsView = (LinearLayout) findViewById(R.id.popularItems);

		newItemsSectionView = (LinearLayout) findViewById(R.id.newItemsSection);
		newItemsView = (LinearLayout) findViewById(R.id.newItems);

		travelStoryItemsSectionView = (LinearLayout) findViewById(R.id.travelStoryItemsSection);
		travelStoryItemsView = (LinearLayout) findViewById(R.id.travelStoryItems);
		
		farmStoryItemsSectionView = (LinearLayout) findViewById(R.id.farmStoryItemsSection);
		farmStoryItemsView = (LinearLayout) findViewById(R.id.farmStoryItems);
		
		listsListSectionView = (LinearLayout) findViewById(R.id.listsItemsSection);
		listsListView = (LinearLayout) findViewById(R.id.listsItems);

		hotCitiesSectionView = (LinearLayout) findViewById(R.id.hotCitiesSection);
		hotCitiesView = (LinearLayout) findViewById(R.id.hotCities);
		
		// Runs the UI work for the home-data result: on success it fills every section, each of
		// which stays hidden when its key is missing or empty; on failure it shows the server's
		// error text or a generic connection message.
		respHandler = new MessageHandler(){
			@Override
            public void handleMessage(Message msg) {
				try {
					int succ = msg.what;
					Bundle data = msg.getData();
					if(succ == LesConst.YES){
	                	// The banner box only appears after a successful load, and only when ads
	                	// are enabled.
	                	if(AppConst.SHOW_ADS) {
	                		bannerContainerBoxView.setVisibility(View.VISIBLE);
	                	}
	                	
	                	String proBrowsedItems = data.getString("browsed_items");
	                	showBrowsedItems(proBrowsedItems);

	                	String proPopularItems = data.getString("top_popular_items");
	                	showPopularItems(proPopularItems);
	                	
	                	String proNewItems = data.getString("top_tourism_items");
	                	showNewItems(proNewItems);
	                	
	                	String travelStoryItems = data.getString(AppConst.STORY_TOURISM);
	                	showTravelStories(travelStoryItems);
	                	
	                	String farmStoryItems = data.getString(AppConst.STORY_FARM);
	                	showFarmStories(farmStoryItems);
	                	
	                	String listsListItems = data.getString("lists_list");
	                	showListsList(listsListItems);
	                	
	                	String popularCities = data.getString("popular_cities");
	                	showPopularCities(popularCities);
					}else{
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(errMsg)) {
							Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							// An error text shows its own toast, and the delayed showPage below is
							// still posted so the page appears.
						} else {
							Toast.makeText(MainActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
					
                	// Posted on both the success and the failure path, so the page is always
                	// revealed unless an exception escapes before this point, in which case only
                	// the data-unloaded toast appears.
                	pageHandler.postDelayed(new Runnable() {
           		     
                        @Override 
                        public void run() {
                           showPage();
                        }
                    }, 3000);
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Runs the UI work for a wish result: it finds every wish button tagged with the returned
		// product id and sets its icon to the faved or unfaved state.
		tourismWishHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					int succ = msg.what;
					Bundle data = msg.getData();
					if(succ == LesConst.YES){
						String proId = data.getString("pro_id");
						// A faved value equal to LesConst.YES selects the filled icon; any other
						// value selects the other icon.
						int faved = Utils.toIntValue(data.getString("faved"));

						// Only the popular, browsed and lists containers are scanned; item views
						// in other sections keep their icon.
						List<LinearLayout> dataItemsViewContainerList = new ArrayList<LinearLayout>();
						dataItemsViewContainerList.add(popularItemsView);
						dataItemsViewContainerList.add(browsedItemsView);
						dataItemsViewContainerList.add(listsListView);
						for(LinearLayout dataItemsViewContainer : dataItemsViewContainerList) {
							int N = dataItemsViewContainer.getChildCount();
							for(int j = 0; j < N; j++) {
								// Item views use either of two button ids, so the second id is
								// tried when the first lookup finds nothing.
								Button wishBtn = (Button) dataItemsViewContainer.getChildAt(j).findViewById(R.id.wishBtn);
								if(wishBtn == null) {
									wishBtn = (Button) dataItemsViewContainer.getChildAt(j).findViewById(R.id.wishTourismBtn);
								}
								if(wishBtn != null) {
									// A null proId throws here, and the catch below reports it as
									// a failed save.
									if(proId.equals((String) wishBtn.getTag())) {
										if(faved==LesConst.YES)
											wishBtn.setBackgroundResource(R.drawable.rfav);
										else
											wishBtn.setBackgroundResource(R.drawable.gfav);
									}
								}
							}
						}
					}else{
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!Utils.isNullOrEmpty(errMsg))
							Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(MainActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any exception while updating the buttons is reported as a failed save
					// instead of crashing the handler.
					Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		(new PullThread()).start();
	}
	
	/**
	 * Runs the network fetch off the UI thread and hands the filled Message to respHandler; the
	 * silent login starts only after the home data has been sent.
	 */
	class PullThread extends Thread {
		@Override
		public void run(){
			Message msg = new Message();
			// If the request throws, pullData leaves msg as it was and it is still sent, so the
			// handler takes the failure branch whenever what is not YES.
			pullData(msg);
			respHandler.sendMessage(msg);
			
			silentLogin();
		}
	}
	
	/**
	 * Fills msg from the home endpoint's response through MsgWrapper; exceptions are printed and
	 * swallowed, so the caller always gets a Message back.
	 */
	private void pullData(Message msg){
		try {
			TourismHomeWS ws = new TourismHomeWS();
			String respData = ws.request(context);
			
			MsgWrapper.wrap(respData, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the guide and loading overlay and shows the main page; it is reached only through the
	 * 3000 ms post in respHandler.
	 */
	private void showPage() {
		guide0BoxView.setVisibility(View.GONE);
		mainPageView.setVisibility(View.VISIBLE);
		switchLoadingBoxView.setVisibility(View.GONE);

		// Rotate the highlight image every 5 seconds
		// Each call to showPage starts its own rotation loop. The runnable reposts itself every
		// 5000 ms.
		pageHandler.postDelayed(new Runnable() {
            @Override 
            public void run() {
            	switchHighlightImage();
            	pageHandler.postDelayed(this, 5000);
            }
         }, 5000);
	}
	
	/**
	 * Advances the banner to the next image, wrapping around. The tag stores the current index as
	 * text: tag "0" gives 1, tag "2" gives 3, which is past the last index, so it wraps to 0.
	 */
	private void switchHighlightImage() {
		final int[] imgIds = {R.drawable.header_1, R.drawable.header_2, R.drawable.header_3};

		int pictureIndex = Utils.toIntValue(highlightImageView.getTag()) + 1;
		if(pictureIndex > imgIds.length - 1)
			pictureIndex = 0;

		highlightImageView.setImageResource(imgIds[pictureIndex]);
		// The tag and the shown image stay in step, which lets the click handler map a tap to the
		// product of the image on screen.
		highlightImageView.setTag("" + pictureIndex);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_to_alpha);
		highlightImageView.startAnimation(animation);
	}
	
	/**
	 * Splits the list on OBJECT_SP and appends one adapter-built view per entry. Null or empty
	 * input returns early, leaving the section's visibility unchanged; an exception stops adding,
	 * but views already added stay.
	 */
	private void showBrowsedItems(String proListStr) {
		if(Utils.isNullOrEmpty(proListStr))
			return;
		
		browsedItemsSectionView.setVisibility(View.VISIBLE);

		// The other list sections follow the same steps as this one, differing only in target
		// container and adapter.
		String[] proArr = proListStr.split(LesConst.OBJECT_SP);
    	try {
    		TourismListNavItemAdapter adapter = new TourismListNavItemAdapter(context, proArr, activityListener);
    		List<View> items = (List<View>) adapter.getViews();
    		for(int i = 0; i < items.size(); i++) {
    			browsedItemsView.addView(items.get(i));
    		}
    	} catch (Exception e) {}
	}
	
	private void showPopularItems(String proListStr) {
		if(Utils.isNullOrEmpty(proListStr))
			return;

		popularItemsSectionView.setVisibility(View.VISIBLE);
		
		String[] proArr = proListStr.split(LesConst.OBJECT_SP);
    	try {
    		TourismListNavItemAdapter adapter = new TourismListNavItemAdapter(context, proArr, activityListener);
    		List<View> items = (List<View>) adapter.getViews();
    		for(int i = 0; i < items.size(); i++) {
    			popularItemsView.addView(items.get(i));
    		}
    	} catch (Exception e) {}
	}
	
	private void showNewItems(String proListStr) {
		if(Utils.isNullOrEmpty(proListStr))
			return;

		newItemsSectionView.setVisibility(View.VISIBLE);
		
		String[] proArr = proListStr.split(LesConst.OBJECT_SP);
    	try {
    		TourismListNavItemAdapter adapter = new TourismListNavItemAdapter(context, proArr, activityListener);
    		List<View> items = (List<View>) adapter.getViews();
    		for(int i = 0; i < items.size(); i++) {
    			newItemsView.addView(items.get(i));
    		}
    	} catch (Exception e) {}
	}
	
	/**
	 * Story sections use the story adapter; a tap on one of its views arrives at activityListener
	 * as a storyItem.
	 */
	private void showTravelStories(String proListStr) {
		if(Utils.isNullOrEmpty(proListStr))
			return;
		
		travelStoryItemsSectionView.setVisibility(View.VISIBLE);
		
		String[] proArr = proListStr.split(LesConst.OBJECT_SP);
    	try {
    		StoriesNavItemAdapter adapter = new StoriesNavItemAdapter(context, proArr, activityListener);
    		List<View> items = (List<View>) adapter.getViews();
    		for(int i = 0; i < items.size(); i++) {
    			travelStoryItemsView.addView(items.get(i));
    		}
    	} catch (Exception e) {}
	}
	
	private void showFarmStories(String proListStr) {
		if(Utils.isNullOrEmpty(proListStr))
			return;

		farmStoryItemsSectionView.setVisibility(View.VISIBLE);
		
		String[] proArr = proListStr.split(LesConst.OBJECT_SP);
    	try {
    		StoriesNavItemAdapter adapter = new StoriesNavItemAdapter(context, proArr, activityListener);
    		List<View> items = (List<View>) adapter.getViews();
    		for(int i = 0; i < items.size(); i++) {
    			farmStoryItemsView.addView(items.get(i));
    		}
    	} catch (Exception e) {}
	}
	
	private void showListsList(String proListStr) {
		if(Utils.isNullOrEmpty(proListStr))
			return;
		
		listsListSectionView.setVisibility(View.VISIBLE);
		
		String[] proArr = proListStr.split(LesConst.OBJECT_SP);
    	try {
    		// The lists adapter also takes the tourism data type.
    		ListsListNavItemAdapter adapter = new ListsListNavItemAdapter(context, proArr, activityListener, AppConst.DATA_TYPE_TOURISM);
    		List<View> items = (List<View>) adapter.getViews();
    		for(int i = 0; i < items.size(); i++) {
    			listsListView.addView(items.get(i));
    		}
    	} catch (Exception e) {}
	}
	
	/**
	 * Builds each city view by hand. Each record is split on VALUE_SP into id, UTF-8-encoded name
	 * and image path; for example, three fields "12", an encoded name and "img/a.jpg" give tag
	 * "12" and URL WEBSITE_ROOT + "img/a.jpg".
	 */
	private void showPopularCities(String proListStr) {
		if(Utils.isNullOrEmpty(proListStr))
			return;
		
		hotCitiesSectionView.setVisibility(View.VISIBLE);
		
		String[] proArr = proListStr.split(LesConst.OBJECT_SP);
    	String product = null;
    	try {
    		for(int i = 0; i < proArr.length; i++) {
    			product = proArr[i];
    			
    			// A record with fewer than three fields throws on the index access, which ends the
    			// loop; cities added before it stay on screen.
    			String[] proInfo = product.split(LesConst.VALUE_SP);
    			
    			View dataItem = View.inflate(context, R.layout.popular_city_item, null);
    			// The city id travels in the view tag and is read back in activityListener when
    			// the city is tapped.
    			dataItem.setTag(proInfo[0]);
    			dataItem.setOnClickListener(activityListener);
    			
				ImageView cityIcon = (ImageView) dataItem.findViewById(R.id.cityIcon);
    			String imgUrl = LesConst.WEBSITE_ROOT + proInfo[2];
    			loadZoomedImage(cityIcon, imgUrl, PHOTO_WIDTH, PHOTO_HEIGHT);
				
				TextView cityText = (TextView) dataItem.findViewById(R.id.cityText);
        		// Showing the decoded name matters because the click handler reads the city name
        		// back from this TextView.
        		cityText.setText(Utils.decodeUTF8(proInfo[1]));
        		
				hotCitiesView.addView(dataItem);
    		}
    	} catch (Exception e) {}
	}
	
	/**
	 * Shared click handler for the header buttons, the popup options and every item view the
	 * adapters create. It dispatches on the view id and reads the item's id from the view tag.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
        	if(R.id.cityItem == v.getId()) { 
        		String cityId = (String) v.getTag();
        		// The name is taken from the view's own text, so the search screen receives the
        		// decoded name shown on the card.
        		String cityName = ((TextView) v.findViewById(R.id.cityText)).getText().toString();
   				Bundle bundle = new Bundle();
   				bundle.putString("city_id", cityId);
   				bundle.putString("city_name", cityName);
   				Intent it = new Intent(MainActivity.this,TourismSearchByCityActivity.class);
   				it.putExtras(bundle);
   				MainActivity.this.startActivity(it);
            }else if(R.id.productItem == v.getId()) { 
        		String proId = (String) v.getTag();
   				Bundle bundle = new Bundle();
   				bundle.putString("pro_id", proId);
   				Intent it = new Intent(MainActivity.this,TourismActivity.class);
   				it.putExtras(bundle);
   				MainActivity.this.startActivity(it);
            }else if(R.id.storyItem == v.getId()) { 
        		String storyId = (String) v.getTag();
        		// Stories open as web pages: the id is appended to the site root under "astory/".
        		String articleLink = LesConst.WEBSITE_ROOT + "astory/" + storyId;
   				Bundle bundle = new Bundle();
   				bundle.putString("article_link", articleLink);
   				Intent it = new Intent(MainActivity.this,ArticleActivity.class);
   				it.putExtras(bundle);
   				MainActivity.this.startActivity(it);
            }else if(R.id.listsItem == v.getId()) { 
        		String listId = (String) v.getTag();
   				Bundle bundle = new Bundle();
   				bundle.putString("list_id", listId);
   				Intent it = new Intent(MainActivity.this,TourismListActivity.class);
   				it.putExtras(bundle);
   				MainActivity.this.startActivity(it);
            }else if(R.id.tourismItem == v.getId()) { 
        		String proId = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", proId);
				Intent it = new Intent(MainActivity.this,TourismActivity.class);
				it.putExtras(bundle);
				MainActivity.this.startActivity(it);
            }else if(R.id.wishTourismBtn == v.getId()) { 
        		String proId = (String) v.getTag();
        		wishTourism(proId);
            }else if(R.id.highlightImage == v.getId()){
				// The tag is the index written by switchHighlightImage; each of the three indices
				// maps to one fixed product id below.
				int position = Utils.toIntValue(v.getTag());

				// Each highlight image links to a fixed product
            	String proId="";
            	if(position==0)
            		proId = "10781577240359902";
            	else if(position==1)
            		proId = "10779637405339598";
            	else if(position==2)
            		proId = "10783193507657182";
					
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", proId);
				Intent it = new Intent(MainActivity.this,TourismActivity.class);
				it.putExtras(bundle);
				MainActivity.this.startActivity(it);
            }else if(R.id.searchBtnBox == v.getId()) {
            	Intent it = new Intent(MainActivity.this,TourismSearchHintActivity.class);	    		
	    		MainActivity.this.startActivity(it);
            }else if(R.id.optsBtnBox == v.getId()) {
            	// The popup is inflated and wired only on the first tap, then reused, so later
            	// taps just show it again.
            	if(settingsWindow == null) {
            		View menuLayoutView = LayoutInflater.from(context).inflate(R.layout.home_popup_opts, null);

                    LinearLayout option1View = (LinearLayout) menuLayoutView.findViewById(R.id.popupOpt1);
                	option1View.setOnClickListener(activityListener);
                	
                	LinearLayout option3View = (LinearLayout) menuLayoutView.findViewById(R.id.popupOpt3);
                    option3View.setOnClickListener(activityListener);
                    
                    LinearLayout option4View = (LinearLayout) menuLayoutView.findViewById(R.id.popupOpt4);
                    option4View.setOnClickListener(activityListener);
                    
                    LinearLayout option5View = (LinearLayout) menuLayoutView.findViewById(R.id.popupOpt5);
                    option5View.setOnClickListener(activityListener);
                    
                    settingsWindow = new PopupWindow(menuLayoutView, LayoutParams.WRAP_CONTENT,
                    					LayoutParams.WRAP_CONTENT);
                    // Setting a background together with outside-touchable lets a touch outside
                    // the popup close it; focusable lets it take key events such as back.
                    settingsWindow.setBackgroundDrawable(new BitmapDrawable());
                    settingsWindow.setFocusable(true);
                    settingsWindow.setOutsideTouchable(true);
            	}
            	
            	// Anchored below the options button and shifted 160 pixels to the left.
            	settingsWindow.showAsDropDown(optsBtnBoxView, -160, 0);
            	settingsWindow.update();
            }else if(R.id.popupOpt1 == v.getId()) {
            	// settingsWindow is non-null here because its option views exist only once the
            	// popup has been built.
            	settingsWindow.dismiss();
            	Drawable downloadimg = getResources().getDrawable(R.drawable.tour_android);
            	shareTo(downloadimg);
            }else if(R.id.popupOpt3 == v.getId()) {
            	settingsWindow.dismiss();
            	// Adding a tourism entry requires login; otherwise the login popup opens instead.
            	if(AppConst.userState.isLoggedIn()) {
            		Intent it = new Intent(MainActivity.this,AddTourismActivity.class);
            		MainActivity.this.startActivity(it);
            	}else {
            		popupLoginWindow();
            	}
            	
            }else if(R.id.popupOpt4 == v.getId()) {
            	settingsWindow.dismiss();
            	Intent it = new Intent(MainActivity.this,FeedbackActivity.class);
				MainActivity.this.startActivity(it);
            }else if(R.id.popupOpt5 == v.getId()) {
            	settingsWindow.dismiss();
            	Intent it = new Intent(MainActivity.this,AboutUsActivity.class);
				MainActivity.this.startActivity(it);
            }
        }
    };
	
    /**
     * Sends the wish request on a new thread when logged in and returns at once; the result
     * reaches tourismWishHandler, which updates the buttons. Logged-out users get the login popup
     * and no request is made.
     */
    @Override
    protected void wishTourism(final String proId) {
    	if(AppConst.userState.isLoggedIn()) {
    		new Thread(){
       		     @Override
       		     public void run(){
       		    	WishTourismWS ws = new WishTourismWS();
       		    	String respData = ws.request(MainActivity.this.context, proId);
       				Message msg = new Message();
       				// The wrapped message carries pro_id and faved, which the handler uses to find
       				// and recolour the buttons.
       				MsgWrapper.wrap(respData, msg);
       				tourismWishHandler.sendMessage(msg);
       		     }
       		}.start();
    	}else {
    		popupLoginWindow();
    	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back on this screen finishes the activity after setting the exit flag, instead of
	    // passing the key to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	AppConst.userState.setExit(true);
			finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending reveal and the self-reposting rotation; without this the rotation
		// would keep rescheduling and touching views after destroy.
		pageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
//-----------------------------分享-------------------------

    private void shareTo(Drawable intentImg){
		String text = "扫描二维码或点击链接下载" + getResources().getString(R.string.app_name)
				+ "客户端：" + LesConst.WEBSITE_ROOT + "download/app/android/Tour.apk";

		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_SUBJECT,text);
		it.putExtra(Intent.EXTRA_TEXT,text);
		// The same text goes into subject, body, SMS body and an extra key, so whichever field the
		// receiving app reads carries the message.
		it.putExtra("sms_body",text);
		// The new-task flag allows the send intent to start a task of its own.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
		it.putExtra("Kdescription",text);
		it.setType("image/*");


		Bitmap bitmap=null;
		try {
			bitmap= ImageUtil.drawableToBitmap(intentImg);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 0 does not lower the image quality.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
			byte[] bArr = os.toByteArray();

			File f = createImageFile();
			// The stream is closed in finally so the file handle is released even if the write
			// fails.
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(bArr);
			} finally {
				out.close();
			}

			// A file Uri is attached, so the receiving app must read the image straight from that
			// path.
			Uri uri = Uri.fromFile(f);
			it.putExtra(Intent.EXTRA_STREAM,uri);
			startActivity(Intent.createChooser(it, "分享" + getResources().getString(R.string.app_name) + "到社交媒体"));
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
