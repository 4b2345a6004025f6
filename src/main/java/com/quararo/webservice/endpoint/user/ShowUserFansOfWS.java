/*
 * Posts a user id, the s and l values and the current user's id to the /ws/uof_fans endpoint under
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

public class ShowUserFansOfWS
{
    /**
     * Numbers are sent as decimal text: uid 42, startPos 20 and limit 10 become uid=42, s=20 and
     * l=10.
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

            // The parameters go out in the order they were added, encoded as LesConst.UTF_8.
            String response = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/uof_fans", params, LesConst.UTF_8);

            return response;
        }
        catch (IOException e)
        {
            // Each caught exception only prints its stack trace and falls through to return null,
            // so callers must check for null.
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
