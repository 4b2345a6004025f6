/*
 * Posts an optional interest, the s and l values and the current user id to the dis_by_interest
 * service and returns the reply text, or null on any caught exception.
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

public class DiscoverWS {
	public String request(Context ctx,
			String interest,
			long s,
			int l){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null or empty interest omits the interest pair, so the request carries only s, l
			// and log_ui.
			if(!Utils.isNullOrEmpty(interest))
				params.add(new BasicNameValuePair(
						"interest", 
						interest));
			// The long s is sent as decimal text, for example 20 becomes "20".
			params.add(new BasicNameValuePair(
					"s", 
					s+""));
			params.add(new BasicNameValuePair(
					"l", 
					l+""));
			params.add(new BasicNameValuePair(
					"log_ui", 
					AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/dis_by_interest", 
					params,
					LesConst.UTF_8);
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
