/*
 * Saves a web link for a product. request builds form pairs from the product id, the link URL, the
 * SOURCE_FROM_ANDROID app value and the current user id, posts them UTF-8 encoded to
 * save_tourism_link under the service root, and returns the reply string.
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
 * Save the link for a product
 */
public class SaveTourismLinkWS {
    public String request(Context context, String pro_id, String link_url) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("link_url", link_url));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/save_tourism_link";
            // Java allows catching a checked exception only when the try body can throw it, so
            // doPost declares both IOException and XmlPullParserException. Each is caught below,
            // along with any other exception.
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
