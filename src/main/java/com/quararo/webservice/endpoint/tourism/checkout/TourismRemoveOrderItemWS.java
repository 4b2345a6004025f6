/*
 * Removes one order item by posting its product id, price and unit value, with the session and
 * user ids, to remove_order_item. It returns the reply text, or null on any exception. The price
 * and unit go under the keys p and qu, the same keys the add-to-cart request uses.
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

public class TourismRemoveOrderItemWS {

    public String request(Context context,
            String proId,
            String price,
            String qunit) {
        String response = null;

        try {
            List<BasicNameValuePair> valuePairList = new ArrayList<BasicNameValuePair>();

            String sessionId = AppConst.userState.getSessionId();
            if (sessionId != null) {
                valuePairList.add(new BasicNameValuePair("session_id", sessionId));
            }
            // Concatenating with an empty string leaves a String unchanged, except that null
            // becomes the text "null".
            valuePairList.add(new BasicNameValuePair("pro_id", "" + proId));
            valuePairList.add(new BasicNameValuePair("p", price));
            valuePairList.add(new BasicNameValuePair("qu", qunit));
            valuePairList.add(new BasicNameValuePair("log_ui",
                    "" + AppConst.userState.getUserId()));

            response = UrlLinker.doPost(context,
                    LesConst.WEB_SERVICE_ROOT + "/ws/remove_order_item",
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
