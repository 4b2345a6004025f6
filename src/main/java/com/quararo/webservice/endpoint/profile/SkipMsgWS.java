/*
 * Posts a message id together with the current user's id to the skip-message service, and returns
 * the service's reply text with no parsing or status check.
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
 * [wsroot]/ws/skip_msg
 */
public class SkipMsgWS {
    /**
     * Marks the message msgId as skipped; the reply echoes "msg_id".
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context, String msgId) {
        try {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // msgId goes out as given. Nothing here checks it, so an empty id reaches the service
            // unchanged.
            parameters.add(new BasicNameValuePair("msg_id", msgId));
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/skip_msg", parameters, LesConst.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure path ends here after its stack trace is printed, so a null result cannot
        // tell a network error from a missing user state.
        return null;
    }
}
