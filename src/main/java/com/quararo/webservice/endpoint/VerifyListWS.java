/*
 * Requests one page of the verify list by posting offset as s, limit as l and the logged-in user's
 * id to the verify_list endpoint. Returns the raw response, or null if any exception was caught
 * and printed.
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

public class VerifyListWS {

	public VerifyListWS() {

	}

	public String request(Context ctx, long offset, int limit) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// Numbers become text by string concatenation, so offset 40 and limit 20 are sent as
			// "40" and "20".
			paramsList.add(new BasicNameValuePair("s", offset + ""));
			paramsList.add(new BasicNameValuePair("l", limit + ""));
			paramsList.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/verify_list", paramsList,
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
