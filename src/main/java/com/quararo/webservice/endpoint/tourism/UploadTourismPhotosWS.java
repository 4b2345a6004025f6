/*
 * Posts a product id with the SOURCE_FROM_ANDROID app value and the current user id as UTF-8 form
 * pairs to the products upl_photos path. It returns the reply string, or null when any exception
 * is caught.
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
 * Upload the photos for a product
 */
public class UploadTourismPhotosWS {
    public String request(Context context, String pro_id) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The product id is sent as the caller's string, unlike the photo fetch, which takes a
            // long and converts it.
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/products/upl_photos";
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
