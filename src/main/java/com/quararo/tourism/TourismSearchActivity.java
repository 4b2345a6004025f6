/*
 * Runs a tourism product search and shows the results in a paged list, with an option to narrow
 * the search in a popup. onCreate reads the filters from the launching intent and starts a
 * PullThread, which calls pullData at offset 0 and posts the reply to respHandler. Scrolling onto
 * the footer row calls loadMore, whose worker thread posts the next page to moreResultsHandler to
 * be appended. The fields itemCount, hasMore, loading, visibleLastIndex and visibleItemCount are
 * shared between the scroll callbacks and the two handlers to decide when another page is fetched.
 * Picking a group re-runs the search in place, while the refresh button and the popup's confirm
 * button open a new instance of this activity with new extras.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ListActivityBase;
import com.quararo.adapter.TourismListAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.webservice.endpoint.tourism.SearchTourismWS;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 产品搜索
 */
public class TourismSearchActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	/**
	 * The Activity itself, kept as a Context for inflating views, dialogs and web service calls
	 * from inner classes and worker threads.
	 */
	private final Context context = this;
	private String keyword;
	private String cityId;
	/**
	 * Both may be null or empty; pullData only sends them when they are non-empty.
	 */
	private String groupId = null;
	private String typeId = null;
	private String price;
	private String sort;
	private Handler respHandler;
	private Handler moreResultsHandler;
	private CommonDialog searchingPopUpDialog;
	/**
	 * Raw city facet string from the last successful first-page reply; fillCityFacets splits it to
	 * build the popup's city choices.
	 */
	private String cityFacetsSet = null;
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private TextView moreNarrowsView;
	private ListView listViewView;
	private View loadMoreView;
	private TourismListAdapter adapter;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private TextView resultCountView;
	/**
	 * Total result count reported by the server; loadMore stops fetching once the next offset
	 * reaches it.
	 */
	private int itemCount = 0;
	/**
	 * Cleared when a page comes back shorter than pageSize, and set again on a group search.
	 */
	private boolean hasMore = true;
	public Dialog loadingDialog;
	/**
	 * Guards against starting a second loadMore while one is in flight; moreResultsHandler clears
	 * it when the reply arrives.
	 */
	private boolean loading = false;
	/**
	 * Both are written by onScroll and read when deciding to load more and where to scroll
	 * afterwards.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	//group
	private LinearLayout group0BoxView;
	private LinearLayout group1BoxView;
	private TextView groupInpView;
	//type
	private TextView productTypeInpView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_tourism_search );

		Intent intent = this.getIntent();
		if(intent != null) {
			keyword = intent.getStringExtra("key");
			typeId = intent.getStringExtra("type_id");
			groupId = intent.getStringExtra("group_id");
			cityId = intent.getStringExtra("city_id");
			sort = intent.getStringExtra("sort");
			price = intent.getStringExtra("price");
		}
		/**** top navigation cutter **/
		backBtnBoxView = (RelativeLayout) super.findViewById(R.id.backBtnBox);
		// Back, group, narrow, refresh and wish clicks all go through activityListener, which
		// switches on the view id.
		backBtnBoxView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		resultCountView = (TextView) findViewById(R.id.resultCount);
		
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		//product group
		group0BoxView = (LinearLayout) super.findViewById(R.id.group0Box);
		group0BoxView.setOnClickListener(activityListener);
		group1BoxView = (LinearLayout) super.findViewById(R.id.group1Box);
		group1BoxView.setOnClickListener(activityListener);
	
		productTypeInpView = (TextView) super.findViewById(R.id.productTypeInp);
		if(!Utils.isNullOrEmpty(typeId)) {
			productTypeInpView.setText( Utils.getProductTypeIdText(typeId) );
		}
		groupInpView = (TextView) super.findViewById(R.id.groupInp);
		if(!Utils.isNullOrEmpty(groupId)) {
			groupInpView.setText( Utils.getTourismGroupText(Utils.toIntValue(groupId)) );
		}
		
		// The page title prefers the product type's text over the keyword; if neither is set the
		// layout's own title stays.
		if(!Utils.isNullOrEmpty(typeId)) {
			pageTitleView.setText( Utils.getProductTypeIdText(typeId) );
		} else if (!Utils.isNullOrEmpty(keyword)){
			pageTitleView.setText( keyword );
		}
		
		moreNarrowsView = (TextView) findViewById(R.id.moreNarrows);
		moreNarrowsView.setOnClickListener(activityListener);

		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		listViewView = getListView();
        
		///////////
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        Animation loadingImgAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadMoreView.findViewById(R.id.loadingImg).startAnimation(loadingImgAnimation);
        listViewView.addFooterView(loadMoreView);
        listViewView.setOnScrollListener(this);
        listViewView.setOnItemClickListener(itemClickListener);
      
        /////
		respHandler = new MessageHandler() {
		    public void handleMessage(Message msg) {
		    	try {
		    		// Closes the loading dialog shown at the end of onCreate or in
		    		// searchByGroupId.
		    		loadingDialog.cancel();
		    		int state = msg.what;
		            Bundle data = msg.getData();
		    		// A what of LesConst.YES means the request succeeded; any other value is
		    		// treated as a connection failure.
		    		if(state == LesConst.YES) {
		    			if(AppConst.SHOW_ADS){
		    				bannerContainerBoxView.setVisibility(View.VISIBLE);
		        		}
		    			
		    			//--城市
		            	cityFacetsSet = data.getString("facet_cities");
		            	
		            	//--- 记录数
		    			String ic = data.getString(AppConst.RESULT_COUNT);
		    			itemCount = Utils.toIntValue(ic);
		    			resultCountView.setText(getResources().getString(R.string.product_count_tag).replace("#", Utils.getMin10Times(itemCount)));
		            	resultCountView.setVisibility(View.VISIBLE);
		            	
		            	// Rows already shown are removed first, so a repeat first-page search
		            	// (such as a group change) replaces the list instead of appending to it.
		            	if(adapter != null) {
		            		adapter.removeAllViews();
			        		adapter.notifyDataSetChanged();
			        		listViewView.invalidate();
		            	}
		            	
		            	String resultList = data.getString(AppConst.RESULT_LIST);
		    			// An empty result shows the empty-data message and hides the refresh
		    			// button, since reloading would give the same result.
		    			if(Utils.isNullOrEmpty(resultList)) {//--数据为空
		    				loadFailedTextView.setText( LesConst.DATA_EMPTY );
		            		loadFailedBoxView.setVisibility(View.VISIBLE);
		            		refreshBtnView.setVisibility(View.GONE);
		    			} else {
		            		loadFailedBoxView.setVisibility(View.GONE);
		            	
		            		// Adapter
		            		initAdapter(resultList);
				    		setListAdapter(adapter);
				    		adapter.notifyDataSetChanged();
		    			}
		    		} else {//--连接不可用
			    		loadFailedTextView.setText( LesConst.CONN_NOT_AVAILABLE );
			    		loadFailedBoxView.setVisibility(View.VISIBLE);
			    	}
				} catch (Exception e) {
					loadFailedTextView.setText( LesConst.DATA_UNLOADED );
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
		    }
		};

		///////////
		moreResultsHandler = new MessageHandler() {
		    public void handleMessage(Message msg) {
		    	try {
	    			// The footer is hidden and the loading flag cleared before the reply is
	    			// checked, so a failed page does not block later attempts.
	    			loadMoreView.setVisibility(View.GONE);
	    			loading = false;
		    		int state = msg.what;
		            Bundle data = msg.getData();
		    		if(state == LesConst.YES) {
		    			String resultList = data.getString(AppConst.RESULT_LIST);
		    			if(!Utils.isNullOrEmpty(resultList)) { // list items
		            		listItems(resultList);
		            		adapter.notifyDataSetChanged();
		            		// This equals firstVisibleItem + 1. For example, with rows 10–17
		            		// visible, visibleLastIndex is 17 and visibleItemCount is 8, so the
		            		// list moves to row 17 - 8 + 2 = 11.
		            		listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
		            	}
		    		} else {//- 连接不可用
		    			Toast.makeText(TourismSearchActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show(); 
		    		}
		    		
	    		} catch (Exception e) {
	    			Toast.makeText(TourismSearchActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show(); 
				}
		    }
		};
		
		///////////
		PullThread pullDataThread = new PullThread();
		pullDataThread.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * pull data from server
	 * @param msg
	 * @param start
	 */
	private void pullData(Message msg, int start) {
		// Runs on a worker thread and fills msg through MsgWrapper.wrap. If the call throws, msg
		// is left as created and the caller still sends it.
		try {
			// LinkedHashMap keeps the parameters in insertion order. Filters are added only when
			// non-empty, except sort, which is sent whenever it is non-null.
			Map<String, String> requestParams = new LinkedHashMap<String, String>();
			if(!Utils.isNullOrEmpty(keyword))
				requestParams.put("keyword", keyword);
			if(!Utils.isNullOrEmpty(groupId))
				requestParams.put("group_id", groupId);
			if(!Utils.isNullOrEmpty(typeId))
				requestParams.put("type_id", typeId);
			if(!Utils.isNullOrEmpty(price))
				requestParams.put("price", price);
			if(!Utils.isNullOrEmpty(cityId))
				requestParams.put("city_id", ""+cityId);
			
			if(sort != null)
				requestParams.put("sort", sort);
			// "s" is the zero-based offset of the first row wanted and "l" is the page size;
			// loadMore passes the count of rows already listed as the offset.
			requestParams.put("s", start+"");
			requestParams.put("l", ""+AppConst.userState.getResultPageSize());
			
			SearchTourismWS search = new SearchTourismWS();
			String result = search.request(context, requestParams);
			MsgWrapper.wrap(result, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// PullThread
	class PullThread extends Thread {
		/**
		 * Fetches the first page (offset 0) and hands the reply to respHandler.
		 */
		public void run() {
			Message msg = new Message();
			
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	/**
     * fill city list
     */
    private void fillCityFacets() {
    	// The popup dialog is built once and reused, so field values left in it carry over between
    	// openings.
    	if(searchingPopUpDialog == null) {
			View editView = LayoutInflater.from(context).inflate(R.layout.searching_popup, null);
			searchingPopUpDialog = new CommonDialog(context, editView);
		}
    	
    	// Without city facets the whole location row is hidden and no city can be chosen.
    	if(Utils.isNullOrEmpty(cityFacetsSet)) {
    		//隐藏区县 
			final TextView location = (TextView) searchingPopUpDialog.findViewById(R.id.location);
			final FrameLayout locationBox = (FrameLayout) searchingPopUpDialog.findViewById(R.id.locationBox);
    		
			location.setVisibility(View.GONE);
    		locationBox.setVisibility(View.GONE);
    		return;
    	}
    	
    	String[] cityFacets = cityFacetsSet.split(LesConst.OBJECT_SP);
    	fillCitiesVisiable(cityFacets);
    }

    /**
     * Fills the popup's location section from the facet list. Each facet is split by
     * LesConst.VALUE_SP into an id at index 0 and a UTF-8-encoded name at index 1.
     */
    private void fillCitiesVisiable(final String[] cityFacets) {
		final TextView location = (TextView) searchingPopUpDialog.findViewById(R.id.location);
		final FrameLayout locationBox = (FrameLayout) searchingPopUpDialog.findViewById(R.id.locationBox);
		location.setVisibility(View.VISIBLE);
		locationBox.setVisibility(View.VISIBLE);
		
		final LinearLayout locationCheckedBox = (LinearLayout) searchingPopUpDialog.findViewById(R.id.locationCheckedBox);
		locationCheckedBox.setVisibility(View.GONE);
		final TextView locationCheckedView = (TextView) searchingPopUpDialog.findViewById(R.id.locChecked);
		// When a city filter is active, its facet name is shown as the current choice. The box is
		// made visible even if no facet id matches.
		if(!Utils.isNullOrEmpty(cityId)) {
			locationCheckedBox.setVisibility(View.VISIBLE);
			for (String cityFacet : cityFacets) {
				String[] cityLoc = cityFacet.split(LesConst.VALUE_SP);
				if (cityId.equals(cityLoc[0])) {
					locationCheckedView.setTag(cityId);
					locationCheckedView.setText(Utils.decodeUTF8(cityLoc[1]));
					break;
				} // end if
			} // end for
		} // end if
		
		final TextView loc1 = (TextView) searchingPopUpDialog.findViewById(R.id.loc1);
		final View loc1Sep = searchingPopUpDialog.findViewById(R.id.loc1Sep);
		// Up to three facets become tappable choices loc1–loc3; a missing facet hides its choice
		// and the separator after it.
		if(cityFacets.length > 0) {
			String[] cityLoc = cityFacets[0].split(LesConst.VALUE_SP);
			loc1.setTag(cityLoc[0]);
			loc1.setText(Utils.decodeUTF8(cityLoc[1]));
		} else {
			loc1.setVisibility(View.GONE);
			loc1Sep.setVisibility(View.GONE);
		}
		// Tapping a choice copies its id tag and name into locationCheckedView, whose tag the
		// confirm button sends as city_id.
		loc1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String locId = (String)loc1.getTag();
				String locName = (String)loc1.getText();
				locationCheckedView.setTag(locId);
				locationCheckedView.setText(locName);
				locationCheckedBox.setVisibility(View.VISIBLE);
			}
		});
		
		final TextView loc2 = (TextView) searchingPopUpDialog.findViewById(R.id.loc2);
		final View loc2Sep = searchingPopUpDialog.findViewById(R.id.loc2Sep);
		if(cityFacets.length > 1) {
			String[] cityLoc = cityFacets[1].split(LesConst.VALUE_SP);
			loc2.setTag(cityLoc[0]);
			loc2.setText(Utils.decodeUTF8(cityLoc[1]));
		} else {
			loc2.setVisibility(View.GONE);
			loc2Sep.setVisibility(View.GONE);
		}
		loc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String locId = (String)loc2.getTag();
				String locName = (String)loc2.getText();
				locationCheckedView.setTag(locId);
				locationCheckedView.setText(locName);
				locationCheckedBox.setVisibility(View.VISIBLE);
			}
		});
		
		final TextView loc3 = (TextView) searchingPopUpDialog.findViewById(R.id.loc3);
		final View loc3Sep = searchingPopUpDialog.findViewById(R.id.loc3Sep);
		if(cityFacets.length > 2) {
			String[] cityLoc = cityFacets[2].split(LesConst.VALUE_SP);
			loc3.setTag(cityLoc[0]);
			loc3.setText(Utils.decodeUTF8(cityLoc[1]));
		} else {
			loc3.setVisibility(View.GONE);
			loc3Sep.setVisibility(View.GONE);
		}
		loc3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String locId = (String)loc3.getTag();
				String locName = (String)loc3.getText();
				locationCheckedView.setTag(locId);
				locationCheckedView.setText(locName);
				locationCheckedBox.setVisibility(View.VISIBLE);
			}
		});
		
		final TextView loc4 = (TextView) searchingPopUpDialog.findViewById(R.id.loc4);
		// With more than three facets, loc4 stays visible and the total facet count is appended to
		// its label; otherwise it and loc3's separator are hidden.
		if(cityFacets.length > 3) {
			loc4.setText("" + loc4.getText() + cityFacets.length);
		} else {
			loc3Sep.setVisibility(View.GONE);
			loc4.setVisibility(View.GONE);
		}
		loc4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		///////////////////////////////////////////////////////////////////
		final EditText searchInpView = (EditText) searchingPopUpDialog.findViewById(R.id.searchInp);
		searchInpView.setText(keyword);
		
		RelativeLayout cancelSearchingView = (RelativeLayout) searchingPopUpDialog.findViewById(R.id.cancelSearchingBox);
		cancelSearchingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchingPopUpDialog.cancel();
			}
		});
		
		Button resetBtn = (Button) searchingPopUpDialog.findViewById(R.id.resetBtn);
		// Reset restores the original keyword and clears the chosen city; a null tag makes the new
		// search's city_id extra null.
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInpView.setText(keyword);
				
				locationCheckedView.setTag(null);
				locationCheckedView.setText("");
				locationCheckedBox.setVisibility(View.GONE);
			}
		});
		
		Button doSearchingBtn = (Button) searchingPopUpDialog.findViewById(R.id.confirmSearching);
		doSearchingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchingPopUpDialog.cancel();
				
				Bundle searchOptions = new Bundle();
				StringBuffer priceRange = new StringBuffer();

				// get price range
				SeekBar priceBarView = (SeekBar) searchingPopUpDialog.findViewById(R.id.priceBar);
				// The string always ends in "|", so the check below always passes and the bar's
				// value is always sent. For example, progress 500 gives "0-500|", trimmed to
				// "0-500".
				priceRange.append("0-" + priceBarView.getProgress() + "|");
				if(priceRange.toString().endsWith("|")){
					priceRange.deleteCharAt(priceRange.length()-1);
					searchOptions.putString("price", priceRange.toString());
				}
				
				// The new search carries only the keyword, page size, the chosen city and, when set,
				// a price; type, group and sort are not passed on.
				searchOptions.putString("key", searchInpView.getText().toString().trim());
				searchOptions.putString("l", ""+pageSize);
				searchOptions.putString("city_id", (String) locationCheckedView.getTag());
				
				// jump to searching activity
				Intent gotoPage = new Intent(TourismSearchActivity.this, TourismSearchActivity.class);
				gotoPage.putExtras(searchOptions);
				startActivity(gotoPage);
			}
		});
	}
    
    /**
     * Shared listener for this screen's buttons and for the wish buttons inside list rows, since
     * initAdapter passes it to the adapter.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View clickedView) {
			if (R.id.backBtnBox == clickedView.getId()) {
				back();
			} else if (R.id.group0Box == clickedView.getId()){
				groupId = "0";
				searchByGroupId(clickedView, R.drawable.itype1_on );
			} else if (R.id.group1Box == clickedView.getId()){
				groupId = "1";
				searchByGroupId(clickedView, R.drawable.itype2_on);
			} else if (R.id.moreNarrows == clickedView.getId()) {
				// A new popup view is inflated on every click but is used only the first time,
				// when the dialog is still null.
				View editView = LayoutInflater.from(context).inflate(R.layout.searching_popup, null);
				if(searchingPopUpDialog == null)
					searchingPopUpDialog = new CommonDialog(context, editView);
				// Shows the current type and group in the popup, or the hint text when no filter
				// is set.
				final TextView productTypeInp = (TextView) searchingPopUpDialog.findViewById(R.id.productTypeInp);
				if(!Utils.isNullOrEmpty(typeId)) {
					productTypeInp.setText(Utils.getProductTypeIdText(typeId));
				} else {
					productTypeInp.setText( getResources().getText(R.string.product_type_tip) );
				}
				final TextView groupInp = (TextView) searchingPopUpDialog.findViewById(R.id.groupInp);
				if(!Utils.isNullOrEmpty(groupId)) {
					groupInp.setText(Utils.getProductGroup(Utils.toIntValue(groupId)));
				} else {
					groupInp.setText( getResources().getText(R.string.sale_type_tip) );
				}
				
				final SeekBar priceBarView = (SeekBar) searchingPopUpDialog.findViewById(R.id.priceBar);
				
				fillCityFacets();
				searchingPopUpDialog.show();
			} else if(R.id.wishBtn == clickedView.getId()) {
		    	// Wish buttons carry their product id as the view tag.
		    	String productId = (String) clickedView.getTag();
		    	wishTourism(productId);
		    } else if(R.id.refreshBtn == clickedView.getId()) {
		    	reloadPage();
		    }
		}
	};
    
	/**
	 * 初始化适配器
	 * @param productsResult
	 */
	private void initAdapter(String productsResult) {
		// A null input gives the adapter a null array; respHandler only calls this with a
		// non-empty string.
		String[] products = null;
		if(productsResult != null) {
			products = productsResult.split(LesConst.OBJECT_SP);
		}
		adapter = new TourismListAdapter( context, products, activityListener );
		adapter.addViews();
	}
	
	/** 
	 * 列出结果 
	 * @param productsResult
	 */
	private void listItems(String productsResult) {
		// Appends one page to the existing adapter, so initAdapter must have run first.
		String[] products = productsResult.split(LesConst.OBJECT_SP);
		adapter.addViews(products);
		adapter.notifyDataSetChanged();
		
		// end
		if(products.length < pageSize) {
			hasMore = false;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView, int _pos, long _id) {
			// The load-more footer is also a list item, so clicks on it are ignored.
			if (clickedView == loadMoreView) {
				return;
			}
			// The product id is read from the row's wish button tag, and the product page is
			// opened with it as "pro_id".
			View tagView = clickedView.findViewById(R.id.wishBtn);
            String productId = (String) tagView.getTag();
            
			Bundle extra = new Bundle();
			extra.putString("pro_id", productId); // pro_id
			
			Intent gotoPage = new Intent(TourismSearchActivity.this, TourismActivity.class);
			gotoPage.putExtras(extra);
			startActivity(gotoPage);
		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter == null) {
			return;
		}
		// With N data rows, the footer sits at index N, so loading starts only when the footer is
		// the last visible row. For example, with 20 rows the footer is at 20 and loadMore(20)
		// fetches from offset 20.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			if (!loading) {
				loading = true;
				loadMore(lastIndex);
			}
		}
	}

	public void loadMore(final int start) {
		// Loads only while the offset is below the server total and the last page was full. For
		// example, with itemCount 45, offset 40 fetches and offset 45 stops.
		if (start < itemCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreResultsHandler.sendMessage(msg);
				}
			}.start();
		} else {
			//end
			loading = false;
		}
	}
	
	/**
     * 重新加载
     */
    private void reloadPage() {
		Bundle extra = new Bundle();
		extra.putString( "key", keyword );
    	if(!Utils.isNullOrEmpty(typeId))
		    extra.putString( "type_id", typeId );
    	if(!Utils.isNullOrEmpty(groupId))
		    extra.putString( "group_id", groupId );
    	if(!Utils.isNullOrEmpty(cityId))
		    extra.putString("city_id", cityId);
    	if(!Utils.isNullOrEmpty(sort))
		    extra.putString("sort", sort);
    	if(!Utils.isNullOrEmpty(price))
		    extra.putString("price", price);
		extra.putString("l", ""+pageSize);
		
		Intent gotoPage = new Intent(TourismSearchActivity.this,
				TourismSearchActivity.class);
		gotoPage.putExtras(extra);
		startActivity(gotoPage);
	}
    
    /**
     * Highlights the clicked group and reloads the results.
     */
    private void searchByGroupId(View clickedView, int icolorId) {
    	// Both groups are reset to their unselected look before the clicked one is highlighted.
    	// Each group box must hold the icon as child 0 and the label as child 1.
    	uncheckGroup(group0BoxView, R.drawable.itype1);
    	uncheckGroup(group1BoxView, R.drawable.itype2);
    	
    	// The group id comes from the clicked view's tag, replacing the value set by the caller.
    	groupId = (String)clickedView.getTag();
    	LinearLayout banner = (LinearLayout) clickedView;
		ImageView iconView = (ImageView) banner.getChildAt(0);
		TextView inp = (TextView) banner.getChildAt(1);
		iconView.setImageDrawable(getResources().getDrawable( icolorId ));
		inp.setTextColor(getResources().getColor(R.color.app_color));

		// Paging is re-enabled and the first page fetched again; respHandler then clears the old
		// rows and resets itemCount.
		hasMore = true;
		PullThread pullDataThread = new PullThread();
		pullDataThread.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
    }
    
    /**
     * Restores a group box's unselected icon and grey label, relying on the same two-child layout
     * as searchByGroupId.
     */
    private void uncheckGroup(LinearLayout group0Box, int icolorId) {
    	ImageView iconView = (ImageView) group0Box.getChildAt(0);
		TextView inp = (TextView) group0Box.getChildAt(1);
		iconView.setImageDrawable(getResources().getDrawable( icolorId));
		inp.setTextColor(getResources().getColor(R.color.middle_grey));
    }

}
