/*
 * Copies every entry of a caller-supplied map into request fields, adds the logged-in user's id,
 * posts them to the profile-completion service, and returns its reply as a raw string.
 */
package com.quararo.webservice.endpoint.profile;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client for web service:
 * [wsroot]/ws/complete_profile_info
 */
public class CompleteProfileInfoWS {
    /**
     * Saves the entries of params (the phone number) to the user's profile.
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context, Map<String, String> params) {
        try {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // Field order follows the map's own key iteration order. An empty map sends only
            // log_ui, and a null map throws inside the try, so the call ends in null.
            for (String key : params.keySet()) {
                parameters.add(new BasicNameValuePair(key, params.get(key)));
            }
            // This is added after the map entries, so a "log_ui" key in params is sent twice
            // rather than replaced.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/complete_profile_info", parameters, LesConst.UTF_8);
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
