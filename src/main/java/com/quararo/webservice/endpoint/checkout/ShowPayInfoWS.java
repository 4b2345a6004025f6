/*
 * Posts just the session id and user id to the /ws/g_chk_show_pay_info service and returns the
 * response text, or null after printing any exception.
 */
package com.quararo.webservice.endpoint.checkout;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class ShowPayInfoWS  {
    public ShowPayInfoWS() {

    }

    public String request(Context context ) {

        try {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

            // The session id is read fresh from AppConst.userState on each call and sent only when
            // non-null.
            String session_id = AppConst.userState.getSessionId();
            if (session_id != null) {
                parameters.add(new BasicNameValuePair("session_id", session_id));
            }
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            // The path is appended to LesConst.WEB_SERVICE_ROOT, so changing that constant moves
            // every endpoint shown here together.
            String url = LesConst.WEB_SERVICE_ROOT + "/ws/g_chk_show_pay_info";
            return UrlLinker.doPost(context, url, parameters, LesConst.UTF_8);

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
