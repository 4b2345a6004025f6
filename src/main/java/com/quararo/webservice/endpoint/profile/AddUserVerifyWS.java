/*
 * Posts a v_desc text to the /ws/add_user_verify service together with a fixed app marker and the
 * current user id, returning the response text or null after printing any exception.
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

public class AddUserVerifyWS {

    public AddUserVerifyWS() {

    }

    public String request(Context context, String v_desc) {

        try {


            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("v_desc", v_desc));
            // The app value is the constant AppConst.T_ANDROID on every call, not something the
            // caller can choose.
            parameters.add(new BasicNameValuePair("app", AppConst.T_ANDROID));
            // log_ui is appended last and no session id is sent.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/add_user_verify";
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
