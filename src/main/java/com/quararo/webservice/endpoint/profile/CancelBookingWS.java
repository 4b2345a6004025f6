/*
 * Posts an order id and the current user id to the /ws/cancel_booking service and returns the
 * response text, or null if any exception is printed.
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

public class CancelBookingWS {

    public String request(Context context, String order_id) {

        try {

            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // Prefixing an empty string leaves a String as it is, but a null order_id becomes the
            // text "null".
            parameters.add(new BasicNameValuePair("order_id", "" + order_id));
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            // The /ws/cancel_order request sends the same parameters; only the path differs.
            String url = LesConst.WEB_SERVICE_ROOT + "/ws/cancel_booking";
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
