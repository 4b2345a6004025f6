/*
 * Posts the current user id, any browsed items from Utils and the two given strings to the
 * pntar/products service, returning the reply text or null on any caught exception.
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

public class ProductsHomeWS {
	public String request(Context ctx,String listsS, String storiesS){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(
					"log_ui", 
					AppConst.userState.getUserId()+""));
			String browsedItems=Utils.getBrowsedItems();
			// browsed_items is added only when Utils returns non-empty text; otherwise the post
			// goes without it.
			if(!Utils.isNullOrEmpty(browsedItems))
				params.add(new BasicNameValuePair(
						"browsed_items", 
						browsedItems));
			// The names of these two pairs come from AppConst.LISTS_TYPE and
			// AppConst.STORIES_TYPE, so the field names sent follow those constants.
			params.add(new BasicNameValuePair(
					AppConst.LISTS_TYPE, 
					listsS));
			params.add(new BasicNameValuePair(
					AppConst.STORIES_TYPE, 
					storiesS));
			return UrlLinker.doPost(ctx, 
					LesConst.WEB_SERVICE_ROOT+"/ws/pntar/products", 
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
