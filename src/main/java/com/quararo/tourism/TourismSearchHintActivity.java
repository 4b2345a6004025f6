/*
 * Search entry screen: as the user types, the text is echoed into a tappable search row, and that
 * row and the suggestions box are visible only while the input is non-empty. Tapping the row opens
 * TourismSearchActivity with the trimmed key and the page size; the back and cancel buttons both
 * leave through back().
 */
package com.quararo.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.assistant.Utils;

/**
 * 线路搜索hint
 */
public class TourismSearchHintActivity extends ActivityBase {
	private RelativeLayout searchRowBoxView;

	private TextView searchRowView;

	private EditText searchInpView;

	private LinearLayout searchSuggestsBoxView;

	private ImageView backBtnView;

	private TextView cancelBtnView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tourism_search_hint);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);

		initBanner();

		// 关闭广告
		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);

        // The ad container is shown only when ads are enabled.
        if (AppConst.SHOW_ADS) {
            bannerContainerBoxView.setVisibility(View.VISIBLE);
        }

		searchRowBoxView = (RelativeLayout) findViewById(R.id.searchRowBox);
		searchRowBoxView.setOnClickListener(activityListener);

		searchRowView = (TextView) findViewById(R.id.searchRow);

		searchSuggestsBoxView = (LinearLayout) findViewById(R.id.searchSuggestsBox);

		searchInpView = (EditText) findViewById(R.id.searchInp);
		searchInpView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Visibility is judged on the untrimmed text, so input of only spaces still shows
				// the row, but tapping it does nothing because the click handler trims.
				String key = searchInpView.getText().toString();
				searchRowView.setText(key);
				if (Utils.isNullOrEmpty(key)) {
					searchRowBoxView.setVisibility(View.GONE);
					searchSuggestsBoxView.setVisibility(View.GONE);
				} else {
					searchRowBoxView.setVisibility(View.VISIBLE);
					searchSuggestsBoxView.setVisibility(View.VISIBLE);
				}
			}
		});

		cancelBtnView = (TextView) findViewById(R.id.cancelBtn);
		cancelBtnView.setOnClickListener(activityListener); // 取消返回
	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId() || R.id.cancelBtn == v.getId()) { // 取消返回
				back();
			} else if (R.id.searchRowBox == v.getId()) { // 点击搜索行，搜索
				// Whitespace-only input trims to empty and returns without searching.
				String key = searchInpView.getText().toString().trim();
				if (Utils.isNullOrEmpty(key)) {
					return;
				}
				Bundle data = new Bundle();
				data.putString("key", key);
				// The page size travels as the string extra "l", alongside the search key.
				data.putString("l", "" + pageSize);
				Intent intent = new Intent(TourismSearchHintActivity.this, TourismSearchActivity.class);
				intent.putExtras(data);
				startActivity(intent);
			}
		}

	};

}
