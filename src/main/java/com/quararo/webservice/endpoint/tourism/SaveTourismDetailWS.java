/*
 * Posts one product's detail to the server. request bundles the product id, the detail code, the
 * detail text, the SOURCE_FROM_ANDROID app value and the signed-in user id as form pairs, sends
 * them UTF-8 encoded to save_tourism_detail under the service root, and returns the reply text
 * unchanged.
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
 * Save a product's detail
 */
public class SaveTourismDetailWS {
    public String request(Context context, String pro_id, String detail_code, String detail) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("detail_code", detail_code));
            nvps.add(new BasicNameValuePair("detail", detail));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            // The user id is turned into text by concatenating an empty string, so an id of 42 is
            // sent as "42".
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/save_tourism_detail";
            String wsResult = UrlLinker.doPost(context, wsUri, nvps, LesConst.UTF_8);
            return wsResult;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All three catches only print the stack trace and fall through to here, so callers must
        // treat null as a failed save.
        return null;
    }
}
