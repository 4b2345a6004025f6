/*
 * Collects an e-mail address and a description, sends them through FeedbackWS on a background
 * thread and reports the outcome through popUpFeedbackHandler. The send button checks both fields,
 * starts feedback(), switches its label to an in-progress text and shows a cancel box. The handler
 * later restores the label and hides the cancel box, then either shows the success box or shows an
 * error toast. The handler is assigned at the end of onCreate, before any click can start a send.
 */
package com.quararo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.FeedbackWS;

public class FeedbackActivity extends ActivityBase {

    // Var
    private final Context context = this;
    /**
     * Set at the end of onCreate and used by the upload thread to pass the web service result back
     * to the views.
     */
    private Handler popUpFeedbackHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_panel);

        RelativeLayout backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens a new SettingsActivity and finishes this one, rather than returning
                // to whatever screen lies beneath.
                Intent intent = new Intent(FeedbackActivity.this, SettingsActivity.class);

                FeedbackActivity.this.startActivity(intent);
                FeedbackActivity.this.finish();
            }
        });

        ImageView closeBtnView = (ImageView) this.findViewById(R.id.closeBtn);

        closeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });

        // Feedback form
        final EditText emailView = (EditText) this.findViewById(R.id.email);
        final EditText descView = (EditText) this.findViewById(R.id.desc);

        final FrameLayout cancelBoxView = (FrameLayout) this.findViewById(R.id.cancelBox);
        cancelBoxView.setVisibility(View.GONE);

        final Button sendFeedbackView = (Button) this.findViewById(R.id.sendFeedback);
        sendFeedbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Get E-mail
                String email = emailView.getText().toString().trim();

                // Input that is empty after trimming moves focus to that field and stops; nothing
                // is sent until both fields have text.
                if (Utils.isNullOrEmpty(email)) {
                    emailView.requestFocus();

                    return;
                }

                // Get Desc
                String desc = descView.getText().toString().trim();

                if (Utils.isNullOrEmpty(desc)) {
                    descView.requestFocus();

                    return;
                }

                FeedbackActivity.this.feedback(email, desc);

                sendFeedbackView.setText("发送中...");
                cancelBoxView.setVisibility(View.VISIBLE);

                // Cancel only restores the button label and hides the box. The upload thread keeps
                // running, and the handler still acts on its result.
                cancelBoxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendFeedbackView.setText("发送反馈");
                        cancelBoxView.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Handlers
        this.popUpFeedbackHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    // Views are looked up again by id instead of reusing the click listener's
                    // locals. The label and cancel box are reset for every outcome.
                    Button sendFeedbackView = (Button) FeedbackActivity.this.findViewById(R.id.sendFeedback);

                    sendFeedbackView.setText("发送反馈");

                    FrameLayout cancelBoxView = (FrameLayout) FeedbackActivity.this.findViewById(R.id.cancelBox);
                    cancelBoxView.setVisibility(View.GONE);

                    if (message.what == LesConst.YES) {
                        String feedbackInfo = getResources().getString(R.string.sended);

                        Toast.makeText(FeedbackActivity.this, feedbackInfo, Toast.LENGTH_SHORT).show();

                        // After success the send button is hidden and the success box shown, so
                        // the form cannot be sent again from this screen.
                        sendFeedbackView.setVisibility(View.GONE);

                        FrameLayout successBoxView = (FrameLayout) FeedbackActivity.this.findViewById(R.id.successBox);
                        successBoxView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Get Description
                        Bundle data = message.getData();

                        // On failure the message text is read under the key LesConst.ERROR_500.
                        // When it is absent or empty, a LesConst.CONN_NOT_AVAILABLE toast is shown
                        // instead.
                        String desc = data.getString(LesConst.ERROR_500);

                        if (!Utils.isNullOrEmpty(desc)) {
                            Toast.makeText(FeedbackActivity.this, desc, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(FeedbackActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception while updating the views falls back to a generic failure
                    // toast.
                    Toast.makeText(FeedbackActivity.this, "很抱歉，发送失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    // Send Feedback
    private void feedback(final String email, final String desc) {
        try {
            Thread uploadFeedbackThread = new Thread() {
                @Override
                public void run() {
                    FeedbackWS feedbackWS = new FeedbackWS();

                    // The web service call runs on this thread, off the UI thread. Its JSON reply
                    // and the new message go to MsgWrapper.wrap before sending, and the handler
                    // reads what and the ERROR_500 entry from the result.
                    String outJson = feedbackWS.request(FeedbackActivity.this.context, email, desc);

                    Message message = new Message();

                    MsgWrapper.wrap(outJson, message);

                    FeedbackActivity.this.popUpFeedbackHandler.sendMessage(message);
                }
            };

            uploadFeedbackThread.start();
        }
        catch (Exception e) {
            // Only failures in creating or starting the thread land here; errors inside run are
            // not caught by this block.
            e.printStackTrace();
        }
    }
}
