/*
 * Shows a user's profile and their top products, loaded in one request off the UI thread. onCreate
 * binds the views, builds respHandler and starts PullThread. PullThread runs pullData, which fills
 * a Message from the ShowUserWS response, then sends it to respHandler. A YES result goes through
 * showBody to showUserInfo and showTopProducts, which parse separator-delimited strings into the
 * views. Product photos download on a shared five-thread pool and are handed back to their views.
 * Other results show a toast or the load-failed box. onDestroy shuts the pool, and showTopProducts
 * checks for that before submitting work.
 */
package com.quararo.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.tourism.TourismActivity;
import com.quararo.util.ImageUtil;
import com.quararo.webservice.endpoint.user.ShowUserWS;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 用户信息Activity
public class UserHomeActivity extends ActivityBase {

	private final Context			context = this;

	// Extra
	private String					userId;

	// 线程库
	private ExecutorService			executorService = Executors.newFixedThreadPool(5);

	// 主页信息处理
	private Handler					respHandler;

	// 界面组件
	// 0.加载失败
	private LinearLayout			loadFailedBoxView;
	private TextView				loadFailedTextView;
	private ImageView				refreshBtnView;
	// 1.主体内容
	private ScrollView				pageBodyView;
	private RelativeLayout			backBtnBoxView;
	private ImageView				userPhotoView;
	private TextView				userNameView;
	private TextView				locationView;
	private TextView				signupTimeView;
	private TextView				aboutUserHeaderView;
	private TextView				aboutUserView;
	private RelativeLayout			emailVerifyBoxView;
	private RelativeLayout			phoneVerifyBoxView;
	private TextView				productsHeaderView;
	private LinearLayout			productsBoxView;

	final int PHOTO_HEIGHT = 250;


	// 监听
	// 1.总监听
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回
			if (R.id.backBtnBox == v.getId())
				back();
			// 加载失败
			// 1.刷新
			if (R.id.refreshBtn == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				Intent intent = new Intent(UserHomeActivity.this, UserHomeActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			}
		}
	};


	@SuppressLint("HandlerLeak") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);

		// userId stays null when there is no intent, and it is passed unchanged to the request.
		Intent intent = getIntent();
		if (intent != null)
			userId = intent.getStringExtra("user_id");

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		// showBody makes the banner box visible only when AppConst.SHOW_ADS is set.
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);

		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		pageBodyView = (ScrollView) findViewById(R.id.pageBody);
		userPhotoView = (ImageView) findViewById(R.id.userPhoto);
		userPhotoView.setOnClickListener(activityListener);
		userNameView = (TextView) findViewById(R.id.userName);
		locationView = (TextView) findViewById(R.id.location);
		signupTimeView = (TextView) findViewById(R.id.signupTime);
		aboutUserHeaderView = (TextView) findViewById(R.id.aboutUserHeader);
		aboutUserView = (TextView) findViewById(R.id.aboutUser);
		emailVerifyBoxView = (RelativeLayout) findViewById(R.id.emailVerifyBox);
		phoneVerifyBoxView = (RelativeLayout) findViewById(R.id.phoneVerifyBox);
		productsHeaderView = (TextView) findViewById(R.id.productsHeader);
		productsBoxView = (LinearLayout) findViewById(R.id.productsBox);

		// Created before PullThread starts at the end of onCreate, so the thread never sends to a
		// null handler. On failure, a 404 text is checked first, then a 500 text, and each only
		// shows a toast. The load-failed box with the connection message appears only when neither
		// text is present.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message message) {
				try {
					Bundle data = message.getData();
					if (message.what == LesConst.YES)
						showBody(data);
					else {
						String error404 = message.getData().getString(LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(error404)) {
							Toast.makeText(UserHomeActivity.this, error404, Toast.LENGTH_SHORT).show();
							return;
						}
						String error500 = message.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error500)) {
							Toast.makeText(UserHomeActivity.this, error500, Toast.LENGTH_SHORT).show();
							return;
						}
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Any exception thrown while rendering, such as a record with too few fields,
					// ends here and shows the data-unloaded message.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		new PullThread().start();
	}


	@Override
	protected void onDestroy() {
		// shutdown refuses new tasks, but downloads already submitted still run and post to their
		// views.
		executorService.shutdown();
		super.onDestroy();
	}


	private void pullData(Message message) {
		try {
			// If the request or the wrapping throws, the exception is only printed, and PullThread
			// still sends the message without wrapping.
			String resp = new ShowUserWS().request(context, userId, 0, LesConst.TOP_5);
			MsgWrapper.wrap(resp, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showBody(Bundle data) {
		// The body is made visible before any field is filled. When user_info is empty, user
		// fields stay as in the layout, and products are still listed.
		pageBodyView.setVisibility(View.VISIBLE);
		if (AppConst.SHOW_ADS) // 显示广告
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		// 1.用户信息
		showUserInfo(data);
		// 2.top产品
		showTopProducts(data);
	}


	private void showUserInfo(Bundle data) {
		String userInfo = data.getString("user_info");
		if (Utils.isNullOrEmpty(userInfo)) // 用户不存在
			return;
		// Fields read are 1 name, 2 photo path, 3 signup time, 5 about, 6 location, 7 product
		// count, 8 email flag and 9 phone. Fields 0 and 4 are not used. A record shorter than ten
		// fields throws at the first missing index, after earlier views are already set.
		String[] us = userInfo.split(LesConst.VALUE_SP);
		// 1.用户名
		String userName = Utils.decodeUTF8(us[1]);
		userNameView.setText(userName);
		// Each "#" in the resource is replaced by the name.
		aboutUserHeaderView.setText(getResources().getString(R.string.about_user).replace("#", userName));
		// 2.头像
		String userPhotoUrl = us[2].trim();
		if (!Utils.isNullOrEmpty(userPhotoUrl)) {
			loadImage(userPhotoView, LesConst.WEBSITE_ROOT+userPhotoUrl);
		}
		// 5.注册时间
		String signupTime = us[3];
		signupTimeView.setText(signupTime);
		// 7.关于
		String about = Utils.decodeUTF8(us[5]).trim();
		// About text and location are decoded and trimmed. About replaces the layout text only
		// when it is non-empty.
		if (!Utils.isNullOrEmpty(about))
			aboutUserView.setText(about);
		// 8.常住地
		String location = Utils.decodeUTF8(us[6]).trim();
		locationView.setText(location);
		// 9.产品数量
		String proQ = us[7];
		// The "#" becomes the count as sent. For example, "# products" with field 7 equal to "3"
		// shows "3 products".
		productsHeaderView.setText(getResources().getString(R.string.product_count_tag).replace("#", proQ));
		// 9.邮箱验证
		int emailFlag = Utils.toIntValue(us[8]);
		// The badges are only made visible here and never hidden. Email shows only when the flag
		// equals YES, and phone shows when field 9 decodes to non-empty text.
		if (emailFlag == LesConst.YES)
			emailVerifyBoxView.setVisibility(View.VISIBLE);
		// 10.手机验证
		String bionUnbind = Utils.decodeUTF8(us[9]).trim();
		if (!Utils.isNullOrEmpty(bionUnbind))
			phoneVerifyBoxView.setVisibility(View.VISIBLE);
	}


	private void showTopProducts(Bundle data) {
		String topProsInfo = data.getString("top_pros");
		if (Utils.isNullOrEmpty(topProsInfo))
			return;
		// After onDestroy the pool is shut down, and a submit would be rejected with
		// RejectedExecutionException, so nothing is listed.
		if (executorService.isShutdown())
			return;
		// Products are split by OBJECT_SP and their fields by VALUE_SP: 0 id, 1 title, 2 photo
		// path, 3 tag. Two products give two rows, appended in order.
		String[] ps = topProsInfo.split(LesConst.OBJECT_SP);
		for (String p : ps) {
			String[] items = p.split(LesConst.VALUE_SP);
			// Final so the row's click listener can pass it to TourismActivity as pro_id.
			final String itemId = items[0];
			String proTitle = Utils.decodeUTF8(items[1]);
			String itemPhotoUrl = items[2];
			String proTag = Utils.decodeUTF8(items[3]);
			View itemViewBox = View.inflate(context, R.layout.user_pro_list_item, null);
			itemViewBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putString("pro_id", itemId);
					Intent intent = new Intent(UserHomeActivity.this, TourismActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			// 1.产品图
			final String photoUrl = LesConst.WEBSITE_ROOT+itemPhotoUrl;
			final ImageView itemPhotoView = (ImageView) itemViewBox.findViewById(R.id.itemPhoto);
			// The download runs on a pool thread, and View.post hands the bitmap back so
			// setImageBitmap runs on the view's UI thread. A failed download, or a drawable that
			// is not a BitmapDrawable, is only printed, and the row keeps its layout image.
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						BitmapDrawable bd = (BitmapDrawable) ImageUtil.loadImageFromUrl(photoUrl);
						final Bitmap bitmap = bd.getBitmap();
						itemPhotoView.post(new Runnable() {
							@Override
							public void run() {
								itemPhotoView.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// 2.产品名
			TextView itemTitleView = (TextView) itemViewBox.findViewById(R.id.proTitle);
			itemTitleView.setText(proTitle);
			// 3.tag
			TextView proTagView = (TextView) itemViewBox.findViewById(R.id.proTag);
			proTagView.setText(proTag);
			productsBoxView.addView(itemViewBox);
		}
	}


	// 获取用户数据
	class PullThread extends Thread {
		@Override
		public void run() {
			// Sent even when pullData failed, so the handler always gets one message per pull.
			Message message = new Message();
			pullData(message);
			respHandler.sendMessage(message);
		}
	}
	
}
