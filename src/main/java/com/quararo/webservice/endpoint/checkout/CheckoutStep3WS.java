/*
 * Posts the delivery, payment and note details for an order to the /ws/chk_step3 service, with the
 * session id and user id, and returns the response text. Every argument is sent under a parameter
 * of the same name, all as strings. Any exception is printed and the method returns null.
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

public class CheckoutStep3WS {

    public String request(Context context, String province, String city, String county, String consignee, String phone,
                          String deliver_way, String pay_way, String deliver_time, String address,
                          String delivery_address_id, String note, String payment_id) {

        try {

            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

            // The session id is optional: it is added only when non-null, while the twelve
            // argument fields are always added.
            String session_id = AppConst.userState.getSessionId();
            if (session_id != null) {
                parameters.add(new BasicNameValuePair("session_id", session_id));
            }
            parameters.add(new BasicNameValuePair("province", province));
            parameters.add(new BasicNameValuePair("city", city));
            parameters.add(new BasicNameValuePair("county", county));
            parameters.add(new BasicNameValuePair("consignee", consignee));
            parameters.add(new BasicNameValuePair("phone", phone));
            parameters.add(new BasicNameValuePair("deliver_way", deliver_way));
            parameters.add(new BasicNameValuePair("pay_way", pay_way));
            parameters.add(new BasicNameValuePair("deliver_time", deliver_time));
            parameters.add(new BasicNameValuePair("address", address));
            // delivery_address_id arrives here as a String, unlike the long taken by the
            // /ws/chk_step2 request, so callers format it themselves.
            parameters.add(new BasicNameValuePair("delivery_address_id", delivery_address_id));
            parameters.add(new BasicNameValuePair("note", note));
            parameters.add(new BasicNameValuePair("payment_id", payment_id));
            // log_ui comes from the shared user state, not from an argument, so it reflects that
            // state at the moment of the call.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/chk_step3";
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
