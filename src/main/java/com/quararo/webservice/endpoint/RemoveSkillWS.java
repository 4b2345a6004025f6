/*
 * Posts a user id and a skill to the minus_skill service and returns the reply text, or null when
 * any exception is caught.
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
 * [wsroot]/ws/minus_skill
 */
public class RemoveSkillWS {
	public String request(Context ctx,
						String userId,
						String skill){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// user_id is sent only for a non-null userId; the plus_skill call instead substitutes
			// the held id.
			if(userId!=null)
				params.add(new BasicNameValuePair(
						"user_id", 
						userId));
			params.add(new BasicNameValuePair(
					"skill", 
					skill));
			params.add(new BasicNameValuePair(
						"log_ui", 
						AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/minus_skill", 
					params,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every failure path ends here after printing its stack trace, so null is the only error
		// signal.
		return null;
	}
}
