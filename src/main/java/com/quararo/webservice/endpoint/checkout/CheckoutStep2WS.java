/*
 * Posts cart details and the chosen delivery address to the /ws/chk_step2 service, with the
 * session id and user id, and returns the response text, or null after printing any exception.
 */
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

public class CheckoutStep2WS {

    public String request(Context context, String pro_ids, String prices, String qunits,
                                 String quantities, long delivery_address_id) {

        try {


            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

            // Only a non-null session id is sent; without one the server receives the remaining
            // fields alone.
            String session_id = AppConst.userState.getSessionId();
            if (session_id != null) {
                parameters.add(new BasicNameValuePair("session_id", session_id));
            }
            // The four cart strings are sent exactly as given, with no check here that they are
            // non-null.
            parameters.add(new BasicNameValuePair("pro_ids", pro_ids));
            parameters.add(new BasicNameValuePair("prices", prices));
            parameters.add(new BasicNameValuePair("qunits", qunits));
            parameters.add(new BasicNameValuePair("quantities", quantities));
            // The long id is turned into decimal text, so 42 becomes "42".
            parameters.add(new BasicNameValuePair("delivery_address_id", delivery_address_id + ""));
            // log_ui is added last, after the cart and address fields.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/chk_step2";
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
