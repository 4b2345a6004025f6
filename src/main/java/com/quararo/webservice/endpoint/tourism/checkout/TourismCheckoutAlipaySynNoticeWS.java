/*
 * Reports a payment id and the user id to the tourism Alipay synchronous-notice endpoint and
 * returns the server's reply as text. It sends no session id, only these two values.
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

public class TourismCheckoutAlipaySynNoticeWS {

    public String request(Context context,
            String paymentId) {
        String response = null;

        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();

            valuePairList.add(new BasicNameValuePair("payment_id", paymentId));
            valuePairList.add(new BasicNameValuePair("log_ui",
                    "" + AppConst.userState.getUserId()));

            // Any exception from the post is printed and swallowed, so the method returns null on
            // failure instead of throwing.
            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk_alipay_syn_notice",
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
