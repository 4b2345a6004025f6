/*
 * Posts an order id and the current user id to the /ws/cancel_order service and returns the
 * response text; any exception is printed and yields null.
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

public class CancelOrderWS  {

    public String request(Context context, String order_id) {

        try {


            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // A null order_id is sent as the text "null", because string concatenation converts
            // it.
            parameters.add(new BasicNameValuePair("order_id", "" + order_id));
            // No session_id is sent; the server gets only order_id and log_ui.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/cancel_order";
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
