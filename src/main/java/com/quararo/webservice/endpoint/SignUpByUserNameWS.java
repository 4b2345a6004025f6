/*
 * Registers an account by nickname and password. Social-login fields and extra info are added only
 * when non-empty, the password and the Android app marker are always added, and the list is posted
 * to the uname_signup endpoint. Returns the raw response, or null when any exception was caught
 * and printed.
 */
package com.quararo.webservice.endpoint;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class SignUpByUserNameWS {

	public SignUpByUserNameWS() {

	}

	public String request(Context ctx, String userName, String pass, String snsType, String openId, String additionalInfo) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			if (!Utils.isNullOrEmpty(snsType)) {
				paramsList.add(new BasicNameValuePair("sns_type", snsType));
			}
			if (!Utils.isNullOrEmpty(openId)) {
				paramsList.add(new BasicNameValuePair("open_id", openId));
			}
			// The userName argument is sent under the nickname key, and no separate user-name
			// parameter exists in this request.
			if (!Utils.isNullOrEmpty(userName)) {
				paramsList.add(new BasicNameValuePair("nickname", userName));
			}
			if (!Utils.isNullOrEmpty(additionalInfo)) {
				paramsList.add(new BasicNameValuePair("additional_info", additionalInfo));
			}
			// The password is added without an emptiness check, so the pass key is present even
			// when the value is null or empty.
			paramsList.add(new BasicNameValuePair("pass", pass));
			paramsList.add(new BasicNameValuePair("app", AppConst.T_ANDROID));

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/uname_signup",
					paramsList, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}
}
