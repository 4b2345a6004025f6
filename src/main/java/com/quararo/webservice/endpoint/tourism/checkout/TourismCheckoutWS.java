/*
 * Posts a tourism checkout to t_chk with a payment id, tourism id, bookings string, note and pay
 * way, plus the session and user ids. It returns the server's reply as text. All values are
 * forwarded unchanged, so the bookings string must already be in the form the server reads.
 * Failures never propagate: each exception is printed and the method returns null.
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

public class TourismCheckoutWS {

    public String request(Context context,
            String paymentId,
            String tourismId,
            String bookings,
            String note,
            String payWay) {
        String response = null;

        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();

            String sessionId = AppConst.userState.getSessionId();
            // The session_id key is sent only when the shared user state holds a session id.
            if (sessionId != null) {
                valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            }
            valuePairList.add(new BasicNameValuePair("payment_id", paymentId));
            valuePairList.add(new BasicNameValuePair("tourism_id", tourismId));
            valuePairList.add(new BasicNameValuePair("bookings", bookings));
            valuePairList.add(new BasicNameValuePair("note", note));
            valuePairList.add(new BasicNameValuePair("pay_way", payWay));
            // The user id is always sent, converted to text by concatenation, e.g. 7 becomes "7".
            valuePairList.add(new BasicNameValuePair("log_ui",
                    "" + AppConst.userState.getUserId()));

            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk",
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
