/*
 * Posts a request for a user's connections to the uconns endpoint. It sends the target user id
 * when one is given, a result limit and the logged-in user's id, and returns the raw response, or
 * null if any exception was caught and printed.
 */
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

public class ShowUserConnectionsWS {

	public ShowUserConnectionsWS() {

	}

	public String request(Context ctx, String userId, int limit) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// A null userId omits uid entirely, while an empty string is still sent, because only
			// null is checked here.
			if (userId != null) {
				paramsList.add(new BasicNameValuePair("uid", userId + ""));
			}
			paramsList.add(new BasicNameValuePair("l", limit + ""));
			paramsList.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/uconns",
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
