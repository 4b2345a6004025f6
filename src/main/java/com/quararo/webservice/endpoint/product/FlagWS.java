/*
 * Posts an item id with two caller-chosen values, t and d, plus the current user id to the
 * /ws/flag service and returns the response text, or null once any exception is printed.
 */
package com.quararo.webservice.endpoint.product;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class FlagWS {

    public FlagWS() {

    }

    public String request(Context context, String item_id, String t, String d) {

        try {


            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // Unlike the checkout requests, no session_id is sent here; the user is identified
            // only by log_ui.
            parameters.add(new BasicNameValuePair("item_id", item_id));
            parameters.add(new BasicNameValuePair("t", t));
            parameters.add(new BasicNameValuePair("d", d));
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/flag";
            // The result of doPost is handed back unchanged; callers treat a null return as the
            // failure case.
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
