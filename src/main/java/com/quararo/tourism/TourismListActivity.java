/*
 * Shows one tourism list, chosen by the "list_id" intent extra. onCreate binds the views, starts a
 * PullThread that fetches the list with ShowListWS and posts the wrapped response to respHandler,
 * then shows a loading dialog. The handler closes that dialog, sets the title from list_header and
 * builds item rows from list_info through TourismListItemAdapter, or shows the failure box
 * instead. Scroll callbacks compare the scroll offset with the bottom of the list header, measured
 * when the window gains focus, to show or hide the top bar.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.TourismListItemAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.util.MyScrollView;
import com.quararo.webservice.endpoint.tourism.ShowListWS;

import java.util.ArrayList;

/**
 * Display a list of tourism
 */
public class TourismListActivity extends ActivityBase implements
		MyScrollView.MyOnScrollListener {

	/**
	 * Gives listeners and the worker thread the activity as a Context.
	 */
	private final Context context = this;

	private RelativeLayout backBtnBoxView;
	private FrameLayout listHeaderBoxView;
	private ImageView listHeaderBackView;
	private TextView listTitleView;

	private LinearLayout resultListBoxView;

	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	private RelativeLayout bannerBoxView;
	private MyScrollView scrollBoxView;

	/**
	 * This and bannerLayoutTop stay 0 until the window first gains focus; while both are 0, every
	 * scrollY of 0 or more shows the top bar.
	 */
	private int bannerLayoutHeight;
	private int bannerLayoutTop;

	/**
	 * Stays null when the intent has no "list_id" extra.
	 */
	private String listId = null;

	private Handler respHandler;

	public Dialog loadingDialog;

	/**
	 * Serves the back controls, the refresh button and, through the adapter, each row and its wish
	 * button.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId() || R.id.listHeaderBack == v.getId()) {
				back();

			} else if (R.id.wishBtn == v.getId()) {
				// The wish button's tag holds the item id.
				String id = (String) v.getTag();
				wishTourism(id);

			} else if (R.id.refreshBtn == v.getId()) {
				reloadPage();

			} else if (R.id.listItem == v.getId()) {
				// A row carries no id of its own, so the id comes from the tag on the row's wish
				// button.
				String id = (String) v.findViewById(R.id.wishBtn).getTag();
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", id);
				Intent intent = new Intent(TourismListActivity.this,
						TourismActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// Retrieve parameters
		Intent intent = getIntent();
		if (intent != null) {
			listId = intent.getStringExtra("list_id");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		this.bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		// Sets up the banner using the two containers assigned just above.
		initBanner();

		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);

		// Initialize the page
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		scrollBoxView = (MyScrollView) findViewById(R.id.scrollBox);
		scrollBoxView.setOnScrollListener(this);

		listTitleView = (TextView) findViewById(R.id.listTitle);
		listHeaderBackView = (ImageView) findViewById(R.id.listHeaderBack);
		listHeaderBackView.setOnClickListener(activityListener);
		listHeaderBoxView = (FrameLayout) findViewById(R.id.listHeaderBox);

		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		// Initializes a banner bar on top of the page
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);

		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// The loading dialog closes first, so it closes for success, failure and
					// exceptions alike.
					loadingDialog.cancel();

					int result = msg.what;
					Bundle bundle = msg.getData();
					if (result == LesConst.YES) {
						if (AppConst.SHOW_ADS) {
							bannerContainerBoxView
									.setVisibility(android.view.View.VISIBLE);
						}

						// Header
						String listHeader = bundle.getString("list_header");
						if (!Utils.isNullOrEmpty(listHeader)) {
							// The header holds fields joined by VALUE_SP, and the second field is
							// the UTF-8-encoded title; a header with fewer than two fields throws
							// and ends in the catch below.
							String[] sp = listHeader.split(LesConst.VALUE_SP);
							String title = Utils.decodeUTF8(sp[1]);
							listTitleView.setText(title);
						}

						// List data
						String list = bundle.getString("list_info");
						if (Utils.isNullOrEmpty(list)) {
							// An empty list shows the empty-data message and hides the refresh
							// button, and the return skips setData.
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView
									.setVisibility(android.view.View.VISIBLE);
							refreshBtnView
									.setVisibility((android.view.View.GONE));
							return;
						} else {
							loadFailedBoxView
									.setVisibility(android.view.View.GONE);
						}

						setData(list);
					} else {
						// A non-YES result shows the connection message and leaves the refresh
						// button as it is, so the user can retry.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView
								.setVisibility(android.view.View.VISIBLE);
					}

				} catch (Exception ex) {
					// Any exception in this handler, such as a malformed header, shows the
					// data-unloaded message.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
				}
			}
		};
		new PullThread().start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * Get data
	 * 
	 * @param msg
	 *            Result message
	 * @param pageIndex
	 *            Page index
	 */
	private void pullData(Message msg, int pageIndex) {
		try {
			ShowListWS ws = new ShowListWS();
			// Fetches the whole list for listId; if this throws, the trace is printed and msg is
			// sent without the wrapped response.
			String respMsg = ws.request(context, listId);
			MsgWrapper.wrap(respMsg, msg);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Display the list data
	 * 
	 * @param list List data
	 */
	private void setData(String list) {
		// Each OBJECT_SP-separated chunk is one item string for the adapter to turn into a row.
		String[] arr = list != null ? list.split(LesConst.OBJECT_SP) : null;
		TourismListItemAdapter adapter = new TourismListItemAdapter(context,
				arr, activityListener);
		ArrayList<View> itemViews = adapter.getViews();
		if (itemViews != null && itemViews.size() > 0) {
			for (int i = 0; i < itemViews.size(); i++) {
				// Inserting at index i puts the rows in order ahead of any children the box
				// already has.
				this.resultListBoxView.addView(itemViews.get(i), i);
			}
		}
	}

	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			// Hands the filled message from this worker thread to respHandler.
			respHandler.sendMessage(msg);
		}
	}

	// Refresh the page
	protected void reloadPage() {
		// Refreshing opens a new instance of this screen with the same list_id and the inherited
		// pageSize, and this instance stays on the back stack.
		Bundle bundle = new Bundle();
		bundle.putString("list_id", listId);
		bundle.putString("l", "" + pageSize);

		Intent intent = new Intent(this, TourismListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Sizes are only known after layout, so they are read on focus and not in onCreate.
			bannerLayoutHeight = this.listHeaderBoxView.getHeight();
			bannerLayoutTop = this.listHeaderBoxView.getTop();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScroll(int scrollY) {
		// With the header top at 0 and height at 300, scrollY 300 shows the bar and 299 hides it.
		if (scrollY >= (bannerLayoutTop + bannerLayoutHeight)) {
			this.showBannerBox();
		} else {
			this.removeBannerBox();
		}
	}

	// Show the topbar
	private void showBannerBox() {
		bannerBoxView.setVisibility(android.view.View.VISIBLE);
	}

	// Hide the topbar
	private void removeBannerBox() {
		bannerBoxView.setVisibility(android.view.View.GONE);
	}
}
