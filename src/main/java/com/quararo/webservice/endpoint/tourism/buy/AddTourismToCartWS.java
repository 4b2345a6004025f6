/*
 * Sends one item, with its price, unit and quantity values, to the add_tourism_to_cart endpoint as
 * a UTF-8 form post and returns the server's reply as text. Unlike the other cart and checkout
 * requests, it makes sure a session id exists first. If none exists, it creates one and stores it
 * in the shared user state so that later requests reuse it.
 */
package com.quararo.webservice.endpoint.tourism.buy;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class AddTourismToCartWS {

    public String request(Context context,
            String itemId,
            String price,
            String qunit,
            String quantity) {
        String response = null;

        try {

            String sessionId = AppConst.userState.getSessionId();
            // A missing session id is replaced by a new one from Utils and saved back, so
            // session_id is always present in this request.
            if (sessionId == null) {
                sessionId = Utils.getSessionId();
                AppConst.userState.setSessionId(sessionId);
            }

            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();
            valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            valuePairList.add(new BasicNameValuePair("item_id", itemId));
            valuePairList.add(new BasicNameValuePair("p", price));// price
            valuePairList.add(new BasicNameValuePair("qu", qunit)); // qunit
            valuePairList.add(new BasicNameValuePair("q", quantity));
            valuePairList.add(new BasicNameValuePair("s", AppConst.T_ANDROID));
            // Concatenation turns the user id into text, e.g. 42 becomes "42".
            String uiString = "" + AppConst.userState.getUserId();
            valuePairList.add(new BasicNameValuePair("log_ui", uiString));

            // If doPost throws, response keeps its null value, because every exception below is
            // caught and only printed.
            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/add_tourism_to_cart",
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
