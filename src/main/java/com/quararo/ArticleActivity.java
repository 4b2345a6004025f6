/*
 * Shows a web article whose URL comes in the intent extra article_link, loading it in a WebView
 * and putting its page title in the header. The title is read on a separate thread through
 * UrlLinker.readUrlPageTitle and handed back to titleHandler in a Message. The handler sets the
 * text only when what equals LesConst.YES. titleHandler must exist before the fetch starts, and
 * onCreate ensures this by creating it first.
 */
package com.quararo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.UrlLinker;

public class ArticleActivity extends ActivityBase {

    // Var
    private String articleLink; // Article link
    /**
     * Receives title results from the fetch thread; it is created in onCreate before
     * getArticlePageTitle is called.
     */
    private Handler titleHandler;


    // View
    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView; // Page title
    private WebView articlePreviewView; // Article preview


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article);

        // Get intent
        Intent intent = this.getIntent();

        if (intent != null) {
            // articleLink stays null when the extra is missing, and the load step below is then
            // skipped.
            this.articleLink = intent.getStringExtra("article_link");
        }

        this.backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(this.activityListener);

        this.pageTitleView = (TextView) this.findViewById(R.id.pageTitle);

        // Init banner
        this.bannerContainerBoxView = (FrameLayout) this.findViewById(R.id.bannerContainerBox);

        this.bannerContainerView = (RelativeLayout) this.findViewById(R.id.bannerContainer);

        this.initBanner();

        this.shutAdsBtnView = (ImageView) this.findViewById(R.id.shutAdsBtn);
        this.shutAdsBtnView.setOnClickListener(this.rootActivityListener);

        if (AppConst.SHOW_ADS) {
            this.bannerContainerBoxView.setVisibility(View.VISIBLE);
        }

        this.articlePreviewView = (WebView) this.findViewById(R.id.articlePreview);

        // Set WebView props
        WebSettings settings = this.articlePreviewView.getSettings();

        // Enable Javascript
        settings.setJavaScriptEnabled(true);
        // JavaScript and plugins are switched on before any URL is loaded, so the article gets
        // them from its first load.
        settings.setPluginState(WebSettings.PluginState.ON);

        // Hide horizontal scroll bar
        this.articlePreviewView.setHorizontalScrollBarEnabled(false);

        // Handlers
        this.titleHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    Bundle data = message.getData();

                    // The title is applied only when the fetch thread set what to LesConst.YES; a
                    // message without a title keeps its default what, and any exception here is
                    // caught and ignored.
                    if (message.what == LesConst.YES) {
                        String title = data.getString("title");

                        ArticleActivity.this.pageTitleView.setText(title);
                    }
                }
                catch (Exception e) {

                }
            }
        };

        // The title fetch and the page load both start only when Utils.isNullOrEmpty rejects the
        // link. They run independently, so the title may arrive before or after the page.
        if (!Utils.isNullOrEmpty(this.articleLink)) {
            this.getArticlePageTitle(this.articleLink);

            this.articlePreviewView.loadUrl(this.articleLink);
        }
    }


    // Listener
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int viewId = view.getId();

            if (R.id.backBtnBox == viewId) { // Back
                ArticleActivity.this.back();
            }
        }
    };


    // Get Article Page Title
    private void getArticlePageTitle(final String url) {
        // Only errors from creating or starting the thread reach this catch; anything thrown
        // inside run ends that thread without sending a message.
        try {
            Thread getArticlePageTitleThread = new Thread() {
                @Override
                public void run() {
                    String pageTitle = UrlLinker.readUrlPageTitle(url);

                    // Handler Message
                    Message message = new Message();
                    Bundle data = message.getData();

                    data.putString("link", url);

                    // When no title was read, what is left unset, and titleHandler ignores such a
                    // message.
                    if (!Utils.isNullOrEmpty(pageTitle)) {
                        message.what = LesConst.YES;

                        data.putString("title", pageTitle);
                    }

                    // Send
                    ArticleActivity.this.titleHandler.sendMessage(message);
                }
            };

            getArticlePageTitleThread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
