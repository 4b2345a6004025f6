package com.quararo.activity.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quararo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Album folder picker shared by the user and tourism photo uploads: lists the folders holding
 * images on the device's storage (MediaStore's images and the public Pictures and DCIM folders),
 * each with its name and number of images. A tap hands the folder's name and image paths to
 * onFolderPicked.
 */
public abstract class PhotoUploadDirsActivityBase extends ActivityBase {

	private static final int READ_IMAGES_REQUEST = 1;

	/** Image paths by folder path, in folder path order. */
	private TreeMap<String, ArrayList<String>> folders = new TreeMap<String, ArrayList<String>>();

	/** What a tap on a folder does. */
	protected abstract void onFolderPicked(String folderName, ArrayList<String> photos);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFolderList();

		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, READ_IMAGES_REQUEST);
		}
		loadFolders();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == READ_IMAGES_REQUEST && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadFolders();
		}
	}

	/** Shows the folder list (again). */
	protected void showFolderList() {
		setContentView(R.layout.activity_photo_upload_dirs);
		findViewById(R.id.backBtnBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		final List<String> dirs = new ArrayList<String>(folders.keySet());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String dir : dirs) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", new File(dir).getName());
			row.put("count", folders.get(dir).size() + "张");
			rows.add(row);
		}
		ListView dirListView = (ListView) findViewById(R.id.dirList);
		dirListView.setEmptyView(findViewById(R.id.noDirs));
		dirListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "count" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String dir = dirs.get(position);
				onFolderPicked(new File(dir).getName(), new ArrayList<String>(folders.get(dir)));
			}
		});
	}

	/**
	 * Starts the folder's photo screen with the extras it reads: folder_name, data (the image
	 * paths) and the ids this screen was given (product_id, group_id / type_id, city_id).
	 */
	protected void openFolder(Class<?> photosActivity, String folderName, ArrayList<String> photos) {
		Intent intent = new Intent(this, photosActivity);
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		intent.putExtra("folder_name", folderName);
		intent.putStringArrayListExtra("data", photos);
		startActivity(intent);
	}

	private void loadFolders() {
		new Thread() {
			public void run() {
				final TreeMap<String, ArrayList<String>> found = findPhotoFolders();
				runOnUiThread(new Runnable() {
					public void run() {
						folders = found;
						// Only while the list is on screen (a subclass may show a folder here)
						if (findViewById(R.id.dirList) != null) {
							showFolderList();
						}
					}
				});
			}
		}.start();
	}

	private TreeMap<String, ArrayList<String>> findPhotoFolders() {
		Set<String> paths = new TreeSet<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					paths.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);

		TreeMap<String, ArrayList<String>> found = new TreeMap<String, ArrayList<String>>();
		for (String path : paths) {
			String dir = new File(path).getParent();
			if (!found.containsKey(dir)) {
				found.put(dir, new ArrayList<String>());
			}
			found.get(dir).add(path);
		}
		return found;
	}

	private static void collectImages(File dir, Set<String> paths) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				collectImages(file, paths);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}
}
