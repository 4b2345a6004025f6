/*
 * Calls the first tourism checkout step by posting the current session id, when one exists, plus
 * the user id to t_chk_step1. It returns the raw reply text, or null if anything throws.
 */
package com.quararo.webservice.endpoint.tourism.checkout;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class TourismCheckoutStep1WS {

    public String request(Context context) {
        String response = null;

        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();

            String sessionId = AppConst.userState.getSessionId();
            // A null session id simply omits the key, and the request still goes out with only
            // log_ui.
            if (sessionId != null) {
                valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            }
            valuePairList.add(new BasicNameValuePair("log_ui",
                    "" + AppConst.userState.getUserId()));

            // All exceptions end in printStackTrace, so callers receive null whenever the post
            // fails.
            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk_step1",
                    valuePairList, LesConst.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

}
