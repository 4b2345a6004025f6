/*
 * Posts a skill for a user to the plus_skill service as a UTF-8 form through UrlLinker.doPost and
 * returns the reply text, or null on failure.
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
 * [wsroot]/ws/plus_skill
 */
public class AddSkillWS {
	public String request(Context ctx,
						String userId,
						String skill,
						int isUpdate){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// user_id is always sent: the given id, or the one held in AppConst.userState when
			// userId is null.
			if(userId!=null)
				params.add(new BasicNameValuePair(
						"user_id", 
						userId));
			else	
				params.add(new BasicNameValuePair(
						"user_id", 
						AppConst.userState.getUserId()+""));
			params.add(new BasicNameValuePair(
					"skill", 
					skill));
			params.add(new BasicNameValuePair(
					"update", 
					isUpdate+""));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/plus_skill", 
					params,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every caught exception, whatever its type, only prints its stack trace and ends here
		// with null.
		return null;
	}
}
