/*
 * Posts a user id, the s and l values and the current user's id to the /ws/ufans endpoint under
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

public class ShowUserFansWS
{
    /**
     * Numbers are sent as decimal text: uid 7, startPos 0 and limit 15 become uid=7, s=0 and l=15.
     */
    public String request(Context context, long uid, int startPos, int limit)
    {
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", "" + uid));
            params.add(new BasicNameValuePair("s", "" + startPos));
            params.add(new BasicNameValuePair("l", "" + limit));
            // 记录请求用户
            params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

            // Same parameter set as the uof_fans request; only the endpoint path differs.
            String response = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/ufans", params, LesConst.UTF_8);

            return response;
        }
        catch (IOException e)
        {
            // Any exception is only printed, and the method then returns null instead of a reply.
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
