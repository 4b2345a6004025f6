/*
 * Posts a detail text, its target to_id and msg_type, plus the current user id, to the answer_msg
 * service and returns the reply text, or null if anything throws.
 */
package com.quararo.webservice.endpoint.profile;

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

public class SendMsgWS {
    public String request(final Context context,final String msg_id,final String to_id,final String detail,final String msg_type){
        try{
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // msg_id is optional. When it is null the field is left out; otherwise it goes first
            // in the list.
            if(msg_id!=null)nameValuePairs.add(new BasicNameValuePair("msg_id", msg_id));
            // Unlike log_ui, these values are passed without the "" + conversion, so a null is
            // handed to BasicNameValuePair as is rather than becoming "null".
            nameValuePairs.add(new BasicNameValuePair("to_id", to_id));
            nameValuePairs.add(new BasicNameValuePair("detail", detail));
            nameValuePairs.add(new BasicNameValuePair("msg_type", msg_type));
            nameValuePairs.add(new BasicNameValuePair("log_ui", ""+AppConst.userState.getUserId()));
            return UrlLinker.doPost(context,LesConst.WEB_SERVICE_ROOT+"/ws/answer_msg" , nameValuePairs, LesConst.UTF_8);
        }catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
