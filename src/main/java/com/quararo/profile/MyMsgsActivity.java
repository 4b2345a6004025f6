/*
 * Shows the signed-in user's messages of one of two types, fetched page by page from a web
 * service, and lets each row be answered or skipped. Every request runs on its own thread and
 * posts its wrapped JSON reply to one of four handlers, which update views on the UI thread:
 * respHandler rebuilds the list from a first page, moreResultsHandler appends later pages, and
 * answerHandler and skipHandler drop the handled row. A shared loadingDialog is shown after
 * first-page, answer and skip requests start, and the handler that gets the reply cancels it.
 * Scroll callbacks record the last visible position, and an idle scroll onto the load-more footer
 * asks for the next page, with itemCount and removedCount deciding whether one exists and at what
 * offset.
 */
package com.quararo.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.quararo.R;
import com.quararo.TabMainActivity;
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

public class MyMsgsActivity extends ListActivityBase implements OnScrollListener {

	/**
	 * Held so anonymous listeners, threads and handlers can pass the activity as a Context without
	 * qualifying this.
	 */
	private final Context context = this;
	private View loadMoreView;
	
	/**
	 * Type code sent to the service as a string; it starts as the system-to-user type and is
	 * replaced by the tapped tab button's tag, so the tab tags must hold type values.
	 */
	private String messageType = "" + LesConst.SYS_TO_USER;
	/**
	 * Total row count reported with a first page; loadMore compares against it, and only
	 * readInitialResults resets it.
	 */
	private int itemCount = 0;
	// Rows answered or skipped since the first page; the service still lists them.
	private int removedCount = 0;
	/**
	 * True while a next-page request is in flight, so repeated idle scroll events do not start a
	 * second one; cleared by moreResultsHandler, or by loadMore when nothing remains.
	 */
	private boolean loading = false;

	private MsgListAdapter adapter;
	/**
	 * Replaced each time an answer button is tapped; the finish button and answerHandler act on
	 * the most recent one.
	 */
	private FullScreenDialog answerMsgDialogView;
	private OnClickListener activityListener;
	
	private FrameLayout noLoginGuideBoxView;
	private Button loginView;
	private Button tab1BtnView;
	private Button tab2BtnView;
	private LinearLayout resultListBoxView;
	private ListView listViewView;
	private ImageView refreshBtnView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout noMsgsBoxView;
	private Button exploreView;
	private int visibleItemCount;
	/**
	 * Set by onScroll to the list position of the last row on screen, footer included.
	 */
	private int visibleLastIndex = 0;
	/**
	 * One reference shared by first-page, answer and skip requests; each new request overwrites
	 * it, and the matching handler cancels whichever is current.
	 */
	public Dialog loadingDialog;

	private Handler respHandler;
	private Handler moreResultsHandler;
	private Handler answerHandler;
	private Handler skipHandler;

	/**
	 * Builds the single click listener shared by this screen's buttons and the adapter's rows; it
	 * exists before onCreate runs, so it reads the view fields only when a click arrives.
	 */
	public MyMsgsActivity() {
		activityListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (R.id.login == v.getId()) {
					popupLoginWindow();
				} else if (R.id.explore == v.getId()) {
					// Explore opens TabMainActivity with the "tab0" extra.
					Bundle bundle = new Bundle();
					bundle.putString("tab", "tab0");
					Intent intent = new Intent(MyMsgsActivity.this,
							TabMainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (R.id.tab1Btn == v.getId()) {
					tab1BtnView.setBackgroundColor(getResources().getColor(R.color.app_color));
					tab1BtnView.setTextColor(getResources().getColor(R.color.white));
					// Disabling the selected tab stops a second tap from reloading the same list;
					// the other tab becomes clickable again.
					tab1BtnView.setClickable(false);
					tab2BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
					tab2BtnView.setTextColor(getResources().getColor(R.color.app_color));
					tab2BtnView.setClickable(true);
					// The tab's tag supplies the message type, and repullData then reloads from
					// offset 0.
					messageType = (String) v.getTag();
					repullData();
				} else if (R.id.tab2Btn == v.getId()) {
					tab2BtnView.setBackgroundColor(getResources().getColor(R.color.app_color));
					tab2BtnView.setTextColor(getResources().getColor(R.color.white));
					tab2BtnView.setClickable(false);
					tab1BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
					tab1BtnView.setTextColor(getResources().getColor(R.color.app_color));
					tab1BtnView.setClickable(true);
					messageType = (String) v.getTag();
					repullData();
				} else if (R.id.answerMsg == v.getId()) {
					// The answer button's tag joins the message id and the recipient id with
					// LesConst.OBJECT_SP; it is handed to the finish button unchanged.
					String itemId = v.getTag().toString();

					View alertBoxView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
					
					answerMsgDialogView = new FullScreenDialog(context, alertBoxView);
					
					Button cancelBtn = (Button) alertBoxView.findViewById(R.id.cancelBtn);
					cancelBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							answerMsgDialogView.cancel();
						}
					});

					Button finishBtn = (Button) alertBoxView.findViewById(R.id.finishBtn);
					finishBtn.setTag(itemId);
					finishBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// ids[0] is sent as the message id and ids[1] as the recipient of the
							// reply.
							String[] ids = v.getTag().toString().split(LesConst.OBJECT_SP);
							EditText msgInp = (EditText) answerMsgDialogView.findViewById(R.id.msgInp);
							String msgAnswer = msgInp.getText().toString();
							// An empty answer sends nothing; focus returns to the input and the
							// dialog stays open.
							if (msgAnswer.equals("")) {
								msgInp.requestFocus();
							} else {
								answerMsg(ids[0], ids[1], msgAnswer);
							}
						}
					});

					answerMsgDialogView.show();
				} else if (R.id.skipMsg == v.getId()) {
					String itemId = (String) v.getTag();
					skipMsg(itemId);
				} else if (R.id.refreshBtn == v.getId()) {
					reloadCurrentPage();
				}
			}
		};
	}

	/**
	 * Sends msgAnswer as a user-to-user reply to msgId on a background thread and posts the
	 * wrapped reply to answerHandler. Creating the dialog after start works because answerHandler
	 * handles the message on the UI thread only after this method returns; if the request throws,
	 * the exception is printed and no message reaches answerHandler.
	 */
	public void answerMsg(final String msgId, final String toId, final String msgAnswer) {
		new Thread() {
			public void run() {
				try {
					String json = (new SendMsgWS()).request(context, msgId, toId, msgAnswer, ""+LesConst.USER_TO_USER);
					Message msg = new Message();
					MsgWrapper.wrap(json, msg);
					answerHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	/**
	 * Same pattern as answerMsg: asks the service to skip itemId and posts the reply to
	 * skipHandler.
	 */
	public void skipMsg(final String itemId) {
		new Thread() {
			public void run() {
				try {
					String json = (new SkipMsgWS()).request(context, itemId);
					Message msg = new Message();
					MsgWrapper.wrap(json, msg);
					skipHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Removes the first adapter row whose id equals msgId and counts it in removedCount, so later
	 * page offsets still line up with the service's list. A row's id comes from its MsgListHolder
	 * tag when it has one, otherwise the tag itself is taken as the id; no match leaves the list
	 * unchanged.
	 */
	private void doAnsweredActions(String msgId){
		for (int i=0, row=adapter.getCount(); i<row; i++) {
			Object obj = adapter.getItem(i);
			if (obj instanceof LinearLayout) {
				LinearLayout itemView = (LinearLayout) obj;
				String itemId = (String) (itemView.getTag() instanceof MsgListHolder ? ((MsgListHolder) itemView.getTag()).itemId : itemView.getTag());
				if (itemId.equals(msgId)) {
					adapter.removeItem(i);
					removedCount++;
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msgs);
        
        noLoginGuideBoxView = (FrameLayout) findViewById(R.id.noLoginGuideBox);        
        loginView = (Button) findViewById(R.id.login);
        loginView.setOnClickListener(activityListener);
        
        tab1BtnView = (Button) findViewById(R.id.tab1Btn);
        tab1BtnView.setOnClickListener(activityListener);
        
        tab2BtnView = (Button) findViewById(R.id.tab2Btn);
        tab2BtnView.setOnClickListener(activityListener);
        
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
        
        // Initialize banner
        bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
        bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
        initBanner();
        shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
        shutAdsBtnView.setOnClickListener(rootActivityListener);
        
        listViewView = getListView();
        
        // Only inflated here; readInitialResults attaches it when the total exceeds one page.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        // Start rotating load-more icon
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation); 
        View loadingImg = loadMoreView.findViewById(R.id.loadingImg);
        loadingImg.startAnimation(loadingAnimation);
        
        listViewView.setOnScrollListener(this);
        
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        
        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        
        noMsgsBoxView = (LinearLayout) findViewById(R.id.noMsgsBox);
        exploreView = (Button) findViewById(R.id.explore);
        exploreView.setOnClickListener(activityListener);
    	
        // Handles a first page, from onCreate or a tab switch. On failure, a non-empty LOGGED_IN
        // entry shows the login guide, an ERROR_500 entry is toasted, and anything else shows the
        // connection-failed box; an exception while reading the reply shows the data-unloaded text
        // instead.
        respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int result = msg.what;
					Bundle bundle = msg.getData();
					if (result == LesConst.YES) {
						readInitialResults(bundle);
					} else {
						/* Fail to login */
						String notLoggedIn = bundle.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(notLoggedIn)) {
							noLoginGuideBoxView.setVisibility(View.VISIBLE);
							return;
						} else {
							String errorMsg = bundle.getString(LesConst.ERROR_500);
							if (!Utils.isNullOrEmpty(errorMsg)) {
								Toast.makeText(MyMsgsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
								return;
							} else {
								/* Network connection disabled */
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		moreResultsHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// Resetting loading before reading the reply lets the next idle scroll retry
					// even after a failed page.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					int result = msg.what;
					Bundle bundle = msg.getData();
					if (result == LesConst.YES) {
						readResults(bundle);
					} else {
						/* Fail to login */
						String notLoggedIn = bundle.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(notLoggedIn)) {
							// Here a logged-out reply opens the login popup rather than the guide,
							// leaving the loaded list in place.
							popupLoginWindow();
							return;
						} else {
							String errorMsg = bundle.getString(LesConst.ERROR_500);
							if (!Utils.isNullOrEmpty(errorMsg)) {
								Toast.makeText(MyMsgsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
								return;
							} else {
								/* Network connection disabled */
								Toast.makeText(MyMsgsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyMsgsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		answerHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int result = msg.what;
					Bundle bundle = msg.getData();
					if (result == LesConst.YES) {
						// Only a successful reply closes the answer dialog, so after a failure the
						// typed answer is still there to resend.
						answerMsgDialogView.cancel();
						Toast.makeText(MyMsgsActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						// The row is found by the msg_id in the reply, not by the id that was
						// sent.
						String msgId = bundle.getString("msg_id");
						doAnsweredActions(msgId);
					} else {
						/* Fail to login */
						String notLoggedIn = bundle.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(notLoggedIn)) {
							popupLoginWindow();
							return;
						} else {
							String errorMsg = bundle.getString(LesConst.ERROR_500);
							if (!Utils.isNullOrEmpty(errorMsg)) {
								Toast.makeText(MyMsgsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
								return;
							} else {
								/* Network connection disabled */
								Toast.makeText(MyMsgsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyMsgsActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};

		skipHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int result = msg.what;
					Bundle bundle = msg.getData();
					if (result == LesConst.YES) {
						Toast.makeText(MyMsgsActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						String msgId = bundle.getString("msg_id");
						// Skipped rows are removed and counted just like answered ones.
						doAnsweredActions(msgId);
					} else {
						/* Fail to login */
						String notLoggedIn = bundle.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(notLoggedIn)) {
							popupLoginWindow();
							return;
						} else {
							String errorMsg = bundle.getString(LesConst.ERROR_500);
							if (!Utils.isNullOrEmpty(errorMsg)) {
								Toast.makeText(MyMsgsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
								return;
							} else {
								/* Network connection disabled */
								Toast.makeText(MyMsgsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyMsgsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Only a logged-in user triggers a request; otherwise the guide with the login button is
		// shown and no list is loaded.
		if (AppConst.userState.isLoggedIn()) {
			(new PullThread()).start();
			loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
			loadingDialog.show();
		} else {
			noLoginGuideBoxView.setVisibility(View.VISIBLE);
		}
    }
	
	/**
	 * Loads the first page for the initial screen; pullData catches request errors, so respHandler
	 * is still sent a message carrying whatever MsgWrapper wrote, or nothing.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Requests pageSize rows of messageType from offset and lets MsgWrapper fill msg with the
	 * result code and data bundle; a thrown exception is printed and msg is left as it was.
	 */
	private void pullData(Message msg, int offset) {
		try {
			String json = (new MyMsgsWS()).request(context, messageType, offset, pageSize);
			MsgWrapper.wrap(json, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads from offset 0 for the newly selected type, replacing the list through respHandler.
	 */
	private void repullData() {
		new Thread() {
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
	 * Rebuilds the list from a first-page reply: old rows are cleared, itemCount and removedCount
	 * start afresh, and the footer is removed before it may be re-added so tab switches never
	 * attach it twice. For example, a total of 25 with pageSize 10 adds the footer, while a total
	 * of 8 leaves it off.
	 */
	private void readInitialResults(Bundle bundle) {
		resultListBoxView.setVisibility(View.VISIBLE);
		if (AppConst.SHOW_ADS) {
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			if (adapter.removeAllItems()) {
				adapter.notifyDataSetChanged();
			}
		}
		String localItemCount = bundle.getString(AppConst.RESULT_COUNT);
		itemCount = Utils.toIntValue(localItemCount);
		removedCount = 0;
		listViewView.removeFooterView(loadMoreView);
		if (itemCount > pageSize) {
			// Configure load-more action
			listViewView.addFooterView(loadMoreView);
		}
		String result = bundle.getString(AppConst.RESULT_LIST);
		if (!Utils.isNullOrEmpty(result)) {
			noMsgsBoxView.setVisibility(View.GONE);
			initAdapter(result);
			adapter.notifyDataSetChanged();
			this.setListAdapter(adapter);
		} else {
			// The previous adapter stays set here but was emptied above, so no old rows remain
			// behind the no-messages box.
			noMsgsBoxView.setVisibility(View.VISIBLE);
		}
    }
	
	/**
	 * Splits the reply on LesConst.OBJECT_SP, one piece per message, and builds a new adapter
	 * given activityListener, which handles the answerMsg and skipMsg clicks.
	 */
	private void initAdapter(String result) {
		String[] items = null;
		if (result != null) {
			items = result.split(LesConst.OBJECT_SP);
		}
		adapter = new MsgListAdapter(context, items, activityListener);
		adapter.addViews();
    }
	
	private void readResults(Bundle bundle) {
		String result = bundle.getString(AppConst.RESULT_LIST);
		if (!Utils.isNullOrEmpty(result)) {
			listItems(result);
			// visibleLastIndex - visibleItemCount + 1 is the first visible position, so this lands
			// one row past it: with positions 5 to 10 on screen, 10 - 6 + 2 selects 6.
			listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
		}
	}
	
	/**
	 * Appends one page's rows, split the same way as in initAdapter, to the existing adapter.
	 */
	private void listItems(String result) {
		String[] items = result.split(LesConst.OBJECT_SP);
		adapter.addViews(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only records positions; whether to load is decided in onScrollStateChanged once scrolling
	 * stops.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter == null) {
			return;
		}
		// lastIndex equals adapter.getCount(), which is the position of the load-more footer right
		// after the last item. Reaching it while idle asks for the next page; its offset adds the
		// rows removed after an answer or skip, which the service still counts.
		int itemsLastIndex = adapter.getCount() - 1; // Exclude the loadMoreView item
		int lastIndex = itemsLastIndex + 1; // Plus the loadMoreView item
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
		 && this.visibleLastIndex == lastIndex
		 && !loading) {
			loading = true;
			// For example, 10 rows held and 2 removed puts the footer at position 10 and asks for
			// offset 12.
			loadMore(lastIndex + removedCount);
		}
	}

	public void loadMore(final int start) {
		// itemCount is the server's total; no request is made once the adapter holds that many
		// rows, counting those removed.
		if (adapter != null && adapter.getCount() + removedCount < itemCount) {
			// For example, a total of 25 with 20 rows held and none removed shows the spinner and
			// fetches from start; moreResultsHandler hides it again.
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreResultsHandler.sendMessage(msg);
				}
			}.start();
		} else {
			// Nothing left to fetch, so loading is cleared and later scrolls are not blocked.
			loading = false;
		}
	}
	
	/**
	 * Refreshes by opening TabMainActivity with the "tab2" extra rather than re-requesting this
	 * list in place.
	 */
	private void reloadCurrentPage() {
		Bundle bundle = new Bundle();
		bundle.putString("tab", "tab2");
		Intent intent = new Intent(this, TabMainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
