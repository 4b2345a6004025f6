/*
 * Builds the share panel for one tourism listing; subclasses fill title, description, imageUrl and
 * itemId before calling shareProduct. shareProduct opens a full-screen dialog whose buttons send
 * the listing to WeChat (through a second dialog that picks chat or Moments), QQ, the email screen
 * or the clipboard. Every target links to WEBSITE_ROOT + "tourism/" + itemId. Network work stays
 * off the UI thread: WeChat sends run on the ten-thread pool, which onDestroy shuts down, while
 * addSharedProduct and doShareToQQ each start their own thread. onCreate must run first, because
 * it creates the QQ objects that the QQ button uses.
 */
package com.quararo.tourism;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.ShareProductByEmailActivity;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.util.ImageUtil;
import com.quararo.webservice.endpoint.profile.AddSharedProductWS;
import com.sina.weibo.sdk.api.TextObject;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tourism base activity class
 * 
 */
public class TourismActivityBase extends ActivityBase {

	/**
	 * Lets the anonymous listeners below reach the activity as a Context without writing
	 * TourismActivityBase.this.
	 */
	private final Context context = this;

	/**
	 * What this screen's share actions send: the listing shown (the photo gallery gets its listing's
	 * from the intent).
	 */
	protected String description = "";
	/**
	 * wechatShare returns without sending anything while this is null or empty, because the WeChat
	 * thumbnail is loaded from it.
	 */
	protected String imageUrl = "";
	/**
	 * Appended to WEBSITE_ROOT + "tourism/" to build the link that each share target sends; it is
	 * also the product id passed to the email screen and to AddSharedProductWS.
	 */
	protected String itemId = "";
	protected String sharedProductId = "";
	protected String title = "";

	/**
	 * Thread pool
	 */
	protected ExecutorService executorService = Executors.newFixedThreadPool(10);

	/**
	 * Sent to QQ as the "cflag" parameter.
	 */
	protected int mExtarFlag = 0x00;

	/**
	 * Sent to QQ as "req_type"; when it equals 5, the QQ cancel callback shows no toast.
	 */
	protected int shareType = 1;

	protected String mAppid = "YOUR_QQ_APP_ID";

	protected QQAuth mQQAuth;
	protected QQShare mQQShare = null;

	/**
	 * Receives the message that addSharedProduct builds from the server response.
	 */
	protected Handler sharedHandler;

	/**
	 * Rebuilt each time shareProduct runs, so it always holds the panel currently on screen.
	 */
	protected FullScreenDialog shareDialogView;
	/**
	 * Built once, on the first WeChat click, and reused for later clicks.
	 */
	protected CommonDialog shareToWeixinDialogView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// QQ
		mQQAuth = QQAuth.createInstance(AppConst.QQ_APP_ID, getApplicationContext());
		// Needs the token from the QQAuth created on the line above, so these two steps must stay
		// in this order.
		mQQShare = new QQShare(this, mQQAuth.getQQToken());

		sharedHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.what == LesConst.YES) {
					}
				} catch (Exception ex) {
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// shutdown stops the pool from taking new tasks, but WeChat sends already submitted still
		// run to the end.
		executorService.shutdown();
		super.onDestroy();
	}

	/**
	 * Pull panel of product sharing
	 */
	protected void shareProduct() {

		// User is not logged in
		if (!AppConst.userState.isLoggedIn()) {
			// A user who is not logged in gets the login popup and no share panel.
			popupLoginWindow();
			return;
		}

		// Open the share bullet box
		View box = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		box = inflater.inflate(R.layout.product_share_panel, null);
		this.shareDialogView = new FullScreenDialog(context, box);
		// FILL gravity stretches the dialog window across the whole screen.
		shareDialogView.getWindow().setGravity(android.view.Gravity.FILL);

		// Weixin
		Button weixinBtn = (Button) box.findViewById(R.id.weixinBtn);
		weixinBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先检查是否安装微信
				if (wxApi.isWXAppInstalled()) {

					// The listeners are attached only when the dialog is first built; they read
					// the fields when clicked, so a reused dialog still shares the current
					// listing.
					if (shareToWeixinDialogView == null) {
						View box = null;
						LayoutInflater inflater = LayoutInflater.from(context);
						box = inflater.inflate(R.layout.share_to_weixin, null);
						shareToWeixinDialogView = new CommonDialog(context, box);

						TextView weixinMsgBtn = (TextView) shareToWeixinDialogView
								.findViewById(R.id.msgAction);
						weixinMsgBtn
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Both dialogs close before the send starts;
										// wechatShare(0) targets a chat, and 1 below targets
										// Moments.
										shareToWeixinDialogView.cancel();
										shareDialogView.cancel();
										wechatShare(0);
									}
								});

						TextView weixinCircleBtn = (TextView) shareToWeixinDialogView
								.findViewById(R.id.circleAction);
						weixinCircleBtn
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										shareToWeixinDialogView.cancel();
										shareDialogView.cancel();
										wechatShare(1);
									}
								});

						TextView cancelBtn = (TextView) shareToWeixinDialogView
								.findViewById(R.id.cancelAction);
						cancelBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								shareToWeixinDialogView.cancel();
							}
						});
					}

					shareToWeixinDialogView.show();

				} else {
					// Without WeChat installed, only a toast appears and the chooser dialog is
					// never built.
					Toast.makeText(TourismActivityBase.this,
							R.string.weixin_not_installed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// Weibo
		Button weiboBtn = (Button) box.findViewById(R.id.weiboBtn);
		weiboBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialogView.dismiss();

			}
		});

		// QQ
		Button qqBtn = (Button) box.findViewById(R.id.qqBtn);
		qqBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialogView.dismiss();

				final Bundle params = new Bundle();
				// For example, itemId "42" gives WEBSITE_ROOT + "tourism/42".
				String targetUrl = LesConst.WEBSITE_ROOT + "tourism/" + itemId;
				params.putString("title", title);// 标题
				params.putString("targetUrl", targetUrl);// 网址
				params.putString("summary", description);// 应用说明
				params.putString("imageUrl", imageUrl);// 图片
				params.putString("imageUrl", imageUrl);
				params.putString("appName",
						getResources().getString(R.string.app_name));
				params.putInt("req_type", shareType);
				params.putInt("cflag", mExtarFlag);
				// The bundle goes to a background thread; the IUiListener callbacks report the
				// result as toasts.
				doShareToQQ(params);
			}
		});

		// Email
		Button emailBtn = (Button) box.findViewById(R.id.emailBtn);
		emailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialogView.dismiss();

				Bundle bundle = new Bundle();
				// The email screen receives the product id and title, with an empty body text.
				bundle.putString("product_id", itemId);
				bundle.putString("title", title);
				bundle.putString("text", "");

				Intent intent = new Intent(TourismActivityBase.this,
						ShareProductByEmailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Copy link
		Button copyLinkBtn = (Button) box.findViewById(R.id.copyLinkBtn);
		copyLinkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialogView.dismiss();

				// Copy the URL to clipboard
				String link = LesConst.WEBSITE_ROOT + "tourism/" + itemId;
				// Uses the older android.text.ClipboardManager, whose setText stores plain text.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(link);

				Toast.makeText(TourismActivityBase.this, "已复制到剪切板",
						Toast.LENGTH_SHORT).show();
			}
		});

		// Close the box
		ImageView closeBtn = (ImageView) box.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialogView.cancel();
			}
		});

		shareDialogView.show();
	}

	/**
	 * Add shared product
	 */
	protected void addSharedProduct() {
		// The web-service call runs on a plain thread; if it throws, the trace is printed and
		// sharedHandler gets no message.
		new Thread() {
			public void run() {
				try {
					AddSharedProductWS ws = new AddSharedProductWS();
					String respMsg = ws.request(context, itemId,
							sharedProductId, LesConst.ITEM_TYPE_BIZ_PRODUCT);

					Message m = new Message();
					MsgWrapper.wrap(respMsg, m);
					sharedHandler.sendMessage(m);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Wechat share
	 * 
	 * @param scene
	 *            0 Session, 1 Moment
	 */
	protected void wechatShare(final int scene) {
		// With no image URL, nothing is sent and the user gets no notice.
		if (Utils.isNullOrEmpty(imageUrl))
			return;

		executorService.submit(new Runnable() {
			public void run() {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = LesConst.WEBSITE_ROOT + "tourism/"
							+ itemId;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = description;
					// Downloads the thumbnail on the pool thread and casts the result to
					// BitmapDrawable; a failed load or cast is caught below, and then nothing is
					// sent.
					Bitmap thumb = ((BitmapDrawable) ImageUtil
							.loadImageFromUrl(imageUrl)).getBitmap();
					msg.setThumbImage(thumb);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// A millisecond timestamp serves as the transaction id that tells one request
					// from another.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// 0 selects a chat; any other value selects Moments (the timeline).
					req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;

					wxApi.sendReq(req);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Get text object for sharing through WEIBO
	 * 
	 * @return Text object
	 */
	protected TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Builds the text from the prefix, the title, a space and the listing link.
		String msg = "Pntar旅游分享：" + title + " " + LesConst.WEBSITE_ROOT
				+ "tourism/" + itemId;

		textObject.text = msg;
		return textObject;
	}

	/**
	 * Share to QQ
	 */
	protected void doShareToQQ(final Bundle params) {
		// shareToQQ is called from a new thread, and the listener below turns cancel, success and
		// error into toasts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(TourismActivityBase.this, params,
						new IUiListener() {

							@Override
							public void onCancel() {
								if (shareType != 5) {
									Toast.makeText(TourismActivityBase.this,
											"你已取消QQ分享", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onComplete(Object response) {
								Toast.makeText(TourismActivityBase.this, "已分享",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onError(UiError e) {
								Toast.makeText(TourismActivityBase.this,
										"分享失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		}).start();
	}

}
