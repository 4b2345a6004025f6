/*
 * Fetches a single review. request sends the numeric review id as text, together with the current
 * user id, as UTF-8 form pairs to pro_review, and returns the reply string, or null after any
 * exception.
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
 * Gets a specific product's review
 */
public class ShowTourismReviewWS {
    public String request(Context context, long r_id) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The long id becomes decimal text through string concatenation, so r_id 12345 is sent
            // as "12345". No product id is sent for this lookup.
            nvps.add(new BasicNameValuePair("r_id", r_id + ""));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/pro_review";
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
