/*
 * Saves a product's price. request posts the product id, the price and its unit exactly as the
 * caller passes them, plus the app value and the current user id, UTF-8 encoded to
 * save_tourism_price. It returns the reply text, or null on any exception.
 */
package com.quararo.webservice.endpoint.tourism;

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
 * Save a product's price
 */
public class SaveTourismPriceWS {

    public String request(Context context, String pro_id, String price, String unit) {
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pro_id", pro_id));
            // The price is sent as text with no parsing or range check here, so any formatting of
            // the amount is left to the caller and the server.
            nvps.add(new BasicNameValuePair("price", price));
            nvps.add(new BasicNameValuePair("unit", unit));
            nvps.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nvps.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

            String wsUri = LesConst.WEB_SERVICE_ROOT + "/ws/tourism/save_tourism_price";
            String wsResult = UrlLinker.doPost(context, wsUri, nvps, LesConst.UTF_8);
            return wsResult;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
