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

/**
 * Client for web service:
 * [wsroot]/ws/tourism/t_chk_prepay
 */
public class CheckoutPrepayWS {
    /**
     * Prepares a payment of the session's bookings; the reply carries its "pay_id". payId, when
     * not null, is sent along.
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context, String payId) {
        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();
            String sessionId = AppConst.userState.getSessionId();
            if (sessionId != null) {
                valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            }
            if (payId != null) {
                valuePairList.add(new BasicNameValuePair("pay_id", payId));
            }
            valuePairList.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk_prepay", valuePairList, LesConst.UTF_8);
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
