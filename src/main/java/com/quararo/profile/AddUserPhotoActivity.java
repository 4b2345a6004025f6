/*
 * Lets the user build a list of up to MAX_PHOTO_COUNT photos and then submit them. The file paths
 * are kept in the static userPhotos map, so they survive beyond one instance of this activity. The
 * picker opens a dialog: one option opens the album screen, the other starts the camera. A camera
 * result is written as a JPEG to the path chosen by createImageFile, added to the map, and the
 * grid is redrawn by listPhotos. Tapping a thumbnail opens the gallery editor at that position,
 * and submit moves to the profile home with an uploading flag.
 */
package com.quararo.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.util.ImageUtil;
import com.quararo.util.PictureUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddUserPhotoActivity extends ActivityBase {
	public static String userPhotoIds;
	/**
	 * Insertion order is kept, so the grid shows photos in the order they were added and each
	 * thumbnail's tag matches its position here; the key and the value are both the file path.
	 */
	public static Map<String, String> userPhotos = new LinkedHashMap<String, String>();
	/**
	 * Only camera capture checks this limit; it is refused with a toast once the map holds this
	 * many entries.
	 */
	public static int MAX_PHOTO_COUNT = 9;

	private final Context context = this;
	private final static int PHOTO_WIDTH = 100;
	private final static int PHOTO_HEIGHT = 100;
	/**
	 * Static, so it is measured only on the first onCreate in the process and reused afterwards.
	 */
	private static int windowWidth = 0;

	private ImageView backBtnView;
	private LinearLayout photosInsertedBoxView;
	private ImageView picPickerView;
	private Button submitView;

	private static final int TAKE_PHOTO_REQUEST = 1;
	/**
	 * Set by createImageFile just after the camera is launched and read when its result arrives in
	 * onActivityResult.
	 */
	private String currentPhotoPath;
	private CommonDialog insertsDialogView;
	private byte[] mContent;
	private Bitmap myBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_photo);
		if (windowWidth == 0) {
			windowWidth = Utils.getWindowWidth(this);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);

		picPickerView = (ImageView) findViewById(R.id.picPicker);
		picPickerView.setOnClickListener(activityListener);
		photosInsertedBoxView = (LinearLayout) findViewById(R.id.photosInsertedBox);
		// Shows any photos already in the static map when the screen opens.
		listPhotos();
	}

	private void popupInsertPicDialog() {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View yourView = inflater.inflate(R.layout.inserts_box, null);
		// The dialog and its click listeners are built only on the first call and reused after
		// that.
		if (insertsDialogView == null) {
			insertsDialogView = new CommonDialog(context, yourView);
			TextView picsView = (TextView) yourView.findViewById(R.id.pic);
			picsView.setOnClickListener(activityListener);
			TextView cameraView = (TextView) yourView.findViewById(R.id.camera);
			cameraView.setOnClickListener(activityListener);
		}
		insertsDialogView.show();
	}

	// Lays out the photo thumbnails three per row, with a shorter last row for the remainder
	private void listPhotos() {
		photosInsertedBoxView.removeAllViews();
		// Copies the keys into a list so photos can be reached by index; that index becomes each
		// thumbnail's tag.
		List<String> list = new ArrayList<String>();
		Iterator<String> it = AddUserPhotoActivity.userPhotos.keySet()
				.iterator();
		while (it.hasNext()) {
			list.add(it.next());
		}
		if (list.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);

			// For example, 7 photos give rowForFull 2 and rowRemain 1: rows 0 and 1 hold indexes 0
			// to 5, and a one-column row holds index 6.
			int rowForFull = list.size() / 3;
			int rowRemain = list.size() % 3;
			View rowView;
			int i = 0;
			while (i < rowForFull) {
				rowView = inflater.inflate(R.layout.row_3cols_box, null);
				int index = i * 3;
				while (index < (i + 1) * 3 && index < list.size()) {
					ImageView targetView = null;
					// The column comes from index % 3, so index 4 goes to itemPhoto2 of row 1.
					switch (index % 3) {
					case 0:
						targetView = (ImageView) rowView
								.findViewById(R.id.itemPhoto1);
						break;
					case 1:
						targetView = (ImageView) rowView
								.findViewById(R.id.itemPhoto2);
						break;
					case 2:
						targetView = (ImageView) rowView
								.findViewById(R.id.itemPhoto3);
						break;
					}
					targetView
							.setImageBitmap(ImageUtil.zoomBitmap(
									Utils.decodeFile((list.get(index))),
									PHOTO_WIDTH, PHOTO_HEIGHT));
					// The click handler reads this tag back and passes it on as the position.
					targetView.setTag(index);
					targetView.setOnClickListener(activityListener);
					index++;
				}
				photosInsertedBoxView.addView(rowView, i);
				i++;
			}

			if (rowRemain == 1) {
				rowView = inflater.inflate(R.layout.row_1cols_box, null);
				ImageView targetView = (ImageView) rowView
						.findViewById(R.id.itemPhoto1);
				targetView.setImageBitmap(ImageUtil.zoomBitmap(
						Utils.decodeFile((list.get(list.size() - 1))),
						PHOTO_WIDTH, PHOTO_HEIGHT));
				targetView.setTag(list.size() - 1);
				targetView.setOnClickListener(activityListener);
				// Inserted at position rowForFull, so the short row always comes after all full
				// rows.
				photosInsertedBoxView.addView(rowView, rowForFull);
			} else if (rowRemain == 2) {
				rowView = inflater.inflate(R.layout.row_2cols_box, null);
				Bitmap bitmap1 = ImageUtil.zoomBitmap(
						Utils.decodeFile((list.get(list.size() - 2))),
						PHOTO_WIDTH, PHOTO_HEIGHT);

				ImageView imageView = (ImageView) rowView
						.findViewById(R.id.itemPhoto1);
				imageView.setImageBitmap(bitmap1);
				imageView.setTag(list.size() - 2);
				imageView.setOnClickListener(activityListener);
				Bitmap bitmap2 = ImageUtil.zoomBitmap(
						Utils.decodeFile((list.get(list.size() - 1))),
						PHOTO_WIDTH, PHOTO_HEIGHT);
				ImageView imageView2 = (ImageView) rowView
						.findViewById(R.id.itemPhoto2);
				imageView2.setImageBitmap(bitmap2);
				imageView2.setTag(list.size() - 1);
				imageView2.setOnClickListener(activityListener);
				photosInsertedBoxView.addView(rowView, rowForFull);
			}
		}
	}

	/**
	 * One listener serves the main views, the dialog items and every thumbnail, and it branches on
	 * the view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.picPicker == v.getId()) {
				popupInsertPicDialog();
			} else if (R.id.pic == v.getId()) {
				insertsDialogView.cancel();
				Intent intent = new Intent(AddUserPhotoActivity.this,
						UserPhotoUploadDirsActivity.class);
				AddUserPhotoActivity.this.startActivity(intent);
			} else if (R.id.camera == v.getId()) {
				insertsDialogView.cancel();
				if (userPhotos.size() < MAX_PHOTO_COUNT)
					takePhoto();
				else
					Toast.makeText(
							AddUserPhotoActivity.this,
							AddUserPhotoActivity.this.getResources().getString(
									R.string.photo_max), Toast.LENGTH_SHORT)
							.show();
			} else if (R.id.itemPhoto1 == v.getId()
					|| R.id.itemPhoto2 == v.getId()
					|| R.id.itemPhoto3 == v.getId()) {
				// The tag is the Integer index set in listPhotos, sent as a string under "pos".
				String key = v.getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("pos", key);
				Intent intent = new Intent(AddUserPhotoActivity.this,
						EditUserPhotoGalleryActivity.class);
				intent.putExtras(bundle);
				AddUserPhotoActivity.this.startActivity(intent);
			} else if (R.id.submit == v.getId()) {
				Bundle bundle = new Bundle();
				// Concatenating with an empty string turns the constant into the string value the
				// bundle needs.
				bundle.putString("uploading", LesConst.YES + "");
				Intent intent = new Intent(AddUserPhotoActivity.this,
						ProfileHomeActivity.class);
				intent.putExtras(bundle);
				AddUserPhotoActivity.this.startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bundle extras = data.getExtras();
					// With no output location in the capture intent, the camera returns its image
					// as a Bitmap in the "data" extra.
					myBitmap = (Bitmap) extras.get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is re-encoded as JPEG at quality 100 before being written to the
					// path chosen in createImageFile.
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					mContent = baos.toByteArray();
					OutputStream output = new BufferedOutputStream(
							new FileOutputStream(currentPhotoPath));
					try {
						output.write(mContent);
					} finally {
						// Closing in finally releases the file even when write fails; the
						// exception then reaches the catch below and shows the saving-failed
						// toast.
						output.close();
					}

					// The path is added only after the write succeeds; a second capture with the
					// same path overwrites the existing entry instead of adding one.
					userPhotos.put(currentPhotoPath, currentPhotoPath);
					listPhotos();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddUserPhotoActivity.this,
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				// When the capture is cancelled or fails, the file at the reserved path is
				// removed.
				PictureUtil.deleteTempFile(currentPhotoPath);
			}
		}
	}

	private void takePhoto() {
		Intent intent_capture_image = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// createImageFile runs right after launch, and the result is delivered later, so the path
		// is already set when onActivityResult reads it; if it throws, only a stack trace is
		// printed and currentPhotoPath keeps its earlier value.
		startActivityForResult(intent_capture_image, TAKE_PHOTO_REQUEST);

		try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected File createImageFile() throws IOException {
		// The timestamp has one-second resolution, so two captures in the same second get the same
		// file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		// Only builds the path; nothing is created on disk until onActivityResult writes the
		// bytes.
		File imageFile = new File(PictureUtil.getAlbumDir(), imageFileName);
		currentPhotoPath = imageFile.getAbsolutePath();
		return imageFile;
	}
}
