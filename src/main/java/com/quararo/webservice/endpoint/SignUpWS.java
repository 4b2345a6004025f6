/*
 * Registers an account by posting to the signup endpoint with the Android app marker. User name,
 * real name and password are always sent, while social-login id, nickname and extra info are sent
 * only when non-empty. Returns the raw response text, or null if any exception was caught and
 * printed.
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

public class SignUpWS {

	public SignUpWS() {

	}

	public String request(Context ctx, String realName, String userName, String pass, String snsType, String openId,
			String nickname, String additionalInfo) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// These three are added with no emptiness check, so the keys uname, rname and pass are
			// always in the request, even for null or empty values.
			paramsList.add(new BasicNameValuePair("uname", userName));
			paramsList.add(new BasicNameValuePair("rname", realName));
			paramsList.add(new BasicNameValuePair("pass", pass));
			if (!Utils.isNullOrEmpty(snsType)) {
				paramsList.add(new BasicNameValuePair("sns_type", snsType));
			}
			if (!Utils.isNullOrEmpty(openId)) {
				paramsList.add(new BasicNameValuePair("open_id", openId));
			}
			// Here nickname is its own argument, separate from userName, which goes under uname
			// above.
			if (!Utils.isNullOrEmpty(nickname)) {
				paramsList.add(new BasicNameValuePair("nickname", nickname));
			}
			if (!Utils.isNullOrEmpty(additionalInfo)) {
				paramsList.add(new BasicNameValuePair("additional_info", additionalInfo));
			}
			paramsList.add(new BasicNameValuePair("app", AppConst.T_ANDROID));

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/signup", paramsList,
					LesConst.UTF_8);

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
