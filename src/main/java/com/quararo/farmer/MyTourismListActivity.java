/*
 * Shows the signed-in user's tourism listings as a paged list. onCreate starts a PullThread that
 * fetches the first page at offset 0. respHandler then passes the reply to showPage on the main
 * thread, which builds the adapter. When scrolling stops with the footer row in view, loadMore
 * fetches the next page at an offset equal to the adapter's item count, and moreResultsHandler
 * appends it. The scroll callbacks and the handlers share loading, hasMore and itemCount, which
 * keep one request in flight and stop paging at the server's total or at a short page.
 */
package com.quararo.farmer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ListActivityBase;
import com.quararo.adapter.ManagingTourismListAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.tourism.CompleteTourismActivity;
import com.quararo.webservice.endpoint.profile.MyTourismListWS;

/**
 * 
 * @类描述：我的旅游信息列表
 * 
 */
public class MyTourismListActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;
	
	/**
	 * Overwritten in onCreate from the "switching" extra. When it is YES, the switch-loading box
	 * is shown in place of the banner until the first page arrives.
	 */
	private int switching = LesConst.YES;
	
	// 我的旅游信息
	private RelativeLayout myProductsView;
	
	// 切换加载框
	private LinearLayout switchLoadingBoxView;
	
	// 【广告区域】
	private RelativeLayout bannerBoxView;
	
	// 加载失败提示框
	private LinearLayout loadFailedBoxView;
	private ImageView refreshBtnView;
	private TextView loadFailedTextView;
	
	// 列表区域
	private LinearLayout resultsContainerView;
	private ListView listViewView;
	private ManagingTourismListAdapter adapter;
	private View loadMoreView;
	
	// 首页数据
	private Handler respHandler;
	
	// 页码更多
	private Handler moreResultsHandler;
	
	// 添加旅游信息
	private RelativeLayout addProductBtnView;
	private LinearLayout addProductBoxView;
		
	// 加载信息的总条数
	private int itemCount = 0;
	
	// 判断请求的数据是否已经全部加载完毕
	private boolean hasMore = true;
	
	// 防止连续多次触发请求
	private boolean loading = false;
	
	// 当前最后一条数据的索引
    private int visibleLastIndex = 0;
    
    // item个数数
    private int visibleItemCount;
    
    /** 当前窗口 */
    public Dialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tourism_list);
		
		Intent oldIntent = getIntent();
		if (oldIntent != null) {
			
			String sw = oldIntent.getStringExtra("switching");
			// The extra arrives as a string, so it is parsed here, with NO as the default.
			switching = Utils.toIntValue(sw, LesConst.NO);
		}
		
		// 我的旅游信息
		myProductsView = (RelativeLayout) findViewById(R.id.myProducts);
		
		// 切换加载框
		switchLoadingBoxView = (LinearLayout) findViewById(R.id.switchLoadingBox);
		
		// 【广告区域】
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		
		addProductBtnView = (RelativeLayout) findViewById(R.id.addProductBtn);
		addProductBtnView.setOnClickListener(activityListener);
		
		// Only one of the two boxes is shown at first. showPage later hides the loading box and
		// shows the banner in either case.
		if (switching == LesConst.YES) {
			
			switchLoadingBoxView.setVisibility(View.VISIBLE);
			
		} else {
			
			bannerBoxView.setVisibility(View.VISIBLE);
		}
		
		// 加载失败提示框
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		// 列表区域
		resultsContainerView = (LinearLayout) findViewById(R.id.resultsContainer);
		listViewView = getListView();
        // The footer spins while a page loads and stays the last row of the list. It is added
        // before any adapter is set, which older ListView versions require.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(operatingAnim);
        listViewView.addFooterView(loadMoreView);
        listViewView.setOnScrollListener(this);
        
        listViewView.setOnItemClickListener(itemClickListener);
        
        addProductBoxView = (LinearLayout) findViewById(R.id.addProductBox);
        addProductBoxView.setOnClickListener(activityListener);
        
        // 页码相关
        respHandler = new MessageHandler() {
			
			public void handleMessage(Message msg) {
				
				showPage(msg);
			}
		};
		
		// 页码更多
		moreResultsHandler = new MessageHandler() {
			
			public void handleMessage(Message msg) {
				
				try {
					
					// Clearing loading first lets the next idle scroll request another page,
					// whatever the outcome below.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					
					int what = msg.what;
					Bundle data = msg.getData();
					if (what == LesConst.YES) {
						
						readResults(data);
						
					} else {
						
						// The checks run in a fixed order: a login prompt first, then a server
						// error toast, then the connection-failed box.
						String loggedIn = data.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(loggedIn)) {
							popupLoginWindow();
							return;
						}
						
						String error500 = data.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error500)) { // 请求报错
							
							Toast.makeText(MyTourismListActivity.this, error500, Toast.LENGTH_SHORT).show();
							
							return;
							
						} else { // 网络没有连接上
							
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// The network call runs off the main thread, and its reply comes back through respHandler.
		new PullThread().start();
	}
	
	// 指定页内容显示
	private void showPage(Message msg) {

		try {

			// The list area and the banner are revealed before the result is checked, so that
			// failures still show the error box in a visible layout.
			myProductsView.setVisibility(View.VISIBLE);
			bannerBoxView.setVisibility(View.VISIBLE);
			switchLoadingBoxView.setVisibility(View.GONE);

			Bundle data = msg.getData();
			
			if (msg.what == LesConst.YES) {

				readInitialResults(data);

			} else {

				String loggedIn = data.getString(LesConst.LOGGED_IN);
				if (!Utils.isNullOrEmpty(loggedIn)) {
					popupLoginWindow();
					return;
				}

				String error500 = data.getString(LesConst.ERROR_500);
				if (!Utils.isNullOrEmpty(error500)) { // 请求报错

					Toast.makeText(MyTourismListActivity.this, error500, Toast.LENGTH_SHORT).show();

					return;

				} else { // 网络没有连接上

					loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {

			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);

		}
	}
	
	private void pullData(Message msg, int start) {
		
		try {
			
			MyTourismListWS ws = new MyTourismListWS();
			// If the request throws, the exception is only printed, and the calling thread still
			// sends msg as it stands.
			String bundle = ws.request(context, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(bundle, msg);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the first page only, at offset 0. Its reply always goes to respHandler, never to
	 * moreResultsHandler.
	 */
	class PullThread extends Thread {
		
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	// 应用服务
	private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
    		if (R.id.addProductBtn == v.getId() || R.id.addProductBox == v.getId()) {
    			
    			Intent intent = new Intent(MyTourismListActivity.this, AddTourismActivity.class);
    			startActivity(intent);
    			
    		} else if (R.id.refreshBtn == v.getId()) {
    			
				// Refreshing opens a new instance of this screen rather than re-running the
				// request here.
				reloadCurrentPage();
    		}
        }
    };
	
	private void readInitialResults(Bundle data) {
		
		resultsContainerView.setVisibility(View.VISIBLE);
		
		// 加载信息的总条数
		String stickResultCount = data.getString(AppConst.RESULT_COUNT);
		// The server's total item count. loadMore stops once the next offset reaches it.
		itemCount = Utils.toIntValue(stickResultCount);
		
		String result = data.getString(AppConst.RESULT_LIST);
		// With an empty first page no adapter is created. onScrollStateChanged then returns early,
		// so paging never starts.
		if (!Utils.isNullOrEmpty(result)) {
			
			initAdapter(result);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	// 初始化适配器
	private void initAdapter(String result) {
		
        String[] array = null;
        if (result != null) {
        	// Each piece produced by the OBJECT_SP separator is the data for one list row.
        	array = result.split(LesConst.OBJECT_SP);
        }
        
        adapter = new ManagingTourismListAdapter(context, array);
        adapter.addViews();
	}
	
	//　修改当前显示页面
	private void readResults(final Bundle data) {
		
		// 【广告】
        if (AppConst.SHOW_ADS) {
            bannerContainerBoxView.setVisibility(View.VISIBLE);
        }
        
		String result = data.getString(AppConst.RESULT_LIST);
		if (!Utils.isNullOrEmpty(result)) {
			
			listItems(result);
			adapter.notifyDataSetChanged();
			
			// Scrolls back to roughly where the user was after rows are appended. For example, if
			// visibleLastIndex is 10 and visibleItemCount is 6, row 6 is selected.
			listViewView.setSelection(((visibleLastIndex - visibleItemCount) + 2));
		}
	}
	
	// 列表项填充
	private void listItems(String result) {
		
        String[] array = result.split(LesConst.OBJECT_SP);
		adapter.addViews(array);
		adapter.notifyDataSetChanged();
		// A page shorter than DEFAULT_LIST_SIZE marks the end of the data. For example, with a
		// size of 10, a reply of 7 rows sets hasMore to false.
		if (array.length < LesConst.DEFAULT_LIST_SIZE) {
			
			hasMore = false;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		this.visibleItemCount = visibleItemCount;
		
		// This is the position of the last row on screen, inclusive, and it can be the footer. For
		// example, first 5 and count 6 gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (adapter == null) {
			return;
		}
		// adapter.getCount() does not include the footer, so lastIndex is both the footer's
		// position and the offset of the next page. For example, 10 items put the footer at 10,
		// and the next page then starts at 10.
		int itemsLastIndex = adapter.getCount() - 1;
		
		int lastIndex = itemsLastIndex + 1;
		// Paging triggers only when scrolling has stopped with the footer visible and no request
		// is already running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
			
			loading = true;
			loadMore(lastIndex);
		}
	}
	
	/**
	 * 加载更多数据
	 * @param start 偏移量
	 */
	public void loadMore(final int start) {
		
		// For example, with itemCount 25, start 20 fetches a page, while start 25 fetches nothing
		// and just resets loading.
		if (start < itemCount && hasMore) {
			
			loadMoreView.setVisibility(View.VISIBLE);
			
			Thread datePullThread = new Thread() {
				
				public void run() {
					
					Message msg = new Message();
					pullData(msg, start);
					moreResultsHandler.sendMessage(msg);
				}
			};
			
			datePullThread.start();
		} else {
			
			// loading is reset here so that a later scroll is not blocked forever once there is
			// nothing left to fetch.
			loading = false;
		}
	}
	
	// 刷新当前页面
	private void reloadCurrentPage() {
		
		Intent intent = new Intent(this, MyTourismListActivity.class);
		startActivity(intent);
	}
	
	// 列表项单击
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A tap on the footer row carries no product, so it is ignored.
			if (view == loadMoreView) {
				return;
			}
			// The row's tag is read as the product id string and passed to the detail screen as
			// "product_id".
			String productId = (String) view.getTag();
			Bundle bundle = new Bundle();  
			bundle.putString("product_id",productId);  
			
			Intent intent = new Intent(MyTourismListActivity.this, CompleteTourismActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
}
