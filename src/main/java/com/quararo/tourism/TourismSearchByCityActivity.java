/*
 * Shows tourism routes for one city named by the "city_id" and "city_name" intent extras. onCreate
 * wires the views, starts a PullThread that fetches the first page, and hands the result to
 * respHandler, which fills the city details panel, the count header and the result rows. Scrolling
 * drives both a sticky banner and paging: onScroll compares the scroll offset with positions
 * measured in onWindowFocusChanged and calls loadMore, whose background thread posts to
 * moreResultsHandler, which appends rows through listItems. The loading and hasMore flags, with
 * itemCount from the first response, stop paging while a request is in flight, after a short page,
 * or once the offset reaches the reported total.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.TourismListAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.util.MyScrollView;
import com.quararo.webservice.endpoint.tourism.SearchTourismWS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路城市查找
 */
public class TourismSearchByCityActivity extends ActivityBase implements MyScrollView.MyOnScrollListener {
    /**
     * Activity used as the context for the adapter, animation, dialog and web service call.
     */
    private final Context context = this;

    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView;

    /**
     * Stays null when the extra is absent, in which case pullData sends no city_id parameter.
     */
    private String cityId; // 地区ID
    private String cityName = ""; // 所选地区名

    private RelativeLayout cityBoxDefaultView;

    /**
     * Total result count from the first successful response. While it is still 0, loadMore never
     * fetches, because no offset is below it.
     */
    private int itemCount = 0;

    private LinearLayout cityDetailsBoxView;
    private ImageView cityPicView;
    private TextView cityDetailsNameView;
    private TextView cityDetailsDescView;

    private TextView resultsHeaderView;
    private LinearLayout resultListView;

    private MyScrollView scrollBoxView;
    private RelativeLayout bannerBoxView; // 滚动时出现
    private RelativeLayout backBtnBoxInnerView;
    private RelativeLayout backBtnBoxHeaderView;
    private TextView cityNameView;

    /**
     * respHandler receives the first page and moreResultsHandler each appended page. Both are
     * created in onCreate, and their handleMessage bodies update views.
     */
    private Handler respHandler;
    private Handler moreResultsHandler;
    private View loadMoreView;

    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ImageView refreshBtnView;

    private TourismListAdapter adapter;

    /**
     * Both are measured in onWindowFocusChanged and stay 0 until the window first gains focus.
     */
    private int bannerLayoutTop; // 大图距离顶部高
    private int bannerLayoutHeight; // 大图高
    /**
     * Together with ROW_HEIGHT this estimates where the loaded rows end. With the list top at 600
     * and 10 rows, the estimate is 600 + 10 * 300 = 3600 px.
     */
    private int RESULTS_LIST_TOP = 0; // 结果集距离顶部高
    private final int ROW_HEIGHT = 300; // 结果行高

    /**
     * hasMore turns false after a page shorter than the page size. loading is true while a
     * loadMore thread is running.
     */
    private boolean hasMore = true;
    private boolean loading = false;

    /**
     * Shown right after the pull thread starts and cancelled by respHandler.
     */
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products_search_by_city);
        
        // 获取传值
        Intent intent = getIntent();
        if (null != intent) {
            cityId = intent.getStringExtra("city_id");
            cityName = intent.getStringExtra("city_name");
        }

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        pageTitleView.setText(cityName);

        bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
        bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
        initBanner();
        // 关闭广告
        shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
        shutAdsBtnView.setOnClickListener(rootActivityListener);

        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        cityBoxDefaultView = (RelativeLayout) findViewById(R.id.cityBoxDefault);

        scrollBoxView = (MyScrollView) findViewById(R.id.scrollBox);
        scrollBoxView.setOnScrollListener(this); // 滚动事件监听

        backBtnBoxInnerView = (RelativeLayout) findViewById(R.id.backBtnBoxInner);
        backBtnBoxInnerView.setOnClickListener(activityListener);

        backBtnBoxHeaderView = (RelativeLayout) findViewById(R.id.backBtnBoxHeader);
        backBtnBoxHeaderView.setOnClickListener(activityListener);

        cityNameView = (TextView) findViewById(R.id.cityName);
        cityNameView.setText(cityName);

        cityDetailsBoxView = (LinearLayout) findViewById(R.id.cityDetailsBox);
        cityPicView = (ImageView) findViewById(R.id.cityPic);
        cityDetailsNameView = (TextView) findViewById(R.id.cityDetailsName);
        cityDetailsNameView.setText(cityName);
        cityDetailsDescView = (TextView) findViewById(R.id.cityDetailsDesc);

        resultsHeaderView = (TextView) findViewById(R.id.resultsHeader);

        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
        resultListView = (LinearLayout) findViewById(R.id.resultList);

        loadMoreView = findViewById(R.id.loadingMore);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // The spinner animation starts once here; afterwards loadMoreView is only shown and
        // hidden.
        loadMoreView.findViewById(R.id.loadingImg).startAnimation(animation); // 开始动画

        bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);

        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try { // 响应消息
                    loadingDialog.cancel(); // 关闭dialog

                    if (AppConst.SHOW_ADS) {
                        bannerContainerBoxView.setVisibility(View.VISIBLE);
                    }

                    int code = msg.what;
                    Bundle data = msg.getData();

                    // On success the city meta, count and first page replace whatever the screen
                    // showed before.
                    if (LesConst.YES == code) { // 响应成功
                        String cityMeta = data.getString("city_meta");
                        parseCityMeta(cityMeta);

                        // itemCount is the upper bound that loadMore checks offsets against. The
                        // header below substitutes Utils.getMin10Times(itemCount) for the "#" in
                        // its string resource.
                        itemCount = Utils.toIntValue(data.getString(AppConst.RESULT_COUNT));

                        // 显示结果头部
                        resultsHeaderView.setText(getResources().getString(R.string.browse_tourism_count_tag).replace("#", Utils.getMin10Times(itemCount)));
                        resultsHeaderView.setVisibility(View.VISIBLE);

                        // Existing rows are removed first so that a repeated response does not
                        // duplicate rows.
                        if (null != adapter) {
                            adapter.removeAllViews(); // 移除所有节点
                            resultListView.invalidate();
                        }

                        String items_obj_list = data.getString(AppConst.RESULT_LIST);
                        // An empty list shows DATA_EMPTY and hides the refresh button. The
                        // connection-failure branch below leaves the refresh button as it was.
                        if (Utils.isNullOrEmpty(items_obj_list)) { // 未能获取数据
                            loadFailedTextView.setText(LesConst.DATA_EMPTY);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                            refreshBtnView.setVisibility(View.GONE);
                        } else { // 能获取数据
                            loadFailedBoxView.setVisibility(View.GONE);
                            initAdapter(items_obj_list); // 初始化adapter
                        }
                    } else { // 未能成功响应，提示用户连接异常
                        loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                        loadFailedBoxView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Any exception raised while filling the screen, including from parseCityMeta,
                    // shows DATA_UNLOADED instead.
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }

        };

        moreResultsHandler = new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    loadMoreView.setVisibility(View.GONE);
                    // loading is cleared before the result is checked, so after a failure or an
                    // empty page a later scroll can request again.
                    loading = false;

                    int code = msg.what;
                    Bundle data = msg.getData();

                    if (LesConst.YES == code) { // 响应成功
                        String items_obj_list = data.getString(AppConst.RESULT_LIST);
                        // An empty page appends nothing and leaves hasMore unchanged, so paging is
                        // then limited only by itemCount.
                        if (!Utils.isNullOrEmpty(items_obj_list)) {
                            listItems(items_obj_list);
                            resultListBoxView.postInvalidate();
                        }
                    } else { // 未能成功响应，提示用户连接异常
                        Toast.makeText(TourismSearchByCityActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(TourismSearchByCityActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The first page is fetched off the main thread, and the result arrives through
        // respHandler.
        PullThread pullThread = new PullThread();
        pullThread.start();

        // 创建dialog
        loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
        loadingDialog.show();
    }

    /**
     * Always requests from offset 0.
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
     * Builds the request as city_id (only when present), s = the start offset and l = the page
     * size from userState, then copies the response into msg. If anything throws, the trace is
     * printed and msg is sent unchanged, with its default what value.
     */
    private void pullData(Message msg, int from) {
        try { // 获取响应数据并封装
            // LinkedHashMap keeps the parameters in insertion order.
            Map params = new LinkedHashMap<>(); // 封装参数
            if (!Utils.isNullOrEmpty(cityId)) {
                params.put("city_id", "" + cityId);
            }
            params.put("s", "" + from);
            params.put("l", "" + AppConst.userState.getResultPageSize());
            MsgWrapper.wrap(new SearchTourismWS().request(context, params), msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  解析城市详情
     * @param cityMeta
     */
    private void parseCityMeta(String cityMeta) {
        if (Utils.isNullOrEmpty(cityMeta)) {
            return;
        }
        // The meta is a VALUE_SP-separated record in which field 2 is the picture URL and field 3
        // a UTF-8-encoded description; fields 0 and 1 are not read. A record with fewer than four
        // fields throws here, and respHandler catches it.
        String[] profile = cityMeta.split(LesConst.VALUE_SP);
        String picUrl = profile[2];
        String desc = Utils.decodeUTF8(profile[3]).trim();

        // The placeholder box is swapped for the details box only when meta is present.
        cityBoxDefaultView.setVisibility(View.GONE);
        cityDetailsBoxView.setVisibility(View.VISIBLE);
        loadImage(cityPicView, picUrl);
        cityDetailsDescView.setText(desc);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter(String resultList) {
        // A null list passes a null array to the adapter. respHandler calls this only with a
        // non-empty string.
        String[] items_obj_list = null;
        if (resultList != null) {
            items_obj_list = resultList.split(LesConst.OBJECT_SP);
        }

        // A new adapter replaces the previous one, and its rows fill indexes 0 to n-1 of the list.
        adapter = new TourismListAdapter(context, items_obj_list, activityListener);
        adapter.addViews();

        // 向结果列表填充结果节点
        List<View> rowList = adapter.getItems();

        if (null != rowList && rowList.size() > 0) {
            for (int i = 0; i < rowList.size(); i++) {
                View view = rowList.get(i);

                // 添加行监听
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product id is read from the wish button's tag, the same value that
                        // activityListener uses for favouriting.
                        String pro_id = (String) v.findViewById(R.id.wishBtn).getTag();
                        Bundle data = new Bundle();
                        data.putString("pro_id", pro_id);
                        Intent intent = new Intent(TourismSearchByCityActivity.this, TourismActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                });

                Button wishBtnView = (Button) view.findViewById(R.id.wishBtn);
                // The button has its own listener, so tapping it favourites the route instead of
                // opening the row.
                wishBtnView.setOnClickListener(activityListener); // 添加监听

                resultListView.addView(view, i);
            }
        }
    }

    /**
     * 向结果集追加节点
     *
     * @param resultList
     */
    private void listItems(String resultList) {
        // The adapter accumulates rows, and getItems returns all of them, including rows already
        // shown.
        String[] items_obj_list = resultList.split(LesConst.OBJECT_SP);
        adapter.addViews(items_obj_list); // 初始化结果节点

        // 向结果列表填充结果节点
        List<View> rowList = adapter.getItems();

        if (null != rowList && rowList.size() > 0) {
            // Rows below count are already attached and are skipped. With 20 shown and 30 in the
            // adapter, rows 20 to 29 are appended at indexes 20 to 29.
            int count = resultListView.getChildCount();

            for (int i = 0; i < rowList.size() - count; i++) {
                View view = rowList.get(count + i);

                // 添加行监听
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pro_id = (String) v.findViewById(R.id.wishBtn).getTag();
                        Bundle data = new Bundle();
                        data.putString("pro_id", pro_id);
                        Intent intent = new Intent(TourismSearchByCityActivity.this, TourismActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                });

                Button wishBtnView = (Button) view.findViewById(R.id.wishBtn);
                wishBtnView.setOnClickListener(activityListener); // 添加监听

                resultListView.addView(view, (count + i));
            }
        }

        // A page shorter than the page size ends paging. For example, with a page size of 10, a
        // page of 7 sets hasMore to false.
        if (items_obj_list.length < AppConst.userState.getResultPageSize()) {
            // 数据项小于页面容量
            hasMore = false;
        }
    }

    @Override
    protected void reloadPage() {
        // Starts a fresh instance with the same city extras, which fetches again from offset 0.
        // This instance is not finished here.
        Bundle data = new Bundle();
        if (!Utils.isNullOrEmpty(cityId)) {
            data.putString("city_id", cityId);
        }
        data.putString("city_name", cityName);
        data.putString("l", "" + pageSize);
        Intent intent = new Intent(TourismSearchByCityActivity.this, TourismSearchByCityActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sizes are read on gaining focus because views have no measured height or position before
        // layout.
        if (hasFocus) {
            bannerLayoutHeight = cityDetailsBoxView.getHeight();
            bannerLayoutTop = cityDetailsBoxView.getTop();

            RESULTS_LIST_TOP = resultListView.getTop();
        }
    }

    @Override
    public void onScroll(int posY) {
        // The sticky banner appears once the scroll passes the bottom of the city details box.
        // With a top of 200 and a height of 400, that is at 600.
        if (posY >= (bannerLayoutTop + bannerLayoutHeight)) {
            showBannerBox();
        } else {
            removeBannerBox();
        }

        int count = resultListView.getChildCount();

        // 滚动超过已加载的行时，预加载
        if (posY > (RESULTS_LIST_TOP + count * ROW_HEIGHT)) {
            loadMore(count);
        }
    }

    /**
     * 滚动时出现banner
     */
    private void showBannerBox() {
        bannerBoxView.setVisibility(View.VISIBLE);
    }

    /**
     * 滚动时删除banner
     */
    private void removeBannerBox() {
        bannerBoxView.setVisibility(View.GONE);
    }

    /**
     * 预加载更多结果
     *
     * @param from 从第几条之后加载
     */
    public void loadMore(final int from) {
        // Only one page request may run at a time.
        if (loading) {
            return;
        }

        // With itemCount 25, an offset of 20 loads; once 30 rows are shown, nothing more is
        // requested.
        if (from < itemCount && hasMore) { // 有更多结果时加载
            loadMoreView.setVisibility(View.VISIBLE);
            loading = true;

            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    pullData(msg, from);
                    moreResultsHandler.sendMessage(msg);
                }
            }.start();
        } else {
            loading = false;
        }
    }

    /**
     * 点击监听
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The three back buttons (toolbar, details box and sticky header) all leave the
            // screen.
            if (R.id.backBtnBox == v.getId() || R.id.backBtnBoxInner == v.getId() || R.id.backBtnBoxHeader == v.getId()) {
                back();
            } else if (R.id.wishBtn == v.getId()) { // 收藏/取消
                // The button's tag holds the product id that wishTourism acts on.
                String pro_id = (String) v.getTag();
                wishTourism(pro_id);
            } else if (R.id.refreshBtn == v.getId()) { // 重新加载
                reloadPage();
            }
        }

    };

}
