/*
 * Shows one web page in a WebView under a title bar, taking the title and address from the
 * launching Intent. When no title is given but an address is, a background thread reads the page
 * title and hands it to titleHandler, which sets the title view. Every navigation inside the page
 * is intercepted by TheWebViewClient and passed to doSchemeJump with a Referer header. http and
 * https addresses load in the WebView unless a "scheme" query parameter names a payment app, in
 * which case that app is opened through an Intent; any other scheme goes to an external
 * ACTION_VIEW handler. The page finishes as soon as it is paused, and onDestroy tears down the
 * WebView before clearing a static framework callback by reflection.
 */
package com.quararo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.UrlLinker;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 文章详情视图
 */
public class WebPageActivity extends ActivityBase
{
	private RelativeLayout backBtnBoxView;
	private WebView webpageView;
	private TextView pageTitleView;
	
	private String title = null;
	private String url = null;

	/**
	 * Set in onCreate; the thread in getArticlePageTitle sends it one message per lookup, and the
	 * title view changes only when msg.what is LesConst.YES.
	 */
	private Handler titleHandler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        
		Intent intent = getIntent();
		if (intent != null)
		{
			title = intent.getStringExtra("title");
			url= intent.getStringExtra("url");
			
			// When "title" is missing or empty, both title and url are replaced from the article_*
			// extras, even if "url" was already set; for example, an Intent with only "url" ends
			// up with url taken from "article_link", or null.
			if (Utils.isNullOrEmpty(title))
			{
				title = intent.getStringExtra("article_title");
				url= intent.getStringExtra("article_link");
			}
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		
		// The banner views and close-ad button are not declared in this class, and the button uses
		// rootActivityListener rather than activityListener.
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		
		webpageView = (WebView) findViewById(R.id.articlePreview);
		WebSettings webSettings = webpageView.getSettings();
		webSettings.setJavaScriptEnabled(true); //支持JS
		webSettings.setPluginState(WebSettings.PluginState.ON); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    //排版适应屏幕

		webpageView.setHorizontalScrollBarEnabled(false);
		// Links followed inside the page are handed to TheWebViewClient.shouldOverrideUrlLoading
		// instead of loading directly.
		webpageView.setWebViewClient(new TheWebViewClient());

		titleHandler = new MessageHandler()
		{
			@Override
            public void handleMessage(Message msg) 
			{
				try
				{
					Bundle resultBunld = msg.getData();
					if (msg.what == LesConst.YES)
					{
						String pageTitle = resultBunld.getString("title");
						pageTitleView.setText(pageTitle);
					}
				}
				catch (Exception e)
				{
				}
            }
        };
		
		// A title from the Intent wins; the network lookup runs only when there is no title but
		// there is an address, and the page load below runs in either case.
		if (!Utils.isNullOrEmpty(title))
		{
			pageTitleView.setText(title);
		}
		else if (!Utils.isNullOrEmpty(url))
		{
			getArticlePageTitle(url);
		}
		webpageView.loadUrl(url);
	}

	/**
	 * Reads the page title off the main thread and always sends a message; msg.what keeps its
	 * default unless a non-empty title was found, so an empty result leaves the title view
	 * unchanged. The "link" entry is put in the bundle, but the handler reads only "title".
	 */
	private void getArticlePageTitle(final String urlString)
	{
		try
        {
			new Thread()
			{
				@Override  
				public void run()
				{
					String pageTitle = UrlLinker.readUrlPageTitle(urlString);
					Message msg = new Message();
					Bundle resultBunld = msg.getData();
					resultBunld.putString("link", urlString);
					if (!Utils.isNullOrEmpty(pageTitle))
					{
						msg.what = LesConst.YES;
						resultBunld.putString("title", pageTitle);
					}
				
					titleHandler.sendMessage(msg);
				}
			}.start();
        }
        catch (Exception ee)
        {
        	ee.printStackTrace();
        }
	}
	
    /**
	 * 处理跳转
	 *
	 * @param url 待判断的Url地址
	 * @param paramsMap
	 */
	public void doSchemeJump(String url, Map<String, String> paramsMap)
	{
		try 
		{
			if (!TextUtils.isEmpty(url)) 
			{
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if (scheme.equals("http") || scheme.equals("https"))
				{
					loadUrl(url, uri, paramsMap);
				}
				else
				{
					openBrowser(url);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void loadUrl(String url, Uri uri, Map<String, String> paramsMap)
	{
		Bundle parameter = parseExtras(uri);
		if (parameter != null && parameter.containsKey("scheme")) 
		{
			String scheme = parameter.getString("scheme");
			if ((scheme != null && scheme.startsWith("alipays")) || scheme.startsWith("weixin://wap/pay?")) 
			{
				String schemeUrl = URLDecoder.decode(scheme);
				try 
				{
					open(schemeUrl);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					openBrowser(url);
					finish();
				}
				return;
			}
		}
		
		webpageView.loadUrl(url, paramsMap);
	}
	
	/**
	 * Returns null, not an empty Bundle, when the address has no query. Each name appears once in
	 * getQueryParameterNames, and getQueryParameter gives its first value, so for "?a=1&a=2" the
	 * Bundle holds a=1.
	 */
	public static Bundle parseExtras(Uri uri) 
	{
		Bundle parameter = null;
		for (String key : uri.getQueryParameterNames()) 
		{
			String value = uri.getQueryParameter(key);
			if (parameter == null)
				parameter = new Bundle();
			parameter.putString(key, value);
		}
		return parameter;
	}
	
	/**
	 * Hands the address to whichever app handles ACTION_VIEW; a failure to start one is only
	 * logged.
	 */
	private void openBrowser(String url)
	{
		try
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 打开第三方应用
	 * @param url
	 * @throws URISyntaxException
	 */
	private void open(String url) throws URISyntaxException
	{
		Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		startActivity(intent);
	}
    
	/**
	 * Back first steps through the WebView's history; only when there is no earlier page does the
	 * key reach the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webpageView.canGoBack()) 
		{
			webpageView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() 
	{ 
		// The view is hidden, emptied and destroyed before the static callback is cleared, and
		// super.onDestroy runs last.
		if(webpageView != null)
        {  
        	webpageView.setVisibility(View.GONE);  
        	webpageView.removeAllViews();  
        	webpageView.destroy();
        	releaseAllWebViewCallback();
        }  
		super.onDestroy(); 
	}
	
	/** 
	 * 反射来解决系统BrowserFrame类造成的内存泄漏
	 */ 
	public void releaseAllWebViewCallback() 
	{ 
		try 
        {
			Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback"); 
			if (null != sConfigCallback) 
			{ 
				sConfigCallback.setAccessible(true); 
				sConfigCallback.set(null, null); 
			} 
		} 
		catch (NoSuchFieldException e) 
        {
        } 
		catch (ClassNotFoundException e) 
		{
        } 
		catch (IllegalAccessException e) 
		{
        } 
	}
	
	/**
	 * Any pause finishes the activity, including the one caused by openBrowser or open starting
	 * another app, so returning does not reopen this page.
	 */
	@Override
    protected void onPause()
	{
       super.onPause();
	   finish();
    }

    /**
     * Web视图
     */
    class WebClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView webpageView, int newProgress)
        {
            super.onProgressChanged(webpageView, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView webpageView, String url, String message, final JsResult result)
        {
            return true;
        }
    }
    
    /**
     * Set to true by the first intercepted address that is not on wx.tenpay.com. Every branch
     * below puts the same Referer value, so the flag does not change the headers sent.
     */
    boolean isFirstLoad = false;//是否是第一次加载
    class TheWebViewClient extends WebViewClient 
	{
    	/**
    	 * Returning true stops the WebView from loading the address itself; doSchemeJump decides
    	 * whether it loads here, opens an app, or goes to an external handler.
    	 */
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			Map<String, String> paramsMap = new HashMap<>();
			if (url.contains("wx.tenpay.com"))
			{
				paramsMap.put("Referer", LesConst.WEBSITE_ROOT);
			}
			else if (!isFirstLoad)
			{
				paramsMap.put("Referer", LesConst.WEBSITE_ROOT);
				isFirstLoad = true;
			}
			else
			{
				paramsMap.put("Referer", LesConst.WEBSITE_ROOT);
			}
			
			doSchemeJump(url, paramsMap);
			return true;
		}
    	
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
        public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
		}

		/**
		 * Any certificate error cancels the load, so pages with a bad certificate are not shown.
		 */
		@Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{   
			handler.cancel();  
			super.onReceivedSslError(view, handler, error);
		}
	}
	
	/**
	 * Only the back box is handled; back() comes from ActivityBase.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        { 
            if(R.id.backBtnBox ==  v.getId()) 
            { 
            	back();
            }
        }
    };
}
