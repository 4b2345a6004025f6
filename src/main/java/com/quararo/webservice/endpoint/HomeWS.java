/*
 * Posts the current user id and, when present, the browsed items text from Utils to the pntar
 * service, and returns the reply text or null on any caught exception.
 */
package com.quararo.webservice.endpoint;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class HomeWS {
	public String request(Context ctx){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(
					"log_ui", 
					AppConst.userState.getUserId()+""));
			// Browsed items are read fresh on each call; when Utils returns null or empty text,
			// the browsed_items pair is left out and only log_ui is sent.
			String browsedItems=Utils.getBrowsedItems();
			if(!Utils.isNullOrEmpty(browsedItems))
				params.add(new BasicNameValuePair(
						"browsed_items", 
						browsedItems));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/pntar", 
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
