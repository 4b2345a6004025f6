/*
 * Hosts the app's five main screens in a TabHost driven by a row of radio buttons, and at startup
 * asks the server for app settings and a newer version. onCreate builds the tab intents, wires the
 * buttons in init and adds the tabs in initTab. It then starts PullAppVersionThread, whose
 * response reaches respAppVersionHandler and then udpAppConfig. That step stores Weibo and Weixin
 * values in AppConst.KVS and passes the version record to updateVersion, which may show the update
 * dialog. Accepting the dialog downloads the APK on a worker thread, checks that its package name
 * and signing certificates match the installed app, and hands it to the system installer.
 * Declining stores a time before which the dialog stays hidden.
 */
package com.quararo;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.AppTagHandler;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.profile.MyBookingsActivity;
import com.quararo.profile.MyMsgsActivity;
import com.quararo.tourism.TourismMeActivity;
import com.quararo.tourism.TourismSearchHintActivity;
import com.quararo.webservice.endpoint.AppUpdateWS;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONObject;

public class TabMainActivity extends TabActivity {
	
	private final Context context = this;
	
	private Intent homeIntent;
	private Intent searchIntent;
	private Intent msgIntent;
	private Intent bookingsIntent;
	private Intent mineIntent;
	
	/**
	 * Tag of the tab to open first, taken from the "tab" extra in the form tabN, where N runs from
	 * 0 to 4.
	 */
	private String tab = "tab0";
	
	private RadioButton homeTabView;
	private RadioButton searchTabView;
	private RadioButton msgTabView;
	private RadioButton bookingsTabView;
	private RadioButton mineTabView;
	
	private RadioGroup tabsGroupView;
	
	private TabHost tabHost;
	private int currIndex = 0;
	
	private Handler respAppVersionHandler;
	
	/**
	 * Fetches the settings on a worker thread and hands the filled Message to
	 * respAppVersionHandler. It must start only after onCreate has assigned that handler, as it
	 * does.
	 */
	class PullAppVersionThread extends Thread {
		
		@Override
		public void run() {

			Message appVersionMsg = new Message();
			pullAppVersionData(appVersionMsg, 0);
			
			respAppVersionHandler.sendMessage(appVersionMsg);
		}
	}
	
	/**
	 * Static so the dialog's click listener can read the values parsed in showUpdataDialog.
	 */
	private static String newAppVersion;
	private static String newAppVersionUrl;
	private static String newVersionDesc;
	private static int newAppVersionChkInterval;
	
	protected CommonDialog versionUdpDialogView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		
		// Measured only while the shared value in LesConst is still 0, so later instances reuse
		// the first measurement.
		if (0 == LesConst.windowWidth) {
			LesConst.windowWidth = Utils.getWindowWidth(this);
		}

		Intent intent = getIntent();
		if (intent != null) {

			tab = Utils.toStringValue(intent.getStringExtra("tab"), "tab0");
		}

		homeIntent = new Intent(TabMainActivity.this, MainActivity.class);
		searchIntent = new Intent(TabMainActivity.this, TourismSearchHintActivity.class);
		msgIntent = new Intent(TabMainActivity.this, MyMsgsActivity.class);
		bookingsIntent = new Intent(TabMainActivity.this, MyBookingsActivity.class);
		mineIntent = new Intent(TabMainActivity.this, TourismMeActivity.class);

		init();
		initTab();
		
		respAppVersionHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				try {
					int actionType = msg.what;
					Bundle data = msg.getData();
					
					// Only a LesConst.YES response is applied; any other result, and any
					// exception, is ignored for this launch.
					if (actionType == LesConst.YES) {
						
						udpAppConfig(data);
					}

				} catch (Exception e) {

				}
			}
		};
		
		// 拉取应用配置和版本信息
		new PullAppVersionThread().start();
	}
	
	private void init() {

		tabsGroupView = (RadioGroup) findViewById(R.id.tabsGroup);

		homeTabView = (RadioButton) findViewById(R.id.homeTab);
		searchTabView = (RadioButton) findViewById(R.id.searchTab);
		msgTabView = (RadioButton) findViewById(R.id.msgTab);
		bookingsTabView = (RadioButton) findViewById(R.id.bookingsTab);
		mineTabView = (RadioButton) findViewById(R.id.mineTab);

		homeTabView.setOnClickListener(new MyOnPageChangeListener());
		searchTabView.setOnClickListener(new MyOnPageChangeListener());
		msgTabView.setOnClickListener(new MyOnPageChangeListener());
		bookingsTabView.setOnClickListener(new MyOnPageChangeListener());
		mineTabView.setOnClickListener(new MyOnPageChangeListener());
	}

	/**
	 * Each button selects the tab whose tag has the same number; for example, msgTab selects
	 * "tab2" and sets currIndex to 2.
	 */
	private class MyOnPageChangeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.homeTab:

				currIndex = 0;
				tabHost.setCurrentTabByTag("tab0");
				break;

			case R.id.searchTab:

				currIndex = 1;
				tabHost.setCurrentTabByTag("tab1");
				break;

			case R.id.msgTab:

				currIndex = 2;
				tabHost.setCurrentTabByTag("tab2");
				break;

			case R.id.bookingsTab:

				currIndex = 3;
				tabHost.setCurrentTabByTag("tab3");
				break;

			case R.id.mineTab:
				
				currIndex = 4;
				tabHost.setCurrentTabByTag("tab4");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Tags are added in order from tab0 to tab4. The radio buttons in tabsGroup must be in the
	 * same order, because the initial check uses the tag number as a child index.
	 */
	private void initTab() {

		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator("tab0").setContent(homeIntent));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("tab1").setContent(searchIntent));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("tab2").setContent(msgIntent));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("tab3").setContent(bookingsIntent));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("tab4").setContent(mineIntent));

		if (Utils.isNullOrEmpty(tab)) {
			tab = "tab0";
		}
		tabHost.setCurrentTabByTag(tab);

		final int childCount = tabsGroupView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			((RadioButton) tabsGroupView.getChildAt(i)).setChecked(false);
		}

		// Strips the prefix to get the child index, so "tab3" gives 3; a tag with no number falls
		// back to 0.
		int index = Utils.toIntValue(tab.replace("tab", ""), 0);
		((RadioButton) tabsGroupView.getChildAt(index)).setChecked(true);

		Handler handler = new Handler();
		
		Runnable task = new Runnable() {
			public void run() {
				
				try {
					tabsGroupView.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// The button row is revealed after a delay: 4000 ms when starting on the home tab and 100
		// ms otherwise, posted through a Handler on the main looper.
		if ("tab0".equals(tab)) {

			handler.postDelayed(task, 4000);
		} else {

			handler.postDelayed(task, 100);
		}
	}
	
	/**
	 * 从服务器端拉取数据(应用配置+更新信息)
	 * @param msg
	 */
	private void pullAppVersionData(Message msg, int bookingOrg) {
		// If the request or the wrapping throws, the exception is printed and the caller still
		// sends the Message as it stands.
		try {
			MsgWrapper.wrap(new AppUpdateWS().request(context), msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 更新配置信息
	 * @param data
	 */
	private void udpAppConfig(Bundle data) {
		// 更新版本信息
		String appVersionInfo = data.getString("app_version_info");
		
		// appVersionInfo is a JSON object with optional keys versionUdpInfo, weiboApiInfo and
		// weixinApiInfo, each a string split by LesConst.VALUE_SP. A JSON parse failure skips all
		// three.
		if (!Utils.isNullOrEmpty(appVersionInfo)) {
			try {
				JSONObject jsonobj = new JSONObject(appVersionInfo);
				// 版本更新信息
				updateVersion(jsonobj.optString("versionUdpInfo", null));
				
				// 微博API信息
				String weiboApiInfo = jsonobj.optString("weiboApiInfo", null);
				if (weiboApiInfo != null) {
					storeWeiboApi(weiboApiInfo);
				}
				
				// 微信API信息
				String weixinApiInfo = jsonobj.optString("weixinApiInfo", null);
				if (weixinApiInfo != null) {
					storeWeixinApi(weixinApiInfo);
				}
				
			} catch (Exception e) {
			}
		}
	}
	
	public void updateVersion(String versionUdpInfo) {
		
		if (Utils.isNullOrEmpty(versionUdpInfo)) {
			return;
		}
		
		try {
			
			String versionName = getVersionName();
			// Field 0 of the record is the server's version name.
			String[] versionUdpInfoArr = versionUdpInfo.split(LesConst.VALUE_SP);
			
			// 最后一次更新检查时间
			String lastCheckPint = Utils.readTxtFile("appv.pntar.ini");
			
			// The dialog appears only when the server version name differs from the installed
			// versionName and either no snooze time is stored or the current epoch milliseconds
			// have passed it. For example, a stored value T keeps the dialog hidden until the
			// clock passes T.
			if (!versionUdpInfoArr[0].equals(versionName)
					&& (Utils.isNullOrEmpty(lastCheckPint)
							|| new Date().getTime() > Utils.toLongValue(lastCheckPint))) {
				
				showUpdataDialog(versionUdpInfo);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public String getVersionName() {   
		
		try {
			PackageManager manager = getPackageManager();   
			PackageInfo packageInfo;

			packageInfo = manager.getPackageInfo(getPackageName(), 0);

			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	protected void showUpdataDialog(String versionUdpInfo) {
		
		
		// The record holds four fields in order: version name, download URL, HTML description and
		// the recheck interval that Utils.dateAfter uses when the user declines. With fewer fields
		// this throws, and updateVersion catches it.
		final String[] versionUdpInfoArr = versionUdpInfo.split(LesConst.VALUE_SP);
		
		newAppVersion = versionUdpInfoArr[0];
		newAppVersionUrl = versionUdpInfoArr[1];
		newVersionDesc = versionUdpInfoArr[2];
		newAppVersionChkInterval = Utils.toIntValue(versionUdpInfoArr[3]);
		
		View updateDialogMainView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_cc, null);
		
		// The dialog is built on the first call and reused; later calls only reset its title, text
		// and listeners.
		if (versionUdpDialogView == null) {
			versionUdpDialogView = new CommonDialog(context, updateDialogMainView);
		}

		TextView cfmTitleView = (TextView) versionUdpDialogView.findViewById(R.id.pageTitle);
		cfmTitleView.setText("发现" + getResources().getString(R.string.app_name) + "新版本V" + newAppVersion);

		// The description is rendered as HTML, with AppTagHandler called for tags that Html does
		// not handle itself.
		String versionDesc = "<h5>新版本更新了：</h5>" + newVersionDesc;
		
		TextView tipTextView = (TextView) versionUdpDialogView.findViewById(R.id.tipText);
		tipTextView.setText(Html.fromHtml(versionDesc, null, new AppTagHandler()));

		TextView actCancelLink = (TextView) versionUdpDialogView.findViewById(R.id.actCancel);
		actCancelLink.setText(getResources().getString(R.string.no_udp));
		actCancelLink.setOnClickListener(mainActivityListener);

		TextView actConfirmLink = (TextView) versionUdpDialogView.findViewById(R.id.actConfirm);
		actConfirmLink.setText(getResources().getString(R.string.udp));
		actConfirmLink.setOnClickListener(mainActivityListener);

		versionUdpDialogView.show();
	}
	
	protected View.OnClickListener mainActivityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (R.id.actCancel == v.getId()) {
				
				versionUdpDialogView.cancel();

				// Declining stores the current time plus the interval, as epoch milliseconds, in
				// appv.pntar.ini, which updateVersion later compares with the clock.
				Utils.saveFile("appv.pntar.ini", "" + Utils.dateAfter(new Date(), newAppVersionChkInterval).getTime());

			} else if (R.id.actConfirm == v.getId()) {
				
				versionUdpDialogView.cancel();

				downloadNewApp(newAppVersionUrl);
			}
		}
	};

	/**
	 * 下载App
	 */
	protected void downloadNewApp(final String url) {
		
		// The progress dialog is shown on the UI thread before the worker starts, so
		// getFileFromServer can update its progress.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新");
		progressDialog.show();
		
		new Thread() {
			
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, progressDialog);
					
					// Waits three seconds after the download before preparing installation. A null
					// file, returned when storage is not mounted, skips installation and just
					// closes the dialog.
					sleep(3000);
					
					if (file != null) {
						prepareInstall(file);
					}
					progressDialog.dismiss();
				} catch (Exception e) {
					
					// The failure message is kept in pntar.udp.err.ini, and the dialog is
					// dismissed on this path too.
					Utils.saveFile("pntar.udp.err.ini", e.getMessage());
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * 从服务器获取文件APP最新版下载
	 * @param url
	 * @param pd
	 * @return
	 * @throws Exception
	 */
	public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
		
		// 如果相等的话,表示当前的sdcard挂载在手机上并且是可用的  
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			// Downloads only when external storage is mounted; otherwise it returns null and
			// fetches nothing.
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			
			// The progress maximum is the Content-Length, which HttpURLConnection reports as -1
			// when the server sends none.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			
			// The name starts with the current time in milliseconds, so each download writes a new
			// file in the storage root.
			File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "pntarudp.apk");
			
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				
				// Progress is set to the running byte total; for example, after three full
				// 1024-byte reads it is 3072.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					
					pd.setProgress(total);
				}
			} finally {
				// The streams are closed even if a read or write throws, and the exception then
				// propagates to downloadNewApp.
				fos.close();
				bis.close();
				is.close();
			}
			
			return file;
		} else {
			
			return null;
		}
	}

	/**
	 * 安装新版本前准备
	 * @param file
	 */
	private void prepareInstall(File file) {
		// Android 8.0 及以上需检查安装未知应用的权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
			// On Android 8.0 and later the permission result is recorded in
			// pntar.udp.installAllowed.ini. When installing is not allowed, the settings screen
			// for this package is opened and installation is still attempted right after.
			boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
			Utils.saveFile("pntar.udp.installAllowed.ini", hasInstallPermission + "");
			
			if (!hasInstallPermission) {
				
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				installApk(file); // 以尝试安装APK
				return;
			}
			
			installApk(file);
		} else {
			
			installApk(file);
		}
	}
	
	/**
	 * 安装APK
	 */
	private void installApk(File file) {
		
		Intent intent = getInstallApkIntent(file);
		if(intent!=null){
			context.startActivity(intent);
		}
	}
	
	/**
	 * 构建安装APK的Intent
	 * @param file
	 * @return
	 */
	private Intent getInstallApkIntent(File file) {
		// Returns null, so no installer starts, when the file is gone or fails the package and
		// signature check; a file that fails the check is deleted.
		if (!file.exists()) return null;
		if (!isSignedAsThisApp(file)) {
			file.delete();
			return null;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// API 24 and later share the file through the FileProvider authority com.quararo.provider
		// with a temporary read grant, because file URIs passed to other apps are rejected there.
		// Older versions use a plain file URI.
		if (Build.VERSION.SDK_INT > 23) { // 版本大于 23 时使用 FileProvider
			
			Uri uri = FileProvider.getUriForFile(context, "com.quararo.provider", file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 添加这一句表示对目标应用临时授权该Uri所代表的文件
		} else {
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}

		return intent;
	}
	
	/**
	 * 检查APK的包名和签名是否与当前应用一致
	 * @param file
	 * @return
	 */
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo archiveInfo = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// The archive must parse, carry this app's package name and have at least one
			// signature; any exception also counts as a mismatch.
			if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)
					|| archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
				return false;
			}
			PackageInfo installedInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Signatures are compared as sets, so order and duplicates do not matter, but the
			// archive's signer set must equal the installed app's set.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 缓存微博API信息
	 * @param weiboApiInfo
	 */
	public void storeWeiboApi(String weiboApiInfo) {
		try {
			// Expects three fields: the token URL, then the values stored under WEIBO_AK and
			// WEIBO_AS. With fewer fields, the puts made before the missing index remain and the
			// index exception is printed.
			String[] weiboApiInfoArr = weiboApiInfo.split(LesConst.VALUE_SP);
			if (weiboApiInfoArr.length > 0) {
				
				AppConst.KVS.put(AppConst.WEIBO_TOKEN_URL, weiboApiInfoArr[0]);
				AppConst.KVS.put(AppConst.WEIBO_AK, weiboApiInfoArr[1]);
				AppConst.KVS.put(AppConst.WEIBO_AS, weiboApiInfoArr[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 缓存微信API信息
	 * @param weixinApiInfo
	 */
	public void storeWeixinApi(String weixinApiInfo) {
		try {
			// Expects two fields, stored under WEIXIN_AK and WEIXIN_AS; if the second is missing,
			// only the first is stored and the exception is printed.
			String[] weixinApiInfoArr = weixinApiInfo.split(LesConst.VALUE_SP);
			if (weixinApiInfoArr.length > 0) {
				
				AppConst.KVS.put(AppConst.WEIXIN_AK, weixinApiInfoArr[0]);
				AppConst.KVS.put(AppConst.WEIXIN_AS, weixinApiInfoArr[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据处理器
	 */
	class MessageHandler extends Handler {

		/**
		 * Does nothing by default; respAppVersionHandler overrides it. Because that handler is
		 * created in onCreate, its overrides run on the main thread, where touching views is
		 * allowed.
		 */
		@Override
		public void handleMessage(Message msg) {
		}
	}
}
