/*
 * Fetches a list from the server. request sends the list id and the current user id, plus the
 * session id when one exists, as UTF-8 form pairs to the llist path. It returns the reply text, or
 * null on any exception.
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
 * Gets the list
 */
public class ShowListWS {
    public String request(Context context, String l_id) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String sess = AppConst.userState.getSessionId();
            // When getSessionId returns null, the session_id pair is left out instead of being
            // sent empty, so a request without a session carries only list_id and log_ui.
            if (sess != null)
                nvps.add(new BasicNameValuePair("session_id", sess));

            nvps.add(new BasicNameValuePair("list_id", l_id));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/llist";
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
