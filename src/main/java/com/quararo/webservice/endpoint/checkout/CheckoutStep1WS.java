/*
 * Posts only the session id and user id to the /ws/chk_step1 service and returns the response
 * text, or null when any exception is thrown and printed.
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

public class CheckoutStep1WS  {

    public CheckoutStep1WS() {

    }

    public String request(Context context) {

        try {


            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

            String session_id = AppConst.userState.getSessionId();
            // session_id is left out entirely when the shared user state has none, so the request
            // then carries log_ui alone.
            if (session_id != null) {
                parameters.add(new BasicNameValuePair("session_id", session_id));
            }
            // Concatenating with an empty string sends the user id in its string form.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/chk_step1";
            return UrlLinker.doPost(context, url, parameters, LesConst.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
