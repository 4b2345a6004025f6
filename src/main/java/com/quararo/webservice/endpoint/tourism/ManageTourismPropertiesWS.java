/*
 * Fetches the properties already set on one tourism listing by posting the listing id and the
 * current user's id, and returns the service's reply text unparsed.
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
 * [wsroot]/ws/tourism/manage_tourism_properties
 */
public class ManageTourismPropertiesWS {
    /**
     * Fetches the properties of listing pro_id under "properties".
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context, String pro_id) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // This fetches the values for one listing. ListTourismPropertiesWS instead pages
            // through the names a listing may use, taking s and l rather than pro_id.
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tourism/manage_tourism_properties", nvps, LesConst.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every caught exception reaches this line after its stack trace is printed, so a caller
        // gets the same null for a network failure and for a missing user state.
        return null;
    }
}
