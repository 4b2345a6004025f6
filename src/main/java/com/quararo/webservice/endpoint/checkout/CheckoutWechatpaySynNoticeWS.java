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
 * [wsroot]/ws/chk_wechatpay_syn_notice
 */
public class CheckoutWechatpaySynNoticeWS {
    /**
     * Asks whether the WeChat Pay payment paymentId of a product order has been paid; the reply
     * carries it under "payment" once it has.
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context, String paymentId) {
        try {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("payment_id", paymentId));
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/chk_wechatpay_syn_notice", parameters, LesConst.UTF_8);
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
