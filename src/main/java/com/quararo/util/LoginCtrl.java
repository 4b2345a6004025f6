package com.quararo.util;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The one place the sign-in clients (LoginWS, SilentLoginWS, LogoutWS) post through; they have no
 * Context.
 */
public class LoginCtrl {

	private static LoginCtrl instance;

	private LoginCtrl() {
	}

	public static synchronized LoginCtrl getInstance() {
		if (instance == null) {
			instance = new LoginCtrl();
		}
		return instance;
	}

	/** Posts params to url like UrlLinker.doPost and returns the reply body. */
	public String login(String url, List<? extends NameValuePair> params, String encoding)
			throws IOException, XmlPullParserException {
		return UrlLinker.doPost(null, url, params, encoding);
	}
}
