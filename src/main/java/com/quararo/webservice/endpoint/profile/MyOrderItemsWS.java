/*
 * Posts an order id, two ints s and l, and the current user id to the /ws/morder_items service and
 * returns the response text, or null once any exception is printed.
 */
package com.quararo.webservice.endpoint.profile;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class MyOrderItemsWS  {

    public String request(Context context, String order_id, int s, int l) {

        try {

            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // A null order_id reaches the server as the text "null", since concatenation with an
            // empty string converts it.
            parameters.add(new BasicNameValuePair("order_id", "" + order_id));
            parameters.add(new BasicNameValuePair("s", "" + s));
            parameters.add(new BasicNameValuePair("l", "" + l));
            // The parameters match those of the /ws/booking_item request; only the path differs.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/morder_items";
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
