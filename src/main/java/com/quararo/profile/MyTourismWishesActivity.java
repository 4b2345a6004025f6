/*
 * Fetches the first page on a worker thread while a loading dialog shows, and respHandler builds a
 * new TourismListAdapter from the reply. Further pages are requested when scrolling stops with the
 * footer as the last visible row, and moreResultsHandler appends them. The shared state is
 * itemCount (the total from rc), the loading flag and the scroll positions recorded by onScroll;
 * loading holds back another page request until the previous reply has been handled. Failures open
 * the login panel, toast a server error, or show the failure box with its refresh button.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ListActivityBase;
import com.quararo.adapter.TourismListAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.tourism.TourismActivity;
import com.quararo.webservice.endpoint.profile.MyTourismWishesWS;

/**
 * The listings the user wished (MyTourismWishesWS: rc, rl of tourism records as in search
 * results), shown like search results; a row opens the listing, its wish button toggles the wish.
 * Pages of DEFAULT_LIST_SIZE are fetched when the list is scrolled to its footer.
 */
public class MyTourismWishesActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;
	private Handler respHandler;
	private Handler moreResultsHandler;
	private TourismListAdapter adapter;
	private ListView listViewView;
	private View loadMoreView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	/**
	 * Total number of wishes reported by the service. Further pages are requested only while the
	 * adapter holds fewer rows than this.
	 */
	private int itemCount = 0;
	/**
	 * Set when a further page is requested and cleared when its reply is handled, so at most one
	 * extra page is fetched at a time.
	 */
	private boolean loading = false;
	/**
	 * Adapter position of the last visible row, footer included, as last reported by onScroll.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Created and shown by pullFirstPage, and cancelled by respHandler when the first page's reply
	 * arrives.
	 */
	public Dialog loadingDialog;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.wishBtn == v.getId()) {
				wishTourism((String) v.getTag());
			} else if (R.id.refreshBtn == v.getId()) {
				// The box is hidden before the retry, and a new failure shows it again.
				loadFailedBoxView.setVisibility(View.GONE);
				pullFirstPage();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is also a list row, so a tap on it opens nothing.
			if (view == loadMoreView) {
				return;
			}
			// The listing id is the tag of the row's wish button, as in the search results.
			Bundle bundle = new Bundle();
			bundle.putString("pro_id", (String) view.findViewById(R.id.wishBtn).getTag());
			Intent intent = new Intent(MyTourismWishesActivity.this, TourismActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tourism_wishes);

		RelativeLayout backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		listViewView = getListView();
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(loadingAnimation);
		// The footer goes in before any adapter is set
		listViewView.addFooterView(loadMoreView);
		// The footer stays hidden until a further page is requested.
		loadMoreView.setVisibility(View.GONE);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);

		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				// The dialog is cancelled before any branch, so it goes away on success, failure
				// and exceptions alike.
				loadingDialog.cancel();
				try {
					Bundle data = msg.getData();
					if (msg.what == LesConst.YES) {
						readInitialResults(data);
					} else {
						showFailure(data);
					}
				} catch (Exception e) {
					// An exception while reading the reply shows the generic not-loaded text in
					// the failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		moreResultsHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				// The footer is hidden and loading cleared first, so a failed or empty page still
				// lets the next idle scroll ask again.
				loadMoreView.setVisibility(View.GONE);
				loading = false;
				try {
					if (msg.what == LesConst.YES) {
						String result = msg.getData().getString(AppConst.RESULT_LIST);
						if (!Utils.isNullOrEmpty(result)) {
							adapter.addViews(result.split(LesConst.OBJECT_SP));
							adapter.notifyDataSetChanged();
							// Keeps the view near where it was: with visibleLastIndex 10 and 5
							// visible rows, row 7 is selected.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
						}
					} else {
						showFailure(msg.getData());
					}
				} catch (Exception e) {
					Toast.makeText(MyTourismWishesActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// A logged-out user gets the login panel, as on the other gated screens
		if (AppConst.userState.isLoggedIn()) {
			pullFirstPage();
		} else {
			popupLoginWindow();
		}
	}

	private void pullFirstPage() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Offset 0 asks for the first DEFAULT_LIST_SIZE records.
				pullData(msg, 0);
				respHandler.sendMessage(msg);
			}
		}.start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	private void pullData(Message msg, int start) {
		try {
			MyTourismWishesWS ws = new MyTourismWishesWS();
			// MsgWrapper sets what and the data from the reply. An exception before it runs leaves
			// msg as it was created.
			MsgWrapper.wrap(ws.request(context, start, LesConst.DEFAULT_LIST_SIZE), msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readInitialResults(Bundle data) {
		// rc, the total, decides when onScrollStateChanged stops asking for pages.
		itemCount = Utils.toIntValue(data.getString(AppConst.RESULT_COUNT));
		// On a refresh the old rows are dropped from the old adapter before a new one replaces it.
		if (adapter != null) {
			adapter.removeAllViews();
			adapter.notifyDataSetChanged();
		}
		String result = data.getString(AppConst.RESULT_LIST);
		// No records shows the no-wishes text in the failure box, with the refresh button hidden.
		if (Utils.isNullOrEmpty(result)) {
			loadFailedTextView.setText("你还没有关注任何旅游项目");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
			return;
		}
		loadFailedBoxView.setVisibility(View.GONE);
		// Passing activityListener lets each row's wish button reach the click handling above.
		// addViews then builds the rows of the first page.
		adapter = new TourismListAdapter(context, result.split(LesConst.OBJECT_SP), activityListener);
		adapter.addViews();
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// Failure texts in the order the other gated lists read them
	private void showFailure(Bundle data) {
		// A non-empty LOGGED_IN value comes first: the login panel opens and nothing else is
		// shown.
		if (!Utils.isNullOrEmpty(data.getString(LesConst.LOGGED_IN))) {
			popupLoginWindow();
			return;
		}
		String error500 = data.getString(LesConst.ERROR_500);
		if (!Utils.isNullOrEmpty(error500)) {
			Toast.makeText(MyTourismWishesActivity.this, error500, Toast.LENGTH_SHORT).show();
			return;
		}
		// Any other failure is shown as the connection being unavailable.
		loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
		loadFailedBoxView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, the first visible row 3 with 6 rows visible gives index 8.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits one row after the last listing; its position is the next page's offset
		if (adapter == null) {
			return;
		}
		// Listings take positions 0 to count-1, so the footer's position equals count. With 20
		// rows the footer is row 20, and 20 is also the next start offset.
		int lastIndex = adapter.getCount();
		// A request goes out only when scrolling has stopped, the footer is the last visible row,
		// no request is pending and fewer rows are shown than itemCount. For example, 20 of 45
		// rows shown asks for records from offset 20.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading
				&& lastIndex < itemCount) {
			loading = true;
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, lastIndex);
					moreResultsHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
