/*
 * Sends the third tourism checkout step to t_chk_step3. It carries the delivery details (province,
 * city, county, consignee, phone and address), the delivery and pay ways, the delivery time, a
 * note and the payment id. Every argument is a string passed through unchanged, so formatting and
 * validation are the caller's job. The session id is added only when present, the user id always,
 * and the server's reply is returned as text.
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

public class TourismCheckoutStep3WS {

    public String request(Context context,
            String province,
            String city,
            String county,
            String consignee,
            String phone,
            String deliverWay,
            String payWay,
            String deliverTime,
            String address,
            String deliveryAddressId,
            String note,
            String paymentId) {
        String response = null;

        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();

            String sessionId = AppConst.userState.getSessionId();
            // When no session exists, only session_id is left out and the other fields are still
            // sent, and no session is created here.
            if (sessionId != null) {
                valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            }
            valuePairList.add(new BasicNameValuePair("province", province));
            valuePairList.add(new BasicNameValuePair("city", city));
            valuePairList.add(new BasicNameValuePair("county", county));
            valuePairList.add(new BasicNameValuePair("consignee", consignee));
            valuePairList.add(new BasicNameValuePair("phone", phone));
            valuePairList.add(new BasicNameValuePair("deliver_way", deliverWay));
            valuePairList.add(new BasicNameValuePair("pay_way", payWay));
            valuePairList.add(new BasicNameValuePair("deliver_time", deliverTime));
            valuePairList.add(new BasicNameValuePair("address", address));
            // Unlike step 2, the delivery address id arrives here as a string and is forwarded as
            // is.
            valuePairList.add(new BasicNameValuePair("delivery_address_id", deliveryAddressId));
            valuePairList.add(new BasicNameValuePair("note", note));
            valuePairList.add(new BasicNameValuePair("payment_id", paymentId));
            valuePairList.add(new BasicNameValuePair("log_ui",
                    "" + AppConst.userState.getUserId()));

            // Any exception, including IOException and XmlPullParserException, is caught and
            // printed, so the method returns null instead of throwing.
            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk_step3",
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
