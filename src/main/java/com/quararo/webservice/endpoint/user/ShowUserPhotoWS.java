/*
 * Posts just the logged-in user's id as a UTF-8 form to the web service's user_photo path through
 * UrlLinker.doPost and returns the reply text unparsed. Any exception is printed and becomes null.
 */
package com.quararo.webservice.endpoint.user;

import android.content.Context;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no state, so one instance can serve any number of calls.
 */
public class ShowUserPhotoWS
{
    /**
     * Fetches the path of the user's own photo under "user_photo".
     * Returns the reply, or null when anything throws.
     */
    public String request(Context context)
    {
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The only field sent is log_ui; appending "" turns the id from AppConst.userState
            // into text.
            params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/user_photo", params, LesConst.UTF_8);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only the catch paths end here, so callers must treat null as a failed fetch.
        return null;
    }
}
