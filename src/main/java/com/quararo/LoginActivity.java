/*
 * Drives third-party sign-in on the login screen through the Weibo, QQ and WeChat SDKs, plus
 * buttons that open the email and user-name login screens. The Weibo path obtains a token, turns
 * its uid into openId and additionalInfo, and runs checkAccount on a worker thread; the result
 * comes back to checkAccountHandler, which either logs the user in and opens the main tabs or
 * offers to register with the collected social fields. The QQ path logs in, shares to Qzone and
 * fetches the profile, and its share callback opens the sign-up screen. snsType, openId, nickname
 * and additionalInfo are shared activity state that these callbacks fill in, and snsType must be
 * set before an auth starts so onActivityResult forwards the result to the right SDK.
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

public class LoginActivity extends ActivityBase {

    /**
     * Held so anonymous listeners and the worker thread can pass the activity as a Context without
     * writing LoginActivity.this.
     */
    private final Context context = this;

    private Tencent mTencent;
    /**
     * A single listener instance is reused for every QQ login attempt, so each completed login
     * runs the same share-then-profile sequence.
     */
    private IUiListener mTencentListener = new BaseUIListener();

    private AuthInfo mAuthInfo;
    private Oauth2AccessToken mAccessToken;
    // 用于获取用户信息的接口
    private UsersAPI mUsersAPI;

    /**
     * Starts as an empty string rather than null, so the sign-up bundle carries "" when no profile
     * has been read yet; openId and additionalInfo stay null until an SDK callback fills them.
     */
    private String nickname = "";
    // 用于标识用户
    private String openId = null;
    // 用于标识sns
    private String snsType = null;
    // 附加信息
    private String additionalInfo = null;

    /**
     * 检查账号专用
     */
    private Handler checkAccountHandler;

    // ------------------------- qq分享api信息
    private String apiShareTitle = "盼她农旅，你的农业旅游社区";
    /**
     * Title above and this summary are only read by qqShare when it builds the Qzone share bundle.
     */
    private String apiShareMsg = "盼她农旅是一个农业旅游社区，农业休闲旅游就上盼她农旅。扫描二维码免费下载安装盼她农旅APP，开始美妙的农业休闲体验之旅。";

    /**
     * 初始化sdks
     */
    private void initSdk() {
        // Builds the Weibo auth settings from the key in AppConst.KVS, a redirect address and a
        // comma-separated scope list, then creates and registers mWBAPI; this must run before
        // startAuth or onActivityResult use mWBAPI, which is why onCreate calls it early.
        mAuthInfo = new AuthInfo(this, AppConst.KVS.get(AppConst.WEIBO_AK), "https://www.tour-app.example/login",
                "email,"
                        + "direct_messages_read,"
                        + "direct_messages_write,"
                        + "friendships_groups_read,"
                        + "friendships_groups_write,"
                        + "statuses_to_me_read,"
                        + "follow_app_official_microblog,"
                        + "invitation_write");
        // 初始化
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, mAuthInfo);
    }

    /**
     * 开始授权
     */
    private void startAuth() {
        // Opens Weibo authorization; the outcome arrives in this listener, and only onComplete
        // with a valid session goes on to the account check.
        mWBAPI.authorize(new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                mAccessToken = token;
                mUsersAPI = new UsersAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);
                // When the token's session is not valid nothing further happens and no message is
                // shown.
                if (mAccessToken.isSessionValid()) {
                    // Example: a uid of "12345" gives openId "12345" and additionalInfo
                    // {"id":12345}; a non-numeric uid makes parseLong throw inside this callback.
                    long uid = Long.parseLong(mAccessToken.getUid());
                    openId = "" + uid;
                    additionalInfo = "{\"id\":" + uid + "}";
                    // The account lookup runs on a background thread and reports back through
                    // checkAccountHandler.
                    checkAccount(openId);
                }
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(LoginActivity.this, "微博授权出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "微博授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The WeChat API is created here so the WeChat button can test whether the app is
        // installed and send the auth request.
        wxApi = WXAPIFactory.createWXAPI(this.context, AppConst.KVS.get(AppConst.WEIXIN_AK));

        initSdk();

        // A QQ instance is created once here; the QQ button recreates it only when its session is
        // no longer valid.
        mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, getApplicationContext());

        /**
         * 返回上一级
         */
        RelativeLayout backBtnBox = findViewById(R.id.backBtnBox);
        backBtnBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back explicitly starts the login/sign-up chooser and finishes this screen, so it
                // does not stay on the back stack.
                Intent intent = new Intent(LoginActivity.this, LoginSignUpActivity.class);
                startActivity(intent);
                finish();
            }
        });

        /**
         * 关闭登录界面
         */
        ImageView closeLoginBtn = findViewById(R.id.closeLoginBtn);
        closeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 微博登录
         */
        Button weiboBtn = findViewById(R.id.weiboBtn);
        weiboBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before authorizing so onActivityResult takes the non-QQ branch and
                // hands the result to mWBAPI.authorizeCallback.
                snsType = AppConst.SNS_SINA_WEIBO;

                startAuth();
            }
        });

        /**
         * QQ 快捷登录
         */
        Button qqBtn = findViewById(R.id.qqBtn);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsType = AppConst.SNS_QQ;
                // Same rule as the Weibo button: snsType is set first so onActivityResult forwards
                // the result to mTencent.
                if (!mTencent.isSessionValid()) {
                    mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, getApplicationContext());
                }
                qqLogin();
            }
        });

        /**
         * 微信登录
         */
        Button weixinBtn = findViewById(R.id.weixinBtn);
        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否安装
                boolean bool = wxApi.isWXAppInstalled();
                // WeChat auth is only attempted when the app is installed; otherwise a toast is
                // shown and no request is sent.
                if (bool) {
                    String sessionId = Utils.getSessionId();

                    String sid = AppConst.userState.getSessionId();

                    if (sid != null) {
                        // The state sent with the request is the generated session id, followed by
                        // the user-state session id when one exists; when sid is null only the
                        // generated id is sent.
                        sessionId += sid;
                    }

                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = sessionId;
                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * 邮箱登录
         */
        Button emailBtn = findViewById(R.id.emailBtn);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginByEmailActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 用户名输入框
         */
        EditText userNameInp = findViewById(R.id.userNameInp);
        // Tapping the user-name field opens a separate login screen instead of accepting typing
        // here.
        userNameInp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginByUserNameActivity.class);
                startActivity(intent);
            }
        });

        fitFullScreen(this.getWindow());

        // Receives the wrapped CheckSocialIdWS result from checkAccount's thread, so the dialog,
        // toasts and navigation are done here rather than on the worker thread; any exception is
        // caught below and reported as a generic login failure.
        checkAccountHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    if (msg.what == LesConst.YES) {
                        long userId = Utils.toLongValue(bundle.getString(AppConst.USER_ID));
                        // A user id of 0 (or a missing or unparsable one, if toLongValue yields 0
                        // for those) is treated as no account linked to this social id, so the
                        // user is asked whether to register.
                        if (userId == 0L) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View view = inflater.inflate(R.layout.confirm_dialog_social, null);
                            final CommonDialog confirmDialog = new CommonDialog(context, view);
                            ((TextView)view.findViewById(R.id.cancelIt)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.cancel();
                                    // Declining closes the dialog and the whole login screen.
                                    finish();
                                }
                            });
                            ((TextView)view.findViewById(R.id.confirmIt)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.cancel();
                                    // 跳入注册页
                                    Bundle bundle = new Bundle();
                                    // Passes the social fields gathered by the SDK callbacks to
                                    // the registration screen; openId and additionalInfo come from
                                    // the Weibo callback, and nickname is "" unless the QQ profile
                                    // callback has set it.
                                    bundle.putString("sns_type", snsType);
                                    bundle.putString("open_id", openId);
                                    bundle.putString("nickname", nickname);
                                    bundle.putString("additional_info", additionalInfo);
                                    Intent intent = new Intent(LoginActivity.this, SignUpByUserNameActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            confirmDialog.show();
                        } else {
                            String userName = bundle.getString("uname");
                            String userPhoto = bundle.getString("uphoto");
                            int hasUserPhoto = Utils.toIntValue(bundle.getString("hasuphoto"));
                            String userPhone = bundle.getString("uphone");

                            // 更新登录状态
                            AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUserPhoto, userPhone);

                            // 静默登录
                            silentLogin();

                            // 保存uid到本地
                            Utils.saveFile("log_uid.pntar.ini", "" + userId);

                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_congras), Toast.LENGTH_SHORT).show();
                            // 跳入首页
                            Intent intent = new Intent(LoginActivity.this, TabMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A non-YES result shows the server's error text stored under
                        // LesConst.ERROR_500 when present, otherwise the connection-unavailable
                        // message.
                        String localErrMsg = msg.getData().getString(LesConst.ERROR_500);
                        if (!Utils.isNullOrEmpty(localErrMsg)) {
                            Toast.makeText(LoginActivity.this, localErrMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "很抱歉，登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ results go to mTencent; every other case, including Weibo, calls the base
        // implementation and then mWBAPI.authorizeCallback, which relies on initSdk having run.
        if (AppConst.SNS_QQ.equals(snsType) && mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            mWBAPI.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * 开始qq登录授权
     */
    private void qqLogin() {
        // Requests QQ login with a comma-separated permission list; the result reaches
        // BaseUIListener.
        mTencent.login(this,
                "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", mTencentListener);
    }

    /**
     * 利用携带过来的信息进入到注册页面
     */
    private void redirectToSignup() {
        // Opens registration with the current nickname and an empty email; unlike the dialog path,
        // it passes neither snsType nor openId.
        Bundle bundle = new Bundle();
        bundle.putString("nickname", nickname);
        bundle.putString("email", "");

        Intent intent = new Intent(LoginActivity.this, SignUpByUserNameActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * 分享qq相关的信息
     */
    private void qqShare() {
        // Builds a Qzone share with request type "1", the title and summary fields, a target
        // address and a one-item image list; the result reaches ShareUiListener.
        Bundle params = new Bundle();
        params.putString("req_type", "1");
        params.putString("title", apiShareTitle);
        params.putString("summary", apiShareMsg);
        params.putString("targetUrl", "https://www.tour-app.example/image/app_android.png");
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add("https://www.tour-app.example/image/app_android.png");

        params.putStringArrayList("imageUrl", imgs);
        mTencent.shareToQzone(this, params, new ShareUiListener());
    }

    /**
     * 获取qq个人信息
     */
    private void getQQUserInfo() {
        // Reads the profile using the token from the finished QQ login, so it is only called after
        // login completes; the result reaches UserInfoUiListener.
        UserInfo info = new UserInfo(context, mTencent.getQQToken());
        info.getUserInfo(new UserInfoUiListener());
    }

    /**
     * 检查账号专用
     * @param openId
     */
    private void checkAccount(final String openId) {
        // The web-service request runs on a new thread; its result is packed into a Message by
        // MsgWrapper and sent to checkAccountHandler, which must already exist, as it does once
        // onCreate has run.
        try {
            new Thread() {
                @Override
                public void run() {
                    CheckSocialIdWS ws = new CheckSocialIdWS();
                    String ret = ws.request(context, openId);
                    Message msg = new Message();
                    MsgWrapper.wrap(ret, msg);
                    checkAccountHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * qq分享结果回调
     */
    private class ShareUiListener implements IUiListener {

        /**
         * Both completing and cancelling the share lead to the sign-up screen; only an error stops
         * the flow with a toast.
         */
        protected void doComplete(JSONObject values) {
            redirectToSignup();
        }
        @Override
        public void onError(com.tencent.tauth.UiError e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            redirectToSignup();
        }

        @Override
        public void onComplete(Object response) {
            // Assumes the SDK passes a JSONObject; any other type throws ClassCastException here.
            doComplete((JSONObject)response);
        }
    }

    /**
     * qq登录回调
     */
    private class BaseUIListener implements IUiListener {

        /**
         * After a successful QQ login the share dialog is opened first and the profile request
         * second; a failure in either shows the same extraction-failed toast.
         */
        protected void doComplete(JSONObject values) {
            try {
                qqShare();
                getQQUserInfo();
            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(com.tencent.tauth.UiError e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }
    }

    /**
     * qq用户信息回调
     */
    private class UserInfoUiListener implements IUiListener {
        protected void doComplete(JSONObject values) {
            // 开始填充注册页面的数据
            try {
                // A response without "nickname" throws JSONException, which shows a toast and
                // leaves nickname and additionalInfo unchanged; on success the whole profile JSON
                // is kept as additionalInfo.
                nickname = values.getString("nickname");
                additionalInfo = values.toString();
            } catch (JSONException e) {
                Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(com.tencent.tauth.UiError e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }
    }
}
