/*
 * Saves one product property. request pairs the product id with a property code and its value,
 * adds the SOURCE_FROM_ANDROID app value and the current user id, posts the pairs UTF-8 encoded to
 * save_tourism_property, and returns the server's reply, or null if anything throws.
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
 * Save a product's property
 */
public class SaveTourismPropertyWS {
    public String request(Context context, String pro_id, String property_code, String property) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("property_code", property_code));
            nvps.add(new BasicNameValuePair("property", property));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            // The acting user is identified only by this log_ui value, taken from the shared
            // AppConst.userState; this request sends no session id.
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/save_tourism_property";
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
