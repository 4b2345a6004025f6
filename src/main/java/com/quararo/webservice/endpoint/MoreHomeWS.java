/*
 * Posts the s and l values and the current user id to the pntar/more service and returns the reply
 * text, or null if an exception is caught.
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

public class MoreHomeWS {
	public String request(Context ctx, int s, int l){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Both ints go out as decimal text, for example s=20 and l=10 become "20" and "10";
			// their values are not checked.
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
					LesConst.WEB_SERVICE_ROOT+"/ws/pntar/more", 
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
