/*
 * Posts city and county ids with the s and l values and the current user id to the cc_neighbors
 * service, returning the reply text or null on any caught exception.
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

public class GlobalNeighborsWS {
	public String request(Context ctx,
			String cityId,
			String countyId,
			long s,
			int l){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Both ids are sent as given, with no null check.
			params.add(new BasicNameValuePair(
					"city_id", 
					cityId));
			params.add(new BasicNameValuePair(
					"county_id", 
					countyId));
			// s is a long and l an int; each is sent as decimal text, such as 0 and 20 becoming
			// "0" and "20".
			params.add(new BasicNameValuePair(
					"s", 
					s+""));
			params.add(new BasicNameValuePair(
					"l", 
					l+""));
			params.add(new BasicNameValuePair(
					"log_ui", 
					AppConst.userState.getUserId()+""));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/cc_neighbors", 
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
