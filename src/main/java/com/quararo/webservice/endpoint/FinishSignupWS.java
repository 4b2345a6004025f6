/*
 * Posts the gender, profession, ucs and ccs values for a user to the finish_signup service and
 * returns the reply text, or null if any exception is caught.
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

public class FinishSignupWS {
	public String request(Context ctx,
		String userId,
		String gender,
		String profession, 
		String ucs,
		String ccs){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null userId drops the user_id pair instead of substituting the held id; log_ui
			// still carries the id from AppConst.userState.
			if(userId!=null)
				params.add(new BasicNameValuePair(
						"user_id", 
						userId));
			// The remaining four values are added unchecked, in the order gender, profession, ucs,
			// ccs.
			params.add(new BasicNameValuePair(
				"gender", 
				gender));
			params.add(new BasicNameValuePair(
				"profession", 
				profession));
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
				LesConst.WEB_SERVICE_ROOT+"/ws/finish_signup", 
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
