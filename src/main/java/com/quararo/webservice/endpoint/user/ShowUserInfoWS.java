/*
 * Posts a user id and the current user's id to the /ws/user_info endpoint under
 * LesConst.WEB_SERVICE_ROOT, and returns the reply text from UrlLinker.doPost, or null when the
 * call throws.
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

public class ShowUserInfoWS
{
    /**
     * Unlike the list requests, this one takes no s or l values, and uid arrives as a string.
     */
    public String request(Context context, String uid)
    {
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The concatenation turns a null uid into the text "null" rather than leaving the
            // parameter out.
            params.add(new BasicNameValuePair("uid", "" + uid));
            // 记录请求用户
            params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

            String response = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/user_info", params, LesConst.UTF_8);

            return response;
        }
        catch (IOException e)
        {
            // Every failure is printed and ends in a null return.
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

        return null;
    }
}
