/*
 * Fetches a page of a product's reviews. request converts the product id, start and limit to text,
 * posts them with the current user id as UTF-8 form pairs to pro_reviews, and returns the reply,
 * or null on any exception.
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
 * Gets the product's reviews
 */
public class ShowTourismReviewsWS {
    public String request(Context context, long pro_id, int start, int limit) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id + ""));
            // Start and limit are sent as given, without bounds checks; for example, start 0 and
            // limit 15 produce s=0 and l=15.
            nvps.add(new BasicNameValuePair("s", start + ""));
            nvps.add(new BasicNameValuePair("l", limit + ""));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/pro_reviews";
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
