package com.quararo.tourism;

import com.quararo.activity.base.PhotoUploadDirsActivityBase;

import java.util.ArrayList;

/**
 * Album folders for a listing's photos (EditTourismPhotoActivity's album entry, which passes
 * product_id, group_id and city_id); a folder opens TourismPhotoUploadDirPhotosActivity.
 */
public class TourismPhotoUploadDirsActivity extends PhotoUploadDirsActivityBase {

	@Override
	protected void onFolderPicked(String folderName, ArrayList<String> photos) {
		openFolder(TourismPhotoUploadDirPhotosActivity.class, folderName, photos);
	}
}
