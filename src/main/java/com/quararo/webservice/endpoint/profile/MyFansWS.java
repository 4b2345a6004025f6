/*
 * Posts a long s, an int l and the current user id to the /ws/my_fans service, returning the
 * response text or null after any exception is printed.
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

public class MyFansWS {

    public MyFansWS() {

    }

    public String request(final Context context, final long s, final int l) {

        try {

            // The request mirrors the /ws/my_fans_of one: same parameters in the same order, only
            // the path differs.
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("s", "" + s));
            parameters.add(new BasicNameValuePair("l", "" + l));
            // No session_id is added, so the user is identified by log_ui alone.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/my_fans";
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
