/*
 * Posts a user id, the s and l values and the current user's id to the /ws/show_user endpoint
 * under LesConst.WEB_SERVICE_ROOT, and returns the reply text from UrlLinker.doPost, or null when
 * the call throws.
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

public class ShowUserWS
{
    public String request(Context context, String uid, int startPos, int limit)
    {
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // This endpoint takes the id under the key user_id; the other user requests name it
            // uid.
            params.add(new BasicNameValuePair("user_id", uid));
            // startPos 0 and limit 10 are sent as s=0 and l=10.
            params.add(new BasicNameValuePair("s", "" + startPos));
            params.add(new BasicNameValuePair("l", "" + limit));
            // 记录请求用户
            params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

            String response = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/show_user", params, LesConst.UTF_8);

            return response;
        }
        catch (IOException e)
        {
            // Exceptions are only printed; the result is then null.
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
