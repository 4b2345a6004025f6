/*
 * Signs in with an email address and password: a worker thread calls LoginWS, wraps the reply into
 * a Message and posts it to popUpLoginHandler, which updates the shared login state and closes the
 * screen, or shows an error. A text watcher on both fields shows submitBtnMask while either
 * trimmed field is empty. Back, close and forgot-password buttons navigate away.
 */
package com.quararo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.quararo.webservice.endpoint.LoginWS;

/**
 * 邮箱登录活动类
 */
public class LoginByEmailActivity extends ActivityBase {
    // 弹出登录界面处理
    private Handler popUpLoginHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_email_panel);

        // Created before the buttons are wired, so login's worker thread always has a handler to
        // post to; any exception while reading the result is shown as a generic login failure.
        popUpLoginHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == LesConst.YES) {
                        Toast.makeText(LoginByEmailActivity.this, getResources().getString(R.string.login_congras), Toast.LENGTH_SHORT).show();
                        Bundle bundle = msg.getData();
                        // A missing or unparsable uid falls back to 0L.
                        long uid = Utils.toLongValue(bundle.getString("uid"), 0L);
                        String userName = bundle.getString("uname");
                        String userPhoto = bundle.getString("uphoto");
                        int hasUserPhoto = Utils.toIntValue(bundle.getString("hasuphoto"));
                        String userPhone = bundle.getString("uphone");

                        // 更新登录状态
                        AppConst.userState.setLoggedIn(true, uid, userName, userPhoto, hasUserPhoto, userPhone);

                        // Finishing returns to whichever screen opened this one, with the login
                        // state already updated.
                        finish();
                    } else {
                        // Failures read the server's message under LesConst.SIGNIN, falling back
                        // to the connection-unavailable text when it is null or empty.
                        String localErrMsg = msg.getData().getString(LesConst.SIGNIN);
                        if (!Utils.isNullOrEmpty(localErrMsg)) {
                            Toast.makeText(LoginByEmailActivity.this, localErrMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginByEmailActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginByEmailActivity.this, "很抱歉，登录失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        //========================================================以上是初始化变量区
        //========================================================以下是事件绑定区

        // 返回按钮
        RelativeLayout backBtnBox = findViewById(R.id.backBtnBox);
        backBtnBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back explicitly starts the social login screen and finishes this one, instead of
                // relying on the back stack.
                Intent intent = new Intent(LoginByEmailActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // 关闭按钮
        ImageView closeLoginEmailBtn = findViewById(R.id.closeLoginEmailBtn);
        closeLoginEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //======================================================以下是变量初始化区

        final EditText userNameInp = findViewById(R.id.userNameInp);
        final EditText passInp = findViewById(R.id.passInp);
        final TextView submitBtnMask = findViewById(R.id.submitBtnMask);

        //======================================================以下是事件绑定区

        // 立即登录操作
        TextView loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before sending, so leading or trailing spaces are never
                // part of the credentials.
                String userName = userNameInp.getText().toString().trim();
                String pass = passInp.getText().toString().trim();
                login(userName, pass);
            }
        });

        //=========================================================以下是监听事件绑定区

        EditText[] edits = {userNameInp, passInp};
        // The same watcher logic is attached to both fields, so editing either one re-evaluates
        // both values.
        for (int i = 0;i < edits.length;++ i) {
            edits[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String userName = userNameInp.getText().toString().trim();
                    String pass = passInp.getText().toString().trim();
                    // Example: a user name of "  " trims to "", so the mask stays visible even
                    // when the password has text; once both trimmed values are non-empty, it is
                    // hidden.
                    if (Utils.isNullOrEmpty(userName) || Utils.isNullOrEmpty(pass)) {
                        submitBtnMask.setVisibility(View.VISIBLE);
                    } else {
                        submitBtnMask.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // 忘记密码点击按钮
        TextView forgot = findViewById(R.id.forgot);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot-password opens the recovery screen and closes this one.
                Intent intent = new Intent(LoginByEmailActivity.this, FindPassActivity.class);
                startActivity(intent);
                finish();
            }
        });

        fitFullScreen(this.getWindow());
    }

    /**
     * 登录操作
     *
     * @param email
     * @param password 密码
     */
    private void login(String email, String password) {
        try {
            // The network call runs off the UI thread; email and password are captured by the
            // anonymous thread, which is why they must be effectively final.
            new Thread() {
                @Override
                public void run() {
                    LoginWS ws = new LoginWS();
                    String ret = ws.request(email, password);
                    Message msg = new Message();
                    MsgWrapper.wrap(ret, msg);
                    // A login record is written to a local file only when the wrapped result is
                    // YES, before the message is posted.
                    if (msg.what == LesConst.YES) {
                        Utils.saveFile(LoginByEmailActivity.this, "log_ui.pntar.ini",
                                Utils.encodeUTF8(email) + LesConst.OBJECT_SP + Utils.encodeUTF8(password));
                    }
                    // Every outcome, success or failure, is delivered to popUpLoginHandler.
                    popUpLoginHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
