package com.quararo.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Where the app keeps the photos it takes or saves: the device's shared pictures directory.
 */
public class PictureUtil {

	/** The pictures directory on external storage, created when it is missing. */
	public static File getAlbumDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** A new, time-stamped file name (no directory) for a photo to be saved. */
	public static String createImageFile() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return "photo_" + timeStamp + ".jpg";
	}

	/** Deletes the file at path, if there is one; a null or empty path is ignored. */
	public static void deleteTempFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
