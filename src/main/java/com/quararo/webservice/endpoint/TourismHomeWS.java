/*
 * Fetches tourism home content by posting the logged-in user's id and, when present, the locally
 * recorded browsed tourism items to the pntar/tourism endpoint. Returns the raw response, or null
 * if any exception was caught and printed.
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

public class TourismHomeWS {

	public TourismHomeWS() {

	}

	public String request(Context ctx) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			// browsed_items is sent only when the stored string is non-empty, so with no browsing
			// record the request carries only log_ui.
			String browsedItems = Utils.getBrowsedTourismItems();
			if (!Utils.isNullOrEmpty(browsedItems)) {
				paramsList.add(new BasicNameValuePair("browsed_items", browsedItems));
			}

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/pntar/tourism", paramsList,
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
