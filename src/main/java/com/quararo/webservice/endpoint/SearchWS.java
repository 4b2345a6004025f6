/*
 * Builds form parameters for a search request from whichever filters are non-empty, posts them to
 * the search endpoint under the web service root, and returns the raw response text. Any exception
 * raised while building or posting is printed and swallowed, so callers get null instead of an
 * exception and must check for it.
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

public class SearchWS {

	public SearchWS() {

	}

	public String request(Context ctx, String businessId, String keyword, String location, String categoryFilter,
			String tag, String page, String sort, String seller, long offset, int limit) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			if (!Utils.isNullOrEmpty(businessId)) {
				paramsList.add(new BasicNameValuePair("biz_id", businessId));
			}
			if (!Utils.isNullOrEmpty(keyword)) {
				paramsList.add(new BasicNameValuePair("k", keyword));
			}
			if (!Utils.isNullOrEmpty(location)) {
				paramsList.add(new BasicNameValuePair("loc", location));
			}
			if (!Utils.isNullOrEmpty(categoryFilter)) {
				paramsList.add(new BasicNameValuePair("cflt", categoryFilter));
			}
			if (!Utils.isNullOrEmpty(tag)) {
				paramsList.add(new BasicNameValuePair("tag", tag));
			}
			if (!Utils.isNullOrEmpty(page)) {
				paramsList.add(new BasicNameValuePair("p", page));
			}

			// An explicit sort always wins. Only when no sort is given, no keyword is given and a
			// category filter is present does the request fall back to rating-descending, so a
			// plain category browse is ordered by rating.
			if (!Utils.isNullOrEmpty(sort)) {
				paramsList.add(new BasicNameValuePair("sort", sort + ""));
			} else if (Utils.isNullOrEmpty(keyword) && !Utils.isNullOrEmpty(categoryFilter)) {
				paramsList.add(new BasicNameValuePair("sort", LesConst.RATNG_DESC));
			}
			
			// Unlike the other filters, seller is tested only for null, so an empty string is
			// still sent as an empty seller value.
			if(seller != null){
				paramsList.add(new BasicNameValuePair("seller", seller));
			}

			// Offset and limit are always sent as decimal text, so offset 20 and limit 10 become
			// s=20 and l=10.
			paramsList.add(new BasicNameValuePair("s", offset + ""));
			paramsList.add(new BasicNameValuePair("l", limit + ""));
			paramsList.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/search",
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
