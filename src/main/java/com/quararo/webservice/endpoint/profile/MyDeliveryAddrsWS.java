/*
 * Posts nothing but the current user's id, read from the shared AppConst.userState, to the
 * delivery-address listing service, and returns its reply text without parsing it.
 */
package com.quararo.webservice.endpoint.profile;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client for web service:
 * [wsroot]/ws/my_delivery_addrs
 */
public class MyDeliveryAddrsWS {
    /**
     * Lists the user's delivery addresses under "del_addr_list".
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context) {
        try {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // The user id is the only input, so which addresses come back depends on
            // AppConst.userState at call time. If userState is null, the resulting
            // NullPointerException is caught by the last catch.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/my_delivery_addrs", parameters, LesConst.UTF_8);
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
