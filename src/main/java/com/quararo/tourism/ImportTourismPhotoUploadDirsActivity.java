package com.quararo.tourism;

import com.quararo.activity.base.PhotoUploadDirsActivityBase;

import java.util.ArrayList;

/**
 * Album folders for an imported listing's photos (ImportTourismPhotoActivity's album entry); a
 * folder opens ImportTourismPhotoUploadDirPhotosActivity.
 */
public class ImportTourismPhotoUploadDirsActivity extends PhotoUploadDirsActivityBase {

	@Override
	protected void onFolderPicked(String folderName, ArrayList<String> photos) {
		openFolder(ImportTourismPhotoUploadDirPhotosActivity.class, folderName, photos);
	}
}
