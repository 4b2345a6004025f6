/*
 * Saves a product's title. request posts the product id, the title, the SOURCE_FROM_ANDROID app
 * value and the current user id as UTF-8 form pairs to save_tourism_title. It returns the reply
 * text, or null when any exception is caught.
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
 * Save a product's title
 */
public class SaveTourismTitleWS {
    public String request(Context context, String pro_id, String title) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("title", title));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            // The path is appended to LesConst.WEB_SERVICE_ROOT, as in every request shown here,
            // so changing that root redirects all of them at once.
            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/save_tourism_title";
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
