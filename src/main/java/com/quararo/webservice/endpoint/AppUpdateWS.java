/*
 * Posts a fixed app value and the current user id to the hchain/appupdate service and returns the
 * reply text, or null if any exception is caught.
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

public class AppUpdateWS {
	public String request(Context ctx){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The app field is the fixed literal "tour"; this method takes no argument to change
			// it.
			params.add(new BasicNameValuePair(
					"app", 
					"tour"));
			params.add(new BasicNameValuePair(
					"log_ui", 
					AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/hchain/appupdate", 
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
