/*
 * Handles the result of a WeChat SDK callback: a share result only shows a toast, while a login
 * authorization result drives a chain of background requests. The code from the authorization is
 * exchanged for an access token and openid, the openid is checked against existing accounts, and
 * then either the user is marked logged in or, with no account, the WeChat profile is fetched and
 * handed to SignUpByEmailActivity. Each request runs on a new thread and posts its reply to a
 * Handler built in onCreate, whose handleMessage starts the next step. The token and openid sit in
 * static fields so later steps can read them.
 */
package com.quararo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.SignUpByEmailActivity;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.PullWechatAccessTokenWS;
import com.quararo.webservice.endpoint.PullWechatUserInfoWS;
import com.quararo.webservice.endpoint.profile.CheckSocialIdWS;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The activity itself, passed as the Context to each request class from inside the worker
     * threads.
     */
    private final Context context = this;

	/**
	 * Static, so the values outlive this instance; accessTokenHandler sets them, and
	 * getUserInfoStr reads them, so it must only run after a successful token reply.
	 */
	private static String accessToken;
	private static String openId;
	/**
	 * The raw user-info reply; it is parsed for the nickname and also forwarded whole to sign-up
	 * as additional_info.
	 */
	private static String userInfo;
    /**
     * Built in onCreate, and used by both onCreate and onNewIntent to dispatch the incoming intent
     * to onReq or onResp.
     */
    private IWXAPI api;
    /**
     * Each handler is created in onCreate on the thread running it, so replies posted from the
     * worker threads are processed on that thread rather than on the worker.
     */
    private Handler accessTokenHandler;
    private Handler userInfoHandler;
    private Handler checkAccountHandler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app key comes from AppConst.KVS under AppConst.WEIXIN_AK; the final false turns off
        // the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, AppConst.KVS.get(AppConst.WEIXIN_AK), false);

        // Token reply: on success it reads the JSON text under access_token_info, stores the token
        // and openid, and starts the account check.
        accessTokenHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    Bundle data = msg.getData();
                    // LesConst.YES marks a successful request; any other what value goes to the
                    // error branch.
                    if (msg.what == LesConst.YES)
                    {
                        String accessTokenInfo = data.getString("access_token_info");
                        try
                        {
                            JSONObject tokenObj = new JSONObject(accessTokenInfo);
                            // A reply without both the token and the openid is treated as a
                            // failed login.
                            if(tokenObj.has("access_token") && tokenObj.has("openid")){
                                accessToken = tokenObj.getString("access_token");
                                openId = tokenObj.getString("openid");
                                checkAccount(openId);
                            }else{
                                Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException jsone){
                            // Malformed JSON ends the chain here with a failure toast; no later
                            // request is started.
                            Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // The toast shows the ERROR_500 entry when it is present, else the
                        // connection-unavailable text.
                        String error_msg = msg.getData().getString(LesConst.ERROR_500);
                        if (!Utils.isNullOrEmpty(error_msg))
                        {
                            Toast.makeText(WXEntryActivity.this,error_msg,Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(WXEntryActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any other exception in this handler ends the chain with a generic failure
                    // toast.
                    Toast.makeText(WXEntryActivity.this,"很抱歉，登录失败！",Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Final step for a new user: reads user_info, takes the nickname from it, and opens
        // SignUpByEmailActivity with the WeChat type, openid, nickname and raw reply before
        // closing this activity.
        userInfoHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    Bundle data = msg.getData();
                    if (msg.what == LesConst.YES)
                    {
                        // Defaults to empty, so a reply without a nickname field, or one that
                        // fails to parse, still reaches sign-up with nickname "".
                        String nickname = "";

                        userInfo = data.getString("user_info");

                        try
                        {
                            JSONObject userObj = new JSONObject(userInfo);
                            if(userObj.has("nickname")){
                                nickname = userObj.getString("nickname");
                            }

                        }catch (JSONException jsone){
                            // A parse failure only warns; sign-up is still started below with
                            // whatever was read.
                            Toast.makeText(WXEntryActivity.this,"用户信息解析失败",Toast.LENGTH_SHORT).show();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("sns_type", AppConst.SNS_WEIXIN);
                        // openId here is the static field set by accessTokenHandler.
                        bundle.putString("open_id", openId);
                        bundle.putString("nickname", nickname);
                        bundle.putString("additional_info", userInfo);
                        Intent intent = new Intent(WXEntryActivity.this, SignUpByEmailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        String error_msg = msg.getData().getString(LesConst.ERROR_500);
                        if (!Utils.isNullOrEmpty(error_msg))
                        {
                            Toast.makeText(WXEntryActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(WXEntryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(WXEntryActivity.this,"很抱歉，登录失败！",Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Account-check reply: the user id in the data bundle decides between sign-up and login.
        checkAccountHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    Bundle data = msg.getData();
                    if(msg.what == LesConst.YES){

                        // Converted by Utils.toLongValue; any id other than 0 is taken as an
                        // existing account.
                        long userId = Utils.toLongValue(data.getString(AppConst.USER_ID));

                        if(userId == 0L){
                            //没有该用户，先注册
                            getUserInfoStr();
                        }else{
                            //登录成功
                            String username = data.getString("uname");
                            String uphoto = data.getString("uphoto");

                            int hasUphoto = Utils.toIntValue(data.getString("hasuphoto"));
                            String uphone = data.getString("uphone");

                            // Stores the session from the reply fields, with hasuphoto converted
                            // to an int first.
                            AppConst.userState.setLoggedIn(true,userId,username,uphoto,hasUphoto,uphone);
                            Toast.makeText(WXEntryActivity.this, getResources().getString(R.string.login_congras),Toast.LENGTH_SHORT).show();

                            // Closing here ends the chain; no sign-up screen is opened for an
                            // existing account.
                            finish();
                        }
                    }
                    else
                    {
                        String error_msg = msg.getData().getString(LesConst.ERROR_500);
                        if (!Utils.isNullOrEmpty(error_msg))
                            Toast.makeText(WXEntryActivity.this,error_msg,Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(WXEntryActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e)
                {
                    Toast.makeText(WXEntryActivity.this,"很抱歉，登录失败！",Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Runs last, so all three handlers exist before any response can start the request chain.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, which is then dispatched the
        // same way as in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // 类型 1 为登录授权的响应，其余按分享处理
        if(resp.getType() == 1){
            // Type 1 responses are cast to SendAuth.Resp; code is the value handed on to the token
            // exchange.
            String returnCode = ((SendAuth.Resp) resp).code;

            // Every branch finishes the activity; only ERR_OK carries on, by starting the token
            // exchange.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(WXEntryActivity.this, "登录拒绝",Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(WXEntryActivity.this, "登录取消",Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_OK:
                    // The exchange runs on its own thread and the activity finishes at once; the
                    // reply still reaches accessTokenHandler, which carries on the chain.
                    getAccessTokenStr(returnCode);
                    finish();
                    break;

                default:
                    Toast.makeText(WXEntryActivity.this, "登录返回",Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }else{
            // Every response whose type is not 1 is handled as a share result, and each case shows
            // a toast and finishes.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(WXEntryActivity.this, "分享拒绝",Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(WXEntryActivity.this, "分享取消",Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(WXEntryActivity.this, "分享成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                default:
                    Toast.makeText(WXEntryActivity.this, "分享返回",Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    }

    /**
     * Token step: runs PullWechatAccessTokenWS with the code on a new thread and posts the reply
     * to accessTokenHandler.
     */
    private void getAccessTokenStr(final String code){
        // The catch covers only creating and starting the thread; an exception thrown inside run
        // is not caught here.
        try
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    PullWechatAccessTokenWS accessTokenWS = new PullWechatAccessTokenWS();
                    String accessTokenStr = accessTokenWS.request(context, code);

                    // A new Message for each reply; MsgWrapper.wrap is given the reply and the
                    // message, and the handler then reads its what and data.
                    Message msg = new Message();

                    MsgWrapper.wrap(accessTokenStr, msg);

                    accessTokenHandler.sendMessage(msg);
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Profile step: fetches the WeChat user info with the static accessToken and openId and posts
     * the reply to userInfoHandler.
     */
    private void getUserInfoStr(){
        try
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    PullWechatUserInfoWS userInfoWS = new PullWechatUserInfoWS();
                    //传入accesstoken 和 openid
                    String userInfo = userInfoWS.request(context, accessToken, openId);

                    Message msg = new Message();

                    MsgWrapper.wrap(userInfo, msg);

                    userInfoHandler.sendMessage(msg);
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Account step: asks CheckSocialIdWS about the openid and posts the reply to
     * checkAccountHandler; the parameter hides the static openId, but accessTokenHandler passes
     * the same value.
     */
    private void checkAccount(final String openId){
        try
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    CheckSocialIdWS checkSocialIdWS = new CheckSocialIdWS();
                    String checkSocialIdInfo = checkSocialIdWS.request(context, openId);

                    Message msg = new Message();

                    MsgWrapper.wrap(checkSocialIdInfo, msg);

                    checkAccountHandler.sendMessage(msg);
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Empty base handler; the three handlers in onCreate are anonymous subclasses that override
     * handleMessage.
     */
    protected static class MessageHandler extends android.os.Handler
    {
        @Override
        public void handleMessage(Message msg)
        {

        }
    }
}
