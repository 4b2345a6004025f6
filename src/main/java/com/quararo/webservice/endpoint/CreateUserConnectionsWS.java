/*
 * Posts a user id with the ucs and ccs values to the cuconns service and returns the reply text,
 * or null if an exception is caught along the way.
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

public class CreateUserConnectionsWS {
	public String request(Context ctx,
		String userId,
		String ucs, 
		String ccs){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Unlike the user_id calls, a null userId leaves out the uid pair entirely rather than
			// falling back; the current id still goes as log_ui.
			if(userId!=null)
				params.add(new BasicNameValuePair(
						"uid", 
						userId));
			params.add(new BasicNameValuePair(
				"ucs", 
				ucs));
			params.add(new BasicNameValuePair(
				"ccs", 
				ccs));
			params.add(new BasicNameValuePair(
				"log_ui", 
				AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
				LesConst.WEB_SERVICE_ROOT+"/ws/cuconns", 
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
