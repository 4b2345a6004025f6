/*
 * Asks the server to clear the booking cart by posting the session id, if there is one, and the
 * user id to clear_booking_cart. It returns the reply text, or null when any exception occurs.
 */
package com.quararo.webservice.endpoint.tourism.buy;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class ClearBookingCartWS {

    public String request(Context context) {
        String response = null;

        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();

            String sessionId = AppConst.userState.getSessionId();
            // With no session id the key is left out rather than sent empty, and no new session is
            // created here, unlike the add-to-cart request.
            if (sessionId != null) {
                valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            }

            valuePairList.add(new BasicNameValuePair("log_ui",
                    "" + AppConst.userState.getUserId()));

            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/clear_booking_cart",
                    valuePairList, LesConst.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null here means the post threw and the exception was only printed.
        return response;

    }

}
