package com.quararo.profile;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.PhotoUploadDirsActivityBase;
import com.quararo.util.TourismAlbumPhotoChildAdapter;

import java.util.ArrayList;

/**
 * Album folders for the user's photos (album entries of ProfileHomeActivity, AddUserPhotoActivity
 * and CompleteProfileActivity). No screen of its own shows a folder's photos, so a folder opens
 * here in the same photo grid as the tourism folders; the chosen photos go into
 * AddUserPhotoActivity.userPhotos, and AddUserPhotoActivity opens with them.
 */
public class UserPhotoUploadDirsActivity extends PhotoUploadDirsActivityBase {

	private TourismAlbumPhotoChildAdapter adapter;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				adapter = null;
				showFolderList();
			} else if (R.id.finishBtn == v.getId()) {
				for (Integer pos : adapter.getSelectItems()) {
					String path = adapter.getItem(pos).toString();
					AddUserPhotoActivity.userPhotos.put(path, path);
				}
				Intent intent = new Intent(UserPhotoUploadDirsActivity.this, AddUserPhotoActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onFolderPicked(String folderName, ArrayList<String> photos) {
		setContentView(R.layout.activity_photo_upload_dir_photos);
		((TextView) findViewById(R.id.pageTitle)).setText(folderName);
		findViewById(R.id.backBtnBox).setOnClickListener(activityListener);
		findViewById(R.id.finishBtn).setOnClickListener(activityListener);
		GridView gridView = (GridView) findViewById(R.id.child_grid);
		adapter = new TourismAlbumPhotoChildAdapter(this, photos, gridView);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// Back from a folder's photos returns to the folder list
		if (adapter != null) {
			adapter = null;
			showFolderList();
		} else {
			super.onBackPressed();
		}
	}
}
