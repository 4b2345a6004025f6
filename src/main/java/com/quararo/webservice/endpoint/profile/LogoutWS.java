package com.quararo.webservice.endpoint.profile;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.LoginCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client for web service:
 * [wsroot]/ws/logout
 */
public class LogoutWS {
    /**
     * Logs the current user out. Like LoginWS it needs no Context and posts through LoginCtrl.
     * Returns the reply, or null when anything throws.
     */
    public String request() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
            params.add(new BasicNameValuePair("t", AppConst.T_ANDROID));

            return LoginCtrl.getInstance().login(LesConst.WEB_SERVICE_ROOT + "/ws/logout", params, LesConst.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
