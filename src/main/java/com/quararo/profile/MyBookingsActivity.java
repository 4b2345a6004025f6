/*
 * Shows the signed-in user's bookings as a paged list, with two tabs that switch which group of
 * orders is requested. A PullThread fetches the first page from MyBookingsWS off the UI thread and
 * posts it to respHandler, which rebuilds the adapter. Scrolling to the footer starts another
 * thread that fetches from the current row count and posts to moreResultsHandler, which appends
 * rows. The status field picks the group for every request, itemCount caps paging, and loading
 * keeps page requests from overlapping.
 */
package com.quararo.profile;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.TabMainActivity;
import com.quararo.activity.base.ListActivityBase;
import com.quararo.adapter.BookingListAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.checkout.CheckoutStep1Activity;
import com.quararo.webservice.endpoint.profile.MyBookingsWS;

/**
 * Registers itself as the list's scroll listener so scroll positions can trigger the next page
 * load.
 */
public class MyBookingsActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;
	private Handler respHandler;
	private Handler moreResultsHandler;
	private BookingListAdapter adapter;
	private FrameLayout noLoginGuideBoxView;
	private LinearLayout resultListBoxView;
	private TextView newOrdersTabView, oldOrdersTabView;
	private ImageView refreshBtnView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout noOrdersBoxView;
	private Button loginView, exploreView;
	/**
	 * Group code sent with every request, replaced by the clicked tab's tag value.
	 */
	private int status = LesConst.NO;
	//Load more parameters
	private int itemCount = 0;
	/**
	 * True from the start of a load-more until moreResultsHandler handles the reply, or until
	 * loadMore finds nothing left; repeated idle scroll events are ignored meanwhile.
	 */
	private boolean loading = false;
	private int visibleLastIndex = 0; // record the last visible item, start
                                      // with 0
	private int visibleItemCount; // record visible item count
	private View loadMoreView;
	private ListView listViewView;
	/**
	 * Recreated for each first-page request; respHandler cancels whichever dialog this field holds
	 * when the reply arrives.
	 */
	public Dialog loadingDialog;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is a list row too, so taps on it reach this listener and are ignored.
			if (view == loadMoreView) {
				return;
			}
			// The row's tag is read as the order id handed to MyBookingActivity.
			String order_id = (String) view.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("order_id", order_id);
			Intent intent = new Intent(MyBookingsActivity.this, MyBookingActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bundle;
			if (R.id.login == v.getId()) {
				popupLoginWindow();
			} else if (R.id.explore == v.getId()) {
				bundle = new Bundle();
				bundle.putString("tab", "tab1");
				intent = new Intent(MyBookingsActivity.this, TabMainActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (R.id.newOrdersTab == v.getId()) {
				newOrdersTabView.setBackgroundColor(getResources().getColor(R.color.app_color));
				newOrdersTabView.setTextColor(getResources().getColor(R.color.white));
				oldOrdersTabView.setBackgroundColor(getResources().getColor(R.color.white));
				oldOrdersTabView.setTextColor(getResources().getColor(R.color.app_color));
				// The tab's tag becomes the group code for this request and for later load-more
				// pages.
				status = Utils.toIntValue(v.getTag());
				new PullThread().start();
				//Prepare loading dialog
				loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
				loadingDialog.show();
			} else if (R.id.oldOrdersTab == v.getId()) {
				oldOrdersTabView.setBackgroundColor(getResources().getColor(R.color.app_color));
				oldOrdersTabView.setTextColor(getResources().getColor(R.color.white));
				newOrdersTabView.setBackgroundColor(getResources().getColor(R.color.white));
				newOrdersTabView.setTextColor(getResources().getColor(R.color.app_color));
				status = Utils.toIntValue(v.getTag());
				new PullThread().start();
				//Prepare loading dialog
				loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
				loadingDialog.show();
			} else if (R.id.unfinishedOrderChkBox == v.getId()) {
				intent = new Intent(MyBookingsActivity.this, CheckoutStep1Activity.class);
				startActivity(intent);
			} else if (R.id.refreshBtn == v.getId()) {
				bundle = new Bundle();
				bundle.putString("tab", "tab1");
				intent = new Intent(MyBookingsActivity.this, TabMainActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bookings);
		noLoginGuideBoxView = (FrameLayout) findViewById(R.id.noLoginGuideBox);
		loginView = (Button) findViewById(R.id.login);
		loginView.setOnClickListener(activityListener);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		newOrdersTabView = (TextView) findViewById(R.id.newOrdersTab);
		newOrdersTabView.setOnClickListener(activityListener);
		oldOrdersTabView = (TextView) findViewById(R.id.oldOrdersTab);
		oldOrdersTabView.setOnClickListener(activityListener);
		findViewById(R.id.unfinishedOrderChkBox).setOnClickListener(activityListener);
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		listViewView = getListView();
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(loadingAnimation);
		// Footer is added before any adapter is set, since older ListView versions reject footers
		// added after setAdapter.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		noOrdersBoxView = (LinearLayout) findViewById(R.id.noOrdersBox);
		exploreView = (Button) findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message m) {
				// The dialog is dismissed first so it closes on success, failure or exception
				// alike.
				loadingDialog.cancel();
				try {
					int status = m.what;
					Bundle bundle = m.getData();
					// m.what holds the outcome filled in by MsgWrapper.wrap; YES means a page was
					// returned.
					if (status == LesConst.YES) {
						readInitialResults(bundle);
					} else {
						// A non-empty LOGGED_IN entry in a failed reply shows the login guide
						// instead of a connection error.
						if (!Utils.isNullOrEmpty(bundle.getString(LesConst.LOGGED_IN))) {
							noLoginGuideBoxView.setVisibility(View.VISIBLE);
						} else {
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
		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message m) {
				try {
					// The footer is hidden and loading cleared before parsing, so a failed page
					// still allows a later retry.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					int status = m.what;
					Bundle bundle = m.getData();
					if (status == LesConst.YES) {
						readResults(bundle);
					} else {
						// Unlike the first-page handler, a login failure here opens the login
						// window rather than the guide box.
						if (!Utils.isNullOrEmpty(bundle.getString(LesConst.LOGGED_IN))) {
							popupLoginWindow();
						} else {
							String result = bundle.getString(LesConst.ERROR_500);
							if (!Utils.isNullOrEmpty(result)) {
								Toast.makeText(MyBookingsActivity.this, result, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyBookingsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyBookingsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		//Entrance
		if (AppConst.userState.isLoggedIn()) {
			new PullThread().start();
			//Prepare loading dialog
			loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
			loadingDialog.show();
		} else {
			noLoginGuideBoxView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Requests up to LesConst.TOP_15 orders of the current status starting at offset start and
	 * lets MsgWrapper fill m; an exception is only printed, and m is still sent to the handler as
	 * it stands.
	 */
	private void pullData(Message m, int start) {
		try {
			MsgWrapper.wrap(new MyBookingsWS().request(context, status, start, LesConst.TOP_15), m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the whole list: old rows are removed, and itemCount is set from RESULT_COUNT, the
	 * total that loadMore compares against the loaded row count.
	 */
	private void readInitialResults(Bundle bundle) {
		resultListBoxView.setVisibility(View.VISIBLE);
		if (AppConst.SHOW_ADS) {
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			adapter.removeAllViews();
			adapter.notifyDataSetChanged();
		}
		noOrdersBoxView.setVisibility(View.GONE);
		resultListBoxView.setBackgroundResource(0);
		itemCount = Utils.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		String result = bundle.getString(AppConst.RESULT_LIST);
		if (!Utils.isNullOrEmpty(result)) {
			initAdapter(result);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			noOrdersBoxView.setVisibility(View.VISIBLE);
			resultListBoxView.setBackgroundResource(R.drawable.main_bg_1);
		}
	}
	/**
	 * Each OBJECT_SP-separated piece of the result string is one booking passed to a fresh
	 * adapter.
	 */
	private void initAdapter(String result) {
		String[] list = null;
		if (result != null) {
			list = result.split(LesConst.OBJECT_SP);
		}
		adapter = new BookingListAdapter(context, list);
		adapter.addViews();
	}
	private void readResults(Bundle bundle) {
		String result = bundle.getString(AppConst.RESULT_LIST);
		if (!Utils.isNullOrEmpty(result)) {
			listItems(result);
			adapter.notifyDataSetChanged();
			// Keeps the view near where it was: with rows 5 to 9 visible, visibleLastIndex is 9
			// and visibleItemCount is 5, so 9 - 5 + 2 selects row 6.
			listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
		}
	}
	/**
	 * Appends the new page's records to the existing adapter rather than rebuilding it.
	 */
	private void listItems(String result) {
		String[] itemArray = result.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArray);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row, footer included: first 10 with 6 visible gives 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter == null) {
			return;
		}
		// The footer sits at position adapter.getCount(); with 15 rows loaded it is at 15, and a
		// load starts only when scrolling stops with that footer as the last visible row.
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1; // include the bottom Load item
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
			loading = true;
			loadMore(lastIndex);
		}
	}
	public void loadMore(final int start) {
		// Fetches only while fewer rows are loaded than itemCount; with 15 of 15 loaded nothing is
		// requested and loading is reset. start equals the loaded row count, so the page begins
		// right after the last row.
		if (adapter != null && adapter.getCount() < itemCount) {
			//Show loading progress
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message m = new Message();
					pullData(m, start);
					// The handler was created on the UI thread in onCreate, so its handleMessage
					// runs there and can touch views.
					moreResultsHandler.sendMessage(m);
				}
			}.start();
		} else {
			loading = false;
		}
	}
	/**
	 * Always requests from offset 0, so each run loads a fresh first page for the current status.
	 */
	class PullThread extends Thread {
		public void run() {
	    	Message m = new Message();
	    	pullData(m, 0);
	    	respHandler.sendMessage(m);
	    }
	}
}
