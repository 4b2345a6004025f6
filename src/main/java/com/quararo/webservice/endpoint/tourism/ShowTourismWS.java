/*
 * Fetches a product's details. request sends the product id and the current user id, plus the
 * session id when there is one, as UTF-8 form pairs to the tourism item path. It returns the reply
 * text, or null after any exception.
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
 * Gets the product's details
 */
public class ShowTourismWS {
    public String request(Context context, String pro_id) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String sess = AppConst.userState.getSessionId();
            // A null session id leaves out the session_id pair altogether, so a request without a
            // session carries only pro_id and log_ui.
            if (sess != null)
                nvps.add(new BasicNameValuePair("session_id", sess));

            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/item";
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
