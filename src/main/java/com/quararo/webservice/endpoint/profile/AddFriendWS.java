/*
 * Posts a message id and an f_id value with the current user id to the /ws/add_friend service and
 * returns the response text, or null after printing any exception.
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

public class AddFriendWS {

    public AddFriendWS() {

    }

    public String request(Context context, String msg_id, String f_id) {

        try {


            // Parameters are sent in the order msg_id, f_id, log_ui; null arguments are passed
            // into the pairs unchanged.
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("msg_id", msg_id));
            parameters.add(new BasicNameValuePair("f_id", f_id));
            // No session id is included, only the user id from AppConst.userState.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/add_friend";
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
