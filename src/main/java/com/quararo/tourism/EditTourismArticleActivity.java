/*
 * Lets the user enter or edit one tourism article link for a product, preview it in a WebView and
 * send it to the server. onCreate reads the product, type and group ids and an optional existing
 * link from the intent. When a link is present, onCreate fills the input with it and loads the
 * preview. The save button is shown only while the trimmed input is non-empty; it loads the typed
 * URL into the preview and calls save. save posts the link on a worker thread and shows a loading
 * dialog. The reply reaches postHandler, which closes the dialog and then either returns to the
 * article list or shows an error toast.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.tourism.SaveTourismLinkWS;

public class EditTourismArticleActivity extends ActivityBase {

    /**
     * Held so that the anonymous thread and listener code can pass the activity as a Context
     * without qualifying this.
     */
    private final Context context = this;

    //活动参数
    private String articleLink;
    /**
     * The group and type ids are only passed along when returning to the list screen; save sends
     * just productId and the link.
     */
    private String groupId;
    private String typeId;
    private String productId;

    private RelativeLayout backBtnBoxView;
    private Button saveBtnView;
    private LinearLayout previewRowView;
    private WebView articlePreviewView;
    private EditText linkInpView;

    //对话窗
    public Dialog loadingDialog;

    //异步处理器
    private Handler postHandler;

    /**活动监听器*/
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the back button and a successful save rebuild the same three extras, so the
            // list screen receives the product it should load links for.
            if(R.id.backBtnBox == v.getId()) {
                //导航按钮
                Bundle bundle = new Bundle();
                bundle.putString("product_id", productId);
                bundle.putString("type_id", typeId);
                bundle.putString("group_id", groupId);
                Intent intent = new Intent(EditTourismArticleActivity.this, EditTourismArticleListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if(R.id.saveBtn == v.getId()) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()) {
                    imm.hideSoftInputFromWindow(linkInpView.getWindowToken(), 0);
                }
                // This local shadows the articleLink field: the field keeps the link that came in
                // the intent, while the preview and save both use the text currently typed.
                String articleLink = linkInpView.getText().toString().trim();
                articlePreviewView.loadUrl(articleLink);
                //保存链接
                save();
            }
            else {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_article);

        Intent intent = getIntent();
        if(intent != null) {
            groupId = intent.getStringExtra("group_id");
            typeId = intent.getStringExtra("type_id");
            productId = intent.getStringExtra("product_id");
            articleLink = intent.getStringExtra("article_link");
        }

        //导航按钮
        backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        saveBtnView = (Button)findViewById(R.id.saveBtn);
        saveBtnView.setOnClickListener(activityListener);
        linkInpView = (EditText)findViewById(R.id.linkInp);
        previewRowView = (LinearLayout)findViewById(R.id.previewRow);
        articlePreviewView = (WebView)findViewById(R.id.articlePreview);
        //设置WebView属性
        WebSettings settings = articlePreviewView.getSettings();
        // JavaScript and plugins are switched on so that article pages that rely on scripts can
        // render in the preview.
        settings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        settings.setPluginState(WebSettings.PluginState.ON);
        articlePreviewView.setHorizontalScrollBarEnabled(false);

        // Only an existing link triggers the preview at start; for a new article, previewRow and
        // the save button keep their layout states until the text first changes.
        if(! Utils.isNullOrEmpty(articleLink)) {
            linkInpView.setText(articleLink);
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()) {
                imm.hideSoftInputFromWindow(linkInpView.getWindowToken(), 0);
            }
            //展示预览
            previewRowView.setVisibility(View.VISIBLE);
            articlePreviewView.loadUrl(articleLink);
        }

        linkInpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit: trimmed text that is empty, for example "   ", hides the
                // save button, and any other text shows it.
                String subject = linkInpView.getText().toString().trim();
                if(Utils.isNullOrEmpty(subject)) {
                    saveBtnView.setVisibility(View.GONE);
                }
                else {
                    saveBtnView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //创建处理句柄
        postHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // First closes the loading dialog that save showed, then branches on msg.what as
                // filled by MsgWrapper.wrap, with LesConst.YES meaning the link was stored.
                try {
                    loadingDialog.cancel();
                    if(msg.what == LesConst.YES) {
                        //保存成功
                        Toast.makeText(EditTourismArticleActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", productId);
                        bundle.putString("type_id", typeId);
                        bundle.putString("group_id", groupId);
                        Intent intent = new Intent(EditTourismArticleActivity.this, EditTourismArticleListActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else {
                        // A non-empty ERROR_500 entry means the server answered with an error, and
                        // a generic failure text is shown; no entry at all is reported as an
                        // unavailable connection.
                        String errorMsg = msg.getData().getString(LesConst.ERROR_500);
                        if(! Utils.isNullOrEmpty(errorMsg)) {
                            Toast.makeText(EditTourismArticleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(EditTourismArticleActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception ex) {
                    // Any exception while reporting the result falls back to the same generic
                    // failure toast.
                    Toast.makeText(EditTourismArticleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    /**保存链接*/
    private void save() {
        // Re-reads the input instead of relying on the button's visibility; blank text stops here
        // with a prompt, and neither a request nor a dialog is started.
        final String linkUrl = linkInpView.getText().toString().trim();
        if(linkUrl.equals("")) {
            Toast.makeText(this, "请填写文章链接", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The web service call blocks, so it runs on a new thread and hands its wrapped reply
            // to postHandler instead of touching views itself.
            new Thread() {
                public void run() {
                    String retObj = new SaveTourismLinkWS().request(context, productId, linkUrl);
                    Message msg = new Message();
                    MsgWrapper.wrap(retObj, msg);
                    postHandler.sendMessage(msg);
                };
            }.start();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        //启动对话框
        loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
        // postHandler cancels this dialog when the reply arrives.
        loadingDialog.show();
    }
}
