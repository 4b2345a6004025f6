/*
 * Posts a vote on one review, sending its numeric id, the vote type and the logged-in user's id to
 * the vote_review endpoint. Returns the raw response, or null if any exception was caught and
 * printed.
 */
package com.quararo.webservice.endpoint;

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

public class VoteReviewWS {

	public VoteReviewWS() {

	}

	public String request(Context ctx, long revId, String voteType) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// The long review id is sent as decimal text, so 1234 becomes r_id=1234. The voteType
			// value is passed through unchecked.
			paramsList.add(new BasicNameValuePair("r_id", revId + ""));
			paramsList.add(new BasicNameValuePair("vt", voteType));
			paramsList.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/vote_review", paramsList,
					LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}
}
