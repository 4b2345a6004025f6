/*
 * Posts a caller-supplied map of fields to the /ws/tchk_alipay_sign service under
 * LesConst.WEB_SERVICE_ROOT, together with the session id and user id from the shared
 * AppConst.userState, and returns the response text from UrlLinker.doPost. Any exception is
 * printed and becomes a null return.
 */
package com.quararo.webservice.endpoint.checkout;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class CheckoutAlipaySignWS  {

    public CheckoutAlipaySignWS() {

    }

    public String request(Context context, Map<String, String> getFieldMap) {

        try {


            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // Pairs follow the map's key iteration order; a map key named session_id or log_ui is
            // sent twice, once from the map and once below.
            for (String key:getFieldMap.keySet()) {
                parameters.add(new BasicNameValuePair(key, getFieldMap.get(key)));
            }


            String session_id = AppConst.userState.getSessionId();
            if (session_id != null) {
                parameters.add(new BasicNameValuePair("session_id", session_id));
            }
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/tchk_alipay_sign";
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
