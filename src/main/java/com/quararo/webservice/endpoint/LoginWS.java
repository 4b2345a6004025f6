/*
 * Sends a name, password and AppConst.T_ANDROID to the login service through LoginCtrl's shared
 * instance rather than UrlLinker, and returns its reply text or null when an exception is caught.
 */
package com.quararo.webservice.endpoint;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.LoginCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client for web service: 
 * [wsroot]/ws/login
 */
public class LoginWS {
	/**
	 * Takes no Context and adds no log_ui pair, unlike the other services here.
	 */
	public String request(String name, String pass){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(
					"name", 
					name));
			params.add(new BasicNameValuePair(
					"pass", 
					pass));
			params.add(new BasicNameValuePair(
					"t", 
					AppConst.T_ANDROID));
			return LoginCtrl.getInstance().login(
					LesConst.WEB_SERVICE_ROOT+"/ws/login", 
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
