/*
 * Posts a user name and a code to the f_pass_code service, plus the current user id as log_ui, and
 * returns the reply text; any caught exception yields null instead.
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
 * [wsroot]/ws/f_pass_code
 */
public class FindPassCodeWS {
	public String request(Context ctx,
		String userName,
		String code){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(
				"user_name", 
				userName));
			params.add(new BasicNameValuePair(
				"code", 
				code));
			// log_ui is read from AppConst.userState at call time and turned into text by
			// appending an empty string.
			params.add(new BasicNameValuePair(
				"log_ui", 
				AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
				LesConst.WEB_SERVICE_ROOT+"/ws/f_pass_code", 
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
