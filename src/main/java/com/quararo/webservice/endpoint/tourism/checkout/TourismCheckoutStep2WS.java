/*
 * Submits the second tourism checkout step to t_chk_step2. Product ids, prices, units and
 * quantities are passed through as ready-made strings, together with a delivery address id, the
 * session id and the user id. The method builds no lists of its own, so the caller decides how
 * several items are packed into each string. The server's reply is returned as text, or null on
 * failure.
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

public class TourismCheckoutStep2WS {

    public String request(Context context,
            String proIds,
            String prices,
            String qunits,
            String quantities,
            long deliveryAddressId) {
        String response = null;

        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();

            String sessionId = AppConst.userState.getSessionId();
            if (sessionId != null) {
                valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            }
            valuePairList.add(new BasicNameValuePair("pro_ids", proIds));
            valuePairList.add(new BasicNameValuePair("prices", prices));
            valuePairList.add(new BasicNameValuePair("qunits", qunits));
            valuePairList.add(new BasicNameValuePair("quantities", quantities));
            // The long is turned into text, so the key is always sent, e.g. 0 becomes "0" rather
            // than being left out.
            valuePairList.add(new BasicNameValuePair("delivery_address_id", "" + deliveryAddressId));
            valuePairList.add(new BasicNameValuePair("log_ui",
                    "" + AppConst.userState.getUserId()));

            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk_step2",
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
