package com.quararo.webservice.endpoint;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client for web service:
 * [wsroot]/ws/pull_wechat_access_token
 */
public class PullWechatAccessTokenWS {
	/**
	 * Trades the code of a WeChat sign-in for its access token, returned as JSON text under
	 * "access_token_info".
	 * Returns the reply, or null when anything throws.
	 */
	public String request(Context ctx, String code) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			return UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/pull_wechat_access_token", params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
