/*
 * Posts sid, entry_id and entry_type with the current user id to the /ws/asp service and returns
 * the response text, or null after any exception is printed.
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

/**
 * No constructor is declared, so the default no-argument one is used and each instance holds no
 * state.
 */
public class AddSharedProductWS {

    public String request(Context context, String sid, String entry_id, String entry_type) {

        try {


            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("sid", sid));
            parameters.add(new BasicNameValuePair("entry_id", entry_id));
            parameters.add(new BasicNameValuePair("entry_type", entry_type));
            // The user id is read from the shared AppConst.userState when the call runs, not
            // captured at construction.
            parameters.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String url = LesConst.WEB_SERVICE_ROOT + "/ws/asp";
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
