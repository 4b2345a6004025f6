/*
 * Lets a signed-in user view a tourism product's photos and add new ones from the camera or
 * through an album-picking screen. On creation a background thread fetches the product's photo
 * paths and sends them to respHandler, which fills the grid, the count in the title and the large
 * preview. Photos waiting to be sent sit in the static proPhotosBasket, keyed by file path, so
 * they outlive this activity instance. An upload starts when the screen opens with uploading set
 * to YES, when a camera shot is saved, or when finish is pressed. Each upload runs on a new looper
 * thread that shows a loading dialog and runs PhotoUploadTask; on success the basket is cleared
 * and the completion screen opens.
 */
package com.quararo.tourism;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.GridImageAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.util.ImageUtil;
import com.quararo.util.MessageHelper;
import com.quararo.util.PictureUtil;
import com.quararo.webservice.endpoint.tourism.ManageTourismPhotosWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditTourismPhotoActivity extends ActivityBase {
	private final Context context = this;

	/* Passed-in parameters */
	private String groupId;
	private String productId;
	private String cityId;
	public static String proPhotoIds;
	// If photos were uploaded, set YES and post the photos
	private int uploading = LesConst.NO;
	// Photos from Album or Camera waiting to be uploaded
	public static Map<String, String> proPhotosBasket = new LinkedHashMap<String, String>();
	// Concurrent pool, this process will support more threads
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	/* View in page */
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private TextView addPhotoView;
	private TextView editTipView;
	private GridView photosBoxView;
	private Button finishBtnView;
	private ImageView bigPicView;
	public Dialog loadingDialog;
	private CommonDialog addPhotoDialogView;

	/* Argv */
	// Photo paths returned by the web server
	private String[] photosArr;
	// Max upload number of photos
	public static int MAX_PHOTO_COUNT = 9;

	/**
	 * Created on the main thread in onCreate, so the single message from PullThread is handled
	 * there, where views can be updated.
	 */
	private Handler respHandler;

	/* According Camera */
	// Request flag
	private static final int TAKE_PHOTO_REQUEST = 1;
	/**
	 * Set by createImageFile, then used by onActivityResult as the file to write, as the basket
	 * key, and as the file to delete on cancel.
	 */
	private String currentPhotoPath;
	/**
	 * Thumbnail and its JPEG bytes from the most recent camera result; each new result replaces
	 * both.
	 */
	private Bitmap myBitmap;
	private byte[] mContent;

	/**
	 * 
	 * 0. Page for manage product photos; 1. Show GridView for uploaded photos;
	 * 2. Upload photos from Album or take photos through Camera.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_photo);

		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra("group_id");
			productId = intent.getStringExtra("product_id");
			cityId = intent.getStringExtra("city_id");
			// The flag arrives as a string extra and is parsed to an int, with LesConst.NO as the
			// fallback value.
			uploading = Utils.toIntValue(
					intent.getStringExtra("uploading"), LesConst.NO);
		}

		// Back button
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		// Page title
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// Finish button
		finishBtnView = (Button) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		// Set big photo info
		bigPicView = (ImageView) findViewById(R.id.bigPic);
		bigPicView.setOnClickListener(activityListener);

		editTipView = (TextView) findViewById(R.id.editTip);
		// Edit tip for manage photos
		String groupStr = Utils.getTourismGroupText(Utils.toIntValue(groupId));
		// Each "@" in the layout's tip text is replaced with the label for the numeric group id.
		editTipView.setText(editTipView.getText().toString()
				.replace("@", groupStr));

		photosBoxView = (GridView) findViewById(R.id.photosBox);

		// Add photo button
		addPhotoView = (TextView) findViewById(R.id.addPhoto);
		addPhotoView.setOnClickListener(activityListener);

		// Receive the photo records from tourism product API
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int respCode = msg.what;
					Bundle data = msg.getData();
					// msg.what is set by MsgWrapper.wrap in pullData; YES means the photo list was
					// fetched.
					if (respCode == LesConst.YES) {
						// Finally manage the data
						manageProduct(data);
					} else {
						// Only one toast is shown per failure: a 404 message first, then a 500
						// message, else a generic connection notice.
						String errorMsg = msg.getData().getString(
								LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(errorMsg)) {
							Toast.makeText(EditTourismPhotoActivity.this,
									errorMsg, Toast.LENGTH_SHORT).show();
							return;
						}

						errorMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(errorMsg)) {
							Toast.makeText(EditTourismPhotoActivity.this,
									errorMsg, Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(EditTourismPhotoActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
						return;
					}

				} catch (Exception e) {
					// Any exception while handling the response, including while filling the
					// views, ends in this single toast.
					Toast.makeText(EditTourismPhotoActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The fetch runs off the main thread and reports back only through respHandler.
		PullThread pullThread = new PullThread();
		pullThread.start();

		// If photos were uploaded
		if (uploading == LesConst.YES && proPhotosBasket != null
				&& proPhotosBasket.size() > 0) {
			// Runs at the same time as the photo fetch started just above, using whatever paths
			// the basket already holds.
			uploadPhotosRunnable();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown stops new preview loads from being accepted; loads already submitted still
		// finish.
		executorService.shutdown();
	}

	/**
	 * Launch camera
	 */
	private void takePhoto() {
		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The result comes back to onActivityResult under TAKE_PHOTO_REQUEST.
		startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST);

		try {
			// Only records the target path in currentPhotoPath; constructing a File creates
			// nothing on disk.
			createImageFile();// Save path
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Build the path of a new photo file
	 * 
	 * @throws IOException
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	protected File createImageFile() throws IOException {
		// "photo_20130926_163119.jpg"
		String imageFileName = "photo_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".jpg";
		// Names have one-second resolution, so two shots taken in the same second get the same
		// path and basket key, and the second overwrites the first.
		File photoFile = new File(PictureUtil.getAlbumDir(), imageFileName);
		currentPhotoPath = photoFile.getAbsolutePath();
		return photoFile;
	}

	/**
	 * The photo activity return
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Prepare to upload
					Bundle extras = data.getExtras();
					// The capture intent's "data" extra holds the thumbnail bitmap returned by the
					// camera app.
					myBitmap = (Bitmap) extras.get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG quality, so the thumbnail is recompressed
					// with the least loss.
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

					mContent = stream.toByteArray();
					BufferedOutputStream bos;
					// Writes the bytes to currentPhotoPath, creating or replacing the file; the
					// finally block closes the stream even if the write fails.
					bos = new BufferedOutputStream(new FileOutputStream(
							currentPhotoPath));
					try {
						bos.write(mContent);
					} finally {
						bos.close();
					}

					// Temp store current photo
					proPhotosBasket.put(currentPhotoPath, currentPhotoPath);
					// Path is both key and value; the LinkedHashMap keeps insertion order, which
					// becomes the upload order. The upload then starts straight away.
					uploadPhotosRunnable();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as missing extras or a write error, shows a toast; if it
					// happens before the put, the basket is unchanged.
					Toast.makeText(EditTourismPhotoActivity.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// When cancelled, delete the photo and the empty file
				PictureUtil.deleteTempFile(currentPhotoPath);
			}
		}
	}

	/**
	 * Routes clicks by view id to back, finish or the add-photo dialog.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.finishBtn == v.getId()) // Complete for upload
			{
				// Finish uploads only for a logged-in user, and only when the uploading flag is
				// YES and the basket is non-empty; otherwise nothing happens.
				if (AppConst.userState.isLoggedIn()) {

					if (uploading == LesConst.YES && proPhotosBasket != null
							&& proPhotosBasket.size() > 0) {
						uploadPhotosRunnable();
					}
				} else {
					// Log in first
					popupLoginWindow();
				}
			} else if (R.id.addPhoto == v.getId()) // Add photos
			{
				// Photo upload Dialog
				if (addPhotoDialogView == null) {
					// The dialog is built on the first click and reused on later clicks, so its
					// listeners are attached once.
					View viewPhotoLayout = LayoutInflater.from(context)
							.inflate(R.layout.add_photo_panel, null);
					addPhotoDialogView = new CommonDialog(context,
							viewPhotoLayout);

					TextView cameraPhotoView = (TextView) addPhotoDialogView
							.findViewById(R.id.cameraPhoto);
					cameraPhotoView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									addPhotoDialogView.cancel();
									// Take photo
									takePhoto();
								}
							});

					TextView albumPhotoView = (TextView) addPhotoDialogView
							.findViewById(R.id.albumPhoto);
					albumPhotoView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									addPhotoDialogView.cancel();

									// Upload photos, navigate
									Bundle bundle = new Bundle();
									bundle.putString("product_id",
											productId);
									bundle.putString("group_id", groupId);
									bundle.putString("city_id", cityId);
									// The album choice only opens TourismPhotoUploadDirsActivity
									// with the product, group and city ids; no upload starts here.
									Intent intent = new Intent(
											EditTourismPhotoActivity.this,
											TourismPhotoUploadDirsActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
					TextView cancelPhotoView = (TextView) addPhotoDialogView
							.findViewById(R.id.cancelPhoto);
					cancelPhotoView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									addPhotoDialogView.cancel();
								}
							});
				}
				addPhotoDialogView.show();
			}
		}
	};

	/**
	 * One-shot fetch: the message is sent even when pullData caught an exception, so the handler
	 * always reports an outcome.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/*** Pull data ****/
	private void pullData(Message msg) {
		try {
			// Fills msg with the ManageTourismPhotosWS response for productId; the handler reads
			// msg.what and the data bundle.
			MsgWrapper.wrap((new ManageTourismPhotosWS()).request(
					context, productId), msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** Manage product info ****/
	private void manageProduct(Bundle data) {
		// "pro_photos" holds relative photo paths joined by OBJECT_SP; when it is empty the page
		// is left as laid out, with the tip still visible.
		String proPhotoIdsStr = data.getString("pro_photos");
		if (Utils.isNullOrEmpty(proPhotoIdsStr))
			return;

		photosArr = proPhotoIdsStr.split(LesConst.OBJECT_SP);
		// Two paths in the string give photosArr.length 2, so "#" in the title becomes "2". The
		// first path, prefixed with WEBSITE_ROOT, becomes the large preview, and the grid gets the
		// raw paths plus bigPicView.
		pageTitleView.setText(getResources().getString(R.string.edit_photo_tag)
				.replace("#", "" + photosArr.length));

		// Hide edit tip
		editTipView.setVisibility(View.GONE);
		// Set big photo info
		setBigPhotoInfo(LesConst.WEBSITE_ROOT + photosArr[0]);
		// Set the GridView adapter to display all photos
		photosBoxView.setAdapter(new GridImageAdapter(context, photosArr, bigPicView));
	}

	/**
	 * Set big photo info
	 */
	private void setBigPhotoInfo(final String proPhotoUrl) {
		// The view keeps the URL it was asked to show as its tag.
		bigPicView.setTag(proPhotoUrl);
		// Pick up images concurrently
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Download and decode run on a pool thread; the result is cast to
					// BitmapDrawable, and any exception is logged and leaves the preview
					// unchanged.
					final Bitmap bitmap = ((BitmapDrawable) ImageUtil
							.loadImageFromUrl(proPhotoUrl)).getBitmap();
					// The bitmap is handed back to the view's UI thread, since views may only be
					// changed there.
					bigPicView.post(new Runnable() {
						@Override
						public void run() {
							bigPicView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Generate runnable
	 */
	protected void uploadPhotosRunnable() {
		// The worker thread calls Looper.prepare so the dialog, toasts and AsyncTask created in
		// uploadPhotos have a looper to bind to. Looper.loop then blocks, keeping this thread
		// alive until the upload is handled.
		try {
			new Thread() {
				public void run() {
					Looper.prepare();
					uploadPhotos();
					Looper.loop();
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Start uploading
	 */
	private void uploadPhotos() {
		try {
			// Created on the worker thread, using the looper prepared in uploadPhotosRunnable.
			loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
			loadingDialog.show();

			PhotoUploadTask photoUploadTask = new PhotoUploadTask();
			List<String> photoPaths = new ArrayList<String>();
			// Keys are copied into a list in basket order so they can be read by index below.
			for (String path : proPhotosBasket.keySet()) {
				photoPaths.add(path);
			}

			// Up to nine photos are sent, followed by the "0" marker
			int size = proPhotosBasket.size();
			// For three paths this calls execute(p0, p1, p2, "0"), and doInBackground skips the
			// last argument. Sizes from one to nine each have their own branch.
			if (size == 1) {
				photoUploadTask.execute(photoPaths.get(0), "0");
			} else if (size == 2) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						"0");
			} else if (size == 3) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						photoPaths.get(2), "0");
			} else if (size == 4) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						photoPaths.get(2), photoPaths.get(3), "0");
			} else if (size == 5) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						photoPaths.get(2), photoPaths.get(3), photoPaths.get(4),
						"0");
			} else if (size == 6) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						photoPaths.get(2), photoPaths.get(3), photoPaths.get(4),
						photoPaths.get(5), "0");
			} else if (size == 7) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						photoPaths.get(2), photoPaths.get(3), photoPaths.get(4),
						photoPaths.get(5), photoPaths.get(6), "0");
			} else if (size == 8) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						photoPaths.get(2), photoPaths.get(3), photoPaths.get(4),
						photoPaths.get(5), photoPaths.get(6), photoPaths.get(7),
						"0");
			} else if (size == 9) {
				photoUploadTask.execute(photoPaths.get(0), photoPaths.get(1),
						photoPaths.get(2), photoPaths.get(3), photoPaths.get(4),
						photoPaths.get(5), photoPaths.get(6), photoPaths.get(7),
						photoPaths.get(8), "0");
			} else {
				// More than nine paths, or an empty basket, land here: a limit toast is shown, the
				// dialog closes and the looper quits so the worker thread ends.
				Toast.makeText(EditTourismPhotoActivity.this,
						getResources().getString(R.string.photo_max), Toast.LENGTH_SHORT).show();
				loadingDialog.cancel();
				Looper.myLooper().quitSafely();
			}

		} catch (Exception e) {
			// Failures while preparing the task close the dialog and end the worker thread the
			// same way.
			Toast.makeText(EditTourismPhotoActivity.this,
					LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
			Looper.myLooper().quitSafely();
		}
	}

	/**
	 * After uploading: clear the basket and go to the completion page
	 */
	private void uploaded() {
		try {
			// Runs from onPostExecute on the worker thread that created the task. The basket is
			// cleared only on this success path, and the completion screen receives only
			// product_id.
			loadingDialog.cancel();

			// Clear uploaded photos
			proPhotosBasket.clear();
			// Save successfully
			Toast.makeText(EditTourismPhotoActivity.this,
					getResources().getString(R.string.saved), Toast.LENGTH_SHORT)
					.show();

			Bundle bundle = new Bundle();
			bundle.putString("product_id", productId);
			Intent intent = new Intent(EditTourismPhotoActivity.this,
					com.quararo.tourism.CompleteTourismActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

		} catch (Exception e) {
			Toast.makeText(
					EditTourismPhotoActivity.this,
					getResources().getString(R.string.saving_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Upload the photos _ The basic AsyncTask class that upload method defined
	 */
	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		/**
		 * Extra values returned by the post are added to this list by sendParamsPosts.
		 */
		private List<String> resultSet = new ArrayList<String>();
		// Looper of the thread that created this task, quit once the result is handled.
		private final Looper looper = Looper.myLooper();

		@Override
		protected String doInBackground(String... params) {
			List<File> fileSet = new ArrayList<File>();
			// The last argument is skipped, and paths that are not existing regular files are
			// dropped without notice, so the request may carry fewer files than the basket held.
			for (int i = 0; i < params.length - 1; i++) {
				String path = params[i];
				File file = new File(path);
				if (file.isFile()) {
					fileSet.add(file);
				}
			}

			// Attach the logged-in user
			Map<String, String> paramSet = new HashMap<String, String>();
			paramSet.put("pro_id", productId);
			paramSet.put("city_id", cityId);
			// addLoggedUser adds the current user's fields to the same form map as pro_id and
			// city_id.
			addLoggedUser(paramSet);

			// Posts the files and fields to WEB_SERVICE_ROOT plus "/ws/tourism/upl_photos"; the
			// returned string becomes the result passed to onPostExecute.
			return (new MessageHelper(EditTourismPhotoActivity.this))
					.sendParamsPosts(LesConst.WEB_SERVICE_ROOT
							+ "/ws/tourism/upl_photos", fileSet,
							paramSet, resultSet);
		}

		// Before execution
		@Override
		protected void onPreExecute() {
		}

		// After execution
		@Override
		protected void onPostExecute(String result) {
			// A "0" result leads to uploaded(); any other result shows a failure toast and closes
			// the dialog, leaving the basket intact for another try.
			if (result == "0") {
				if (resultSet.size() > 0) {
					String uploadedIds = resultSet.get(0);
				}
				uploaded();
			} else {

				Toast.makeText(EditTourismPhotoActivity.this,
						LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
						.show();
				loadingDialog.cancel();
			}
			// Quitting the captured looper ends Looper.loop in uploadPhotosRunnable, so the worker
			// thread finishes after either outcome.
			looper.quitSafely();
		}

	}

}
