/*
 * Posts the em and d values, the constant AppConst.T_ANDROID and the current user id to the
 * feedback service, returning the reply text or null if an exception is caught.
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

/**
 * Client for web service: 
 * [wsroot]/ws/feedback
 */
public class FeedbackWS {
	public String request(Context ctx,
			String em,
			String d){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// em and d are added as given; neither is checked for null or emptiness before
			// sending.
			params.add(new BasicNameValuePair(
					"em", 
					em));
			params.add(new BasicNameValuePair(
					"d", 
					d));
			// The s field here carries AppConst.T_ANDROID, not a number as in the paging services.
			params.add(new BasicNameValuePair(
					"s", 
					AppConst.T_ANDROID));
			params.add(new BasicNameValuePair(
					"log_ui", 
					AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/feedback", 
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
