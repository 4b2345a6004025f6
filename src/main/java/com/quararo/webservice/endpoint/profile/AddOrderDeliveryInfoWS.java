/*
 * Posts an order id and a delivery number, with the current user id, to the /ws/dn_udp_order
 * service and returns the response text; any exception is printed and null is returned.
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

public class AddOrderDeliveryInfoWS {

    public AddOrderDeliveryInfoWS() {

    }

    public String request(Context context, String order_id, String delivery_no) {

        try {

            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // Both values are strings sent as given, so any formatting of the order id or delivery
            // number is up to the caller.
            parameters.add(new BasicNameValuePair("order_id", order_id));
            parameters.add(new BasicNameValuePair("delivery_no", delivery_no));
            // No session_id pair is added; only log_ui identifies the user.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/dn_udp_order";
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
