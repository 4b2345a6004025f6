/*
 * Posts the paging values s and l with the current user id to the my_photo_favs service and
 * returns its raw response text.
 */
package com.quararo.webservice.endpoint.profile;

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

public class MyPhotoFavsWS {
	public String request(final Context context,final long s,final int l){
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("s", ""+s));
			nameValuePairs.add(new BasicNameValuePair("l", ""+l));
			// The user id is read from the shared AppConst.userState at call time, so each request
			// carries whatever id is stored when request runs.
			nameValuePairs.add(new BasicNameValuePair("log_ui", ""+AppConst.userState.getUserId()));
			return UrlLinker.doPost(context,LesConst.WEB_SERVICE_ROOT+"/ws/my_photo_favs" , nameValuePairs, LesConst.UTF_8);
		}catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		// Any exception is printed and swallowed, leaving null as the only failure signal.
		return null;
	}
}
