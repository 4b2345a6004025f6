package com.quararo.assistant;

import android.os.Message;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a web-service reply into a Message for the screens' handlers. A reply is one flat JSON
 * object: "successFlag" true gives what = LesConst.YES, anything else LesConst.NO; every other key
 * goes into getData() as a string (objects and arrays as their JSON text). A null or empty reply
 * (the clients return null when the service can't be reached) gives LesConst.CONN_UNAVAILABLE, a
 * reply that is not a JSON object LesConst.ERROR with the text under LesConst.BODY. Never throws:
 * callers run it on bare threads.
 */
public class MsgWrapper {

	public static void wrap(String resp, Message msg) {
		if (msg == null) {
			return;
		}
		try {
			if (resp == null || resp.trim().length() == 0) {
				msg.what = LesConst.CONN_UNAVAILABLE;
				return;
			}
			JSONObject info;
			try {
				info = new JSONObject(resp.trim());
			} catch (JSONException e) {
				msg.what = LesConst.ERROR;
				msg.getData().putString(LesConst.BODY, resp);
				return;
			}
			boolean success = Utils.toBooleanValue(info.remove(AppConst.SUCCESS_FLAG));
			msg.what = success ? LesConst.YES : LesConst.NO;
			Utils.parseInfoIntoMsg(info, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
