/*
 * Submits a review text and rating for a target id and review type to the submit_review endpoint,
 * tagged with the Android source marker and the logged-in user's id. Returns the raw response, or
 * null if any exception was caught and printed.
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

public class WriteAReviewWS {

	public WriteAReviewWS() {

	}

	public String request(Context ctx, long rootId, String review, String rate, String reviewType) {

		String string = null;

		try {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// The constant is the receiver of equals, so a null reviewType simply skips this
			// branch. For business reviews the same rootId is sent twice, as biz_id and as ri,
			// while other types send only ri.
			if (LesConst.REVIEW_TYPE_BIZ.equals(reviewType)) {
				paramsList.add(new BasicNameValuePair("biz_id", rootId + ""));
			}
			paramsList.add(new BasicNameValuePair("ri", rootId + ""));
			paramsList.add(new BasicNameValuePair("r", review));
			paramsList.add(new BasicNameValuePair("d", rate));
			paramsList.add(new BasicNameValuePair("rt", reviewType));
			paramsList.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			paramsList.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			string = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/submit_review", paramsList,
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
