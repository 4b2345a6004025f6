/*
 * Signs a user up or in through Weibo, QQ or WeChat, or sends them on to the e-mail or user-name
 * sign-up screens. A Weibo login yields a numeric uid that checkAccount sends to the server on a
 * worker thread. checkAccountHandler then either logs the existing user in and opens
 * TabMainActivity, or offers to continue sign-up with the social fields passed as extras. A QQ
 * login shares to Qzone and requests the QQ profile, and the share callback opens user-name
 * sign-up. Each button sets snsType before its flow starts, and onActivityResult uses it to send
 * results to the QQ or the Weibo SDK.
 */
package com.quararo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.webservice.endpoint.profile.CheckSocialIdWS;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends ActivityBase  {

    /**
     * Alias for the activity, used inside anonymous listeners and threads where this would refer
     * to the inner object.
     */
    private final Context context = this;

    /** 腾讯SDK */
    private Tencent mTencent;
    /**
     * One listener is shared by every QQ login, so each completed login starts both the Qzone
     * share and the profile request.
     */
    private IUiListener mTencentListener = new BaseUIListener();

    /**
     * Starts as an empty string and is only filled by the QQ profile callback; both sign-up routes
     * pass it on as the nickname extra.
     */
    private String nickname = "";
    /**
     * Set only by the Weibo flow, as the decimal uid; it stays null after a QQ login.
     */
    private String openId   = null;
    /**
     * Set by the Weibo and QQ click handlers before their flows start; onActivityResult and the
     * confirm-dialog extras read it.
     */
    private String snsType = null;
    /**
     * JSON text: either {"id":uid} from Weibo or the whole QQ profile object.
     */
    private String additionalInfo = null;

    /**微博认证授权类*/
    private AuthInfo mAuthInfo;
    /**微博Token*/
    private Oauth2AccessToken mAccessToken;
    /**用户信息接口  */
    private UsersAPI mUsersAPI;

    /**
     * Assigned at the end of onCreate; checkAccount posts to it from its worker thread.
     */
    private Handler checkAccountHandler;

    /**
     * Title and summary text used only by qqShare.
     */
    private String apiShareTitle = "悠然田园，你的农业旅游社区";
    private String apiShareMsg = "悠然田园是一个农业旅游社区，农业休闲旅游就上悠然田园。"
            + "扫描二维码免费下载安装悠然田园APP，开始美妙的农业休闲体验之旅。";

    /**
     * Callback for the QQ login itself.
     */
    private class BaseUIListener implements IUiListener {

        /**
         * The login payload is ignored. The share is started before the profile request, so if
         * qqShare throws, the profile is never requested and only the failure toast appears.
         */
        protected void doComplete(JSONObject values) {
            try {
                qqShare();
                getQQUserInfo();
            }catch(Exception e) {
                Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onComplete(Object o) {
            // The cast sits outside doComplete's try block, so a payload that is not a JSONObject
            // throws ClassCastException here and shows no toast.
            doComplete((JSONObject)o);
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(SignUpActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Receives the QQ profile and copies the nickname and the full JSON into the activity fields.
     */
    private class UserInfoUiListener implements IUiListener {

        protected void doComplete(JSONObject values) {
            try {
                // getString throws JSONException when the key is missing; the next line is then
                // skipped, so additionalInfo keeps its old value.
                nickname = values.getString("nickname");
                additionalInfo = values.toString();
            } catch (JSONException e) {
                Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onComplete(Object o) {
            doComplete((JSONObject)o);
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(SignUpActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Both a completed and a cancelled share lead to redirectToSignup; only an error stops the
     * flow with a toast.
     */
    private class ShareUiListener implements IUiListener {

        protected void doComplete(JSONObject values) {
            redirectToSignup();
        }

        @Override
        public void onComplete(Object o) {
            doComplete((JSONObject)o);
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            redirectToSignup();
        }

    }

    /**
     * Builds the Weibo AuthInfo from the app key in AppConst.KVS, a redirect URL and a
     * comma-separated scope list, then registers mWBAPI. It runs in onCreate, before any click can
     * call startAuth.
     */
    private void initSdk() {
        mAuthInfo = new AuthInfo(this, AppConst.KVS.get(AppConst.WEIBO_AK),
                "https://www.farmtrip.example/login",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, mAuthInfo);
    }

    /**
     * Runs Weibo authorization; on success the uid becomes openId and additionalInfo, and
     * checkAccount asks the server whether it is already bound to a user.
     */
    private void startAuth() {
        mWBAPI.authorize(new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                mAccessToken = token;
                mUsersAPI    = new UsersAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);
                // An invalid session stops here: openId keeps its previous value and no server
                // call is made.
                if (mAccessToken.isSessionValid()) {
                    // Long.parseLong throws NumberFormatException on a non-numeric uid. For a uid
                    // of "12345", openId becomes "12345" and additionalInfo becomes {"id":12345}.
                    long uid = Long.parseLong(mAccessToken.getUid());
                    openId   = uid + "";
                    additionalInfo = "{\"id\":" + uid + "}";
                    checkAccount(openId);
                }
            }
            @Override public void onError(UiError error){
                Toast.makeText(SignUpActivity.this, "微博授权出错", Toast.LENGTH_SHORT).show();
            }
            @Override public void onCancel(){
                Toast.makeText(SignUpActivity.this, "微博授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // The WeChat API object is created before the buttons are wired, because the WeChat click
        // handler uses it.
        wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));

        initSdk();
        // Created eagerly here; the QQ click handler creates it again only when its session is
        // invalid.
        mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, getApplicationContext());

        RelativeLayout backBtnBox = (RelativeLayout)findViewById(R.id.backBtnBox);
        backBtnBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reopens LoginSignUpActivity and finishes this screen, so it does not
                // stay on the back stack.
                Intent intent = new Intent(SignUpActivity.this, LoginSignUpActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageView closeSignupBtn = (ImageView)findViewById(R.id.closeSignupBtn);
        closeSignupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 微博登录
        Button weiboBtn = (Button)findViewById(R.id.weiboBtn);
        weiboBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a non-QQ type here makes onActivityResult pass the result to the Weibo
                // callback.
                snsType = AppConst.SNS_SINA_WEIBO;
                startAuth();
            }
        });

        // QQ登录
        Button qqBtn = (Button)findViewById(R.id.qqBtn);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before login starts so that onActivityResult forwards the result to
                // mTencent.
                snsType = AppConst.SNS_QQ;
                if (!mTencent.isSessionValid()) {
                    mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, getApplicationContext());
                }
                qqLogin();
            }
        });

        // 微信登录
        Button weixinBtn = (Button)findViewById(R.id.weixinBtn);
        weixinBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (wxApi.isWXAppInstalled()) {
                    // The state combines Utils.getSessionId() with the current user's session id
                    // when there is one; for example, "abc" and "xyz" give "abcxyz".
                    String state = Utils.getSessionId();
                    String curSessionId = AppConst.userState.getSessionId();
                    if (curSessionId != null) {
                        state += curSessionId;
                    }
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = state;
                    wxApi.sendReq(req);
                }else{
                    // When WeChat is not installed, no request is sent and only the toast is
                    // shown.
                    Toast.makeText(SignUpActivity.this, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 下面注册链接
        Button emailBtn = (Button)findViewById(R.id.emailBtn);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this, SignUpByEmailActivity.class);
                startActivity(intent);
            }
        });

        // The user-name input acts as a link: tapping it opens SignUpByUserNameActivity instead of
        // accepting text here.
        EditText userNameInp = (EditText)findViewById(R.id.userNameInp);
        userNameInp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this, SignUpByUserNameActivity.class);
                startActivity(intent);
            }
        });

        fitFullScreen(getWindow());

        // Handles the server reply from checkAccount. A YES reply with a zero user id offers
        // sign-up, a YES reply with a non-zero id logs the user in, and any other reply shows the
        // error text or a connection message.
        checkAccountHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Bundle data = msg.getData();
                    if (msg.what == LesConst.YES) {
                        // A user id of 0 means no local account is bound to this social id. For
                        // example, USER_ID "0" opens the dialog, while "42" logs in user 42.
                        long userId = Utils.toLongValue(data.getString(AppConst.USER_ID));
                        // 账号不存在
                        if (userId == 0) {
                            LayoutInflater layoutInflater = LayoutInflater.from(context);
                            View confirmDialog  = layoutInflater.inflate(R.layout.confirm_dialog_social, null);
                            final CommonDialog confirmDialogView = new CommonDialog(context, confirmDialog);
                            TextView cancelItBtn = (TextView)confirmDialog.findViewById(R.id.cancelIt);
                            cancelItBtn.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    confirmDialogView.cancel();
                                    // Declining closes the dialog and also finishes this activity.
                                    finish();
                                }
                            });

                            TextView confirmItBtn  = (TextView)confirmDialog.findViewById(R.id.confirmIt);
                            confirmItBtn.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    confirmDialogView.cancel();
                                    // Carries the social identity to SignUpByUserNameActivity,
                                    // which can then link the new account to it.
                                    Bundle extras = new Bundle();
                                    extras.putString("sns_type", snsType);
                                    extras.putString("open_id", openId);
                                    extras.putString("nickname", nickname);
                                    extras.putString("additional_info", additionalInfo);
                                    Intent intent = new Intent(SignUpActivity.this, SignUpByUserNameActivity.class);
                                    intent.putExtras(extras);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            confirmDialogView.show();
                        }
                        // 账号已存在
                        else {
                            String userName  = data.getString("uname");
                            String userPhoto = data.getString("uphoto");
                            int hasUserPhoto = Utils.toIntValue(data.getString("hasuphoto"));
                            String userPhone = data.getString("uphone");
                            // The logged-in state is set first; then silentLogin runs and the user
                            // id is written to log_uid.pntar.ini before navigation.
                            AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUserPhoto, userPhone);

                            silentLogin();

                            // 标示已经登陆
                            Utils.saveFile(
                                    "log_uid.pntar.ini",
                                    userId + ""
                            );

                            Toast.makeText(SignUpActivity.this, getResources().getString(R.string.login_congras), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SignUpActivity.this, TabMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else{
                        // ERROR_500 text from the reply is preferred; when it is null or empty,
                        // the generic connection message is shown.
                        String error500 = msg.getData().getString(LesConst.ERROR_500);
                        if (!Utils.isNullOrEmpty(error500)) {
                            Toast.makeText(SignUpActivity.this, error500, Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(SignUpActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception ex) {
                    // Any exception while handling the reply, such as a failed view lookup, ends
                    // here with a single generic login-failure toast.
                    Toast.makeText(SignUpActivity.this, "很抱歉，登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // QQ results go only to mTencent and skip super. All other results, including a null
        // snsType, reach super and then the Weibo callback.
        if (AppConst.SNS_QQ.equals(snsType)) {
            if (mTencent != null) {
                mTencent.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        mWBAPI.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Starts QQ login with a fixed comma-separated permission list; mTencentListener receives the
     * outcome.
     */
    private void qqLogin() {
        mTencent.login(
                this,
                "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                mTencentListener
        );
    }

    /**
     * 跳转到用户名注册界面
     */
    private void redirectToSignup(){
        // Passes only the nickname and an empty email, with no sns_type or open_id. The nickname
        // is whatever the field holds when the share callback fires. This activity is not
        // finished, so it stays below the new screen.
        Bundle extras = new Bundle();
        extras.putString("nickname", nickname);
        extras.putString("email", "");
        Intent intent = new Intent(this, SignUpByUserNameActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void qqShare() {
        // Builds the Qzone share bundle: req_type "1", the title and summary fields, a target URL,
        // and a list holding one image URL.
        final Bundle params = new Bundle();
        params.putString("req_type", "1");
        params.putString("title", apiShareTitle);
        params.putString("summary", apiShareMsg);
        params.putString("targetUrl", "https://www.farmtrip.example/image/pntar_android.png");
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("https://www.farmtrip.example/image/pntar_android.png");
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQzone(this, params, new ShareUiListener());
    }

    private void getQQUserInfo() {
        // Uses the token from the finished QQ login; the reply goes to UserInfoUiListener.
        UserInfo info = new UserInfo(context, mTencent.getQQToken());
        info.getUserInfo(new UserInfoUiListener());
    }

    /**
     * 验证第三方账号
     */
    private void checkAccount(final String openId) {
        // The network request runs off the UI thread. The try block only covers creating and
        // starting the thread, so an exception inside run is not caught here and no message
        // reaches the handler.
        try {
            Thread t = new Thread(){
                public void run(){
                    CheckSocialIdWS checkSocialIdWS = new CheckSocialIdWS();
                    String jsonData = checkSocialIdWS.request(context, openId);
                    Message msg = new Message();
                    // MsgWrapper fills the message's what and data from the JSON reply; the
                    // handler reads both.
                    MsgWrapper.wrap(jsonData, msg);
                    checkAccountHandler.sendMessage(msg);
                }
            };
            t.start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
