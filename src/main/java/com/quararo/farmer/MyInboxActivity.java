/*
 * Shows the user's messages as a paged list with two tabs, one per message direction, and lets
 * each row be answered or skipped. Each server call runs on a new thread, wraps its result string
 * into a Message through MsgWrapper and posts it to one of four handlers, which then update the
 * views: respHandler takes first pages, moreResultsHandler appends later pages, and answerHandler
 * and skipHandler remove the handled row. The paging state (itemCount, removedCount, hasMore,
 * loading and the scroll positions) is shared by the scroll callbacks, loadMore and the handlers,
 * and each first-page load resets it. onCreate assigns the handlers before it starts the first
 * pull, because the worker threads post to them.
 */
package com.quararo.farmer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.MainActivity;
import com.quararo.R;
import com.quararo.activity.base.ListActivityBase;
import com.quararo.adapter.MsgListAdapter;
import com.quararo.adapter.holder.MsgListHolder;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.profile.MyMsgsWS;
import com.quararo.webservice.endpoint.profile.SendMsgWS;
import com.quararo.webservice.endpoint.profile.SkipMsgWS;

/**
 * 1. logic: request data to server
 * 
 * 2. display data: deal with data sent back
 */
public class MyInboxActivity extends ListActivityBase implements OnScrollListener  {

	// request data
	private Handler respHandler;
	/**
	 * Each handler receives the Message that a worker thread filled from a service reply and
	 * checks msg.what against LesConst.YES before reading the Bundle.
	 */
	private Handler moreResultsHandler;
	private Handler answerHandler;
	private Handler skipHandler;
	
	// view component
	private ListView listViewView;
	/**
	 * Each request that shows a spinner stores a new dialog here, and the matching handler cancels
	 * whichever dialog is stored when its reply arrives.
	 */
	public Dialog loadingDialog;
	private FrameLayout emptyItems1View;
	private FrameLayout emptyItems2View;
	private LinearLayout resultListBoxView;
	private LinearLayout loadFailedBoxView;
	private RelativeLayout closeBtnBoxView;
	
	// loadmore component
	private View loadMoreView;

	// logic processor
	private MsgListAdapter adapter;

	private Button loginView;
	private Button exploreView;
	private ImageView refreshBtnView;
	private TextView loadFailedTextView;
	private int visibleItemCount; 
	private final Context context = this;
	
	/**
	 * The message direction of the active tab, kept as a string because tab tags and MyMsgsWS take
	 * it in that form; it starts on the USER_TO_BIZ direction.
	 */
	private String messageType = "" + LesConst.USER_TO_BIZ;
	/**
	 * The total number of messages the service reported for the first page; loadMore never
	 * requests an offset at or past it.
	 */
	private int itemCount = 0;
	private boolean hasMore = true;
	// Rows answered or skipped since the first page; the service still lists them.
	private int removedCount = 0;
	/**
	 * Set while a next-page request is running so that a second idle scroll event does not start
	 * another; cleared by moreResultsHandler or by loadMore when nothing is left.
	 */
	private boolean loading = false;
	/**
	 * Adapter index of the last visible row, footer included, taken from the latest onScroll call.
	 */
	private int visibleLastIndex = 0;
	private Button tab1BtnView;
	private Button tab2BtnView;
	/**
	 * Kept in a field so the finish button and answerHandler can reach the answer dialog that is
	 * open.
	 */
	private FullScreenDialog answerMsgDialogView;
	
    /**
     * One listener serves the whole screen, including the answer and skip buttons inside rows,
     * because initAdapter hands it to MsgListAdapter.
     */
    private OnClickListener activityListener = new OnClickListener(){  
        
        public void onClick(View v) {
			if(R.id.closeBtnBox == v.getId()) {
				back();
			} else if(R.id.login == v.getId()) {
        		popupLoginWindow();
        		
			} else if(R.id.explore == v.getId()) {
				Intent i = new Intent(MyInboxActivity.this, MainActivity.class);
				startActivity(i);
				
			} else if(R.id.tab1Btn == v.getId()) {
        		// Marks the chosen tab as active and makes it unclickable, so tapping it again
        		// cannot trigger a reload; the other tab becomes clickable.
        		tab1BtnView.setBackgroundColor(getResources().getColor(R.color.app_color));
        		tab1BtnView.setTextColor(getResources().getColor(R.color.white));
        		tab1BtnView.setClickable(false);
        		
        		tab2BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
        		tab2BtnView.setTextColor(getResources().getColor(R.color.app_color));
        		tab2BtnView.setClickable(true);
        		
        		// The tab's tag holds its message direction; the list is then reloaded from offset
        		// 0 for that direction.
        		messageType = (String)v.getTag();
        		repullData();
        		
			} else if(R.id.tab2Btn == v.getId()) {
				tab2BtnView.setBackgroundColor(getResources().getColor(R.color.app_color));
				tab2BtnView.setTextColor(getResources().getColor(R.color.white));
				tab2BtnView.setClickable(false);
				
        		tab1BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
        		tab1BtnView.setTextColor(getResources().getColor(R.color.app_color));
        		tab1BtnView.setClickable(true);
        		
        		messageType = (String)v.getTag();
        		repullData();
        		
			} else if(R.id.answerMsg == v.getId()) {
				// The row button's tag carries the message id and the recipient id joined by
				// LesConst.OBJECT_SP, which the finish button splits again.
				final String params = v.getTag().toString();
				// A reply goes the opposite way to the message: on the USER_TO_BIZ tab it is sent
				// as BIZ_TO_USER, and on the other tab as USER_TO_BIZ.
				final String msgType = (Utils.toIntValue(messageType) == LesConst.USER_TO_BIZ? 
						LesConst.BIZ_TO_USER : LesConst.USER_TO_BIZ) + "";

				View contentView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
				answerMsgDialogView = new FullScreenDialog(context, contentView);
				answerMsgDialogView.getWindow().setGravity(Gravity.FILL);
				
				Button cancelBtnView = (Button) contentView.findViewById(R.id.cancelBtn);
				cancelBtnView.setOnClickListener(new OnClickListener(){
					 
					public void onClick(View v) {
						answerMsgDialogView.cancel();
					}
				});
				Button finishBtnView = (Button) contentView.findViewById(R.id.finishBtn);
				finishBtnView.setTag(params);
				finishBtnView.setOnClickListener(new OnClickListener(){
					 
					public void onClick(View v) {
						String[] attrs = v.getTag().toString().split(LesConst.OBJECT_SP);
						EditText msgTextView = (EditText) answerMsgDialogView.findViewById(R.id.msgInp);
						String value = msgTextView.getText().toString();
						// Empty text sends nothing and only puts the focus back on the input.
						if(value.equals("")) {
							msgTextView.requestFocus();
							
						} else {
							answerMsg(attrs[0], attrs[1], value, msgType);
						}
					}
				});
				answerMsgDialogView.show();
				
			} else if(R.id.skipMsg == v.getId()) {
				String id = (String) v.getTag();
				skipMsg(id);
				
 			} else if(R.id.refreshBtn == v.getId()) {
 				reloadCurrentPage();
 			}
		}
    };
    
	/**
	 * Sends the reply on a worker thread; SendMsgWS's result goes to answerHandler, which closes
	 * the dialogs and removes the row on success.
	 */
	public void answerMsg(final String msgId, final String toId, 
			final String msgAnswer, final String msgType) {
		new Thread() {

			@Override
			public void run() {
				try {
					String result = (new SendMsgWS()).request(context, msgId, toId, msgAnswer, msgType);
					Message m = new Message();
					MsgWrapper.wrap(result, m);
					answerHandler.sendMessage(m);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Same flow as answerMsg, but through SkipMsgWS and skipHandler, with no text to send.
	 */
	public void skipMsg(final String msgId) {
		new Thread() {

			@Override
			public void run() {
				try {
					String result = (new SkipMsgWS()).request(context, msgId);
					Message m = new Message();
					MsgWrapper.wrap(result, m);
					skipHandler.sendMessage(m);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Scans the adapter for the first LinearLayout row whose id matches, removes only that row and
	 * counts it in removedCount; an unmatched id changes nothing.
	 */
	private void doAnsweredActions(String msgId) {
		
		// removes the list item of the answered or skipped message
		
		int count = adapter.getCount();
		for(int i=0; i<count; i++) {
			Object obj = adapter.getItem(i);
			if(obj instanceof LinearLayout) {
				LinearLayout dataBox = (LinearLayout) obj;
				
				// A row's tag is either a MsgListHolder carrying the id or the id string itself.
				String id = dataBox.getTag() instanceof MsgListHolder ? 
						((MsgListHolder)dataBox.getTag()).itemId :
						(String)dataBox.getTag();
				if(id.equals(msgId)) {
					adapter.removeItem(i);
					// The service still lists a removed row, so this count is added to the next
					// page offset to keep it aligned.
					removedCount++;
					adapter.notifyDataSetChanged();
					break;
				}
			
			}
		}
	}

	/**
	 * Binds the views and listeners, creates the four handlers, then starts the first pull for the
	 * default tab behind a loading dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_inbox);
		
		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		// init ad-units
		initBanner();
		
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		
		tab1BtnView = (Button) findViewById(R.id.tab1Btn);
		tab1BtnView.setOnClickListener(activityListener);
		
		tab2BtnView = (Button) findViewById(R.id.tab2Btn);
		tab2BtnView.setOnClickListener(activityListener);
		
		emptyItems1View = (FrameLayout) findViewById(R.id.emptyItems1);
		emptyItems2View = (FrameLayout) findViewById(R.id.emptyItems2);
		
		loginView = (Button) findViewById(R.id.login);
		loginView.setOnClickListener(activityListener);
		
		exploreView = (Button) findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);
		// A logged-in user gets the explore button in place of the login button on the empty-list
		// boxes.
		if(AppConst.userState.isLoggedIn()) {
			loginView.setVisibility(View.GONE);
			exploreView.setVisibility(View.VISIBLE);
		}
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		listViewView = getListView();
		
		// init load-more footer
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The load-more footer is inflated once here; readInitialResults attaches it only when
		// more than one page exists.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(animation);
				
		// Scroll events drive paging through onScroll and onScrollStateChanged.
		listViewView.setOnScrollListener(this);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		// query data
		respHandler = new MessageHandler() {
			// Order of handling for a failed reply: a non-empty LOGGED_IN value opens the login
			// window, else a non-empty ERROR_500 text is shown as a toast, else the
			// connection-error box replaces the empty boxes. Any exception shows the data-error
			// box.
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int resultFlag = msg.what;
					Bundle data = msg.getData();
					
					if (resultFlag == LesConst.YES) {
						readInitialResults(data);
						
					} else { 
						String loginFlag = data.getString(LesConst.LOGGED_IN);
						if(!Utils.isNullOrEmpty(loginFlag)) {
							popupLoginWindow();
							
						} else {
							String err500Msg = data.getString(LesConst.ERROR_500);
							
							if(!Utils.isNullOrEmpty(err500Msg)) {
								Toast.makeText(MyInboxActivity.this, err500Msg,
										Toast.LENGTH_SHORT).show();
								
							} else {
								// set view visibility to gone and making 
								// connection-error-box visible
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
								emptyItems1View.setVisibility(View.GONE);
								emptyItems2View.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					// set view visibility to gone and making data-error-box 
					// visible
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
					emptyItems1View.setVisibility(View.GONE);
					emptyItems2View.setVisibility(View.GONE);
				}
			}
		};
		// Handles next-page replies with the same failure order as respHandler, appending rows on
		// success.
		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					// The spinner is hidden and the guard cleared before parsing, so a reply that
					// throws still lets a later scroll request the page again.
					loading = false;
					
					int resultFlag = msg.what;
					Bundle data = msg.getData();
					if (resultFlag == LesConst.YES) {
						readResults(data);
						
					} else { 
						String loginFlag = data.getString(LesConst.LOGGED_IN);
						if(!Utils.isNullOrEmpty(loginFlag)) {
							popupLoginWindow();
							
						} else {
							String err500Msg = data.getString(LesConst.ERROR_500);
							
							if(!Utils.isNullOrEmpty(err500Msg)) {
								Toast.makeText(MyInboxActivity.this, err500Msg,
										Toast.LENGTH_SHORT).show();
								
							} else {
								// set view visibility to gone and making 
								// connection-error-box visible
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
								emptyItems1View.setVisibility(View.GONE);
								emptyItems2View.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
					emptyItems1View.setVisibility(View.GONE);
					emptyItems2View.setVisibility(View.GONE);
				}
			}
		};
		// On success closes both dialogs, confirms with a toast and removes the answered row using
		// the msg_id from the reply.
		answerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int resultFlag = msg.what;
					Bundle data = msg.getData();
					if(resultFlag == LesConst.YES) {
						// The answer dialog stays open on failure, so the typed text is kept for
						// another try.
						answerMsgDialogView.cancel();
						Toast.makeText(MyInboxActivity.this, 
								getResources().getString(R.string.saved),
								Toast.LENGTH_SHORT).show();
						
						String msgId = data.getString("msg_id");
						doAnsweredActions(msgId);
						
					} else {
						String loginFlag = data.getString(LesConst.LOGGED_IN);
						if(!Utils.isNullOrEmpty(loginFlag)) {
							popupLoginWindow();
							
						} else {
							String err500Msg = data.getString(LesConst.ERROR_500);
							
							if(!Utils.isNullOrEmpty(err500Msg)) {
								Toast.makeText(MyInboxActivity.this, err500Msg,
										Toast.LENGTH_SHORT).show();
								
							} else {
								Toast.makeText(MyInboxActivity.this, 
										LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch(Exception e) {
					Toast.makeText(MyInboxActivity.this, 
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Same as answerHandler, except that there is no answer dialog to close.
		skipHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int resultFlag = msg.what;
					Bundle data = msg.getData();
					if(resultFlag == LesConst.YES) {
						Toast.makeText(MyInboxActivity.this, 
								getResources().getString(R.string.saved),
								Toast.LENGTH_SHORT).show();
						
						String msgId = data.getString("msg_id");
						doAnsweredActions(msgId);
						
					} else {
						String loginFlag = data.getString(LesConst.LOGGED_IN);
						if(!Utils.isNullOrEmpty(loginFlag)) {
							popupLoginWindow();
							
						} else {
							String err500Msg = data.getString(LesConst.ERROR_500);
							
							if(!Utils.isNullOrEmpty(err500Msg)) {
								Toast.makeText(MyInboxActivity.this, err500Msg,
										Toast.LENGTH_SHORT).show();
								
							} else {
								Toast.makeText(MyInboxActivity.this, 
										LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch(Exception e) {
					Toast.makeText(MyInboxActivity.this, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		(new PullThread()).start();
		// PullThread, started just above, posts to respHandler, which is why every handler is
		// assigned before it; respHandler cancels the dialog shown here.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * @param msg
	 *            message the response is wrapped into
	 * @param offset
	 *            next page offset
	 */
	private void pullData(Message msg, int offset) {
		// Fetches one page of pageSize messages of the current direction from the given offset
		// into msg; if the request or the wrapping throws, the exception is printed and the caller
		// still sends msg as it is.
		try {
			String result = (new MyMsgsWS()).request(context, messageType, offset, pageSize);
			MsgWrapper.wrap(result, msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the first page, for instance after a tab switch; readInitialResults then resets the
	 * paging state.
	 */
	private void repullData() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				pullData(msg, 0);
				respHandler.sendMessage(msg);
			}
		}.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Rebuilds the list from a first-page reply, resetting the paging counters and picking the
	 * list, or the empty box for the current tab.
	 */
	private void readInitialResults(Bundle data) {
		// ads
		if(AppConst.SHOW_ADS) {
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		// For example, with a pageSize of 20 a count of 45 attaches the footer, so scrolling to it
		// can load more, while a count of 20 leaves no footer and paging never starts.
		itemCount = Utils.toIntValue(data.getString(AppConst.RESULT_COUNT));
		removedCount = 0;
		hasMore = true;
		
		// The footer is removed before it may be added again, so a reload does not attach it
		// twice.
		listViewView.removeFooterView(loadMoreView);
		if(itemCount > pageSize) {
			listViewView.addFooterView(loadMoreView);
		}
		String resultList = data.getString(AppConst.RESULT_LIST);
		
		if (!Utils.isNullOrEmpty(resultList)) {
			emptyItems1View.setVisibility(View.GONE);
			emptyItems2View.setVisibility(View.GONE);
			resultListBoxView.setVisibility(View.VISIBLE);
			listViewView.setVisibility(View.VISIBLE);
			loadFailedBoxView.setVisibility(View.GONE);
			
			initAdapter(resultList);
			
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
			
		} else { // json null or empty
			
			// The USER_TO_BIZ tab shows the second empty box, and the other tab shows the first.
			if(Utils.toIntValue(messageType) == LesConst.USER_TO_BIZ) {
				emptyItems1View.setVisibility(View.GONE);
				emptyItems2View.setVisibility(View.VISIBLE);
				
			} else {
				emptyItems1View.setVisibility(View.VISIBLE);
				emptyItems2View.setVisibility(View.GONE);
			}
			
			resultListBoxView.setVisibility(View.GONE);
			loadFailedBoxView.setVisibility(View.GONE);
		}
		// A non-empty LOGGED_IN value in a successful reply swaps the login button for the explore
		// button.
		String loginFlag = data.getString(LesConst.LOGGED_IN);
		if(!Utils.isNullOrEmpty(loginFlag)) {
			loginView.setVisibility(View.GONE);
			exploreView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates a new adapter from the separated result string, replacing the old one and its rows;
	 * the activity listener is passed in for the row buttons.
	 */
	private void initAdapter(String resultList) {
		String[] resultArray = null;
		if (resultList != null) {
			resultArray = resultList.split(LesConst.OBJECT_SP);
		}
		adapter = new MsgListAdapter(context, resultArray, activityListener);
		adapter.addViews();
	}

	private void readResults(Bundle data) {
		String resultList = data.getString(AppConst.RESULT_LIST);
		// After the rows are appended, the selection becomes the old first visible index plus one,
		// since visibleLastIndex - visibleItemCount + 1 is that first index: with rows 15 to 20
		// showing (count 6), 20 - 6 + 2 gives 16.
		if (!Utils.isNullOrEmpty(resultList)) {
			listItems(resultList);

			// scroll to new position
			listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
		}
	}

	/**
	 * First-page pull used by onCreate, with the same steps as the thread in repullData.
	 */
	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Appends one page of rows to the adapter that already exists, so it must follow
	 * readInitialResults.
	 */
	private void listItems(String resultList) {
		String[] resultArray = resultList.split(LesConst.OBJECT_SP);
		adapter.addViews(resultArray);
		adapter.notifyDataSetChanged();

		// A page shorter than the pageSize asked for marks the end, and no further pages are requested.
		if (resultArray.length < pageSize) {
			hasMore = false;
		}
	}

	/**
	 * Only records positions; whether to load is decided when scrolling stops.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The -1 and +1 cancel, so itemTotal equals adapter.getCount(), the position of the
		// footer. Seeing it requests the offset itemTotal plus the rows removed after an answer
		// or skip, which the service still lists. With no footer, the last index is
		// getCount() - 1, so this never fires.
		int itemTotal = adapter.getCount() - 1 + 1; // 1 stands for footer-view
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE // will conduct only when scroll-view will stop scrolling
				&& visibleLastIndex == itemTotal && !loading) {
			loading = true; // the source may be from swipe up and from list
							// scroll, in order to avoid calling-more method
							// twice, loading will make sure calling only once
			loadMore(itemTotal + removedCount);
		}
	}

	/**
	 * Example: after a first page of 20 rows with one row answered, the footer sits at 19 and
	 * start is 19 + 1 = 20, the service offset of the next page. A start at or past itemCount, or
	 * a finished list, clears the guard and requests nothing.
	 */
	public void loadMore(final int start) {
		if (start >= itemCount || !hasMore) {
			loading = false;
			
		} else {
			loadMoreView.setVisibility(View.VISIBLE);
			// BEGIN concurrent job
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreResultsHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void reloadCurrentPage() {
		// Starts this activity again, which runs onCreate and the first pull anew. This instance
		// is finished here.
		Intent i = new Intent(this, MyInboxActivity.class);
		startActivity(i);
		finish();
	}

}
