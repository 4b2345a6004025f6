// Stand-in for the WeChat SDK (not reachable here). It acts as a phone with WeChat installed whose
// user always agrees, answering the way WeChat answers: by starting the app's
// <package>.wxapi.WXEntryActivity, whose handleIntent then hands the answer to onResp.
// - SendAuth.Req: answered with a SendAuth.Resp, ERR_OK, code "wx<hex hash of the app id>.<state>"
//   (one WeChat user per app id; the app exchanges the code with its own web service).
// - SendMessageToWX.Req: answered as a done share (type 2, ERR_OK).
// - PayReq: never paid. The answer (type 5, ERR_USER_CANCEL) goes to <package>.wxapi.WXPayEntryActivity
//   if the app declares one. Only tests may set payAnswersPaid (then ERR_OK).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** For tests only: when true, a PayReq is answered as paid. Nothing in the app sets it. */
	public static boolean payAnswersPaid = false;

	private static final String TYPE = "wx_stand_in_type";
	private static final String ERR_CODE = "wx_stand_in_err_code";
	private static final String CODE = "wx_stand_in_code";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInAPI(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInAPI(context, appId);
	}

	private static class StandInAPI implements IWXAPI {

		private final Context context;
		private final String appId;

		StandInAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String entry = ".wxapi.WXEntryActivity";
			Intent intent = new Intent();
			if (req instanceof SendAuth.Req) {
				intent.putExtra(TYPE, 1);
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(CODE, "wx" + Integer.toHexString(String.valueOf(appId).hashCode())
						+ "." + ((SendAuth.Req) req).state);
			} else if (req instanceof SendMessageToWX.Req) {
				intent.putExtra(TYPE, 2);
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
			} else if (req instanceof PayReq) {
				entry = ".wxapi.WXPayEntryActivity";
				intent.putExtra(TYPE, 5);
				intent.putExtra(ERR_CODE, payAnswersPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			} else {
				return false;
			}
			ComponentName target = new ComponentName(context.getPackageName(), context.getPackageName() + entry);
			try {
				context.getPackageManager().getActivityInfo(target, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			intent.setComponent(target);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Shares are sent from worker threads; the answer comes on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(TYPE, 0);
			BaseResp resp;
			if (type == 1) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(CODE);
				resp = auth;
			} else {
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
