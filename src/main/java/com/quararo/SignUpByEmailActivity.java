/*
 * Collects a real name, a user name (sent as the email) and a password, and registers them with
 * SignUpWS on a worker thread, adding any social-login fields the caller passed as extras.
 * popUpSignUpHandler turns the reply into either a logged-in jump to MainActivity or a toast
 * listing the per-field errors. A text watcher on all three inputs hides the submit mask only
 * while every trimmed field is non-empty. When the caller marks the sign-up as WeChat, a
 * confirmation dialog appears at start and cancelling it closes the screen.
 */
package com.quararo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.quararo.box.CommonDialog;
import com.quararo.webservice.endpoint.SignUpWS;

public class SignUpByEmailActivity extends ActivityBase  {

    private final Context context = this;

    /**
     * Created in onCreate; the signUp worker thread posts the server reply to it.
     */
    private Handler popUpSignUpHandler;

    /**
     * Social-login fields copied from the launching intent; all are passed unchanged to SignUpWS.
     */
    private String snsType = null;
    private String openId = null;
    private String nickname = null;
    private String additionalInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_by_email_panel);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to null, except nickname, which falls back to an empty
            // string so that setText below gets a value.
            snsType = Utils.toStringValue(intent.getStringExtra("sns_type"), null);
            openId  = Utils.toStringValue(intent.getStringExtra("open_id"), null);
            nickname = Utils.toStringValue(intent.getStringExtra("nickname"), "");
            additionalInfo = Utils.toStringValue(intent.getStringExtra("additional_info"), null);
        }

        // Only the WeChat type shows the dialog. Cancelling finishes the activity, while
        // confirming only dismisses the dialog and leaves the form open.
        if (AppConst.SNS_WEIXIN.equals(snsType)) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View confirmDialog  = layoutInflater.inflate(R.layout.confirm_dialog_social, null);
            final CommonDialog confirmDialogView = new CommonDialog(context, confirmDialog);
            TextView cancelItBtn = (TextView)confirmDialog.findViewById(R.id.cancelIt);
            cancelItBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    confirmDialogView.cancel();
                    finish();
                }
            });

            TextView confirmItBtn  = (TextView)confirmDialog.findViewById(R.id.confirmIt);
            confirmItBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    confirmDialogView.cancel();
                }
            });

            confirmDialogView.show();
        }

        // A YES reply shows a toast, runs silentLogin and moves to MainActivity. Any other reply
        // is turned into an error toast.
        popUpSignUpHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == LesConst.YES) {
                        Toast.makeText(SignUpByEmailActivity.this, getResources().getString(R.string.signup_congras), Toast.LENGTH_SHORT).show();
                        silentLogin();
                        Intent intent = new Intent(SignUpByEmailActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Joins the field errors, each with a leading space. For example, a
                        // REAL_NAME error "A" and a PASS error "C" give " A C". The buffer stays
                        // empty only when no error was found, and then the connection message is
                        // shown.
                        StringBuffer sb = new StringBuffer();
                        String realName = msg.getData().getString(LesConst.REAL_NAME);
                        if (!Utils.isNullOrEmpty(realName)) {
                            sb.append(" ");
                            sb.append(realName);
                        }
                        String email = msg.getData().getString(LesConst.USER_NAME);
                        if (!Utils.isNullOrEmpty(email)) {
                            sb.append(" ");
                            sb.append(email);
                        }
                        String password = msg.getData().getString(LesConst.PASS);
                        if (!Utils.isNullOrEmpty(password)) {
                            sb.append(" ");
                            sb.append(password);
                        }
                        if (!Utils.isNullOrEmpty(sb.toString())) {
                            Toast.makeText(SignUpByEmailActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SignUpByEmailActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception ex) {
                    // Any exception while handling the reply gives one generic sign-up failure
                    // toast.
                    Toast.makeText(SignUpByEmailActivity.this, "很抱歉，注册失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        RelativeLayout backBtnBox = (RelativeLayout)findViewById(R.id.backBtnBox);
        backBtnBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reopens SignUpActivity and finishes this screen.
                Intent intent = new Intent(SignUpByEmailActivity.this, SignUpActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageView closeSignupBtn = (ImageView)findViewById(R.id.closeSignupEmailBtn);
        closeSignupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final EditText realNameInpView = (EditText)findViewById(R.id.realNameInp);
        // Prefills the real name with the social nickname. This happens before the watchers are
        // attached, so it does not change the mask.
        realNameInpView.setText(nickname);

        final EditText userNameInpView = (EditText)findViewById(R.id.userNameInp);
        final EditText passInpView      = (EditText)findViewById(R.id.passInp);

        TextView signupBtn = (TextView)findViewById(R.id.signupBtn);
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so input made only of spaces reaches signUp as an
                // empty string.
                String realName = realNameInpView.getText().toString().trim();
                String userName = userNameInpView.getText().toString().trim();
                String password = passInpView.getText().toString().trim();
                signUp(realName, userName, password);
            }
        });

        // 改变按钮状态
        final TextView submitBtnMaskView = (TextView)findViewById(R.id.submitBtnMask);
        // The same check is attached to all three inputs, so an edit in any field re-evaluates all
        // of them.
        EditText[] inputs = new EditText[]{realNameInpView, userNameInpView, passInpView};
        for (int i=0; i<inputs.length; i++) {
            inputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String realName = realNameInpView.getText().toString().trim();
                    String userName = userNameInpView.getText().toString().trim();
                    String password = passInpView.getText().toString().trim();
                    // The mask is hidden only when all three trimmed values are non-empty;
                    // clearing any one field shows it again.
                    if (!Utils.isNullOrEmpty(realName) && !Utils.isNullOrEmpty(userName) &&!Utils.isNullOrEmpty(password)) {
                        submitBtnMaskView.setVisibility(TextView.GONE);
                    }
                    else{
                        submitBtnMaskView.setVisibility(TextView.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }

        fitFullScreen(getWindow());
    }

    /**
     * 注册
     */
    private void signUp(final String realName, final String email, final String password) {
        // The request runs off the UI thread. The try block covers only starting the thread, so an
        // exception inside run sends no message to the handler.
        try {
            Thread t = new Thread() {
                public void run() {
                    SignUpWS signUpWS = new SignUpWS();
                    // The second input is sent as the email, along with the social fields read in
                    // onCreate, which may be null.
                    String result = signUpWS.request(
                            context,
                            realName,
                            email,
                            password,
                            snsType,
                            openId,
                            nickname,
                            additionalInfo
                    );
                    Message msg = new Message();
                    MsgWrapper.wrap(result, msg);
                    // On success the encoded email and password are saved, joined by
                    // LesConst.OBJECT_SP, to log_ui.pntar.ini.
                    if (msg.what == LesConst.YES){
                        // 自动保存注册用户登录信息
                        Utils.saveFile(
                                SignUpByEmailActivity.this,
                                "log_ui.pntar.ini",
                                Utils.encodeUTF8(email)    + LesConst.OBJECT_SP
                                        + Utils.encodeUTF8(password)
                        );
                    }
                    // The message is posted after any save, so the file is already written when
                    // the handler handles a successful reply.
                    popUpSignUpHandler.sendMessage(msg);
                }
            };
            t.start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
