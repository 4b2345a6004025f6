/*
 * Builds the request for the WeChat Pay signing service from the order text and the shared login
 * state in AppConst.userState, posts it, and hands the service's reply string back without parsing
 * it.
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

/**
 * Client for web service:
 * [wsroot]/ws/tchk_wechatpay_sign
 */
public class CheckoutWechatpaySignWS {
    /**
     * Has the service sign orderInfo for WeChat Pay; the reply carries "order_info" and "sign".
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context, String orderInfo) {
        try {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("order_info", orderInfo));
            String sessionId = AppConst.userState.getSessionId();
            // The session id is optional: when getSessionId returns null the field is left out
            // entirely, so the request carries two fields instead of three.
            if (sessionId != null) {
                parameters.add(new BasicNameValuePair("session_id", sessionId));
            }
            // Appending "" turns the user id into its text form, so an id of 42 is sent as "42".
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tchk_wechatpay_sign", parameters, LesConst.UTF_8);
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
