/*
 * Posts a user name, the constant AppConst.T_ANDROID as t and the current user id to the f_pass
 * service and returns the reply text, or null on any caught exception.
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
 * [wsroot]/ws/f_pass
 */
public class FindPassWS {
	public String request(Context ctx,
			String userName){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// userName is sent as given, with no check for null or empty text here.
			params.add(new BasicNameValuePair(
					"user_name", 
					userName));
			params.add(new BasicNameValuePair(
					"t", 
					AppConst.T_ANDROID));
			params.add(new BasicNameValuePair(
					"log_ui", 
					AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/f_pass", 
					params,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means one of the catch blocks ran and printed its trace.
		return null;
	}
}
