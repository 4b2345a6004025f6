/*
 * Completes the user's profile with a phone number and a profile photo. The save button is visible
 * only while the phone field has text. Save sends the phone on a worker thread, and postHandler
 * handles the reply: on success it stores the phone in AppConst.userState and moves on to
 * AddTourismActivity. The photo picker, for logged-in users, offers camera, album or cancel. A
 * camera photo is written to uploadingPhotoFilePath and uploaded by PhotoUploadTask, started from
 * a thread with its own Looper; on success the returned URL is shown and saved in the user state.
 * Both flows share loadingDialog.
 */
package com.quararo.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.util.MessageHelper;
import com.quararo.util.PictureUtil;
import com.quararo.webservice.endpoint.profile.CompleteProfileInfoWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompleteProfileActivity extends ActivityBase {

	private final Context context = this;
	/**
	 * Shown by save and by uploadPhotosRunnable, and cancelled by postHandler or by
	 * PhotoUploadTask, so one field serves both flows.
	 */
	public Dialog loadingDialog;

	private String from;
	private RelativeLayout backBtnBoxView;
	private TextView saveBtnView;
	private ImageView userPhotoView;
	private Button userPhotoPickerView;
	private EditText phoneInpView;

	/**
	 * Set by createImageFile, used to write and upload the camera image, and reset to null when
	 * the upload finishes.
	 */
	public static String uploadingPhotoFilePath;
	private Handler postHandler;
	private CommonDialog addPhotoDialogView;
	private byte[] mContent;
	private Bitmap myBitmap;
	private static final int TAKE_PHOTO_REQUEST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_profile);

		Intent intent = this.getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
		}

		// back button
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		saveBtnView = (TextView) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);

		userPhotoView = (ImageView) findViewById(R.id.userPhoto);
		userPhotoPickerView = (Button) findViewById(R.id.userPhotoPicker);
		userPhotoPickerView.setOnClickListener(activityListener);

		phoneInpView = (EditText) findViewById(R.id.phoneInp);
		// Trimming means a field holding only spaces still hides the save button.
		phoneInpView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phone = phoneInpView.getText().toString().trim();
				if (Utils.isNullOrEmpty(phone))
					saveBtnView.setVisibility(View.GONE);
				else
					saveBtnView.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// setText inside setProfile fires the watcher above, so the save button's visibility
		// matches the stored phone from the start.
		setProfile();

		// Receives the message sent by save's worker thread; its what code and bundle come from
		// MsgWrapper.wrap in pushData.
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading dialog is dismissed first, whatever the outcome.
					loadingDialog.cancel();

					Bundle bundle = msg.getData();
					if (msg.what == LesConst.YES) {
						Toast.makeText(CompleteProfileActivity.this,
								LesConst.DATA_SAVED, Toast.LENGTH_SHORT).show();

						String phone = phoneInpView.getText().toString().trim();
						AppConst.userState.setUserPhone(phone);

						Intent intent = new Intent(
								CompleteProfileActivity.this,
								AddTourismActivity.class);
						CompleteProfileActivity.this.startActivity(intent);
						CompleteProfileActivity.this.finish();
					} else {
						// Failures are reported in this order: a login marker opens the login
						// popup, a server error shows its text, and anything else counts as no
						// connection.
						if (!Utils.isNullOrEmpty(bundle
								.getString(LesConst.LOGGED_IN))) {
							popupLoginWindow();
						} else if (!Utils.isNullOrEmpty(bundle
								.getString(LesConst.ERROR_500))) {
							Toast.makeText(CompleteProfileActivity.this,
									bundle.getString(LesConst.ERROR_500),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CompleteProfileActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any exception while handling the reply shows the posting-failed toast.
					Toast.makeText(CompleteProfileActivity.this,
							LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	private void setProfile() {
		String userPhoto = AppConst.userState.getUserPhoto();
		int hasUserPhoto = AppConst.userState.getHasUserPhoto();
		String userPhone = AppConst.userState.getUserPhone();
		// Without the flag, the default image and picker label stay as they are.
		if (hasUserPhoto == LesConst.YES) {
			loadImage(userPhotoView, userPhoto);
			userPhotoPickerView.setText(getResources().getString(
					R.string.pic_udp));
		}
		phoneInpView.setText(userPhone);
	}

	private void takePhoto() {
		Intent intent_capture_image = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture path is reserved right after launch, before the result can arrive.
		startActivityForResult(intent_capture_image, TAKE_PHOTO_REQUEST);

		try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		File imageFile = new File(PictureUtil.getAlbumDir(), imageFileName);
		uploadingPhotoFilePath = imageFile.getAbsolutePath();
		return imageFile;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bundle extras = data.getExtras();
					// The camera returns its image as a Bitmap in the "data" extra because no
					// output location was given.
					myBitmap = (Bitmap) extras.get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					mContent = baos.toByteArray();
					OutputStream output = new BufferedOutputStream(
							new FileOutputStream(uploadingPhotoFilePath));
					try {
						output.write(mContent);
					} finally {
						// Closing in finally releases the file even if write throws; the catch
						// below then shows the failure and no upload starts.
						output.close();
					}

					// upload photo
					uploadPhotosRunnable();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CompleteProfileActivity.this,
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}

			} else {
				// When the capture is cancelled or fails, the file at the reserved path is
				// removed.
				PictureUtil.deleteTempFile(uploadingPhotoFilePath);
			}
		}
	}

	private void uploadPhotosRunnable() {
		try {
			// The worker prepares a Looper so that the Toast in uploadPhotos can be created on
			// this thread. Looper.loop then keeps the thread running until the upload is handled.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					uploadPhotos();
					Looper.loop();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on the calling thread right after the worker starts and is dismissed in
		// onPostExecute.
		loadingDialog = this.createLoadingDialog(context, LesConst.UPLOADING);
		loadingDialog.show();
	}

	private void uploadPhotos() {
		try {
			PhotoUploadTask photoUploadTask = new PhotoUploadTask();
			// The trailing "0" is skipped by doInBackground, so only the photo path is treated as
			// a file.
			photoUploadTask.execute(uploadingPhotoFilePath, 0 + "");
		} catch (Exception e) {
			Toast.makeText(CompleteProfileActivity.this, LesConst.ACTION_FAILED,
					Toast.LENGTH_SHORT).show();
			// Quitting before Looper.loop runs lets that loop return at once, so the worker thread
			// ends.
			Looper.myLooper().quitSafely();
		}
	}

	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		/**
		 * Filled by sendParamsPosts; its first entry is taken as the path of the uploaded image.
		 */
		private List<String> resultSet = new ArrayList<String>();
		// Looper of the thread that created this task, quit once the result is handled.
		private final Looper looper = Looper.myLooper();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// the last parameter is not a file path
			List<File> fileSet = new ArrayList<File>();
			// For params {path, "0"} only index 0 is checked; a path that is not an existing file
			// is dropped, so fileSet may be empty.
			for (int i = 0; i < params.length - 1; i++) {
				String path = params[i];
				File file = new File(path);
				if (file.isFile()) {
					fileSet.add(file);
				}
			}
			Map<String, String> attachParams = new HashMap<String, String>();
			addLoggedUser(attachParams);

			String rtn = new MessageHelper(CompleteProfileActivity.this)
					.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/upl_user_photo",
							fileSet, attachParams, resultSet);
			return rtn;
		}

		@Override
		protected void onPostExecute(String rtn) {
			loadingDialog.cancel();
			String urlResource = null;
			// Cleared on both success and failure.
			uploadingPhotoFilePath = null;
			// A reply of "0" means success; the returned path is then decoded and prefixed with
			// WEBSITE_ROOT to form the image URL.
			if ("0".equals(rtn)) {
				if (resultSet.size() > 0)
					urlResource = resultSet.get(0);
				if (urlResource != null) {
					urlResource = LesConst.WEBSITE_ROOT
							+ Utils.decodeUTF8(urlResource);
					loadImage(userPhotoView, urlResource);
					userPhotoPickerView.setText(getResources().getString(R.string.pic_udp));
					
					AppConst.userState.setHasUserPhoto(LesConst.YES);
					// The user state keeps the full URL, which setProfile shows the next time the
					// screen opens.
					AppConst.userState.setUserPhoto(urlResource);
				} else {
					Toast.makeText(CompleteProfileActivity.this,
							LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(CompleteProfileActivity.this,
						LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT)
						.show();
			}
			// Ends the worker thread's message loop started in uploadPhotosRunnable, so that
			// thread can finish.
			looper.quitSafely();
		}
	}

	private void save() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				pushData(msg);
				// The message is sent even if pushData caught an exception; it then carries only
				// the fields MsgWrapper set, or none if wrap never ran.
				postHandler.sendMessage(msg);
			}
		}.start();
		// Shown on the calling thread while the worker runs; postHandler cancels it.
		loadingDialog = this.createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	private void pushData(Message msg) {
		String phone = phoneInpView.getText().toString().trim();
		if (Utils.isNullOrEmpty(phone)) {
			Toast.makeText(CompleteProfileActivity.this, "请填写电话号码",
					Toast.LENGTH_SHORT).show();
			phoneInpView.requestFocus();
		}

		Map<String, String> params = new HashMap<String, String>();
		// The phone is trimmed, so the server never gets leading or trailing spaces.
		params.put("phone", phone);

		try {
			CompleteProfileInfoWS ws = new CompleteProfileInfoWS();
			String rtn = ws.request(context, params);

			MsgWrapper.wrap(rtn, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.saveBtn == v.getId()) {
				save();
			} else if (R.id.userPhotoPicker == v.getId()) {
				// A user who is not logged in gets the login popup instead of the photo options.
				if (AppConst.userState.isLoggedIn()) {
					// The dialog and its three listeners are built only once, then reused on later
					// taps.
					if (addPhotoDialogView == null) {
						View yourView = LayoutInflater.from(context).inflate(
								R.layout.add_photo_panel, null);
						addPhotoDialogView = new CommonDialog(context, yourView);

						TextView cameraView = (TextView) addPhotoDialogView
								.findViewById(R.id.cameraPhoto);
						cameraView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										addPhotoDialogView.cancel();
										takePhoto();
									}
								});

						TextView albumView = (TextView) addPhotoDialogView
								.findViewById(R.id.albumPhoto);
						albumView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										addPhotoDialogView.cancel();
										Intent intent = new Intent(
												CompleteProfileActivity.this,
												UserPhotoUploadDirsActivity.class);
										CompleteProfileActivity.this.startActivity(intent);
									}
								});

						TextView cancelView = (TextView) addPhotoDialogView
								.findViewById(R.id.cancelPhoto);
						cancelView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										addPhotoDialogView.cancel();
									}
								});
					}
					addPhotoDialogView.show();
				} else {
					popupLoginWindow();
				}
			}
		}
	};
}
