/*
 * Shows one photo from the shared photo map full screen, picked by the "pos" extra, and lets the
 * user delete it. onCreate reads the position, binds the views, titles the page "position /
 * count", then parsePhotoInfo loads the photo at that position in the map's key order. All clicks
 * go through activityListener: the back views leave, the delete box opens a confirm dialog, and
 * confirming removes the entry at the same position and opens AddUserPhotoActivity. Tapping the
 * picture shows or hides the banner.
 */
package com.quararo.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditUserPhotoGalleryActivity extends ActivityBase {

	private final Context context = this;

	/**
	 * Holds the same map object as AddUserPhotoActivity.userPhotos, so a removal here is seen
	 * through that field too; each key is what parsePhotoInfo hands to Utils.decodeFile.
	 */
	private Map<String, String> userPhotos = AddUserPhotoActivity.userPhotos;
	/**
	 * Zero-based index into the map's key iteration order; showing and deleting both walk that
	 * order, so they pick the same entry.
	 */
	private int pos = 0;

	private RelativeLayout bannerBoxView;
	private RelativeLayout delPicBoxView;
	
	private RelativeLayout backBtnBoxView;
	private ImageView backBtnView;
	private TextView pageTitleView;

	private ImageView bigPicView;
	private CommonDialog delComfirmDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photo_edit_gallery);

		Intent intent = getIntent();
		if (intent != null) {
			// pos stays 0, the first photo, when there is no intent; 0 is also the fallback passed
			// to Utils.toIntValue.
			pos = Utils.toIntValue(intent.getStringExtra("pos"), 0);
		}
		
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// The title is one-based: pos 2 in a map of 5 photos gives "3 / 5".
		pageTitleView.setText((pos + 1) + " / " + userPhotos.size());
		
		delPicBoxView = (RelativeLayout) findViewById(R.id.delPicBox);
		delPicBoxView.setOnClickListener(activityListener);
		bigPicView = (ImageView) findViewById(R.id.bigPic);
		bigPicView.setOnClickListener(activityListener);

		parsePhotoInfo();
	}

	private void parsePhotoInfo() {
		// The keys are copied into a list so the one at pos can be taken by index.
		List<String> strList = new ArrayList<String>();
		for (String str : userPhotos.keySet()) {
			strList.add(str);
		}
		Bitmap bitmap = Utils.decodeFile(strList.get(pos));
		maxZoom(bitmap);
		// maxZoom and center run on the new bitmap before the matrix and the bitmap are set on the
		// view.
		center(bigPicView, bitmap, true, true);
		bigPicView.setImageMatrix(matrix);
		bigPicView.setImageBitmap(bitmap);
	}

	private void popupComfirmDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View conFirm = inflater.inflate(R.layout.confirm_del, null);
		// The dialog is built once, from the first inflated view; later calls reuse it and only
		// rebind the title and button listeners.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, conFirm);
		}
		TextView tv = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		tv.setText(getResources().getString(R.string.remove_pic_confirm));

		tv = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		tv.setOnClickListener(activityListener);
		tv = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		tv.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}

	private OnClickListener activityListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId() || R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.delPicBox == v.getId()) {
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				delComfirmDialogView.cancel();
				if (userPhotos.size() > 0) {
					// find the key of the photo shown at the current position
					int i = 0;
					String index = null;
					// Counts keys until the count equals pos; if pos is past the last key, index
					// stays null and nothing is removed.
					for (String key : userPhotos.keySet()) {
						if (i == pos) {
							index = key;
							break;
						} else {
							i++;
						}
					}
					if (index != null) {
						userPhotos.remove(index);
					}
				}
				// Runs after the removal, so AddUserPhotoActivity shares a map that no longer
				// holds the deleted photo.
				Intent intent = new Intent(EditUserPhotoGalleryActivity.this, AddUserPhotoActivity.class);
				startActivity(intent);
			} else if (R.id.bigPic == v.getId()) {
				if (bannerBoxView.getVisibility() == View.VISIBLE) {
					// INVISIBLE hides the banner but keeps its space in the layout.
					bannerBoxView.setVisibility(View.INVISIBLE);
				} else {
					bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
