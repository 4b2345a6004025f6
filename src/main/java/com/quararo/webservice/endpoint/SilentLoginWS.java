/*
 * Logs in without any UI by sending name, password and puid when each is non-empty, plus the
 * Android marker under key t. The call goes through the shared LoginCtrl instance instead of
 * UrlLinker, so no Context is needed. Returns that call's response, or null if any exception was
 * caught and printed.
 */
package com.quararo.webservice.endpoint;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.LoginCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class SilentLoginWS {

	public SilentLoginWS() {

	}

	public String request(String name, String pass, String puid) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			if (!Utils.isNullOrEmpty(name)) {
				paramsList.add(new BasicNameValuePair("name", name));
			}
			if (!Utils.isNullOrEmpty(pass)) {
				paramsList.add(new BasicNameValuePair("pass", pass));
			}
			if (!Utils.isNullOrEmpty(puid)) {
				paramsList.add(new BasicNameValuePair("puid", puid));
			}
			
			// The platform marker goes under the key t here, whereas the signup requests send it
			// under app.
			paramsList.add(new BasicNameValuePair("t", AppConst.T_ANDROID));

			string = LoginCtrl.getInstance().login(LesConst.WEB_SERVICE_ROOT + "/ws/slogin",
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
