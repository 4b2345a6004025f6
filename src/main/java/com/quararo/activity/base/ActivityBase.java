/*
 * Serves as the shared parent of the app's activities, bundling bottom tab bars, login, profile,
 * farmer and payment pop-up panels, version-update prompting with APK download, image loading and
 * matrix fitting, WebView setup, location-picker dialogs, ad banners and share helpers. onCreate
 * has to run before most of these. It measures the display into dm and assigns the Handlers
 * through which background threads and network calls hand results back to the main thread, then
 * starts MessageThread to fetch the unread-message count. One listener, rootActivityListener,
 * branches on the clicked view's id for tab, dialog-button and ad-close clicks. Static fields
 * carry update info, sharing APIs and edit state across every subclass instance, while empty
 * protected hooks such as setProvinceData and alipayClicked are left for subclasses to override.
 */
package com.quararo.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.quararo.assistant.AppTagHandler;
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
import com.quararo.state.DeliveryItem;
import com.quararo.state.GroupBuyEditState;
import com.quararo.state.ProductEditState;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.tourism.TourismMeActivity;
import com.quararo.tourism.TourismSearchHintActivity;
import com.quararo.util.AsyncImageLoader;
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
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* 
 * activity base
 */
public class ActivityBase extends Activity{
	//拍照共享获取种类的key
	protected static final String KEY_SHARE_TYPE = "key_share_type";
	//当前分享为分享客户端
	protected static final int SHARE_CLIENT = 1;
	//当前分享为SHARE ALL IN ONE
	protected static final int SHARE_ALL_IN_ONE = 2;
	//当前使用那种分享功能
	protected static int mShareType = SHARE_CLIENT;
	//微博API
	protected static IWBAPI mWBAPI;
	//微信API
	protected static IWXAPI wxApi;
	//屏幕像素信息
	private DisplayMetrics dm;
	//宽度高度像素
	protected final static int PROFILE_PHOTO_WIDTH_HEIGHT = 100;
	//底部NAV TABS
	protected ImageView homeBtnView, tourismBtnView, incomeBtnView, meBtnView,
	                    homeTab2BtnView, productBtnView, homeTab3BtnView,
	                    homeTab4BtnView, homeTab5BtnView;
	//底部NAV TAB        
	protected RelativeLayout homeTab1View, farmerTab1View, farmerTab2View,
	                         farmerTab3View, homeTab2View, homeTab3View,
	                         homeTab4View, homeTab5View;
	/**
	 * Set by the inflate...NavBar methods through the activity's own findViewById, whereas
	 * msgCountView is looked up inside the inflated bar. Both use R.id.msgCount, so once the bar
	 * is attached to this activity they usually point at the same view.
	 */
	protected TextView newMsgCountView;
	//消息数        
	protected TextView msgCountView;
	//跳过AD
	protected ImageView shutAdsBtnView;
	//搜索结果列表
	protected LinearLayout resultListBoxView;
	//退出弹窗视图
	protected CommonDialog exitDialogView;
	//上下文
	private final Context context = this;
	//登录弹窗视图
	protected CommonDialog loginDialogView;
	//更新弹窗视图
	protected CommonDialog versionUdpDialogView;
	//隐私确认弹窗视图
	protected CommonDialog privacyConfirmDialogView;
	//弹出地区列表窗口
    protected CommonDialog popupLocListDialogView;
	//新版本描述
	private static String newVersionDesc;
	//检查新版本时间间隔
	private static int newAppVersionChkInterval;
	//APP 新版本下载地址
	private static String newAppVersionUrl;
	//APP 新版本号
	private static String newAppVersion;
	//静默登录回调
	protected Handler silentLoginHandler;
	//关注回调
	protected Handler productWishHandler;
	//消息数加载回调
	protected Handler msgHandler;
	//登出
	protected Handler logoutHandler;
	//弹出农人面板
	private FullScreenDialog farmerDialogView;
	//弹出买家面板
	private FullScreenDialog meDialogView;
	//弹出登录注册区
	private FullScreenDialog loginSignupDialogView;
	//弹出支付方式
	private FullScreenDialog payDialogView;
    /**
     * Static, so one edit-state object from getInstance is seen by every activity built on this
     * class, and it outlives any single screen.
     */
    protected static GroupBuyEditState groupBuyEditState = GroupBuyEditState.getInstance();
	//保存商品编辑状态
	public static ProductEditState proEditStateSaved;
	//保存物流状态输入的内容
	protected static DeliveryItem deliveryItemSaved;
	//每页条目数量设定
	protected int pageSize = AppConst.userState.getResultPageSize();
	//可缩放尺寸(缩放比率)
	private float minScaleR;
	//图片缩放matrix
	protected Matrix matrix = new Matrix();
	//bannerAD视图
	protected RelativeLayout bannerContainerView;
	//bannerAD BOX视图  
	protected FrameLayout bannerContainerBoxView;
	//更新结果回调
	protected Handler versionUdpHandler;
	//添加至购物车回调
	protected Handler addProToCartHandler;
	//已添加进购物车弹窗
	protected CommonDialog addedToCartDialog;
	//确认弹窗
	protected CommonDialog confirmDialogView;
	//异步加载远程图
    protected AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	//内层图片加载
    protected Html.ImageGetter imageGetter = new Html.ImageGetter() {
        // Blocks the calling thread until the image appears or roughly ten seconds pass. It starts
        // the load on executorService into a throwaway ImageView and then polls that view once a
        // second, returning null when nothing arrived in time.
        @Override
        public Drawable getDrawable(final String source) {
            // This view is never shown; it only carries the loaded drawable from the loader
            // callback back to the polling loop below.
            final ImageView imageView = new ImageView(context);

            // The load runs on the five-thread pool so that this thread is free to poll; the pool
            // is shut down in onDestroy.
            executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						asyncImageLoader.loadDrawable(source,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Drawable imageDrawable) {
										imageView.setImageDrawable(imageDrawable);
									}
								});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});

            // 最多等待10秒取得图片
            int t = 0;
            Drawable drawable = null;
            // Checks happen at about 0, 1, 2 ... 9 seconds. For example, an image that lands after
            // 2.5 seconds is found on the check at t=3. After the tenth empty check t becomes 10,
            // one last one-second sleep runs and the loop ends.
            while(t<10){
                drawable = imageView.getDrawable();
                if(null!=drawable){
                    break;
                }
                t++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace; the loop carries on with the next try.
                    e.printStackTrace();
                }
            }
            
            // Html's ImageSpan draws the drawable within its bounds, so they are set to the
            // image's natural size. A null drawable is returned as is.
            if(drawable!=null){
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            
            return drawable;
        }
    };
	
	//线程池化
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	//默认监听器
	protected View.OnClickListener rootActivityListener = new View.OnClickListener() {
		
		// Branches on the clicked view's id. Tab bars, the version-update dialog, the confirm
		// dialog and the ad close button all share this one listener, and any id without a branch
		// here does nothing.
		public void onClick(View v) {
			if (R.id.actCancel == v.getId()) {
				versionUdpDialogView.cancel();
		        //跳过结束期限时间保存
		        Date dateSkipedto = Utils.dateAfter(new Date(), newAppVersionChkInterval);
				// Saves the skip deadline as epoch milliseconds. isNewVersion and updateVersion
				// read this file back and stay silent until the current time passes that value.
				Utils.saveFile("appv.pntar.ini", ""+dateSkipedto.getTime());
			} else if (R.id.actConfirm == v.getId()) {
				// Uses the static URL that the most recent showUpdataDialog call parsed.
				downloadNewApp(newAppVersionUrl);
			} else if (R.id.confirmDialogBtn == v.getId()) {
				confirmDialogView.cancel();
			} else if (R.id.homeTab1 == v.getId()) {
				// The inflate methods tag the current screen's tab "on", so tapping it does not
				// start the same screen again. An untagged tab has a null tag, "on".equals(null)
				// is false, and the screen opens.
				if(!"on".equals((String)homeTab1View.getTag())){
					Intent intent = new Intent(ActivityBase.this, MainActivity.class);
					startActivity(intent);
				}
			} else if (R.id.homeTab2 == v.getId()) {
				if(!"on".equals((String)homeTab2View.getTag())){
					Intent localIntent = new Intent(ActivityBase.this, TourismSearchHintActivity.class);
					startActivity(localIntent);
				}
			} else if (R.id.homeTab3 == v.getId()) {
				if(!"on".equals((String)homeTab3View.getTag())){
					Intent localIntent = new Intent(ActivityBase.this, MyMsgsActivity.class);
					startActivity(localIntent);
				}
			} else if (R.id.homeTab4 == v.getId()) {
				if(!"on".equals((String)homeTab4View.getTag())){
					Intent localIntent = new Intent(ActivityBase.this, MyBookingsActivity.class);
					startActivity(localIntent);
				}
			} else if (R.id.homeTab5 == v.getId()) {
				// Unlike the other home tabs, this one has no "on" check and always opens
				// TourismMeActivity.
				showMePanel();
			} else if (R.id.farmerTab1 == v.getId()) {
				if(!"on".equals((String)farmerTab1View.getTag())){
					Intent intent = new Intent(ActivityBase.this, MyTourismListActivity.class);
					startActivity(intent);
				}
			} else if (R.id.farmerTab2 == v.getId()) {
				// Income needs a logged-in user; when there is none, the login/sign-up panel is
				// shown instead of navigating.
				if(AppConst.userState.isLoggedIn()){
				    if(!"on".equals((String)farmerTab2View.getTag())){
						Intent localIntent = new Intent(ActivityBase.this, MyIncomesActivity.class);
						startActivity(localIntent);
				    }
				}else{
					popupLoginWindow();
				}
			} else if (R.id.farmerTab3 == v.getId()) {
				if(AppConst.userState.isLoggedIn()){
				    // No "on" tag check here, so this tab opens FarmerMeActivity even from that
				    // screen.
				    showFarmerPanelActivity();
				}else{
					popupLoginWindow();
				}
			}  else if (R.id.shutAdsBtn == v.getId()) {
				// Removes and destroys the banner and then nulls bv, so a second tap skips
				// destroy. The whole ad box is then hidden.
				bannerContainerView.removeAllViews();
				if (null!=bv) {
					bv.destroy();
					bv = null;
				}
				bannerContainerBoxView.setVisibility(View.GONE);
			}  
		}
	};
	
	//BannerView
	BannerView bv;
	//initial div
	protected String provId = null,provName = null,provInfoSet = null;
	/**
	 * Province and city fields start as null while the county fields start as "". Code testing for
	 * "nothing picked" has to accept both, and parseLocsData and parsePickedLocData reset all of
	 * them to "" when given no data.
	 */
	protected String cityId = null,cityName = null,cityInfoSet = null;
	protected String countyId = "",countyName = "",countyInfoSet = null;
	
	/**
     * 
     * getPhoneAndroidSDK:获取当前Android SDK版本
     */
    protected int getPhoneAndroidSDK() {
		// Returns Build.VERSION.SDK_INT, which is already an int; the 0 default is kept only if
		// the try block throws.
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 
	 * getVersionName:获取当前应用的版本号
	 */
	protected String getVersionName() {
		// Reads this package's versionName from the package manager and returns null on any
		// failure. isNewVersion and updateVersion compare it with equals, so a null local version
		// differs from any server version.
		try {
			PackageInfo packageInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * 
     * showUpdataDialog:显示更新对话框
     */
    protected void showUpdataDialog(String versionInfo){
    	// versionInfo is split on LesConst.VALUE_SP, which split treats as a regex, and must have
    	// at least four fields: version, download URL, HTML description and check interval. With
    	// fewer fields the indexing throws; updateVersion swallows that. The results go into
    	// static fields that the dialog buttons read later.
    	String[] versionInfos = versionInfo.split(LesConst.VALUE_SP);
    	newAppVersion = versionInfos[0];
    	newAppVersionUrl = versionInfos[1];
    	newVersionDesc = versionInfos[2];
    	newAppVersionChkInterval = Utils.toIntValue(versionInfos[3]);

    	// A new view is inflated on every call, but only the first call uses it to build the
    	// dialog. Later calls reuse that dialog and just refresh its texts and listeners through
    	// versionUdpDialogView.findViewById.
    	View dialogViewEntry = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_cc, null);
    	if(versionUdpDialogView==null){
    		versionUdpDialogView = new CommonDialog(context, dialogViewEntry);
        }
    	
    	TextView titleTextView = (TextView)versionUdpDialogView.findViewById(R.id.pageTitle); 
    	titleTextView.setText("发现"+getResources().getString(R.string.app_name)+"新版本V"+newAppVersion);
    	
		String msgHtml = "<h5>新版本更新了：</h5>" + newVersionDesc;
        TextView msgTextView = (TextView)versionUdpDialogView.findViewById(R.id.tipText); 
        // AppTagHandler handles tags that Html does not know. No image getter is passed, so img
        // tags in the description are not fetched.
        msgTextView.setText(Html.fromHtml(msgHtml,null,new AppTagHandler()));
        
        TextView actCancelBtn = (TextView)versionUdpDialogView.findViewById(R.id.actCancel); 
        actCancelBtn.setText(getResources().getString(R.string.no_udp));
        // Both buttons route into rootActivityListener: actCancel saves a skip deadline,
        // actConfirm starts downloadNewApp.
        actCancelBtn.setOnClickListener(rootActivityListener);
        
        TextView actConfirmBtn = (TextView)versionUdpDialogView.findViewById(R.id.actConfirm); 
        actConfirmBtn.setText(getResources().getString(R.string.udp));
        actConfirmBtn.setOnClickListener(rootActivityListener);
        
        versionUdpDialogView.show();
    }

    /**
     * 
     * downloadNewApp:从服务器下载新版本
     */
    protected void downloadNewApp(final String downlaodUrl){
		//创建下载进度框并显示
		final ProgressDialog pd = new ProgressDialog(this);
		// The horizontal style lets getFileFromServer show progress in bytes through setMax and
		// setProgress.
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		
		//启动新线程下载软件
		new Thread(){
			public void run() {
				try {
					// Runs on the new thread, so the download never blocks the UI. Success or
					// failure is reported only through versionUdpHandler.
					File file = getFileFromServer(downlaodUrl, pd);
					// Waits three seconds after the download finishes before launching the
					// installer.
					sleep(3000);
					// On success the installer is started, the progress box closed, and YES sent;
					// versionUdpHandler then finishes this activity.
					installApk(file);
					pd.dismiss(); //结束掉进度条对话框
					Message msg = new Message();
					msg.what = LesConst.YES;
					versionUdpHandler.sendMessage(msg);
				} catch (Exception e) {  
					pd.dismiss();
					Message msg = new Message();
					msg.what = LesConst.NO;
					versionUdpHandler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
    }
 
    /**
     * 
     * getFileFromServer:下载
     * @param path
     * @param pd
     * @return
     * @throws Exception
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception{
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // Downloads only when external storage is mounted; otherwise the method returns null
            // without touching the network.
            URL url = new URL(path);
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            // Five-second connect timeout with no read timeout set. getContentLength reports -1
            // when the server sends no length, and that value becomes the progress maximum.
            conn.setConnectTimeout(5000);
            //获取到文件的大小 
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // Always writes to the same file name in the external storage root, so each download
            // overwrites the last one.
            File file = new File(Environment.getExternalStorageDirectory(), "PntarUdp.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Copies in chunks of up to 1024 bytes and reports the running total. For a 2500-byte
            // file with full reads, progress goes 1024, 2048, 2500.
            try {
                byte[] buffer = new byte[1024];
                int len ;
                int total=0;
                while((len =bis.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    total+= len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
            } finally {
                // Closing in finally releases the file and both streams even when a read or write
                // throws; the exception still goes on to the caller.
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        }
        else{
            return null;
        }
    }
    
    /**
     * 
     * installApk:安装APK
     * @param file
     */
    protected void installApk(File file) { 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
    
    /**
     * 
     * isNewVersion:比较最新版本
     * @param serverVersionInfo
     * @return 
     */
    protected boolean isNewVersion(String serverVersionInfo){
    	// Null or empty server info means no update.
    	if(Utils.isNullOrEmpty(serverVersionInfo)){
    		return false;
    	}
    	String serverVersion = null;
		String localVersion = getVersionName();
    	// Only the first field, the version string, is compared; the other fields are used by
    	// showUpdataDialog.
    	String[] serverVersionInfos = serverVersionInfo.split(LesConst.VALUE_SP);
    	serverVersion = serverVersionInfos[0];
    	//跳过更新的截止时间
    	String cachedVersionInfos = Utils.readTxtFile("appv.pntar.ini");
    	//跳过的截止至点
    	boolean skipDeadlineEnd = true;
    	// The cached value is the skip deadline in milliseconds saved by the cancel button. For
    	// example, with 1,000,000 saved, a current time of 1,000,500 gives true and prompting is
    	// allowed again, while 999,000 gives false.
    	if(!Utils.isNullOrEmpty(cachedVersionInfos)){
    		skipDeadlineEnd = new Date().getTime()>Utils.toLongValue(cachedVersionInfos);
    	}
		// Any difference counts as new, not just a higher version: server "1.0" against local
		// "1.1" also returns true. The prompt is allowed when no deadline is cached or the
		// deadline has passed.
		return !serverVersion.equals(localVersion) && 
		        (Utils.isNullOrEmpty(cachedVersionInfos) || skipDeadlineEnd);
	}
    
    /**
     * 
     * updateVersion:自动检测更新
     * @param serverVersionInfo
     */
    protected void updateVersion(String serverVersionInfo){
    	// Repeats isNewVersion's test inline and shows the update dialog when it passes. The
    	// catch-all swallows errors, including malformed version info thrown from
    	// showUpdataDialog.
    	if(Utils.isNullOrEmpty(serverVersionInfo)){
    		return;
    	}
    	try{
        	String serverVersion = null;
    		String localVersion = getVersionName();
        	String[] serverVersionInfos = serverVersionInfo.split(LesConst.VALUE_SP);
        	serverVersion = serverVersionInfos[0];
        	//跳过更新的截止时间
        	String cachedVersionInfos = Utils.readTxtFile("appv.pntar.ini");
        	//跳过的截止至点
        	boolean skipDeadlineEnd = true;
        	if(!Utils.isNullOrEmpty(cachedVersionInfos)){
        		skipDeadlineEnd = new Date().getTime()>Utils.toLongValue(cachedVersionInfos);
        	}
    		if(!serverVersion.equals(localVersion) && 
    				(Utils.isNullOrEmpty(cachedVersionInfos) || skipDeadlineEnd)){
    			//显示更新
    			showUpdataDialog(serverVersionInfo);
    		}
    	} catch (Exception er){}
    	
    }

    /**
     * 
     * storeWeiboApi:保存微博所需KVS
     * @param consumerKeyStr(串：各项使用分隔符分割)
     */
    protected void storeWeiboApi(String consumerKeyStr){
    	try{
    		// Expects token URL, key and secret separated by LesConst.VALUE_SP and stores them in
    		// AppConst.KVS under the three WEIBO constants. With only two fields, the first two
    		// puts succeed before index 2 throws into the catch. A null string throws at split and
    		// stores nothing.
    		String[] consumerKeys = consumerKeyStr.split(LesConst.VALUE_SP);
			if (consumerKeys.length>0) {
				//分析token url
				AppConst.KVS.put(AppConst.WEIBO_TOKEN_URL, consumerKeys[0]);
				//分析ak
				AppConst.KVS.put(AppConst.WEIBO_AK, consumerKeys[1]);
				//分析as
				AppConst.KVS.put(AppConst.WEIBO_AS, consumerKeys[2]);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * 
     * storeWeixinApi:保存微信信息串
     * @param consumerKeyStr
     */
    protected void storeWeixinApi(String consumerKeyStr){
    	try{
    		// Expects two fields, key and secret, stored in AppConst.KVS under the WEIXIN
    		// constants. A string with one field stores the key, and the exception from the
    		// missing second field is only printed.
    		String[] consumerKeys = consumerKeyStr.split(LesConst.VALUE_SP);
			if (consumerKeys.length>0) {
				//分析ak
				AppConst.KVS.put(AppConst.WEIXIN_AK, consumerKeys[0]);
				//分析as
				AppConst.KVS.put(AppConst.WEIXIN_AS, consumerKeys[1]);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * 
     * initWebView:init webview
     * @param webView
     */
    protected void initWebView(WebView webView, WebChromeClient wcClient, int pageWidth){
    	// Wide viewport together with overview mode makes pages fit the view's width. JavaScript
    	// is turned on because the image-resizing script below needs it.
    	WebSettings webSettings = webView.getSettings();
    	//SettingLayoutNormal
    	webSettings.setLoadWithOverviewMode(true);
		//Property
		webSettings.setUseWideViewPort(true);
		//JS
		webSettings.setJavaScriptEnabled(true);
		//PluginsON
		webSettings.setPluginState(WebSettings.PluginState.ON);
		//Cache mode
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		//Auto
		webSettings.setDomStorageEnabled(true);
		
		webView.setHorizontalScrollBarEnabled(false);
		
		// Without a client of its own, the WebView gets MyWebChromeClient, which hides a video
		// icon once loading reaches 100 percent.
		webView.setWebChromeClient(wcClient==null?new MyWebChromeClient():wcClient);
		
		// Builds a javascript: URL that adds a script element defining ResizeImages to the page
		// head. That function caps every image at pageWidth minus 20 pixels with auto height; for
		// pageWidth 720 the style is max-width:700px.
		String webCode = "javascript:(function(){var script = document.createElement('script');script.type = 'text/javascript';script.text = \"function ResizeImages() { var myimg;for(i=0;i <document.images.length;i++){myimg = document.images[i];myimg.setAttribute('style','max-width:";
		webCode += (pageWidth-20) + "px;height:auto');}}\";document.getElementsByTagName('head')[0].appendChild(script);})()";
		// The order matters: the first load defines ResizeImages and the second calls it. Both act
		// on whatever document the WebView holds at that moment.
		webView.loadUrl(webCode);
		webView.loadUrl("javascript:ResizeImages()");
    }
    
    /**
     * 
     * initCommonWebView:common webview
     * @param webView
     */
    protected void initCommonWebView(WebView webView, int pageWidth){
    	// Same image-resizing script as initWebView, but this variant also sets single-column
    	// layout, app cache, click and long-click, forces the view visible, and installs no chrome
    	// client.
    	WebSettings webSettings = webView.getSettings();
    	//SettingLayoutNormal
    	webSettings.setLoadWithOverviewMode(true);
		//JS
		webSettings.setJavaScriptEnabled(true);
		//PluginsON
		webSettings.setPluginState(WebSettings.PluginState.ON);
		//Layout
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//Cache
		webSettings.setAppCacheEnabled(true);
		//Cache mode
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		//Auto
		webSettings.setDomStorageEnabled(true);
		//WebView common attributes
		webView.setClickable(true);
		webView.setLongClickable(true);
		webView.setVisibility(View.VISIBLE);
		webView.setHorizontalScrollBarEnabled(false);
		
		String webCode = "javascript:(function(){var script = document.createElement('script');script.type = 'text/javascript';script.text = \"function ResizeImages() { var myimg;for(i=0;i <document.images.length;i++){myimg = document.images[i];myimg.setAttribute('style','max-width:";
		webCode += (pageWidth-20) + "px;height:auto');}}\";document.getElementsByTagName('head')[0].appendChild(script);})()";
		webView.loadUrl(webCode);
		webView.loadUrl("javascript:ResizeImages()");
    }
    
    
    /** 
     * 创建保存图片的文件
     * @return 
     * @throws IOException 
     */  
    protected File createImageFile() throws IOException {  
        // Create an image file name  
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());  
        // The name has one-second resolution, so two calls within the same second give the same
        // path. Only a File object is built; nothing is created on disk here.
        String imageFileName = "photo_" + timeStamp + ".png";  
        File imageF = new File(PictureUtil.getAlbumDir(), imageFileName);  
        return imageF;  
    } 
    
    /**
     * 
     * onCreate:常规初始化
     * @param savedInstanceState
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dm is measured once here. minZoom, maxZoom, center and the image getters all read it, so
		// none of them may run before onCreate.
		super.onCreate(savedInstanceState); 
	    dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// MessageHandler is created on the main thread, so these handlers process messages there
		// even when background threads send them. On YES the activity finishes after handing off
		// to the installer; anything else shows a toast.
		versionUdpHandler = new MessageHandler(){
			public void handleMessage(Message msg) {
				try {
					if (msg.what == LesConst.YES) {
			    		//系统自动退出
			    		finish();
			    	} else {
			    		Toast.makeText(ActivityBase.this, LesConst.UPDATE_FAILED, Toast.LENGTH_SHORT).show();
			    	} 
				} catch (Exception er) {
					Toast.makeText(ActivityBase.this, LesConst.UPDATE_FAILED, Toast.LENGTH_SHORT).show();
				}
				
			}
		};
        
        //消息数
		msgHandler = new MessageHandler(){
			// Shows the unread count only when "mc" parses above zero. A zero or missing count
			// leaves the view as the layout had it, and errors are ignored.
			public void handleMessage(Message msg) {
				try {
					int resultCode = msg.what;
					Bundle data = msg.getData();
					
					if(resultCode == LesConst.YES){
						// Looked up when the message arrives, so a subclass has to have attached
						// its tab bar by then; if it has not, the null checks skip the update.
						TextView mcBoxTV = (TextView)findViewById(R.id.msgCount);
						String mc = data.getString("mc");
						if (Utils.toIntValue(mc)>0) {
							if(null!=mcBoxTV){
								mcBoxTV.setVisibility(View.VISIBLE);
							}
							TextView mcTV = (TextView)findViewById(R.id.msgCount);
							if(null!=mcTV){
								mcTV.setText(mc);
								mcTV.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		
		//静默登录
		silentLoginHandler = new MessageHandler(){
			// On YES, records the silent-login result in the shared user state. The id falls back
			// to 0 when "uid" does not parse. Other result codes and any exception leave the state
			// unchanged.
			public void handleMessage(Message msg) {
				try {
					int resultCode = msg.what;
					
					if(resultCode == LesConst.YES){
						Bundle data = msg.getData();
						long loggedId = Utils.toLongValue(data.getString("uid"), 0L);
						String loggedName = data.getString("uname");
						String loggedPhoto = data.getString("uphoto");
						int hasPhoto = Utils.toIntValue(data.getString("hasuphoto"));
						String loggedPhone = data.getString("uphone");
						AppConst.userState.setLoggedIn(true,loggedId,loggedName,loggedPhoto,hasPhoto,loggedPhone);
					} 
				} catch (Exception er) {}
			}
		};
		
		//更新关注状态
		productWishHandler = new MessageHandler(){
			// On YES, finds the follow button whose tag equals pro_id in the current result list
			// and switches its background to rfav when faved is YES, gfav otherwise. A missing
			// resultListBox throws into the catch and shows the saving-failed toast.
			public void handleMessage(Message msg) {
				try {
					int resultCode = msg.what;
					Bundle data = msg.getData();
					if(resultCode == LesConst.YES){
						//商品编号
						String proIdx = data.getString("pro_id");
						int faved = Utils.toIntValue(data.getString("faved"));
						
						 View pageView = ((LinearLayout)findViewById(R.id.resultListBox)).getChildAt(0);
						 // Rows put straight into resultListBox (TourismListActivity): look through the box itself
						 if(null != pageView && R.id.listItem == pageView.getId()) pageView = (View)pageView.getParent();
						 //处理ListView
						 if(pageView instanceof ListView){
							//根据商品编号定位页面对应商品框
						    ListView shopRecyclerView = (ListView)pageView;
						    // getChildCount counts only the rows currently laid out, and
						    // getItemAtPosition returns adapter items. This path needs an adapter
						    // whose items are themselves Views; otherwise the cast throws into the
						    // catch.
						    int totalCount = shopRecyclerView.getChildCount();
							//商品框视图
						    View itemView;
						    //关注按钮视图
						    Button wishBtn;
						    for(int i = 0;i < totalCount;i++){
						    	itemView = (View)shopRecyclerView.getItemAtPosition(i);
						    	if(null == itemView ){
						    		continue;
						    	}
								wishBtn = (Button)itemView.findViewById(R.id.wishBtn);
								if(null == wishBtn){
									continue;
								}
								// Matching by tag lets several rows update if they carry the same
								// product id; rows without a wishBtn are skipped.
								if(proIdx.equals((String)wishBtn.getTag())){
									if(faved == LesConst.YES){
										//关注(已关注)
								    	wishBtn.setBackgroundResource(R.drawable.rfav);
								    }else{
								    	//关注
								    	wishBtn.setBackgroundResource(R.drawable.gfav);
								    }
								}
						     }
						 }
						//处理LinearLayout
						else if(pageView instanceof LinearLayout){
							//根据商品编号定位页面对应商品框
						    LinearLayout shopLinearLayout = (LinearLayout)pageView;
						    int totalCount = shopLinearLayout.getChildCount();
							//商品框视图
						    View itemView;
						    //关注按钮视图
						    Button wishBtn;
						    for(int i = 0;i < totalCount;i++){
						    	itemView = shopLinearLayout.getChildAt(i);
						    	if(null == itemView ){
						    		continue;
						    	}
								wishBtn = (Button)itemView.findViewById(R.id.wishBtn);
								if(null == wishBtn){
									continue;
								}
								if(proIdx.equals((String)wishBtn.getTag())){
									if(faved == LesConst.YES){
										wishBtn.setBackgroundResource(R.drawable.rfav);
								    }else{
								    	wishBtn.setBackgroundResource(R.drawable.gfav);
								    }
								}
						     }
						}
					}else {
			    		// On failure, a server message stored under LesConst.ERROR_500 takes
			    		// priority; without one, the generic connection toast is shown.
			    		String blFailedInfo = msg.getData().getString(LesConst.ERROR_500);
			    		if(!Utils.isNullOrEmpty(blFailedInfo)){
			    			Toast.makeText(ActivityBase.this, blFailedInfo, Toast.LENGTH_SHORT).show();
			    			return;
			    		}
			    		Toast.makeText(ActivityBase.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
			    	}
				} catch (Exception er) {
					Toast.makeText(ActivityBase.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
        
        //登出
		logoutHandler = new MessageHandler(){
			// On YES, resets the shared user state and empties both saved-login files so that
			// silentLogin has nothing to send next time, then returns to MainActivity.
			public void handleMessage(Message msg) {
				try {
					if(msg.what == LesConst.YES){
						AppConst.userState.setLoggedIn(false,0L,"","",LesConst.NO,"");
						//置空自动登录缓存,避免下次自动登录
						Utils.saveFile(ActivityBase.this, "log_ui.pntar.ini", "");
						Utils.saveFile("log_uid.pntar.ini", "");
						//登出跳回主页
				        Intent shopListIntent = new Intent(ActivityBase.this, MainActivity.class);
				        startActivity(shopListIntent);
					} else {
						String blFailedInfo = msg.getData().getString(LesConst.ERROR_500);
			    		if(!Utils.isNullOrEmpty(blFailedInfo)){
			    			Toast.makeText(ActivityBase.this, blFailedInfo, Toast.LENGTH_SHORT).show();
			    			return;
			    		}
			    		Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
			    	}
				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Started last because the thread posts to msgHandler, which has to be assigned first.
		new MessageThread().start();
	};
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	    // isExit lets code elsewhere close the app: every activity built on this class that comes
	    // back to the front finishes itself.
	    if(AppConst.userState.isExit()){
	    	finish();
	    }
	}

	@Override
	protected void onDestroy() {
		// shutdown lets tasks already submitted finish but accepts no new ones; the pool is shut
		// down before the superclass teardown.
		executorService.shutdown();
		super.onDestroy();
	}
	
	/**
     * 自定义线程:取消息数
     */
    class MessageThread extends Thread {
		/**
		 * The message is sent even when the request threw. In that case it keeps its defaults,
		 * with what equal to 0, and msgHandler shows a count only for YES.
		 */
		public void run (){
        	//消息数检查
        	Message msg = new Message();
			pullMsgData(msg);
			msgHandler.sendMessage(msg);
		}
	}
    
    /**
     * 获取消息框内数据
	 * @param msg 
     */
	private void pullMsgData(Message msg) {
    	//取得消息数
    	try {
	    	//消息数据
    		MyNewMsgCountWS mis = new MyNewMsgCountWS();
			// Performs the network request on the calling thread; MsgWrapper.wrap then copies the
			// reply into msg for msgHandler to read.
			String newMsgCountsStr = mis.request(context);
			MsgWrapper.wrap(newMsgCountsStr, msg);
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
    
    /**
     * shareTo:分享
     */
    private void shareTo(String shopIdx, String shopName, Drawable shopPic){
    	// The link is WEBSITE_ROOT plus "product/" plus the id, and the shared text is the name, a
    	// space and that link.
    	final String productUrl = LesConst.WEBSITE_ROOT + "product/" + shopIdx;
    	final String contentString = shopName + " " + productUrl;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shopName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, contentString);
        shareIntent.putExtra("sms_body", contentString);
        // NEW_TASK lets the chooser start as its own task, and the read-URI grant covers the
        // attached image.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra("Kdescription", contentString);
        shareIntent.setType("image/*");
        try {
        	// Converts the picture to PNG (the quality argument is ignored for PNG), writes it to
        	// a createImageFile path and attaches it. Any failure, such as a null drawable or a
        	// write error, is printed and no chooser appears.
        	Bitmap mBitmap = ImageUtil.drawableToBitmap(shopPic);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
            byte[] streamByteArray = outputStream.toByteArray();

        	File tFile = createImageFile();
			FileOutputStream fos = new FileOutputStream(tFile);
			fos.write(streamByteArray);
			fos.close();
        	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tFile));
        	startActivity(Intent.createChooser(shareIntent, "分享到"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
	/**
	 * 返回
	 */
	public void back() {
		finish();
	}

	/**
	 * 
	 * inflateTourismBottomNavBar:底部浮动bar
	 */
	protected View inflateTourismBottomNavBar(int tabIdx, ViewGroup vGroup){
		//底部固定navbar
		View bottomInclude = LayoutInflater.from(context).inflate(R.layout.tourism_bottom_nav_bar, vGroup);
		//首页TAB
		homeTab1View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab1);
		// inflate with a non-null parent attaches the bar to vGroup and returns vGroup itself, so
		// the finds below search the whole group. The listener is set on every tab regardless of
		// tabIdx.
		homeTab1View.setOnClickListener(rootActivityListener);
		// tabIdx picks the current tab, 1 to 5. That tab gets its active icon and the "on" tag
		// that rootActivityListener checks. For example, tabIdx 3 sets the message icon on
		// homeTab3 and tags it; any other value marks no tab.
		if(1==tabIdx){
		    homeBtnView = (ImageView)bottomInclude.findViewById(R.id.homeBtn);
		    homeBtnView.setImageResource(R.drawable.home_off);
		    homeTab1View.setTag("on");
		}
		//搜索TAB
		homeTab2View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab2);
		homeTab2View.setOnClickListener(rootActivityListener);
		if(2==tabIdx){
			homeTab2BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab2Btn);
			homeTab2BtnView.setImageResource(R.drawable.search_new);
			homeTab2View.setTag("on");
		}
		//消息TAB
		homeTab3View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab3);
		homeTab3View.setOnClickListener(rootActivityListener);
		if(3==tabIdx){
			homeTab3BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab3Btn);
			homeTab3BtnView.setImageResource(R.drawable.message);
			homeTab3View.setTag("on");
		}
		msgCountView = (TextView)bottomInclude.findViewById(R.id.msgCount);
		// Searches the activity's tree rather than the bar, so it only finds the view once vGroup
		// is part of this activity's content.
		newMsgCountView = (TextView)findViewById(R.id.msgCount);
		//预订TAB
		homeTab4View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(rootActivityListener);
		if(4==tabIdx){
			homeTab4BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab4Btn);
			homeTab4BtnView.setImageResource(R.drawable.travel_home_green);
		    homeTab4View.setTag("on");
		}
		//个人TAB
		homeTab5View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab5);
		homeTab5View.setOnClickListener(rootActivityListener);
		if(5==tabIdx){
			homeTab5BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab5Btn);
			homeTab5BtnView.setImageResource(R.drawable.me);
		    homeTab5View.setTag("on");
		}
		return bottomInclude;
	}
	
	/**
	 * 
	 * inflateBottomNavBar:底部浮动bar
	 */
	protected View inflateBottomNavBar(int tabIdx, ViewGroup vGroup){
		//底部固定navbar
		View bottomInclude = LayoutInflater.from(context).inflate(R.layout.bottom_nav_bar, vGroup);
		//首页TAB
		homeTab1View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab1);
		// Same wiring as inflateTourismBottomNavBar with a different layout and icons. The ids are
		// shared, so rootActivityListener opens the same screens for each tab position.
		homeTab1View.setOnClickListener(rootActivityListener);
		if(1==tabIdx){
		    homeBtnView = (ImageView)bottomInclude.findViewById(R.id.homeBtn);
		    homeBtnView.setImageResource(R.drawable.home_off);
		    homeTab1View.setTag("on");
		}
		//第二TAB
		homeTab2View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab2);
		homeTab2View.setOnClickListener(rootActivityListener);
		if(2==tabIdx){
			homeTab2BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab2Btn);
			homeTab2BtnView.setImageResource(R.drawable.message);
			homeTab2View.setTag("on");
		}
		//第三TAB
		homeTab3View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab3);
		homeTab3View.setOnClickListener(rootActivityListener);
		if(3==tabIdx){
			homeTab3BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab3Btn);
			homeTab3BtnView.setImageResource(R.drawable.order);
			homeTab3View.setTag("on");
		}
		msgCountView = (TextView)bottomInclude.findViewById(R.id.msgCount);
		newMsgCountView = (TextView)findViewById(R.id.msgCount);
		//第四TAB
		homeTab4View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(rootActivityListener);
		if(4==tabIdx){
			homeTab4BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab4Btn);
			homeTab4BtnView.setImageResource(R.drawable.show_case_red);
		    homeTab4View.setTag("on");
		}
		//个人TAB
		homeTab5View = (RelativeLayout)bottomInclude.findViewById(R.id.homeTab5);
		homeTab5View.setOnClickListener(rootActivityListener);
		if(5==tabIdx){
			homeTab5BtnView = (ImageView)bottomInclude.findViewById(R.id.homeTab5Btn);
			homeTab5BtnView.setImageResource(R.drawable.me);
		    homeTab5View.setTag("on");
		}
		return bottomInclude;
	}
	
	/**
	 * 
	 * inflateBizBottomNavBar:商户底部浮动bar
	 */
	protected View inflateBizBottomNavBar(int tabIdx, ViewGroup vGroup){
		//底部固定navbar
		View bottomInclude = LayoutInflater.from(context).inflate(R.layout.farmer_bottom_nav_bar, vGroup);
		//我的店铺TAB
		farmerTab1View = (RelativeLayout)bottomInclude.findViewById(R.id.farmerTab1);
		// Farmer bar: tabIdx 1 to 3 sets the active icon and "on" tag; tab 2 still checks login
		// inside rootActivityListener.
		farmerTab1View.setOnClickListener(rootActivityListener);
		if(1==tabIdx){
		    tourismBtnView = (ImageView)bottomInclude.findViewById(R.id.tourismBtn);
		    tourismBtnView.setImageResource(R.drawable.order);
		    farmerTab1View.setTag("on");
		}
		//我的收入TAB
		farmerTab2View = (RelativeLayout)bottomInclude.findViewById(R.id.farmerTab2);
		farmerTab2View.setOnClickListener(rootActivityListener);
		if(2==tabIdx){
			incomeBtnView = (ImageView)bottomInclude.findViewById(R.id.incomeBtn);
			incomeBtnView.setImageResource(R.drawable.income_new);
			farmerTab2View.setTag("on");
		}
		//更多TAB
		farmerTab3View = (RelativeLayout)bottomInclude.findViewById(R.id.farmerTab3);
		farmerTab3View.setOnClickListener(rootActivityListener);
		if(3==tabIdx){
			meBtnView = (ImageView)bottomInclude.findViewById(R.id.meBtn);
			meBtnView.setImageResource(R.drawable.me);
			farmerTab3View.setTag("on");
		}
		return bottomInclude;
	}
	
	/**
	 * 
	 * inflateFarmerBottomNavBar:初始化农人底部浮动bar
	 */
	protected void inflateFarmerBottomNavBar(){
		//我的店铺TAB
		farmerTab1View = (RelativeLayout)findViewById(R.id.farmerTab1);
		farmerTab1View.setOnClickListener(rootActivityListener);
		//我的收入TAB
		farmerTab2View = (RelativeLayout)findViewById(R.id.farmerTab2);
		farmerTab2View.setOnClickListener(rootActivityListener);
		//更多TAB
		farmerTab3View = (RelativeLayout)findViewById(R.id.farmerTab3);
		farmerTab3View.setOnClickListener(rootActivityListener);
	}
	
	/**
	 * 
	 * popupConfirmWindow:弹出确认对话框
	 * @param msg 
	 */
	protected void popupConfirmWindow(String msg){
		// Builds a fresh dialog each call and dismisses the previous one first, so only one
		// confirm dialog is open. An empty msg keeps the layout's default text, and the button
		// closes via rootActivityListener's confirmDialogBtn branch.
		View dialogViewEntry = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        TextView tipText = (TextView)dialogViewEntry.findViewById(R.id.tipText);
        if(!Utils.isNullOrEmpty(msg)){
            tipText.setText(msg);
        }
        TextView confirmDialogBtn = (TextView)dialogViewEntry.findViewById(R.id.confirmDialogBtn);
        confirmDialogBtn.setOnClickListener(rootActivityListener);
        if(confirmDialogView!=null){
        	confirmDialogView.dismiss();
        }
        confirmDialogView = new CommonDialog(context, dialogViewEntry);
        
        confirmDialogView.show();
	}
	
	/**
     * loadImage
     * @param imgView
     * @param imageUrl 
     */
    public void loadImage(final ImageView imgView, String imageUrl){
        //如果缓存过就会直接返回，否则异步加载
        Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            // Runs when an image finishes loading later; it redraws it through
            // getRoundedCornerBitmap with radius 0 before setting it. A cached drawable returned
            // directly below is set as is, without this step.
            public void imageLoaded(Drawable imageDrawable) {
    			Bitmap originBitmap = ImageUtil.drawableToBitmap(imageDrawable);
    			//圆化角
    			float roundPx = 0;
    			Bitmap roundedCornerBitmap = ImageUtil.getRoundedCornerBitmap(originBitmap, roundPx);
            	imgView.setImageBitmap(roundedCornerBitmap);
            }
        });
        if (cacheImage != null) {
        	imgView.setImageDrawable(cacheImage);
        }
    }
    
    /**
     * loadZoomedImage
     * @param imgView
     * @param imageUrl 
     */
    public void loadZoomedImage(final ImageView imgView, String imageUrl, final int reqWidth, final int reqHeight){
        // Scaling to reqWidth by reqHeight happens only in the callback; a cached drawable is
        // shown at its own size. showProfile passes 100 by 100 here.
        Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable) {
            	//缩放
            	Bitmap originalBitmap = ImageUtil.drawableToBitmap(imageDrawable);
            	originalBitmap = ImageUtil.zoomBitmap(originalBitmap, reqWidth, reqHeight);
            	//圆化角
    			float roundPx = 0;
    			Bitmap roundedCornerBitmap = ImageUtil.getRoundedCornerBitmap(originalBitmap, roundPx);
            	imgView.setImageBitmap(roundedCornerBitmap);
            }
        });
        if (cacheImage != null) {
        	imgView.setImageDrawable(cacheImage);
        }
    }
    
    /**
     * loadGalleryImage
     * @param imgView
     * @param imageUrl 
     */
    public void loadGalleryImage(final ImageView imgView, String imageUrl){
        // Post-multiplies the shared matrix field and never resets it, so each load adds onto
        // earlier transforms in this activity. The matrix only takes effect if the ImageView uses
        // matrix scaling; the cached path skips fitting entirely.
        Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable) {
    			Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
    			imgView.setImageBitmap(bitmap);
    			//比例缩放
    			maxZoom(bitmap);
    			//中心化显示
    			center(imgView, bitmap, true, true);
    			//显示表现
    			imgView.setImageMatrix(matrix);
            }
        });
        if (cacheImage != null) {
        	imgView.setImageDrawable(cacheImage);
        }
    }
    
    /**
     * loadLocalGalleryImage
     * @param imgView
     * @param imageUrl 
     */
    public void loadLocalGalleryImage(final ImageView imgView, String imageUrl){
        // Same steps as loadGalleryImage, including the shared, never-reset matrix.
        Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable) {
            	Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
    			imgView.setImageBitmap(bitmap);
    			//比例缩放
    			maxZoom(bitmap);
    			//中心化显示
    			center(imgView, bitmap, true, true);
    			//显示表现
    			imgView.setImageMatrix(matrix);
            }
        });
        if (cacheImage != null) {
        	imgView.setImageDrawable(cacheImage);
        }
    }
    
    /**
     * loadBackgroundImage
     * @param view
     * @param photoUrl 
     */
    public void loadBackgroundImage(final View view, String photoUrl){
    	// The drawable is used as the view's background, so it stretches to the view's size.
    	Drawable cacheImage1 = asyncImageLoader.loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				view.setBackgroundDrawable(imageDrawable);
			}
		});
        if (cacheImage1 != null) {
        	view.setBackgroundDrawable(cacheImage1);
        }
    }
    
    /**
	 * minZoom:设定最小缩放比例
     * 
     */
    public void minZoom(final Bitmap bitmap){
    	// The scale is the smaller of screen-to-bitmap width and height ratios and is applied only
    	// when below 1, so images shrink to fit but never grow. Screen 1080x1920 with bitmap
    	// 2160x1920 gives min(0.5, 1.0) = 0.5; bitmap 540x960 gives 2 and nothing changes.
    	if(null==bitmap){
    		return;
    	}
        minScaleR = Math.min(
        		(float) dm.widthPixels / (float) bitmap.getWidth(), (float) dm.heightPixels
        		/ (float) bitmap.getHeight());

        if (minScaleR < 1.0) {
            matrix.postScale(minScaleR, minScaleR);
        }
    }
    
    /**
	 * maxZoom:设定最大缩放比例
     * 
     */
    public void maxZoom(final Bitmap bitmap){
    	// Same ratio as minZoom but applied unconditionally, so small images are enlarged too:
    	// bitmap 540x960 on a 1080x1920 screen is scaled by 2. The scale adds onto the shared
    	// matrix.
    	if(null==bitmap){
    		return;
    	}
        minScaleR = Math.min(
        		(float) dm.widthPixels / (float) bitmap.getWidth(), (float) dm.heightPixels
        		/ (float) bitmap.getHeight());
        matrix.postScale(minScaleR, minScaleR);
    }
    
    /**
	 * center:中心化显示位置
     * 
     */
    protected void center(ImageView imgView, Bitmap bitmap, boolean horizontal, boolean vertical){
    	// Maps the bitmap's rectangle through a copy of the matrix to get its current on-screen
    	// size, then computes a shift. Something smaller than the screen is centred: mapped height
    	// 960 at top 0 on a 1920 screen gives deltaY = 480. Larger content has a gap at its
    	// leading edge pulled back to zero.
    	if(null==bitmap){
    		return;
    	} 
    	Matrix m = new Matrix();
    	m.set(this.matrix);
    	RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	m.mapRect(rect);

    	float height = rect.height();
    	float width = rect.width();

    	float deltaX = 0, deltaY = 0;
    	if (vertical) {
    		int screenHeight = dm.heightPixels;
    		if (height < screenHeight) {
    			deltaY = (screenHeight - height) / 2 - rect.top;
    		} else if (rect.top > 0) {
    			deltaY = -rect.top;
    		} else if (rect.bottom < screenHeight) {
    			// This vertical edge case measures against the image view's height, while the
    			// matching horizontal case uses the screen width.
    			deltaY = imgView.getHeight() - rect.bottom;
    		}
    	}

    	if (horizontal) {
    		int screenWidth = dm.widthPixels;
    		if (width < screenWidth) {
    			deltaX = (screenWidth - width) / 2 - rect.left;
    		} else if (rect.left > 0) {
    			deltaX = -rect.left;
    		} else if (rect.right < screenWidth) {
    			deltaX = screenWidth - rect.right;
    		}
    	}
    	// Adds the shift onto the shared matrix; callers apply the result with setImageMatrix.
    	this.matrix.postTranslate(deltaX, deltaY);
    }
    
    /**
	 * center:中心化显示位置
     * 
     */
    protected void center(View view, Bitmap bitmap, boolean horizontal, boolean vertical){
    	// Same computation as the ImageView overload, for any View.
    	if(null==bitmap){
    		return;
    	} 
    	Matrix m = new Matrix();
    	m.set(this.matrix);
    	RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	m.mapRect(rect);

    	float height = rect.height();
    	float width = rect.width();

    	float deltaX = 0, deltaY = 0;
    	if (vertical) {
    		int screenHeight = dm.heightPixels;
    		if (height < screenHeight) {
    			deltaY = (screenHeight - height) / 2 - rect.top;
    		} else if (rect.top > 0) {
    			deltaY = -rect.top;
    		} else if (rect.bottom < screenHeight) {
    			deltaY = view.getHeight() - rect.bottom;
    		}
    	}

    	if (horizontal) {
    		int screenWidth = dm.widthPixels;
    		if (width < screenWidth) {
    			deltaX = (screenWidth - width) / 2 - rect.left;
    		} else if (rect.left > 0) {
    			deltaX = -rect.left;
    		} else if (rect.right < screenWidth) {
    			deltaX = screenWidth - rect.right;
    		}
    	}
    	this.matrix.postTranslate(deltaX, deltaY);
    }
    
    /**
     * 
     * visibleText:商品可见状态
     * @param visible
     * @return
     */
    protected String visibleText(int visible) {
    	// 1 to 4 map to their own strings; every other value, including 0 and negatives, gets
    	// visible_0.
    	String visibleText = getResources().getString(R.string.visible_0);
        if (visible == 1) {
        	visibleText = getResources().getString(R.string.visible_1);
        } else if (visible == 2) {
        	visibleText = getResources().getString(R.string.visible_2);
        } else if (visible == 3) {
        	visibleText = getResources().getString(R.string.visible_3);
        } else if (visible == 4) {
        	visibleText = getResources().getString(R.string.visible_4);
        }
        return visibleText;
    }
    
    /**
     * 
     * activityText:显示活动文案
     * @param proActivityStr
     * @return
     */
    protected String activityText(String proActivityStr){
    	// Only the first OBJECT_SP-separated field counts. For example, "2" followed by more
    	// fields gives act_2. Empty input yields -1 and so "", as does any value outside 0 to 3.
    	String[] products;
    	if(!Utils.isNullOrEmpty(proActivityStr)){
    		products = proActivityStr.split(LesConst.OBJECT_SP);
		} else {
		    products = null;
		}
        String proActivityInfo = "";
        int activityValue = -1;
        if (products!=null&&products.length>0) {
        	activityValue = Utils.toIntValue(products[0]);
		}
        if(activityValue==0){
    		proActivityInfo = getResources().getString(R.string.act_0);
        } else if(activityValue==1){
        	proActivityInfo = getResources().getString(R.string.act_1);
		} else if(activityValue==2){
        	proActivityInfo = getResources().getString(R.string.act_2);
		} else if(activityValue==3){
        	proActivityInfo = getResources().getString(R.string.act_3);
		} 
        return proActivityInfo;
    }
    
    /**
     * 
     * reviewTip:评论星级提示
     * @param revStar
     * @return
     */
    protected String reviewTip(int revStar){
    	// Stars 1 to 5 map to their tips; any other value returns "".
    	String starTip = "";
    	if(revStar==1){
    		starTip = getResources().getString(R.string.rating_1_tip);
    	}else if(revStar==2){
    		starTip = getResources().getString(R.string.rating_2_tip);
		}else if(revStar==3){
			starTip = getResources().getString(R.string.rating_3_tip);
		}else if(revStar==4){
			starTip = getResources().getString(R.string.rating_4_tip);
		}else if(revStar==5){
			starTip = getResources().getString(R.string.rating_5_tip);
		}
    	return starTip;
    }
    
    /**
     * 
     * addLoggedUser:已登录用户信息2Cookie
     * @param params
     */
    protected void addLoggedUser(Map<String, String> params){
    	// Always adds the user id. The saved cookie name and password are read from
    	// log_ui.pntar.ini, split on OBJECT_SP and UTF-8 decoded, and are added as cookie_un and
    	// cookie_up only when both turn out non-empty.
    	long logUserId = AppConst.userState.getUserId();
    	params.put("log_ui", logUserId+"");
        String cookieUserInfoStr = Utils.readTxtFile(this, "log_ui.pntar.ini");
        String userCookieName = "";
        String userCookiePass = "";
        if(!Utils.isNullOrEmpty(cookieUserInfoStr)){
            String[] cookieUserInfos = cookieUserInfoStr.split(LesConst.OBJECT_SP);  
            userCookieName = Utils.decodeUTF8(cookieUserInfos[0], "");
            if(cookieUserInfos.length>1){
                userCookiePass = Utils.decodeUTF8(cookieUserInfos[1], "");
            }
        } 
        if(!Utils.isNullOrEmpty(userCookieName)&&!Utils.isNullOrEmpty(userCookiePass)){
        	params.put("cookie_un", userCookieName);
        	params.put("cookie_up", userCookiePass);
        }
    }
    
    /**
     * 
     * filterSkippedItems:过滤后的内容
     * @param needFilterItems
     * @return
     */
    protected String[] filterSkippedItems(String[] needFilterItems){
	    // Drops each item whose first VALUE_SP field equals an id listed in is.pntar.ini and keeps
	    // the rest in order. For example, items with ids 7 and 9 and a skip list of "9" leave only
	    // the id-7 item. With no skip list, the same array is returned.
	    List<String> resultItems = new ArrayList<String>();
	    String skippedItemsStr = Utils.readFile("is.pntar.ini");
	    if(Utils.isNullOrEmpty(skippedItemsStr)){
	    	return needFilterItems;
		}
	    String[] skippedItems = skippedItemsStr.split(LesConst.OBJECT_SP);
	    boolean existed = false;
	    for(String needFilterItem: needFilterItems){
	    	String needFilterItemId = needFilterItem.split(LesConst.VALUE_SP)[0];
	    	existed = false;
	    	for(String skippedItem: skippedItems){
	    		//已存在
	    		if(skippedItem.equals(needFilterItemId)){
	    			existed = true;
	    			break;
	    		}
	    	}
	    	if(!existed){
	    		resultItems.add(needFilterItem);
	    	}
	    }
	    needFilterItems = new String[resultItems.size()];
	    resultItems.toArray(needFilterItems);
    	return needFilterItems;
    }
    
    /**
     * 得到自定义的progressDialog
     * 
     * @param context
     * @param msg
     * @return
     */
    protected Dialog createLoadingDialog(Context context, String msg) {

		// Builds its views from the context argument rather than the activity's own context field.
		LayoutInflater inflater = LayoutInflater.from(context);// 得到加载view
		View v = inflater.inflate(R.layout.loading_dialog, null);// 加载布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loadingImg);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
    	// Back does not close it, so the caller has to dismiss it when loading ends.
    	loadingDialog.setCancelable(false);// 不可以用“返回键”取消
    	loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

		Window window = loadingDialog.getWindow();
		// A transparent decor view lets only the loading layout show, without the default dialog
		// frame.
		window.getDecorView().setBackgroundResource(android.R.color.transparent);
		
		return loadingDialog;

	}
    
    /**
     * 
     * showLongToast:长时显示的Toast
     * @param string
     */
    public void showLongToast(String string){
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 
     * showShortToast:短时显示的Toast
     * @param string
     */
    public void showShortToast(String string){
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 全面屏操作对应
     */
    protected void fitFullScreen(Window window){
    	// Computes a size from the screen metrics: height is screen height minus the top of this
    	// activity's visible frame (for example 1920 − 72 = 1848) and width is the full screen
    	// width. It also sets the dialog animation and background; errors are only printed.
    	try{
			android.view.ViewGroup.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			lp.height = dm.heightPixels - frame.top;
			lp.width = dm.widthPixels;
			window.setWindowAnimations(R.style.dialogWindowAnim);
			window.setBackgroundDrawableResource(R.color.vifrification);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * 
     * showProfile:显示用户头像
     * @param photoUrl
     */
    protected void showProfile(String photoUrl){
    	// Swaps the logo and login box for the photo box, which opens ProfileHomeActivity when
    	// tapped, and loads the photo. All views come from the activity's layout, so a layout
    	// missing any of these ids throws to the caller.
    	ImageView logoPicBox = (ImageView)findViewById(R.id.logoPicBox);
    	logoPicBox.setVisibility(View.GONE);
    	RelativeLayout loginOrSignupBox = (RelativeLayout)findViewById(R.id.loginOrSignupBox);
    	loginOrSignupBox.setVisibility(View.GONE);
    	
    	FrameLayout profilePicBox = (FrameLayout)findViewById(R.id.profilePicBox);
    	profilePicBox.setVisibility(View.VISIBLE);
    	profilePicBox.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent profileIntent = new Intent(ActivityBase.this, ProfileHomeActivity.class);
    			startActivity(profileIntent);
    		}
    	});
		ImageView mePic = (ImageView)profilePicBox.findViewById(R.id.mePic);
		
		//显示内容
        loadImage(mePic, photoUrl);
        
    	RelativeLayout switchBox = (RelativeLayout)findViewById(R.id.switchBox);
    	switchBox.setVisibility(View.VISIBLE);
    	
    	TextView viewProfile = (TextView)findViewById(R.id.viewProfile);
    	viewProfile.setVisibility(View.VISIBLE);
    }
    
    /**
     * 
     * showProfile:显示用户头像
     * @param photoUrl
     * @param operateView
     */
    protected void showProfile(String photoUrl, View operateView){
    	// A null operateView means the activity's own layout; otherwise the views are found inside
    	// operateView, as showTourismMePanel does with its panel. The photo is loaded at 100 by
    	// 100.
    	ImageView logoPicBox = operateView==null ? 
    			(ImageView)findViewById(R.id.logoPicBox):
    			(ImageView)operateView.findViewById(R.id.logoPicBox);
    	logoPicBox.setVisibility(View.GONE);
    	RelativeLayout loginOrSignupBox = operateView==null ? 
    			(RelativeLayout)findViewById(R.id.loginOrSignupBox):
    			(RelativeLayout)operateView.findViewById(R.id.loginOrSignupBox);
    	loginOrSignupBox.setVisibility(View.GONE);
    	
    	FrameLayout profilePicBox = operateView==null ? 
    			(FrameLayout)findViewById(R.id.profilePicBox):
    			(FrameLayout)operateView.findViewById(R.id.profilePicBox);
    	profilePicBox.setVisibility(View.VISIBLE);
    	profilePicBox.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent profileIntent = new Intent(ActivityBase.this, ProfileHomeActivity.class);
    			startActivity(profileIntent);
    			// Closes the me panel when this profile box sits inside it, so the panel does not
    			// stay behind the profile screen.
    			if(null!=meDialogView){
    				meDialogView.cancel();
    			}
    		}
    	});
		ImageView mePic = (ImageView)profilePicBox.findViewById(R.id.mePic);
		
		//显示内容
        loadZoomedImage(mePic, photoUrl, PROFILE_PHOTO_WIDTH_HEIGHT, PROFILE_PHOTO_WIDTH_HEIGHT);
        
    	RelativeLayout switchBox = operateView==null ? 
    			(RelativeLayout)findViewById(R.id.switchBox):
    			(RelativeLayout)operateView.findViewById(R.id.switchBox);
    	switchBox.setVisibility(View.VISIBLE);
    }
    
    /**
     * 静默登录
     */
    protected void silentLogin(){
    	//静默登录
    	try {
    		//User Cookie Name
    		String cookieUserInfoStr = Utils.readTxtFile(this, "log_ui.pntar.ini");
    		//Name
    		String cookieUser = null;
    		//Password
    		String cookiePass = null;
    		//Id String
    		String cookieUid = null;
    		// The saved-login file holds name and password separated by OBJECT_SP, both UTF-8
    		// encoded.
    		if (!Utils.isNullOrEmpty(cookieUserInfoStr)) {
    			String[] cookieUserInfos = cookieUserInfoStr
    					.split(LesConst.OBJECT_SP);
    			cookieUser = Utils.decodeUTF8(cookieUserInfos[0]);
    			if (cookieUserInfos.length > 1) {
    				cookiePass = Utils.decodeUTF8(cookieUserInfos[1]);
    			}
    		}
    		// A request is sent when both name and password exist, or, failing that, when a cached
    		// uid exists; with neither, nothing happens. The request runs on the calling thread,
    		// and its reply reaches silentLoginHandler.
    		cookieUid = Utils.readTxtFile("log_uid.pntar.ini");

    		SilentLoginWS sls = new SilentLoginWS();
    		// Either cookie name and password or default Id can be acceptable
    		if (Utils.isNullOrEmpty(cookieUser) || Utils.isNullOrEmpty(cookiePass)) {
    			// If Id cached, then request
    			if (!Utils.isNullOrEmpty(cookieUid)) {
    				String cookiesStr = sls.request(cookieUser, cookiePass,
    						cookieUid);
    				Message msg = new Message();
    				MsgWrapper.wrap(cookiesStr, msg);
    				silentLoginHandler.sendMessage(msg);
    			}
    		} else {
    			String cookiesStr = sls.request(cookieUser, cookiePass,
    					cookieUid);
    			Message msg = new Message();
    			MsgWrapper.wrap(cookiesStr, msg);
    			silentLoginHandler.sendMessage(msg);
    		}
    	} catch (Exception er) {
    		er.printStackTrace();
    	}
	}
    
    /**
	 * 
	 * popupLoginWindow:弹出登录对话框
	 */
	public void popupLoginWindow() {
		// Each call builds a new full-screen panel and replaces the field; the close, sign-up and
		// login buttons all cancel that panel.
		View dialogViewEntry = LayoutInflater.from(context).inflate(
				R.layout.login_signup_panel, null);

		loginSignupDialogView = new FullScreenDialog(context,
				dialogViewEntry);
		loginSignupDialogView.getWindow().setGravity(Gravity.FILL);
		
		//关闭
		ImageView closeLoginSignupBtn = (ImageView)dialogViewEntry.findViewById(R.id.closeLoginSignupBtn);
		closeLoginSignupBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loginSignupDialogView.cancel();
			}
		});
		//注册
		Button signupBtn = (Button)dialogViewEntry.findViewById(R.id.signupBtn);
		signupBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        //跳转至注册页
		        Intent shopListIntent = new Intent(ActivityBase.this, SignUpActivity.class);
		        startActivity(shopListIntent);
		        loginSignupDialogView.cancel();
			}
		});
        //登录
        Button loginBtn = (Button)dialogViewEntry.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        //跳转至登录页
		        Intent shopListIntent = new Intent(ActivityBase.this, LoginActivity.class);
		        startActivity(shopListIntent);
		        loginSignupDialogView.cancel();
			}
		});
		
        loginSignupDialogView.show();
	}
	
	/**
	 * 
	 * wishTourism:关注
	 * @param proIdx
	 */
	protected void wishTourism(final String proIdx){
		// Only a logged-in user can follow; the request runs on a new thread and
		// productWishHandler updates the matching buttons. Otherwise the login panel opens.
		if(AppConst.userState.isLoggedIn()){
			new Thread(){
				public void run (){
					//关注/取消
					WishTourismWS dts = new WishTourismWS();
					String rangesStr = dts.request(context, proIdx);
					Message msg = new Message();
					MsgWrapper.wrap(rangesStr, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();
		}else{
			popupLoginWindow();
		}
	}
	
    /**
	 * 
	 * logout:退出
	 */
	protected void logout(){
		try {
			// The catch covers only starting the thread; failures inside run are not caught here
			// and the handler only sees what MsgWrapper wrapped.
			new Thread(){
				public void run (){
					LogoutWS lws = new LogoutWS();
					String logoutInfo = lws.request();
					Message msg = new Message();
					MsgWrapper.wrap(logoutInfo, msg);
					logoutHandler.sendMessage(msg);
			    }
		    }.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 
     * showFarmerPanelActivity:直接跳转
     */
    protected void showFarmerPanelActivity(){
        Intent meIntent = new Intent(ActivityBase.this, FarmerMeActivity.class);
        startActivity(meIntent);
    }
    
    /**
     * 
     * showFarmerPanelPop:商户个人信息面板
     */
	protected void showFarmerPanelPop() {
		// A new panel each call. Every entry checks login again when tapped, because the user can
		// be logged out while the panel is open; a logged-out tap shows a toast and returns to
		// MainActivity.
		View dialogViewEntry = LayoutInflater.from(context).inflate(
				R.layout.farmer_panel, null);

		farmerDialogView = new FullScreenDialog(context,
				dialogViewEntry);
		farmerDialogView.getWindow().setGravity(Gravity.FILL);
		
		//背景关闭
		TextView bgBox = (TextView)dialogViewEntry.findViewById(R.id.bgBox);
		bgBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				farmerDialogView.cancel();
			}
		});
		//头像
        String userPhoto = AppConst.userState.getUserPhoto();
        ImageView mePic = (ImageView)dialogViewEntry.findViewById(R.id.mePic);
        loadImage(mePic, userPhoto);
        FrameLayout profilePicBox = (FrameLayout)dialogViewEntry.findViewById(R.id.profilePicBox);
        profilePicBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
	                Intent profileIntent = new Intent(ActivityBase.this, ProfileHomeActivity.class);
	                startActivity(profileIntent);
				} else {
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
			        Intent shopListIntent = new Intent(ActivityBase.this, MainActivity.class);
			        startActivity(shopListIntent);
				}
	            // Each entry cancels the panel after navigating, so returning does not land on an
	            // open panel.
	            farmerDialogView.cancel();
			}
		});
        //收件
		TextView inboxView = (TextView)dialogViewEntry.findViewById(R.id.inbox);
		inboxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
			        Intent myInboxIntent = new Intent(ActivityBase.this, MyInboxActivity.class);
			        startActivity(myInboxIntent);
				} else {
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
			        Intent shopListIntent = new Intent(ActivityBase.this, MainActivity.class);
			        startActivity(shopListIntent);
				}
		        farmerDialogView.cancel();
			}
		});
		//设置
        TextView settingsView = (TextView)dialogViewEntry.findViewById(R.id.settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
		            Intent settingsIntent = new Intent(ActivityBase.this, SettingsActivity.class);
		            startActivity(settingsIntent);
				} else {
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
			        Intent shopListIntent = new Intent(ActivityBase.this, MainActivity.class);
			        startActivity(shopListIntent);
				}
		        farmerDialogView.cancel();
			}
		});
        //帮助
        TextView helpView = (TextView)dialogViewEntry.findViewById(R.id.help);
        helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
		            Intent helpsIntent = new Intent(ActivityBase.this, HelpActivity.class);
		            startActivity(helpsIntent);
				} else {
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
			        Intent shopListIntent = new Intent(ActivityBase.this, MainActivity.class);
			        startActivity(shopListIntent);
				}
		        farmerDialogView.cancel();
			}
		});
        //切换
        RelativeLayout switchBox = (RelativeLayout)dialogViewEntry.findViewById(R.id.switchBox);
        switchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        //切换至主页
				farmerDialogView.cancel();
				// Tells MainActivity that this start is a mode switch by passing "switching" set
				// to the string form of LesConst.YES.
				Bundle localBundle = new Bundle();
		        localBundle.putString("switching", ""+LesConst.YES);
		        Intent mainIntent = new Intent(ActivityBase.this, MainActivity.class);
		        mainIntent.putExtras(localBundle);
		        startActivity(mainIntent);
			}
		});
        //显示内容
		farmerDialogView.show();
	}
    
    /**
     * 
     * showTourismMePanel:弹出游客相关面板
     */
    protected void showTourismMePanel(){
		View dialogViewEntry = LayoutInflater.from(context).inflate(
				R.layout.tourism_me_panel, null);

		meDialogView = new FullScreenDialog(context,
				dialogViewEntry);
		meDialogView.getWindow().setGravity(Gravity.FILL);
		
		//背景关闭
		TextView bgBox = (TextView)dialogViewEntry.findViewById(R.id.bgBox);
		// A touch listener rather than a click listener closes the panel on the first touch event.
		// Returning false leaves the event for normal handling.
		bgBox.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				meDialogView.cancel();
				return false;
			}
		});
		//设置
        TextView settingsView = (TextView)dialogViewEntry.findViewById(R.id.settings);
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
		        Intent settingsIntent = new Intent(ActivityBase.this, SettingsActivity.class);
		        startActivity(settingsIntent);
			}
		});
		//如何去玩
        TextView howToView = (TextView)dialogViewEntry.findViewById(R.id.howTo);
		howToView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This entry and whySell only close the panel.
				meDialogView.cancel();
			}
		});
		//理由
        TextView whySellView = (TextView)dialogViewEntry.findViewById(R.id.whySell);
		whySellView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}
		});
		//关注清单
        TextView wishesListView = (TextView)dialogViewEntry.findViewById(R.id.wishesList);
		wishesListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
		        //跳转至关注清单页面
				Intent tourismWishesIntent = new Intent(
						ActivityBase.this, MyTourismWishesActivity.class);
				startActivity(tourismWishesIntent);
			}
		});
		//发布
        TextView postTourismView = (TextView)dialogViewEntry.findViewById(R.id.postTourism);
		postTourismView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
		        //跳转至发布页面
		        Intent postTourismIntent = new Intent(ActivityBase.this, AddTourismActivity.class);
		        startActivity(postTourismIntent);
			}
		});
		//帮助
        TextView helpView = (TextView)dialogViewEntry.findViewById(R.id.help);
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
		        //跳转至帮助页面
		        Intent helpIntent = new Intent(ActivityBase.this, HelpActivity.class);
		        startActivity(helpIntent);
			}
		});
		RelativeLayout loginOrSignupBox = 
			(RelativeLayout)dialogViewEntry.findViewById(R.id.loginOrSignupBox);
		loginOrSignupBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent loginSignupIntent = new Intent(
						ActivityBase.this, LoginSignUpActivity.class);
				startActivity(loginSignupIntent);
			}
		});
		//切换
        RelativeLayout switchBox = (RelativeLayout)dialogViewEntry.findViewById(R.id.switchBox);
        switchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same "switching" flag as the farmer panel, here to
				// MyTourismListActivity.
				meDialogView.cancel();
		        //切换至商户列表页面
				Bundle localBundle = new Bundle();
				
				String switchTip = ""+LesConst.YES;
		        localBundle.putString("switching", switchTip);
		        Intent tourismListIntent = new Intent(ActivityBase.this, MyTourismListActivity.class);
		        tourismListIntent.putExtras(localBundle);
		        startActivity(tourismListIntent);
			}
		});
        
        // For a logged-in user with a photo, showProfile replaces the login box inside this panel
        // with the photo and switch box.
        if(AppConst.userState.isLoggedIn()){
            //取用户图像信息
            String loggedPhotoInfo = AppConst.userState.getUserPhoto();
            if(!Utils.isNullOrEmpty(loggedPhotoInfo)){
            	showProfile(loggedPhotoInfo, dialogViewEntry);
            }
        }
        
        //显示内容
        meDialogView.show();
    }
    
    /**
     * 
     * showMePanel:直接跳转
     */
    private void showMePanel(){
        Intent meIntent = new Intent(ActivityBase.this, TourismMeActivity.class);
        startActivity(meIntent);
    }
	
	/**
	 * 用户添加到购物车结果回调
	 * @return 
	 */
	public Handler getCartHandler(){
		// Each call returns a new handler. On YES it builds a fresh added-to-cart dialog from the
		// reply fields i_c, t_a, pro_p, pro_n, pro_t_p, p, p_o and q. A missing field throws at
		// the first use, such as trim on the tag, and shows the DATA_UNLOADED toast.
		return new MessageHandler(){
			public void handleMessage(Message msg) {
				try {
					int resultCode = msg.what;
					Bundle shopData = msg.getData();
					if(resultCode == LesConst.YES){
						//购物车内商品总量
						String addedQuantity = shopData.getString("i_c");
						//购物车内商品总价
						String addedAmount = shopData.getString("t_a");
						//添加的商品图片
						String addedProPics = shopData.getString("pro_p");
						//添加的商品名称
						String addedProName = shopData.getString("pro_n");
						//添加的商品TAG
						String addedProTags = shopData.getString("pro_t_p");
						//添加的商品价格
						String addedProPrice = shopData.getString("p");
						//添加的商品原价
						String addedProOriPrice = shopData.getString("p_o");
						//添加的商品数量
						String addedProQuantity = shopData.getString("q");
						
						View cashedView = LayoutInflater.from(ActivityBase.this.context).inflate(
								R.layout.pro_added_to_cart, null);
						addedToCartDialog = new CommonDialog(ActivityBase.this.context,
								cashedView);
						
						//已添加N件至购物车
						TextView successWords = (TextView)addedToCartDialog.findViewById(R.id.successWords);
						//添加的商品数量
						String addedSuccessStr = successWords.getText().toString();
						// Every capital N in the layout's text is replaced by the quantity; for
						// example "Added N items" with quantity "3" becomes "Added 3 items".
						addedSuccessStr = addedSuccessStr.replace("N", addedProQuantity);
						successWords.setText(addedSuccessStr);
						
						LinearLayout closeBuyPopupWrapper = (LinearLayout)addedToCartDialog.findViewById(R.id.closeBuyPopupWrapper);
						closeBuyPopupWrapper.setOnClickListener(rootActivityListener);
						//添加的商品图片
						ImageView addedProImageView = (ImageView)addedToCartDialog.findViewById(R.id.proImg);
						String addedProPic = addedProPics;
						// The picture path is relative and is loaded from under WEBSITE_ROOT.
						loadImage(addedProImageView, LesConst.WEBSITE_ROOT + addedProPic);
				        //添加的商品名称
				        TextView addedProNameTextView = (TextView)addedToCartDialog.findViewById(R.id.proName);
				        addedProNameTextView.setText(addedProName);
				        //添加的商品TAG
				        TextView addedProTagTextView = (TextView)addedToCartDialog.findViewById(R.id.proTag);
				        //是否显示？
				        if(LesConst.EMPTY_VALUE.equals(addedProTags.trim())){
				        	addedProTagTextView.setVisibility(View.GONE);
				        } else {
				        	// Each label's layout text acts as a prefix, and the value is appended
				        	// to it.
				        	addedProTagTextView.setText(addedProTagTextView.getText()+addedProTags);
				        }
					    //添加的商品数量
				        TextView addedProQuantityTextView = (TextView)addedToCartDialog.findViewById(R.id.proQuantity);
				        addedProQuantityTextView.setText("X"+addedProQuantity);
				        //添加的商品价格
				        TextView addedProPriceTextView = (TextView)addedToCartDialog.findViewById(R.id.proPrice);
				        addedProPriceTextView.setText(addedProPriceTextView.getText()+addedProPrice);
				        //添加的商品原价
				        TextView addedProOriPriceTextView = (TextView)addedToCartDialog.findViewById(R.id.proPriceOri);
					    addedProOriPriceTextView.setText(addedProOriPriceTextView.getText()+addedProOriPrice);
					    // Draws the original price struck through so it reads as replaced by the
					    // current price.
					    addedProOriPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					    //购物车内商品总量
					    TextView addedQuantityTextView = (TextView)addedToCartDialog.findViewById(R.id.cartTQ);
					    addedQuantityTextView.setText(addedQuantityTextView.getText()+addedQuantity);
						//购物车内商品总价
					    TextView addedAmountTextView = (TextView)addedToCartDialog.findViewById(R.id.cartTA);
						addedAmountTextView.setText(addedAmountTextView.getText()+addedAmount);
						//跳转至购物菜单
					    Button checkoutButton = (Button)addedToCartDialog.findViewById(R.id.checkout);
					    checkoutButton.setOnClickListener(rootActivityListener);
				        //关闭
				        Button addedConfirmButton = (Button)addedToCartDialog.findViewById(R.id.addedConfirm);
				        addedConfirmButton.setOnClickListener(rootActivityListener);
				        addedToCartDialog.show();
					}else {
			    		showShortToast(LesConst.DATA_UNLOADED);
			    	}
				} catch (Exception er) {
					showShortToast(LesConst.DATA_UNLOADED);
				}
			}
		};
	}
	
	/**
	 * 
	 * Drawable转换bitmap
	 * @param drawable
	 * @return
	 */
	protected static Bitmap drawableToBitmap(Drawable drawable) {
        // Renders the drawable into a bitmap of its intrinsic size. Any non-opaque drawable gets
        // ARGB_8888; opaque ones use the smaller RGB_565. Drawables with no intrinsic size report
        // -1, which createBitmap rejects.
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;         // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);            // 把drawable内容画到画布中
        return bitmap;
    }
	
	/**
	 * 
	 * 从本地路径读取bitmap
	 * @param pathString
	 * @return
	 */
	protected Bitmap getDiskBitmap(String pathString){
		// Returns null when the file does not exist or decoding fails; exceptions are swallowed.
		Bitmap bitmap = null;
		try{
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		}catch(Exception e){}
		return bitmap;
	}
	
	//广点通插屏AD
	InterstitialAD iad;
	
	/**
	 * 取插屏AD
	 */
	protected InterstitialAD getIAD() {
		// Created lazily, once per activity, with the app id and interstitial position id from
		// AppConst.
		if (iad == null) {
			iad = new InterstitialAD(this, AppConst.QQ_APP_ID, AppConst.InterteristalPosID);
		}
		return iad;
	}
	
	protected void showAsPopup() {
		// The listener is set before loadAD so the ad is shown as a popup as soon as it arrives; a
		// no-ad result is ignored.
		getIAD().setADListener(new AbstractInterstitialADListener() {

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
	
    /**
     * bannerContainerView has to be set by the subclass first. Each call replaces bv with a new
     * banner, which refreshes every 30 seconds and starts requesting only after loadAD.
     */
    protected void initBanner() {
    	//广点通banner AD
    	bv = new BannerView(this, ADSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
		bv.setRefresh(30);// 30秒刷新一次
		bv.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(int arg0) {
			}

			@Override
			public void onADReceiv() {
			}
		});
		bannerContainerView.addView(bv);// 添加到视图中
		bv.loadAD();// 调用load后开始请求广告

    }
	
    /**
     * 
     * parseLocsData:解析弹出分类数据
     * @param locsData
     * @param repeatId
     */
    protected void parseLocsData(final String label, String locsData, String repeatId){
        // label selects the level: "prov", "city" or "county". The dialog is created on the first
        // call and reused afterwards, with its list cleared each time. Empty data resets that
        // level's id and name to "" and shows an empty list.
        final String locKey = label;
        
    	LayoutInflater distroLayoutInflater = LayoutInflater.from(context);
		final View view = distroLayoutInflater.inflate(R.layout.popup_list_box,null);
		if(popupLocListDialogView == null){
			popupLocListDialogView = new CommonDialog(context, view);
		}
		
    	//分类说明
        TextView popupTitle = (TextView)popupLocListDialogView.findViewById(R.id.popupTitle);
        //加入属性
    	if("prov".equals(locKey)){
    		popupTitle.setText("请选择省份");
    	}else if("city".equals(locKey)){
    		popupTitle.setText("请选择城市");
    	}else if("county".equals(locKey)){
    		popupTitle.setText("请选择地区");
    	}
		
    	LinearLayout closePopupInnerWrapper = (LinearLayout)popupLocListDialogView.findViewById(R.id.closePopupInnerWrapper);
    	closePopupInnerWrapper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupLocListDialogView.cancel();
			}
    	});
        //清除旧列表
        LinearLayout popupList = (LinearLayout)popupLocListDialogView.findViewById(R.id.popupList);
    	popupList.removeAllViews();
    	if(Utils.isNullOrEmpty(locsData)){
    		//全局重置省市区信息
    		if("prov".equals(locKey)){
        		provId = "";
        		provName = "";
        	}else if("city".equals(locKey)){
        		cityId = "";
        		cityName = "";
        	}else if("county".equals(locKey)){
        		countyId = "";
        		countyName = "";
        	}
        	popupLocListDialogView.show();
    		return;
		}
    	String[] locsDataItems = locsData.split(LesConst.OBJECT_SP);
        for(String locsDataItem : locsDataItems){
        	// Each entry is an id and a UTF-8 encoded name separated by VALUE_SP. The raw entry
        	// goes into the row's tag so the click handler can split it again.
        	String[] locsDataItemInfos = locsDataItem.split(LesConst.VALUE_SP);
        	String locName = Utils.decodeUTF8(locsDataItemInfos[1]);
        	final String locId = locsDataItemInfos[0];
        	final View itemViewBox = distroLayoutInflater.inflate(R.layout.list_item_box,null);
        	itemViewBox.setTag(locsDataItem);
        	//单个条目监听
        	itemViewBox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
        	    	//选中的地区信息
    	        	String locsDataSelected = (String)v.getTag();
    	        	String[] locsDataItemInfos = locsDataSelected.split(LesConst.VALUE_SP);
    	        	//地区信息改变
    	        	if("prov".equals(locKey)){
    	        		provId = locsDataItemInfos[0];
    	        		provName = Utils.decodeUTF8(locsDataItemInfos[1]);
    	        		setProvinceData();
    	        		clearCityData();
    	        		clearCountyData();
    	        		//清除地址信息
    	        		clearAddressData();
    	        	}else if("city".equals(locKey)){
    	        		cityId = locsDataItemInfos[0];
    	        		cityName = Utils.decodeUTF8(locsDataItemInfos[1]);
    	        		setCityData();
    	        		clearCountyData();
    	        		//清除地址信息
    	        		clearAddressData();
    	        	}else if("county".equals(locKey)){
    	        		countyId = locsDataItemInfos[0];
    	        		countyName = Utils.decodeUTF8(locsDataItemInfos[1]);
    	        		setCountyData();
    	        		//清除地址信息
    	        		clearAddressData();
    	        	}
    	        	popupLocListDialogView.cancel();
				}
        	});
        	//titile
        	TextView itemNameTextView= (TextView)itemViewBox.findViewById(R.id.optTxt);
            itemNameTextView.setText(locName);
            
            ImageView goToView = (ImageView)itemViewBox.findViewById(R.id.goTo);
            
            // The row whose id equals repeatId is drawn red with a check mark, and its id and name
            // are written to the fields without calling any hook. For example, entries 11 and 12
            // with repeatId "12" highlight the second row and set provId to "12".
            if(locId.equals(repeatId)){
            	//默认地区信息
            	if("prov".equals(locKey)){
            		provId = repeatId;
            		provName = locName;
            	}else if("city".equals(locKey)){
            		cityId = repeatId;
            		cityName = locName;
            	}else if("county".equals(locKey)){
            		countyId = repeatId;
            		countyName = locName;
            	}
                itemNameTextView.setTextColor(getResources().getColor(R.color.red));
        		goToView.setImageResource(R.drawable.yespicked);
        	}else{
	    		itemNameTextView.setTextColor(getResources().getColor(R.color.dark_grey));
	    		goToView.setImageResource(R.drawable.nopicked);
        	}
            popupList.addView(itemViewBox);
        }
        popupLocListDialogView.show();
    }
    
    /**
     * 
     * parsePickedLocData:解析已选择地区数据
     * @param locsData
     * @param repeatId
     */
    protected void parsePickedLocData(String label, String locsData, String repeatId){
        // Same entry format as parseLocsData, but without UI. It stores the entry matching
        // repeatId, calls that level's set hook and stops at the first match; when nothing
        // matches, the fields keep their old values.
        final String locKey = label;
        //全局重置省市区信息
    	if(Utils.isNullOrEmpty(locsData)){
    		if("prov".equals(locKey)){
        		provId = "";
        		provName = "";
        	}else if("city".equals(locKey)){
        		cityId = "";
        		cityName = "";
        	}else if("county".equals(locKey)){
        		countyId = "";
        		countyName = "";
        	}
    		return;
		}
    	String[] locsDataItems = locsData.split(LesConst.OBJECT_SP);
        for(String locsDataItem : locsDataItems){
        	String[] locsDataItemInfos = locsDataItem.split(LesConst.VALUE_SP);
        	String locName = Utils.decodeUTF8(locsDataItemInfos[1]);
        	String locId = locsDataItemInfos[0];
        	if(locId.equals(repeatId)){
            	//默认地区信息
            	if("prov".equals(locKey)){
            		provId = repeatId;
            		provName = locName;
            		setProvinceData();
            	}else if("city".equals(locKey)){
            		cityId = repeatId;
            		cityName = locName;
            		setCityData();
            	}else if("county".equals(locKey)){
            		countyId = repeatId;
            		countyName = locName;
            		setCountyData();
            	}
            	break;
        	}
        }
    }
    
    /**
     * 清除地址信息
     */
	protected void clearAddressData(){
    	
    }
    
    /**
     * These empty hooks are called by parseLocsData and parsePickedLocData after a selection is
     * stored; subclasses override them to refresh their own views.
     */
    protected void setProvinceData(){
    	
    }
    
    protected void setCityData(){
    	
    }
    
    protected void setCountyData(){
    	
    }
    
    /**
     * 清除城市信息
     */
    protected void clearCityData(){
    	
    }
    
    /**
     * 清除地区信息
     */
    protected void clearCountyData(){
    	
    }
    
    /**
     * popupPayWindow:弹出支付选择面板
     */
	protected void popupPayWindow() {
		// A new panel each call. Each payment row calls its hook and then closes the panel.
		View dialogViewEntry = LayoutInflater.from(context).inflate(
				R.layout.pay_options_panel, null);

		payDialogView = new FullScreenDialog(context,
				dialogViewEntry);
		payDialogView.getWindow().setGravity(Gravity.FILL);
		
		//关闭
		TextView closeBtn = (TextView)dialogViewEntry.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				payDialogView.cancel();
			}
		});
        //alipay
        RelativeLayout alipayWrapper = (RelativeLayout)dialogViewEntry.findViewById(R.id.alipayWrapper);
        alipayWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//支付宝支付
				alipayClicked();
				//关闭面板
				payDialogView.cancel();
			}
		});
        //微信支付
        RelativeLayout wechatWrapper = (RelativeLayout)dialogViewEntry.findViewById(R.id.wechatWrapper);
        wechatWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//微信支付
				wechatpayClicked();
				//关闭面板
				payDialogView.cancel();
			}
		});
        //显示内容
		payDialogView.show();
	}
	
	/**
	 * Empty by default; the subclass that shows the payment panel supplies the payment steps.
	 */
	protected void alipayClicked(){}
	protected void wechatpayClicked(){}
	protected void reloadPage(){}
	
	/**
     * popupPrivacyConfirmWindow:弹出隐私确认对话框
     */
	protected void popupPrivacyConfirmWindow() {
		View dialogViewEntry = LayoutInflater.from(context).inflate(
				R.layout.privacy_confirm_dialog, null);
		//条目
        TextView tipTextEntry = (TextView)dialogViewEntry.findViewById(R.id.tipTextEntry);
        // LinkMovementMethod makes links in the tip text respond to taps.
        tipTextEntry.setMovementMethod(LinkMovementMethod.getInstance());
        
        //取消
        TextView cancelBtn = (TextView)dialogViewEntry.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭并退出
				if (privacyConfirmDialogView != null) {
					// Declining closes the dialog and finishes this activity. Accepting closes it
					// and saves YES to privacy.tour.ini as the record of consent.
					privacyConfirmDialogView.dismiss();
					finish();
				}
			}
		});
        //确认
        TextView confirmBtn = (TextView)dialogViewEntry.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭
				if (privacyConfirmDialogView != null) {
					privacyConfirmDialogView.dismiss();
			        //写文档记录已同意
			        Utils.saveFile("privacy.tour.ini", LesConst.YES+"");
				}
			}
		});
        if (privacyConfirmDialogView == null) {
        	privacyConfirmDialogView = new CommonDialog(context, dialogViewEntry);
        }
        //显示内容
        privacyConfirmDialogView.show();
	}
    
    /*********************帮助载入数据********************/
    public static class MessageHandler extends Handler {
    	/**
    	 * Creating a Handler with no Looper argument binds it to the creating thread's looper. The
    	 * default handleMessage ignores messages; the anonymous subclasses supply the handling.
    	 */
    	protected MessageHandler() {
		}
    	
    	@Override
    	public void handleMessage(Message msg) {}
    }
    
    //图片设定
    protected class URLDrawable extends BitmapDrawable {  
        /**
         * Holds the drawable actually drawn. It starts as a placeholder and is swapped for the
         * downloaded image by ImageGetterAsyncTask, which also sets loaded.
         */
        protected Drawable drawable; 
        protected boolean loaded=false;
        
        public URLDrawable(Context context) {
        	// The placeholder takes the screen width and three quarters of it as height; a
        	// 1080-pixel-wide screen gives 1080x810. The launcher icon is stretched to those
        	// bounds.
        	this.setBounds(this.getDefaultImageBounds(context));
        	drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
        	drawable.setBounds(this.getDefaultImageBounds(context));
        }
        
        @Override  
        public void draw(Canvas canvas) {  
            if(drawable != null) {  
                drawable.draw(canvas);  
            }  
        }  
        
		public Rect getDefaultImageBounds(Context context) {
            // context has to be an Activity, or the cast throws.
            int vWidth = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            return new Rect(0, 0, vWidth, vWidth * 3 / 4);
        }
        
        public Drawable getDrawable() {
			return drawable;
		}

		public boolean isLoaded() {
			return loaded;
		}  
    }  
    
    //图片加载器
    protected class URLImageGetter implements Html.ImageGetter {  
        Context context;  
        TextView textView;  
        public URLImageGetter(Context context, TextView textView) {  
            this.context = context;  
            this.textView = textView;  
        }  
          
		@Override  
        public Drawable getDrawable(String source) {  
            // Returns the placeholder at once so Html can lay the text out. The download runs in
            // the background, and onPostExecute swaps the image in and asks the TextView to lay
            // out again.
            URLDrawable urlDrawable = new URLDrawable(context);  
          
            // get the actual source  
            ImageGetterAsyncTask asyncTask =   
                new ImageGetterAsyncTask(  urlDrawable );  
          
            asyncTask.execute(source);  
          
            // return reference to URLDrawable which will asynchronously load the image specified in the src tag  
            return urlDrawable;  
        }  
          
        //得到原始尺寸
		public Rect getDefaultImageBounds(Context context) {
            int vWidth = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            return new Rect(0, 0, vWidth, vWidth * 3 / 4);
        }
        
        /** 
         * The actual class which will asynchronously download the image file 
         */  
        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {  
            URLDrawable urlDrawable;  
              
            public ImageGetterAsyncTask(URLDrawable d) {  
                this.urlDrawable = d;  
            }  
              
			@Override  
            protected Drawable doInBackground(String... params) {  
                String source = params[0];  
                return fetchDrawable(source);  
            }  
              
            @Override  
            protected void onPostExecute(Drawable result) {
            	// A failed download returns null and the placeholder stays.
            	if(result!=null){
	                // change the reference of the current drawable to the result from the HTTP call  
	                urlDrawable.drawable = result;  
	                //当获取到图片时才进行更改
	                urlDrawable.loaded = true;
	                // relayout the container  
	                URLImageGetter.this.textView.requestLayout();  
            	}
            }  
              
            public Drawable fetchDrawable(String urlString) {
                Drawable drawable;
                try {
        			URL url = new URL(urlString);
        			InputStream is = url.openStream();
        			try {
        				drawable = Drawable.createFromResourceStream(context.getResources(),
                    			null, is, "", null);
        			} finally {
        				is.close();
        			}
        			
        			//按比例缩放
                    Bitmap originalBitmap = ImageUtil.drawableToBitmap(drawable);
        			// maxZoom only changes the activity's shared matrix; originalBitmap keeps its
        			// pixels and size.
        			maxZoom(originalBitmap);
        			drawable = new BitmapDrawable(getResources(), originalBitmap);
                } catch (Exception e) {  
                    return null;  
                }  
                //生成压缩的图片
                Rect defaultRect = getDefaultImageBounds(context);
				int w = defaultRect.width();
				int h = defaultRect.height();
                // The image is shrunk by the larger of its width and height ratios to the default
                // box, and never enlarged. For a default 1080x810 box, a 2160x810 image gives
                // ratios 2 and 1, so scale 2 and bounds 1080x405; a 500x300 image gives a scale
                // below 1, raised to 1, and keeps 500x300.
                double scale1 = (double)drawable.getIntrinsicWidth()/(double)w;
                double scale2 = (double)drawable.getIntrinsicHeight()/(double)h;
                double scale = scale1>scale2?scale1:scale2;
                scale = scale<1?1:scale;
                drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()/scale), (int)(drawable.getIntrinsicHeight()/scale));
                return drawable;  
            }  
        }  
    }  
    
    //图片加载
	protected class ShareToImageGetter implements Html.ImageGetter {  
        public ShareToImageGetter() {
        }
          
        @Override  
        public Drawable getDrawable(String source) {  
            // 同步取得图片
        	ImageGetterAsyncTask asyncTask =   
                new ImageGetterAsyncTask();  
          
            // Calls doInBackground directly, so the download happens on the caller's thread, the
            // result is returned at once, and onPostExecute never runs.
            return asyncTask.doInBackground(source);  
        }  
          
        //得到原始尺寸
		public Rect getDefaultImageBounds(Context context) {
            int vWidth = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            return new Rect(0, 0, vWidth, vWidth * 3 / 4);
        }
        
        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {  
            public ImageGetterAsyncTask() {  
                super();  
            }  
              
            @Override  
            protected Drawable doInBackground(String... params) {  
                String source = params[0];  
                return fetchDrawable(source);  
            }  
              
            @Override  
            protected void onPostExecute(Drawable result) {  
            }  
              
            public Drawable fetchDrawable(String urlString) {  
                Drawable drawable;
                try {  
                    URL source = new URL(urlString);
                    InputStream is = source.openStream();
                    try {
                        // context here resolves to the activity's own context field, since this
                        // class declares none.
                        drawable = Drawable.createFromResourceStream(context.getResources(), 
                        		null, is, "", null);
                    } finally {
                        is.close();
                    }
                    //按比例缩放
                    Bitmap originalBitmap = ImageUtil.drawableToBitmap(drawable);
        			maxZoom(originalBitmap);
        			drawable = new BitmapDrawable(getResources(), originalBitmap);
                } catch (Exception e) {  
                    return null;  
                }  
                //生成压缩的图片
                Rect defaultRect = getDefaultImageBounds(context);
				int w = defaultRect.width();
				int h = defaultRect.height();
                double scale1 = (double)drawable.getIntrinsicWidth()/(double)w;
                double scale2 = (double)drawable.getIntrinsicHeight()/(double)h;
                double scale = scale1>scale2?scale1:scale2;
                scale = scale<1?1:scale;
                drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()/scale), (int)(drawable.getIntrinsicHeight()/scale));
                return drawable;  
            }  
        }  
    }
	
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in the same WebView instead of opening another app.
			view.loadUrl(url);  
			return true;
		}

	}
	
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
		    if (progress == 100) {
		        try {
					// Assumes the WebView's grandparent is a FrameLayout containing videoIconBox;
					// otherwise the exception is printed and loading carries on.
					FrameLayout videoIconBox = (FrameLayout)view.getParent().getParent();
					videoIconBox.findViewById(R.id.videoIconBox).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		    // The window progress bar runs from 0 to 10000, so multiplying the 0–100 progress by
		    // 100 maps 100 percent to its end.
		    ActivityBase.this.setProgress(progress * 100);
		    super.onProgressChanged(view, progress);
		}

	}
	
	public class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Only the URL is used; it is handed to whichever app handles ACTION_VIEW for it, and
			// the other download details are ignored.
			Uri uri = Uri.parse(url);     
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			startActivity(intent); 
		}

	}
	
	public class FullScreenDialog extends Dialog {
    	
        public FullScreenDialog(Context context, View view) {
        	// The dialog uses the mydialog style with a transparent decor. setParams puts the
        	// screen width and the screen height minus the visible frame's top into p, for example
        	// 1920 − 72 = 1848.
        	super(context, R.style.mydialog);
            setContentView(view);
            WindowManager.LayoutParams p = new WindowManager.LayoutParams(
            		WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 2010, 1280, -3);
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.y = 0;
            p.x = 0;
            setParams(p);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        
        private void setParams(android.view.ViewGroup.LayoutParams lp) {
			DisplayMetrics dm = new DisplayMetrics();
			ActivityBase.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			lp.height = dm.heightPixels - frame.top;
			lp.width = dm.widthPixels;
        }
    }
	
	/**
     * 自定义全屏Dialog
     */
    public class FullScreenBgDialog extends Dialog {
    	
        public FullScreenBgDialog(Context context, View view) {
        	// Like FullScreenDialog but with the mydialog_bg style and a MATCH_PARENT height
        	// request, and it keeps the style's background.
        	super(context, R.style.mydialog_bg);
            setContentView(view);
            WindowManager.LayoutParams p = new WindowManager.LayoutParams(
            		WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 2010, 1280, -3);
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.y = 0;
            p.x = 0;
            setParams(p);
        }
        
        private void setParams(android.view.ViewGroup.LayoutParams lp) {
			DisplayMetrics dm = new DisplayMetrics();
			ActivityBase.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			lp.height = dm.heightPixels - frame.top;
			lp.width = dm.widthPixels;
        }
    }
}
