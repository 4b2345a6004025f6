/*
 * Saves a product's type. request posts the item id, the type id, the app value and the current
 * user id as UTF-8 form pairs to save_tourism_type, and returns the reply text, or null if
 * anything throws.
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
 * Save a product's type
 */
public class SaveTourismTypeWS {
    /**
     * Both ids arrive as strings and are sent as given, with no checks.
     */
    public String request(Context context, String item_id, String type_id) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // This request names its id item_id, whereas the other save requests send pro_id.
            nvps.add(new BasicNameValuePair("item_id", item_id));
            nvps.add(new BasicNameValuePair("type_id", type_id));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/save_tourism_type";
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
