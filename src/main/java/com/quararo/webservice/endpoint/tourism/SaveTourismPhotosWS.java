/*
 * Saves the photo list of a product. request sends the product id, the photos string as given, the
 * SOURCE_FROM_ANDROID app value and the current user id as UTF-8 form pairs, and returns the
 * server's reply, or null after any exception.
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

// save the photos for a product
public class SaveTourismPhotosWS {
    public String request(Context context, String pro_id, String photos) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("photos", photos));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            // Unlike the other save classes here, this one targets the products path
            // save_product_photos rather than a tourism path.
            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/products/save_product_photos";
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
