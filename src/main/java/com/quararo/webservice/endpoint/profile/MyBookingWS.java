/*
 * Posts an order id with two int values s and l and the current user id to the /ws/booking_item
 * service and returns the response text, or null after printing any exception.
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

public class MyBookingWS {

    public String request(Context context, String order_id, int s, int l) {

        try {

            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // A null order_id is sent as the text "null".
            parameters.add(new BasicNameValuePair("order_id", "" + order_id));
            // The ints are sent as decimal text, so s = 0 and l = 20 become "0" and "20"; no range
            // check is made.
            parameters.add(new BasicNameValuePair("s", "" + s));
            parameters.add(new BasicNameValuePair("l", "" + l));
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/booking_item";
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
