/*
 * Posts a user name, code, password and repeated password to the f_pass_reset service and returns
 * the reply text, or null when an exception is caught.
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
 * [wsroot]/ws/f_pass_reset
 */
public class FindPassResetWS {
	public String request(Context ctx,
		String code, 
		String userName,
		String password,
		String repassword){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Pairs are added in a different order from the parameters: user_name goes first
			// although code is the first argument, so callers must pass code before userName.
			params.add(new BasicNameValuePair(
				"user_name", 
				userName));
			params.add(new BasicNameValuePair(
				"code", 
				code));
			params.add(new BasicNameValuePair(
				"password", 
				password));
			// password and repassword are both sent as given; nothing here compares them.
			params.add(new BasicNameValuePair(
				"repassword", 
				repassword));
			params.add(new BasicNameValuePair(
				"log_ui", 
				AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
				LesConst.WEB_SERVICE_ROOT+"/ws/f_pass_reset", 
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
