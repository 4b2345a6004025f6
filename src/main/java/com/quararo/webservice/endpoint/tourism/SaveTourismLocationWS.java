/*
 * Saves a product's location. request posts the product id, the city and county ids, two address
 * lines, the zip, the SOURCE_FROM_ANDROID app value and the current user id as UTF-8 form pairs to
 * save_tourism_location, and returns the server's reply text, or null if anything throws.
 */
package com.quararo.webservice.endpoint.tourism;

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

/**
 * Save a product's location
 */
public class SaveTourismLocationWS {
    public String request(Context context, String pro_id, String city_id, String county_id, String address1, String address2, String zip) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("city_id", city_id));
            // When Utils.isNullOrEmpty reports true, the county is sent as an empty string, so the
            // county_id pair always carries a defined value. The other fields are passed through
            // as given.
            nvps.add(new BasicNameValuePair("county_id", Utils.isNullOrEmpty(county_id) ? "" : county_id));
            nvps.add(new BasicNameValuePair("address1", address1));
            nvps.add(new BasicNameValuePair("address2", address2));
            nvps.add(new BasicNameValuePair("zip", zip));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/save_tourism_location";
            String wsResult = UrlLinker.doPost(context, wsUri, nvps, LesConst.UTF_8);
            return wsResult;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the post failed, or building the parameters threw.
        return null;
    }
}
