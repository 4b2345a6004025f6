/*
 * Base screen that list screens extend to share navigation, login state, popup panels, row wish
 * toggling, the unread-message badge and ads. onCreate builds four Handlers on the main thread and
 * starts a worker thread that fetches the new-message count once. Network work (message count,
 * silent login, wish, logout) produces JSON that MsgWrapper turns into a Message; that Message is
 * posted to the matching handler, which updates views or the shared AppConst.userState. Every tab
 * click and the confirm and close-ad buttons go through rootActivityListener, which reads the "on"
 * tag set by the nav-bar inflaters to skip reopening the current tab. Subclasses must assign
 * bannerContainerView before initBanner, and the badge shows only if a tourism nav bar was
 * inflated before the count arrives.
 */
package com.quararo.activity.base;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.HelpActivity;
import com.quararo.LoginActivity;
import com.quararo.LoginSignUpActivity;
import com.quararo.MainActivity;
import com.quararo.R;
import com.quararo.SettingsActivity;
import com.quararo.SignUpActivity;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.farmer.FarmerMeActivity;
import com.quararo.farmer.MyInboxActivity;
import com.quararo.farmer.MyIncomesActivity;
import com.quararo.farmer.MyTourismListActivity;
import com.quararo.profile.MyBookingsActivity;
import com.quararo.profile.MyMsgsActivity;
import com.quararo.profile.MyTourismWishesActivity;
import com.quararo.profile.ProfileHomeActivity;
import com.quararo.state.ProductEditState;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.tourism.TourismMeActivity;
import com.quararo.tourism.TourismSearchHintActivity;
import com.quararo.util.AsyncImageLoader;
import com.quararo.util.AsyncImageLoader.ImageCallback;
import com.quararo.util.ImageUtil;
import com.quararo.util.PictureUtil;
import com.quararo.webservice.endpoint.SilentLoginWS;
import com.quararo.webservice.endpoint.profile.LogoutWS;
import com.quararo.webservice.endpoint.profile.MyNewMsgCountWS;
import com.quararo.webservice.endpoint.tourism.WishTourismWS;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ListActivityBase extends ListActivity {
	protected static final int PROFILE_PHOTO_WIDTH_HEIGHT = 100;
	/**
	 * This activity held as a Context for inflaters, dialogs and web-service calls, including
	 * calls made from the worker threads in pullMsgData and wishTourism.
	 */
	private final Context context = this;
	/**
	 * Static, so one value is shared by every instance of every subclass and outlives any single
	 * screen.
	 */
	public static ProductEditState proEditStateSaved;
	/**
	 * Set by inflateTourismBottomNavBar; the active tab's view carries the tag "on", and the
	 * others keep a null tag.
	 */
	protected RelativeLayout homeTab1View;
    protected RelativeLayout homeTab2View;
    protected RelativeLayout homeTab3View;
    protected RelativeLayout homeTab4View;
    protected RelativeLayout homeTab5View;
	/**
	 * Set by inflateBizBottomNavBar or inflateFarmerBottomNavBar; only the former marks an active
	 * tab with "on".
	 */
	protected RelativeLayout farmerTab1View;
    protected RelativeLayout farmerTab2View;
    protected RelativeLayout farmerTab3View;
    /**
     * Icon views are looked up only for the active tab, so the icon fields of the other tabs stay
     * null.
     */
    protected ImageView homeBtnView;
    protected ImageView homeTab2BtnView;
    protected ImageView homeTab3BtnView;
    protected ImageView homeTab4BtnView;
    protected ImageView homeTab5BtnView;
    protected ImageView tourismBtnView;
    protected ImageView incomeBtnView;
    protected ImageView meBtnView;
    protected ImageView shutAdsBtnView;
    /**
     * Badge views, null until inflateTourismBottomNavBar runs; msgHandler checks both for null
     * before touching them.
     */
    protected TextView msgCountView;
    protected TextView newMsgCountView;
    /**
     * Replaced on each popupConfirmWindow call, and closed by rootActivityListener when the
     * confirm button is tapped.
     */
    protected CommonDialog confirmDialogView;
	protected CommonDialog exitDialogView;
	/**
	 * Neither container is assigned in this class; a subclass must set them before initBanner or
	 * the close-ad button is used.
	 */
	protected FrameLayout bannerContainerBoxView;
	protected RelativeLayout bannerContainerView;
	
	/**
	 * Read once when the instance is constructed, so a page-size change in userState only affects
	 * screens created afterwards.
	 */
	protected int pageSize = AppConst.userState.getResultPageSize();
	/**
	 * Each handler is created in onCreate with no Looper argument, so it is bound to the main
	 * thread and may touch views.
	 */
	protected Handler msgHandler;
	protected Handler silentLoginHandler;
	protected Handler productWishHandler;
	protected Handler logoutHandler;
	/**
	 * Each show method builds a fresh dialog and overwrites its field; the click listeners cancel
	 * whatever the field holds at click time.
	 */
	private FullScreenDialog loginSignupDialogView;
	private FullScreenDialog meDialogView;
	private FullScreenDialog farmerDialogView;
	
	/**
	 * Returns the device API level taken from Build.VERSION.SDK_INT, with 0 as the starting value.
	 */
	protected int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Reads versionName for this app's own package from the PackageManager; any exception is
	 * printed and null is returned.
	 */
	protected String getVersionName() {
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			// Flags of 0 ask for no extra package details, which is enough for versionName.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects a status in what and the unread count as a string under "mc". For "3" both badge
		// views become visible and newMsgCountView shows "3"; for "0" nothing is changed, so a
		// badge hidden by the layout stays hidden. Any exception is swallowed.
		msgHandler = new MessageHandler() {
	        public void handleMessage(Message msg) {
	            try {
	            	int what = msg.what;
	            	Bundle data = msg.getData();
	            	
	            	// Any status other than LesConst.YES is ignored without feedback.
	            	if (what == LesConst.YES) {
	            		String newMsgCount = data.getString("mc");
	            		if (Utils.toIntValue(newMsgCount) > 0 ) {
	            			if (msgCountView != null) {
	            				msgCountView.setVisibility(View.VISIBLE);
	            			}
	            			
	            			if (newMsgCountView != null) {
	            				newMsgCountView.setText(newMsgCount);
		            			newMsgCountView.setVisibility(View.VISIBLE);
	            			}
	            		}
	            	}
	            } catch (Exception e) {
	            	
	            }
	        }
		};
		// On a YES reply, copies the user fields from the Bundle into the shared userState and
		// marks it logged in; other replies and exceptions leave the current login state
		// unchanged.
		this.silentLoginHandler = new MessageHandler() {
	        public void handleMessage(Message msg) {
	            try {
	            	int what = msg.what;
	            	
	            	if (what == LesConst.YES) {
	            		Bundle data = msg.getData();
	            		
	            		// 0 is passed as the fallback user id for a missing or unparsable "uid".
	            		long userId = Utils.toLongValue(data.getString("uid"), 0);
	            		String userName = data.getString("uname");
	            		String userPhoto = data.getString("uphoto");
	            		int hasUphoto = Utils.toIntValue(data.getString("hasuphoto"));
	            		String userPhone = data.getString("uphone");
	            		
	            		AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUphoto, userPhone);
	            	}
	            } catch (Exception e) {
	            }
	        }
		};
		
		// Handles the reply to wishTourism. On YES, it finds each row whose wish button tag equals
		// "pro_id" and sets rfav when "faved" is YES and gfav otherwise. On failure, it shows the
		// server's error text or a generic message. If pro_id is missing, productId.equals throws,
		// and the catch shows saving_failed.
		this.productWishHandler = new MessageHandler() {
	        public void handleMessage(Message msg) {
	            try {
	            	int what = msg.what;
	            	Bundle data = msg.getData();
	            	
	            	if (what == LesConst.YES) {
	            		String productId = data.getString("pro_id");
	            		int faved = Utils.toIntValue(data.getString("faved"));
	                	
		                // When faved is YES, the product is in the wish list.
	                	ListView lv = ListActivityBase.this.getListView();
	                	// Only adapter positions 0 to getChildCount()-1 are checked, and each item
	                	// is cast to View; null items and rows without a wishBtn are skipped.
	                	int len = lv.getChildCount();
	                	for (int i=0; i<len; i++) {
	                		View view = (View)lv.getItemAtPosition(i);
	                		if (view == null) continue; // may be null
	             			Button wishButton = (Button)view.findViewById(R.id.wishBtn);
	                		if (wishButton != null) {
	                			// The row adapter must store the product id string as the wish
	                			// button's tag for the match to work.
	                			if (productId.equals((String)wishButton.getTag())) {
	                				if (faved == LesConst.YES) {
				                		wishButton.setBackgroundResource(R.drawable.rfav);
				                	}
				                	else {
				                		wishButton.setBackgroundResource(R.drawable.gfav);
				                	}
	                			}
	                		}
	                	}
	            	}
	            	else {
	            		// Server error text under ERROR_500 takes priority, and the early return
	            		// stops the generic message from also appearing.
	            		String errMsg = msg.getData().getString(LesConst.ERROR_500);
	            		if (!Utils.isNullOrEmpty(errMsg)) {
		                    Toast.makeText(ListActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
		                    return;
		                }
		                Toast.makeText(ListActivityBase.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
	            	}
	            } catch (Exception e) {
	                // Covers both exceptions from the Bundle lookups and a failed cast of a list
	                // item to View.
	                Toast.makeText(ListActivityBase.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
	            }
	        }
		};
		
		// On YES, resets userState to logged-out values (id 0, empty strings, hasUphoto NO) and
		// empties log_ui.pntar.ini. addLoggedUser and silentLogin then find no stored credentials.
		// A failed reply leaves local state logged in and only shows a toast.
		logoutHandler = new MessageHandler() {
	        public void handleMessage(Message msg) {
	            try {
	            	int what = msg.what;
	            	
	            	if (what == LesConst.YES) {
            			// Clear the data of userState.
	            		AppConst.userState.setLoggedIn(false, 0, "", "", LesConst.NO, "");
            			// Clear login status.
            			Utils.saveFile(ListActivityBase.this, "log_ui.pntar.ini", "");
	            	}
	            	else {
	            		// Same error order as productWishHandler: server text first, then
	            		// DATA_UNLOADED.
	            		String errMsg = msg.getData().getString(LesConst.ERROR_500);
	            		if (!Utils.isNullOrEmpty(errMsg)) {
		                    Toast.makeText(ListActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
		                    return;
		                }
		                Toast.makeText(ListActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
	            	}
	            	
	            } catch (Exception e) {
	                Toast.makeText(ListActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
	            }
	        }
		};
		
		// Runs once per onCreate. If the reply arrives before a subclass inflates its nav bar, the
		// badge fields are still null and the count is dropped.
		MessageThread messageThread = new MessageThread();
		messageThread.start();
	}
	
	@Override
    protected void onRestart() {
    	super.onRestart();
    	// The exit flag in the shared userState lets one screen ask the whole stack to close: each
    	// base activity finishes itself when it comes back to the front.
    	if (AppConst.userState.isExit()) {
    		finish();
    	}
    }
	
	/**
	 * Runs on MessageThread. MsgWrapper fills resp's what and data from the JSON. If the request
	 * throws, the exception is only printed and resp is still sent unchanged, so msgHandler acts
	 * only if its default what equals LesConst.YES.
	 */
	private void pullMsgData(Message resp) {
        try {
        	MyNewMsgCountWS plService = new MyNewMsgCountWS();

            MsgWrapper.wrap(plService.request(context), resp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * An inner (non-static) class, so run() can reach pullMsgData and msgHandler of the enclosing
	 * activity.
	 */
	class MessageThread extends Thread {

        public void run() {
            final Message msg = new Message();
        	
            pullMsgData(msg);
            // Posting hands the result to the main thread, the only thread on which msgHandler may
            // change the badge views.
            ListActivityBase.this.msgHandler.sendMessage(msg);
        }
    }
	
	/**
	 * An empty Handler base for the anonymous handlers in onCreate; it is public and static, so it
	 * holds no reference to an activity itself.
	 */
	public static class MessageHandler extends Handler {
        protected MessageHandler() {
        }
        public void handleMessage(Message msg) {
        }
    }
	
	/**
	 * Closes only this screen; other activities in the stack stay.
	 */
	public void back() {
		this.finish();
	}
	
	/**
	 * Because a non-null parent makes inflate attach the bar and return the parent itself, the
	 * lookups below search the whole parent; with a null parent, the bar's own root is returned.
	 * tabToActivate from 1 to 5 picks the tab that gets its alternate icon and the "on" tag; any
	 * other value activates none.
	 */
	protected View inflateTourismBottomNavBar(int tabToActivate, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(context);
		View bottomNavigationBarView = factory.inflate(R.layout.tourism_bottom_nav_bar, parent);
		
		// Tab 1 - Home
        this.homeTab1View = (RelativeLayout)bottomNavigationBarView.findViewById(R.id.homeTab1);
        this.homeTab1View.setOnClickListener(rootActivityListener);
        // The "on" tag is what rootActivityListener checks to avoid restarting the screen that is
        // already showing.
        if (tabToActivate == 1) {
	        this.homeBtnView = (ImageView)bottomNavigationBarView.findViewById(R.id.homeBtn);
	        this.homeBtnView.setImageResource(R.drawable.home_off);
	        this.homeTab1View.setTag("on");
        }
        
        // Tab 2 - Search
        this.homeTab2View = (RelativeLayout)bottomNavigationBarView.findViewById(R.id.homeTab2);
        this.homeTab2View.setOnClickListener(rootActivityListener);
        if (tabToActivate == 2) {
	        this.homeTab2BtnView = (ImageView)bottomNavigationBarView.findViewById(R.id.homeTab2Btn);
	        this.homeTab2BtnView.setImageResource(R.drawable.search_new);
	        this.homeTab2View.setTag("on");
        }
        
        // Tab 3 - Message
        this.homeTab3View = (RelativeLayout)bottomNavigationBarView.findViewById(R.id.homeTab3);
        this.homeTab3View.setOnClickListener(rootActivityListener);
        if (tabToActivate == 3) {
	        this.homeTab3BtnView = (ImageView)bottomNavigationBarView.findViewById(R.id.homeTab3Btn);
	        this.homeTab3BtnView.setImageResource(R.drawable.message);
	        this.homeTab3View.setTag("on");
        }
        // Show count of msgs.
        this.msgCountView = (TextView)bottomNavigationBarView.findViewById(R.id.msgCount);
        this.newMsgCountView = (TextView)findViewById(R.id.msgCount);
        
        // Tab 4 - Booking
        this.homeTab4View = (RelativeLayout)bottomNavigationBarView.findViewById(R.id.homeTab4);
        this.homeTab4View.setOnClickListener(rootActivityListener);
        if (tabToActivate == 4) {
	        this.homeTab4BtnView = (ImageView)bottomNavigationBarView.findViewById(R.id.homeTab4Btn);
	        this.homeTab4BtnView.setImageResource(R.drawable.travel_home_green);
	        this.homeTab4View.setTag("on");
        }
        
        // Tab 5 - Me
        this.homeTab5View = (RelativeLayout)bottomNavigationBarView.findViewById(R.id.homeTab5);
        this.homeTab5View.setOnClickListener(rootActivityListener);
        if (tabToActivate == 5) {
	        this.homeTab5BtnView = (ImageView)bottomNavigationBarView.findViewById(R.id.homeTab5Btn);
	        this.homeTab5BtnView.setImageResource(R.drawable.me);
	        this.homeTab5View.setTag("on");
        }
        
        return bottomNavigationBarView;
	}
	
	/**
	 * Same scheme as the tourism bar with three tabs: 1 swaps in the order icon, 2 the income icon
	 * and 3 the me icon, each also tagging its tab "on".
	 */
	protected View inflateBizBottomNavBar(int tabToActivate, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(context);
		View farmerBottomNavigationBarView = factory.inflate(R.layout.farmer_bottom_nav_bar, parent);
		
		// Tab 1
        this.farmerTab1View = (RelativeLayout)farmerBottomNavigationBarView.findViewById(R.id.farmerTab1);
        this.farmerTab1View.setOnClickListener(rootActivityListener);
        if (tabToActivate == 1) {
	        tourismBtnView = (ImageView)farmerBottomNavigationBarView.findViewById(R.id.tourismBtn);
	        tourismBtnView.setImageResource(R.drawable.order);
	        farmerTab1View.setTag("on");
        }
        
        // Tab 2
        this.farmerTab2View = (RelativeLayout)farmerBottomNavigationBarView.findViewById(R.id.farmerTab2);
        this.farmerTab2View.setOnClickListener(rootActivityListener);
        if (tabToActivate == 2) {
	        incomeBtnView = (ImageView)farmerBottomNavigationBarView.findViewById(R.id.incomeBtn);
	        incomeBtnView.setImageResource(R.drawable.income_new);
	        farmerTab2View.setTag("on");
        }
        
        // Tab 3
        this.farmerTab3View = (RelativeLayout)farmerBottomNavigationBarView.findViewById(R.id.farmerTab3);
        this.farmerTab3View.setOnClickListener(rootActivityListener);
        if (tabToActivate == 3) {
	        meBtnView = (ImageView)farmerBottomNavigationBarView.findViewById(R.id.meBtn);
	        meBtnView.setImageResource(R.drawable.me);
	        farmerTab3View.setTag("on");
        }
        
        return farmerBottomNavigationBarView;
	}
	
	/**
	 * For layouts that already contain the farmer bar in the content view. It only wires listeners
	 * and marks no tab "on", so tapping tab 1 or 2 always starts its activity, tab 2 only when
	 * logged in.
	 */
	protected void inflateFarmerBottomNavBar() {
		// Tab 1
        this.farmerTab1View = (RelativeLayout)findViewById(R.id.farmerTab1);
        this.farmerTab1View.setOnClickListener(rootActivityListener);
        
        // Tab 2
        this.farmerTab2View = (RelativeLayout)findViewById(R.id.farmerTab2);
        this.farmerTab2View.setOnClickListener(rootActivityListener);
        
        // Tab 3
        this.farmerTab3View = (RelativeLayout)findViewById(R.id.farmerTab3);
        this.farmerTab3View.setOnClickListener(rootActivityListener);
	}
	
	/**
	 * Dispatches on the clicked view id. Each tab starts its target activity on top of this one,
	 * without finishing it, unless that tab is tagged "on". For example, on a screen built with
	 * tab 3 active, tapping homeTab3 does nothing and tapping homeTab4 opens MyBookingsActivity.
	 */
	protected OnClickListener rootActivityListener = new OnClickListener() {
        public void onClick(View v) {
        	if (R.id.confirmDialogBtn == v.getId()) {
        		confirmDialogView.cancel();
        	}
        	else if (R.id.homeTab1 == v.getId()) {
				// An inactive tab's tag is null, and "on".equals(null) is false, so the activity
				// is started.
				if(!"on".equals((String)homeTab1View.getTag())){
					Intent simpleActivity 
			    	= new Intent(ListActivityBase.this,
			    			MainActivity.class);
					startActivity(simpleActivity);
				}
			}
			else if (R.id.homeTab2 == v.getId()) {
				if(!"on".equals((String)homeTab2View.getTag())){
					Intent simpleActivity 
			    	= new Intent(ListActivityBase.this,
			    			TourismSearchHintActivity.class);
					startActivity(simpleActivity);
				}
			}
			else if (R.id.homeTab3 == v.getId()) {
				if(!"on".equals((String)homeTab3View.getTag())){
					Intent simpleActivity 
			    	= new Intent(ListActivityBase.this,
			    			MyMsgsActivity.class);
					startActivity(simpleActivity);
				}
			}
			else if (R.id.homeTab4 == v.getId()) {
				if(!"on".equals((String)homeTab4View.getTag())){
					Intent simpleActivity 
			    	= new Intent(ListActivityBase.this,
			    			MyBookingsActivity.class);
					startActivity(simpleActivity);
				}
			}
			else if (R.id.homeTab5 == v.getId()) {
				// Tab 5 ignores the "on" tag and always opens TourismMeActivity, even when it is
				// the active tab.
				showMePanel();
			}
			else if (R.id.farmerTab1 == v.getId()) {
				if(!"on".equals((String)farmerTab1View.getTag())){
					Intent simpleActivity 
			    	= new Intent(ListActivityBase.this,
			    			MyTourismListActivity.class);
					startActivity(simpleActivity);
				}
			}
			else if (R.id.farmerTab2 == v.getId()) {
				// Business tabs 2 and 3 require login; when logged out, the login/signup panel is
				// shown instead of the target screen.
				if(AppConst.userState.isLoggedIn()) {
					if(!"on".equals((String)farmerTab2View.getTag())){
						Intent simpleActivity 
				    	= new Intent(ListActivityBase.this,
				    			MyIncomesActivity.class);
						startActivity(simpleActivity);
					}
				}
				else {
					popupLoginWindow();
				}
			}
			else if (R.id.farmerTab3 == v.getId()) {
				if(AppConst.userState.isLoggedIn()) {
					showFarmerPanelActivity();
				}
				else {
					popupLoginWindow();
				}
			}
			else if (R.id.shutAdsBtn == v.getId()) {
				// Removes and destroys the banner and clears bv, so a later initBanner builds a
				// fresh one; then the whole box is hidden.
				bannerContainerView.removeAllViews();
				if(bv != null){
					bv.destroy();
					bv = null;
				}
				bannerContainerBoxView.setVisibility(View.GONE);
			}
        }
    };
    
    /**
     * A null or empty message keeps the default text from confirm_dialog. The confirm button goes
     * through rootActivityListener, which cancels whichever dialog confirmDialogView holds at that
     * time.
     */
    protected void popupConfirmWindow(String message) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.confirm_dialog, null);
        final TextView messageView = (TextView) textEntryView.findViewById(R.id.tipText);
        
        if (!Utils.isNullOrEmpty(message)) {
        	messageView.setText(message);
        }
        TextView confirmButton = (TextView) textEntryView.findViewById(R.id.confirmDialogBtn);
        confirmButton.setOnClickListener(rootActivityListener);

        // The previous dialog is dismissed first because the field is the only reference used to
        // close it; once overwritten, the old one could no longer be closed.
        if (confirmDialogView != null) {
        	confirmDialogView.dismiss();
        }
        confirmDialogView = new CommonDialog(context, textEntryView);
		
        confirmDialogView.show();
	}
	
	
	/**
	 * ImageGetter for Html.fromHtml. It opens the URL and decodes the stream on the calling
	 * thread, so it blocks until the download ends. Any failure returns null. Bounds are set to
	 * the intrinsic size because a Drawable with empty bounds draws nothing.
	 */
	protected Html.ImageGetter imageGetter = new Html.ImageGetter() {  
        public Drawable getDrawable(String source) {  
            Drawable drawable = null;  
            URL url;  
            try {  
                url = new URL(source);  
                InputStream is = url.openStream();
                try {
                    drawable = Drawable.createFromStream(is, ""); // 获取网路图片  
                } finally {
                    // Closing in finally releases the connection stream even when decoding throws.
                    is.close();
                }
            } catch (Exception e) {  
                return null;  
            }  
            if(drawable == null) return null;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            return drawable;  
        }  
    };  
    
    /**
     * Each activity instance has its own loader.
     */
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();  
    
    /**
     * loadDrawable either returns a cached drawable at once or returns null and later calls
     * imageLoaded. The callback path converts the image to a bitmap and passes it through
     * getRoundedCornerBitmap with 0.0F. The cached path sets the drawable as it is.
     */
    public void loadImage(final ImageView imageView, String imageUrl) {
    	Drawable cachedImage = this.asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() { 
	            public void imageLoaded(Drawable imageDrawable) { 
	            	Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
	        		Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 0.0F);
					imageView.setImageBitmap(roundBitmap); 
	            }             
	    }); 
		    
	    if(cachedImage != null) { 
	    	imageView.setImageDrawable(cachedImage); 
	    } 
    }
    
	protected File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "photo_" + timeStamp + ".png";
		// Only builds the path; nothing is created or written to disk here.
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		return image;
	}
	
	/**
	 * Maps 1 to 4 to the matching visible_N string; every other value, including 0 and negatives,
	 * falls back to visible_0.
	 */
	protected String visibleText(int visible) {
		String visibleText = getResources().getString(R.string.visible_0);
		if (visible == 1) {
			visibleText = getResources().getString(R.string.visible_1);
		}
		else if (visible == 2) {
			visibleText = getResources().getString(R.string.visible_2);
		}
		else if (visible == 3) {
			visibleText = getResources().getString(R.string.visible_3);
		}
		else if (visible == 4) {
			visibleText = getResources().getString(R.string.visible_4);
		}
		return visibleText;
	}
	
	/**
	 * Only the first id in the list counts. String.split treats OBJECT_SP as a regular expression.
	 * For example, "2", then the separator, then "0" gives act_2. A null or empty input leaves
	 * actId at -1, and ids outside 0 to 3 also give an empty string.
	 */
	protected String activityText(String activities) {
		String[] actIds = null;
		if (!Utils.isNullOrEmpty(activities)) {
			actIds = activities.split(LesConst.OBJECT_SP);
		}
		int actId = -1;
		if (actIds != null && actIds.length > 0) {
			actId = Utils.toIntValue(actIds[0]);
		}
		String proActivityInfo = "";
		if (actId == 0) {
			proActivityInfo = getResources().getString(R.string.act_0);
		}
		else if (actId == 1) {
			proActivityInfo = getResources().getString(R.string.act_1);
		}
		else if (actId == 2) {
			proActivityInfo = getResources().getString(R.string.act_2);
		}
		else if (actId == 3) {
			proActivityInfo = getResources().getString(R.string.act_3);
		}
		return proActivityInfo;
	}
	
	/**
	 * Always adds log_ui with the current user id. cookie_un and cookie_up are added only when
	 * log_ui.pntar.ini holds a name and a password that both decode to non-empty text; the file is
	 * read as name, separator, password.
	 */
	protected void addLoggedUser(Map<String, String> variables){
		long logUI = AppConst.userState.getUserId();
		variables.put("log_ui", logUI+"");
		String userName = "";
		String userPass = "";
		String userInfo = Utils.readTxtFile(this, "log_ui.pntar.ini");
		if(!Utils.isNullOrEmpty(userInfo)){
			String[] userDetail = userInfo.split(LesConst.OBJECT_SP);
			// The two-argument decodeUTF8 is given "" as its fallback, so the emptiness checks
			// below cover failed decoding too.
			userName = Utils.decodeUTF8(userDetail[0], "");
			if(userDetail.length > 1){
				userPass = Utils.decodeUTF8(userDetail[1], "");
			}
		}
		if(!Utils.isNullOrEmpty(userName) && !Utils.isNullOrEmpty(userPass)){
			variables.put("cookie_un", userName);
			variables.put("cookie_up", userPass);
		}
	}
	
	/**
	 * Uses the activity context, so the toast is tied to this screen's context.
	 */
	protected void showShortToast(String msg){
		Toast mrToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);  
		mrToast.show();	
	}
	
	protected void showLongToast(String msg){
		Toast mrToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);  
		mrToast.show();	
	}
	
	/**
	 * Uses the context argument rather than the field. The dialog is not cancelable, so the back
	 * key does not close it and the caller must dismiss it. The spinner animation starts before
	 * the dialog is shown.
	 */
	protected Dialog createLoadingDialog(Context context, String msg) {
		Dialog mrDialog;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loadingImg);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		
		mrDialog = new Dialog(context, R.style.loading_dialog);
		mrDialog.setCancelable(false);
		// Only the inner dialog_view layout becomes the content, sized to fill the dialog window.
		mrDialog.setContentView(layout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		// A transparent decor background means only the layout's own background is visible around
		// the spinner.
		mrDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		return mrDialog;
	}
	
	/**
	 * Reads stored credentials and a stored user id, sends the request on the calling thread, and
	 * posts the reply to silentLoginHandler, which updates userState on the main thread. With
	 * neither a name-and-password pair nor a stored uid, no request is made. Exceptions are only
	 * printed.
	 */
	protected void silentLogin(){
		try{
			String cookieUser = null;
			String cookiePass = null;
			String userInfo = Utils.readTxtFile(this, "log_ui.pntar.ini");
			if(!Utils.isNullOrEmpty(userInfo)){
				String[] userDetail = userInfo.split(LesConst.OBJECT_SP);
				// Uses the one-argument decodeUTF8 overload, unlike addLoggedUser.
				cookieUser = Utils.decodeUTF8(userDetail[0]);
				if(userDetail.length > 1){
					cookiePass = Utils.decodeUTF8(userDetail[1]);
				}
			}
			String uid = Utils.readTxtFile("log_uid.pntar.ini");
			
			SilentLoginWS plService = new SilentLoginWS();
			// When the name and password are both present, the uid is sent alongside them.
			// Example: a file holding only a name gives a null password, so this branch is skipped
			// and the uid branch runs if a uid was stored.
			if (!Utils.isNullOrEmpty(cookieUser) && !Utils.isNullOrEmpty(cookiePass)){
	        	String json = plService.request(cookieUser, cookiePass, uid);
	        	final Message msg = new Message();
	            MsgWrapper.wrap(json, msg);
	        	silentLoginHandler.sendMessage(msg);
			} else if (!Utils.isNullOrEmpty(uid)){
				// This path sends the uid with whatever credentials were read, which may be null.
				String json = plService.request(cookieUser, cookiePass, uid);
	        	final Message msg = new Message();
	            MsgWrapper.wrap(json, msg);
	        	silentLoginHandler.sendMessage(msg);
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Builds a new panel on each call and overwrites loginSignupDialogView. The signup and login
	 * buttons start their activity and then cancel the panel; the close icon only cancels it.
	 */
	public void popupLoginWindow() {
        LayoutInflater factory = LayoutInflater.from(context);
        
        final View loginSignupPanel = factory.inflate(R.layout.login_signup_panel, null);

        loginSignupDialogView = new FullScreenDialog(context, loginSignupPanel);
        loginSignupDialogView.getWindow().setGravity(119);
        
        ImageView closeDialog = (ImageView)loginSignupPanel.findViewById(R.id.closeLoginSignupBtn);
		closeDialog.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				loginSignupDialogView.cancel();
			}
		});
		
		Button signupBtn = (Button)loginSignupPanel.findViewById(R.id.signupBtn);
		signupBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent signUpActivity 
		    	= new Intent(ListActivityBase.this,
		    			SignUpActivity.class);
				startActivity(signUpActivity);
				loginSignupDialogView.cancel();
			}
		});
		
		Button loginBtn = (Button)loginSignupPanel.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent loginActivity 
		    	= new Intent(ListActivityBase.this,
		    			LoginActivity.class);
				startActivity(loginActivity);
				loginSignupDialogView.cancel();
			}
		});
        
        loginSignupDialogView.show();
	}
	
	/**
	 * Logged-out users get the login panel and no request. Logged-in users get a worker thread
	 * that sends the product id and posts the reply to productWishHandler. That handler sets the
	 * row icon from the "faved" value in the reply.
	 */
	protected void wishTourism(final String productId){
		if(AppConst.userState.isLoggedIn()){
			Thread thread = new Thread() {
		        @Override
		        public void run() {
		        	WishTourismWS plService = new WishTourismWS();
		        	// The request runs on the worker thread and reads context from there.
		        	String json = plService.request(context, productId);
		        	final Message msg = new Message();
		            MsgWrapper.wrap(json, msg);
		        	productWishHandler.sendMessage(msg);
		        }
	    	};
	        thread.start();
		}
		else{
			popupLoginWindow();
		}
	}
	
	/**
	 * The try block covers only creating and starting the thread; an exception thrown inside run()
	 * is not caught here. Local login state is cleared by logoutHandler only on a YES reply.
	 */
	protected void logout(){
		try {
        	Thread thread = new Thread() {
	            @Override
	            public void run() {
	            	LogoutWS plService = new LogoutWS();
	            	String json = plService.request();
	            	final Message msg = new Message();
	                MsgWrapper.wrap(json, msg);
	            	logoutHandler.sendMessage(msg);
	            }
	        };
	        thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Opens FarmerMeActivity as a full screen.
	 */
	protected void showFarmerPanelActivity(){
		Intent farmerMeActivity 
		= new Intent(this, FarmerMeActivity.class);
		startActivity(farmerMeActivity);
	}
	
	/**
	 * Each item checks login at tap time, because the state can change while the panel is open. A
	 * logged-out tap shows a short toast and goes to MainActivity. Every item cancels the panel
	 * afterwards, and tapping bgBox cancels it directly.
	 */
	protected void showFarmerPanelPop(){
		LayoutInflater factory = LayoutInflater.from(context);
        
        final View farmerPanel = factory.inflate(R.layout.farmer_panel, null);

        farmerDialogView = new FullScreenDialog(context, farmerPanel);
        farmerDialogView.getWindow().setGravity(119);
        
        TextView bgBoxView = (TextView) farmerPanel.findViewById(R.id.bgBox);
        bgBoxView.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	farmerDialogView.cancel();
		    }
		});
		
		// boss profile pic
		ImageView tlms_boss_profile_pic = (ImageView)farmerPanel.findViewById(R.id.mePic);
		// The photo is requested whatever the login state; the URL may be empty, and it is passed
		// to loadImage as it is.
		String url = AppConst.userState.getUserPhoto();
		loadImage(tlms_boss_profile_pic, url);
		
		FrameLayout profilePicBox = (FrameLayout) farmerPanel.findViewById(R.id.profilePicBox);
		profilePicBox.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent intent = new Intent(ListActivityBase.this
							, ProfileHomeActivity.class);
					startActivity(intent);
				}
				else {
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(ListActivityBase.this,
				        	MainActivity.class);
					startActivity(intent);
				}
				farmerDialogView.cancel();
			}
		});
		
		TextView inboxView = (TextView) farmerPanel.findViewById(R.id.inbox);
		inboxView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent intent = new Intent(ListActivityBase.this
						, MyInboxActivity.class);
					startActivity(intent);
				}
				else {
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(ListActivityBase.this,
				        	MainActivity.class);
					startActivity(intent);
				}
				farmerDialogView.cancel();
			}
		});
		TextView settingsView = (TextView) farmerPanel.findViewById(R.id.settings);
		settingsView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent intent = new Intent(ListActivityBase.this
							, SettingsActivity.class);
					startActivity(intent);
				}
				else {
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(ListActivityBase.this,
				        	MainActivity.class);
					startActivity(intent);
				}
				farmerDialogView.cancel();
			}
		});
		
		TextView helpView = (TextView) farmerPanel.findViewById(R.id.help);
		helpView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent intent = new Intent(ListActivityBase.this
							, HelpActivity.class);
					startActivity(intent);
				}
				else {
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(ListActivityBase.this,
				        	MainActivity.class);
					startActivity(intent);
				}
				farmerDialogView.cancel();
			}
		});
		// The panel is cancelled before MainActivity starts, with the "switching" extra set to
		// LesConst.YES as a string.
		RelativeLayout switchBox = (RelativeLayout) farmerPanel.findViewById(R.id.switchBox);
		switchBox.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				farmerDialogView.cancel();
    			Bundle bundle = new Bundle();
				bundle.putString("switching", LesConst.YES + "");
				
				Intent farmerTourismActivity = new Intent(ListActivityBase.this
    	    			, MainActivity.class);
				farmerTourismActivity.putExtras(bundle);
				startActivity(farmerTourismActivity);
			}
		});

		farmerDialogView.show();
	}
	
	/**
	 * Panel for the tourist side. howTo and whySell only close it, and the other items close it
	 * and open their screen. When logged in with a non-empty photo URL, showProfile swaps the logo
	 * and login box for the profile picture and the switch box.
	 */
	private void showTourismMePanel() {
        LayoutInflater factory = LayoutInflater.from(context);
        
        final View myTourismPanel = factory.inflate(R.layout.tourism_me_panel, null);

        meDialogView = new FullScreenDialog(context, myTourismPanel);
        meDialogView.getWindow().setGravity(119);
        
        TextView bgBoxView = (TextView) myTourismPanel.findViewById(R.id.bgBox);
        bgBoxView.setOnTouchListener(new View.OnTouchListener() {
		    // Fires on the first touch event (the down event). Returning false leaves the event
		    // unconsumed.
		    public boolean onTouch(View view, MotionEvent motionevent) {
		    	meDialogView.cancel();
		    	return false;
		    }
		});
        
        
        TextView settingsView = (TextView) myTourismPanel.findViewById(R.id.settings);
    	settingsView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
				Intent intent = new Intent(ListActivityBase.this
						, SettingsActivity.class);
				startActivity(intent);
			}
		});
    	
    	TextView howToView = (TextView) myTourismPanel.findViewById(R.id.howTo);
    	howToView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
			}
		});
    	
    	TextView whySellView = (TextView) myTourismPanel.findViewById(R.id.whySell);
    	whySellView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
			}
		});
    	
    	TextView earnWithBodyView = (TextView) myTourismPanel.findViewById(R.id.wishesList);
    	earnWithBodyView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
    			Intent intent = new Intent(ListActivityBase.this
    					, MyTourismWishesActivity.class);
				startActivity(intent);
			}
		});
    	
    	TextView postTourismView = (TextView) myTourismPanel.findViewById(R.id.postTourism);
    	postTourismView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
				Intent intent = new Intent(ListActivityBase.this
						, AddTourismActivity.class);
				startActivity(intent);
			}
		});
    	
    	TextView helpView = (TextView) myTourismPanel.findViewById(R.id.help);
    	helpView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
				Intent intent = new Intent(ListActivityBase.this
						, HelpActivity.class);
				startActivity(intent);
			}
		});
    	
    	RelativeLayout loginOrSignupBox = (RelativeLayout) myTourismPanel.findViewById(R.id.loginOrSignupBox);
    	loginOrSignupBox.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
				Intent intent = new Intent(ListActivityBase.this
						, LoginSignUpActivity.class);
				startActivity(intent);
			}
		});
    	
		RelativeLayout switchBox = (RelativeLayout) myTourismPanel.findViewById(R.id.switchBox);
		switchBox.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				meDialogView.cancel();
				Bundle bundle = new Bundle();
				// The same "switching" flag as the farmer panel, here sent to
				// MyTourismListActivity.
				bundle.putString("switching", LesConst.YES + "");
				
				Intent intent = new Intent(ListActivityBase.this
						, MyTourismListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		if(AppConst.userState.isLoggedIn()){
			String userPhotoUrl = AppConst.userState.getUserPhoto();
			if(!Utils.isNullOrEmpty(userPhotoUrl)){
				showProfile(userPhotoUrl, myTourismPanel);
			}
		}
	
		meDialogView.show();
    }
	
	/**
	 * Opens TourismMeActivity as a full screen.
	 */
	private void showMePanel() {
		Intent myTourismMeActivity 
		    	= new Intent(this, TourismMeActivity.class);
		startActivity(myTourismMeActivity);
	}
	
	/**
	 * With a null myPanelView, views are looked up in the activity's content; otherwise they are
	 * looked up inside the panel. It hides the logo and the login box and shows the profile box
	 * and switch box, then loads the photo. Each of these ids must exist in the chosen root, or
	 * the setVisibility calls throw.
	 */
	protected void showProfile(String userPhotoUrl, View myPanelView) {
		ImageView coteriaLogoPicBox = null;
		if(myPanelView == null) {
			coteriaLogoPicBox = (ImageView) findViewById(R.id.logoPicBox);
		}
		else {
			coteriaLogoPicBox = (ImageView) myPanelView.findViewById(R.id.logoPicBox);
		}
		coteriaLogoPicBox.setVisibility(View.GONE);
		
		RelativeLayout loginOrSignupBox = null;
		if(myPanelView == null) {
			loginOrSignupBox = (RelativeLayout) findViewById(R.id.loginOrSignupBox);
		}
		else {
			loginOrSignupBox = (RelativeLayout) myPanelView.findViewById(R.id.loginOrSignupBox);
		}
		loginOrSignupBox.setVisibility(View.GONE);
		
		FrameLayout profilePicBox = null;
		if(myPanelView == null) {
			profilePicBox = (FrameLayout) findViewById(R.id.profilePicBox);
		}
		else {
			profilePicBox = (FrameLayout) myPanelView.findViewById(R.id.profilePicBox);
		}
		profilePicBox.setVisibility(View.VISIBLE);
		// Tapping the photo opens ProfileHomeActivity and closes the tourist panel if one was
		// created.
		profilePicBox.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(ListActivityBase.this
						, ProfileHomeActivity.class);
				startActivity(intent);
				if(meDialogView != null) {
					meDialogView.cancel();
				}
			}
		});
		
		// Both branches search inside profilePicBox, which was already resolved from the right
		// root.
		ImageView profilePic = null;
		if(myPanelView == null) {
			profilePic = (ImageView)profilePicBox.findViewById(R.id.mePic);
		}
		else {
			profilePic = (ImageView)profilePicBox.findViewById(R.id.mePic);
		}
		loadImage(profilePic, userPhotoUrl);
		
		RelativeLayout switchBox = null;
		if(myPanelView == null) {
			switchBox = (RelativeLayout) findViewById(R.id.switchBox);
		}
		else {
			switchBox = (RelativeLayout) myPanelView.findViewById(R.id.switchBox);
		}
		switchBox.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies the mydialog style and the given layout. It builds top-left LayoutParams whose size
	 * setParams derives from the screen, and it makes the decor background transparent. It is an
	 * inner class, so getWindowManager() in setParams resolves to the enclosing activity's.
	 */
	public class FullScreenDialog extends Dialog {
		public FullScreenDialog(Context context, View layout) {
            super(context, R.style.mydialog);
            this.setContentView(layout);
            int flag = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, flag, PixelFormat.TRANSLUCENT);
            wl.gravity = Gravity.TOP | Gravity.LEFT;
            wl.y = 0;
            wl.x = 0;
            setParams(wl);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
		
		private void setParams(WindowManager.LayoutParams wl) {  
	        DisplayMetrics dm = new DisplayMetrics();  
	        
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        
	        Rect frame = new Rect();  
	        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
	  
	        // Height is the display height minus the top of the visible frame; for example, 1920
	        // and 72 give 1848, and the width is the full display width.
	        wl.height = dm.heightPixels - frame.top;  
	        wl.width = dm.widthPixels;  
		}
	}
	
	/**
	 * Returns null when the file does not exist or decoding fails; any exception is swallowed. The
	 * image is decoded at full size.
	 */
	protected Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        	
        }

        return bitmap;
    }
	
	/**
	 * Created lazily by getIAD and reused for the life of the activity.
	 */
	InterstitialAD iad;

	protected InterstitialAD getIAD(){
		if(iad == null){
			iad = new InterstitialAD(this, AppConst.QQ_APP_ID,
					AppConst.InterteristalPosID);
		}
		return iad;
	}
	
	/**
	 * A new listener is set on each call. The ad is shown as a popup only after it has been
	 * received, and nothing is shown when there is no ad.
	 */
	protected void showAsPopup(){
		InterstitialAD iad = getIAD();
		iad.setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int arg0) {
			}

			@Override
			public void onADReceive() {
				iad.showAsPopupWindow();
			}
		});
		iad.loadAD();
	}
	
	BannerView bv;
	/**
	 * Builds a banner with a refresh value of 30 and empty callbacks. It adds the banner to
	 * bannerContainerView before loading, so bannerContainerView must already be set. The close-ad
	 * button later destroys the banner and clears bv.
	 */
	protected void initBanner() {
		bv = new BannerView(this, ADSize.BANNER, AppConst.QQ_APP_ID,
				AppConst.QQ_AD1_POST_ID);

		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
			}

			@Override
			public void onADReceiv() {
			}
		});
		bannerContainerView.addView(bv);
		bv.loadAD();
	}
	
	/**
	 * Like FullScreenDialog but with the mydialog_bg style, full-parent height and
	 * FLAG_LAYOUT_IN_SCREEN. It leaves the style's window background in place, and subclasses can
	 * create it because it is protected.
	 */
	protected class FullScreenBgDialog extends Dialog {
		public FullScreenBgDialog(Context context, View layout) {
            super(context, R.style.mydialog_bg);
            this.setContentView(layout);
            int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, flag, PixelFormat.TRANSLUCENT);
            wl.gravity = Gravity.TOP | Gravity.LEFT;
            wl.y = 0;
            wl.x = 0;
            setParams(wl);
        }
		
		private void setParams(WindowManager.LayoutParams wl) {  
	        DisplayMetrics dm = new DisplayMetrics();  
	        
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        
	        Rect frame = new Rect();  
	        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
	  
	        // Same size rule as FullScreenDialog: display height minus the top of the visible
	        // frame, and full display width.
	        wl.height = dm.heightPixels - frame.top;  
	        wl.width = dm.widthPixels;  
		}
	}
}
