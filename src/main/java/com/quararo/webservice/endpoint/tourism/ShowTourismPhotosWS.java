/*
 * Fetches one page of a product's photos. request turns the numeric product id, start and limit
 * into text, posts them with the current user id as UTF-8 form pairs to pro_photos, and returns
 * the reply, or null on any exception.
 */
package com.quararo.webservice.endpoint.tourism;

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
 * Gets the product's photos
 */
public class ShowTourismPhotosWS {
    public String request(Context context, long pro_id, int start, int limit) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The product id goes out under the key sh_id. For pro_id 7, start 20 and limit 10,
            // the pairs read sh_id=7, s=20 and l=10.
            nvps.add(new BasicNameValuePair("sh_id", pro_id + ""));
            nvps.add(new BasicNameValuePair("s", start + ""));
            nvps.add(new BasicNameValuePair("l", limit + ""));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/pro_photos";
            String wsResult = UrlLinker.doPost(context, wsUri, nvps, LesConst.UTF_8);
            return wsResult;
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
