/*
 * Imports an outside article as a new tourism listing. The group, type and city ids, the article
 * link, the price and the title are posted with an Android source marker and the user id, and the
 * service's reply is returned as text.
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
 * Client for web service:
 * [wsroot]/ws/tourism/import_tourism
 */
public class ImportTourismWS {
    /**
     * Creates a listing from the article at articleLink; the reply carries its "item_id".
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context, String groupId, String typeId, String cityId, String articleLink, String price, String title) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("group_id", groupId));
            nvps.add(new BasicNameValuePair("type_id", typeId));
            nvps.add(new BasicNameValuePair("city_id", cityId));
            // The method's articleLink parameter goes out under the field name "link_url".
            nvps.add(new BasicNameValuePair("link_url", articleLink));
            // The price is sent as the caller's text and is not parsed, so formatting such as a
            // decimal separator reaches the service exactly as given.
            nvps.add(new BasicNameValuePair("price", price));
            nvps.add(new BasicNameValuePair("title", title));
            // "app" marks the request as coming from the Android client through a shared constant,
            // as CreateTourismWS also does.
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tourism/import_tourism", nvps, LesConst.UTF_8);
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
