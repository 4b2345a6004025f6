/*
 * Shows the signed-in user's profile and uploads new profile photos. A PullThread fetches the
 * profile off the UI thread and hands the wrapped reply to respHandler, which either fills the
 * views through showBody or shows the matching error. A camera shot is saved to the path that
 * createImageFile records in the static uploadingPhoto. uploadPhotosRunnable then starts a looper
 * thread where PhotoUploadTask posts that file, plus any photos in AddUserPhotoActivity's basket.
 * onPostExecute clears the path and, on success, the basket, then updates the photo view and
 * AppConst.userState.
 */
package com.quararo.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.util.MessageHelper;
import com.quararo.util.PictureUtil;
import com.quararo.webservice.endpoint.profile.ShowProfileWS;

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

public class ProfileHomeActivity extends ActivityBase {
	private final Context context = this;
	/**
	 * JPEG bytes of the camera thumbnail, filled in onActivityResult just before they are written
	 * to uploadingPhoto.
	 */
	private byte[] mContent;
	/**
	 * Static, so the recorded path outlives this instance: a refresh or a later launch with the
	 * "uploading" extra can still find it in onCreate.
	 */
	public static String uploadingPhoto;
	/**
	 * Parsed from the launching intent's "uploading" extra, falling back to LesConst.NO; YES makes
	 * uploadPhotos include the basket photos.
	 */
	private int uploading = LesConst.NO;
	private Bitmap myBitmap;
	/**
	 * Request code that onActivityResult checks to pick out the camera's reply.
	 */
	private static final int TAKE_PHOTO_REQUEST = 1;
	private Handler respHandler;
	public Dialog loadingDialog;

	private TextView loadFailedTextView;
	private LinearLayout loadFailedBoxView;
	private RelativeLayout closeBtnBoxView;
	private Button editBtnView;
	private ImageView refreshBtnView;
	private ImageView addProfilePicView;
	private ScrollView pageBodyView;
	private ImageView userPhotoView;
	private TextView userNameView;
	private TextView aboutUserHeaderView;
	private LinearLayout genderBoxView;
	private TextView genderView;
	private TextView signupTimeView;

	private CommonDialog addPhotoDialogView;

	/**
	 * Dispatches every click on this screen by view id. Edit, the user photo and the add-photo
	 * button each open the login popup instead when no user is logged in.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Click on the back button;
			if (R.id.closeBtnBox == id) {
				back();
			// Click on the edit button;
			} else if (R.id.editBtn == id) {
				if(AppConst.userState.isLoggedIn()) {
					Intent profileSettings = new Intent(
							ProfileHomeActivity.this,
							ProfileSettingsActivity.class);
					ProfileHomeActivity.this.startActivity(profileSettings);
				} else {
					popupLoginWindow();
				}
			// Click on the user photo;
			} else if (R.id.userPhoto == id) {
				if(!AppConst.userState.isLoggedIn()) {
					popupLoginWindow();
				} else {
					// Replace my photo (its screen leads on to my photos)
					ProfileHomeActivity.this.startActivity(new Intent(ProfileHomeActivity.this, UploadPhotoActivity.class));
				}
			// Click on the add user photo button;
			} else if (R.id.addProfilePic == id) {
				if(AppConst.userState.isLoggedIn()){
					// The add-photo dialog is inflated and wired once, then reused by later
					// clicks, so its three listeners are attached only once.
					if(addPhotoDialogView == null) {
						View addPhotoPanel = LayoutInflater.from(context).inflate(R.layout.add_photo_panel, null);
						addPhotoDialogView = new CommonDialog(ProfileHomeActivity.this.context, addPhotoPanel);
						TextView aView = (TextView)addPhotoDialogView.findViewById(R.id.cameraPhoto);
						aView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								addPhotoDialogView.cancel();
								takePhoto();
							}
						});
						aView = (TextView)addPhotoDialogView.findViewById(R.id.albumPhoto);
						aView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								addPhotoDialogView.cancel();
								Intent uploadIntent = new Intent(
										ProfileHomeActivity.this,
										UserPhotoUploadDirsActivity.class);
								ProfileHomeActivity.this.startActivity(uploadIntent);
							}
						});
						aView = (TextView)addPhotoDialogView.findViewById(R.id.cancelPhoto);
						aView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								addPhotoDialogView.cancel();
							}
						});
					}
					addPhotoDialogView.show();
				} else {
					popupLoginWindow();
				}
			// Click on the refresh button;
			} else if (R.id.refreshBtn == id) {
				// Refresh starts a new instance of this activity, whose onCreate runs a fresh
				// PullThread, rather than re-pulling in place.
				Intent intent = new Intent(ProfileHomeActivity.this,
						ProfileHomeActivity.class);
				ProfileHomeActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * The camera intent sets no output file, so the camera only returns a thumbnail in its "data"
	 * extra. createImageFile runs synchronously before that reply can arrive, so uploadingPhoto
	 * already holds the target path when onActivityResult writes the bytes. An IOException is only
	 * printed.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        startActivityForResult(intent, TAKE_PHOTO_REQUEST);
        try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	@Override
	protected File createImageFile() throws IOException {
	    String imageFileName = "photo_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +".jpg";;
	    
	    File imgTempFile = new File(PictureUtil.getAlbumDir(), imageFileName);
	    uploadingPhoto = imgTempFile.getAbsolutePath();	
		return imgTempFile;
	}
	
	/**
	 * On RESULT_OK the thumbnail is recompressed as JPEG at quality 100, written to
	 * uploadingPhoto, and uploaded. Any exception, such as missing extras or a write error, ends
	 * in the saving_failed toast with no upload. Any other result code deletes the temp file at
	 * the recorded path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
       
	    if (requestCode == TAKE_PHOTO_REQUEST){
	    	if (resultCode == RESULT_OK) { 
		        try {
		        	myBitmap = (Bitmap) data.getExtras().get("data");
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            myBitmap.compress(CompressFormat.JPEG, 100,  baos  );
		            mContent = baos.toByteArray();
		            
		            OutputStream os = new BufferedOutputStream(new FileOutputStream(uploadingPhoto));
		            try {
		                os.write(mContent);
		            } finally {
		                // Closing in finally releases the file even when the write throws; that
		                // exception still reaches the outer catch.
		                os.close();
		            }
		            uploadPhotosRunnable();
		        } catch (Exception e) {
		            e.printStackTrace();
		            Toast.makeText(ProfileHomeActivity.this,
		                    getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
		        }  
	        } else {
	        	PictureUtil.deleteTempFile(uploadingPhoto);
	        }
	    }
	}  

	/**
	 * Views are looked up and wired before the handler is built and PullThread starts, since
	 * handleMessage writes straight into them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_home);

		// Initialize variables;
		Intent intent = getIntent();
		if (intent != null) {
			String uploadingStr = intent.getStringExtra("uploading");
			uploading = Utils.toIntValue(uploadingStr, LesConst.NO);
		}
	
		// Initialize header navigation bar;
		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		editBtnView = (Button) findViewById(R.id.editBtn);
		editBtnView.setOnClickListener(activityListener);

		// These banner and ads views are fields inherited from ActivityBase; initBanner needs both
		// containers set first.
		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		initBanner();

		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		
		// Choose whether shows the loading failed tips;
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		// Initialize user's basic information;
		pageBodyView = (ScrollView) findViewById(R.id.pageBody);
		userPhotoView = (ImageView) findViewById(R.id.userPhoto);
		userPhotoView.setOnClickListener(activityListener);
		addProfilePicView = (ImageView) findViewById(R.id.addProfilePic);
		addProfilePicView.setOnClickListener(activityListener);
		userNameView = (TextView) findViewById(R.id.userName);
		signupTimeView = (TextView) findViewById(R.id.signupTime);
		aboutUserHeaderView = (TextView) findViewById(R.id.aboutUserHeader);
		genderBoxView = (LinearLayout) findViewById(R.id.genderBox);
		genderView = (TextView) findViewById(R.id.gender);

		// Call webservice;
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Failure keys are tried in a fixed order: the logged-in flag, then 404, then
					// 500. Only when none is set is the connection-unavailable tip shown.
					Bundle bundle = msg.getData();
					if (msg.what == LesConst.YES) {

						showBody(bundle);

					} else {

						// if not logged in;
						String loggedInFlag = bundle
								.getString(LesConst.LOGGED_IN);
						if (!Utils.isNullOrEmpty(loggedInFlag)) {
							popupLoginWindow();
							return;
						}

						String error404 = bundle.getString(LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(error404)) {
							Toast.makeText(ProfileHomeActivity.this, error404,
									Toast.LENGTH_SHORT).show();
							return;
						}

						String error500 = bundle.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error500)) {
							Toast.makeText(ProfileHomeActivity.this, error500,
									Toast.LENGTH_SHORT).show();
							return;
						}

						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e)  {
					
					// Also catches showBody failures, such as a user_info string with too few
					// fields.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			} // handleMessage;
		};

		// The network call must not run on the UI thread; its result comes back through
		// respHandler.
		new PullThread().start();

		// A pending upload resumes only when the intent asks for it and a path is still recorded or
		// AddUserPhotoActivity's basket holds photos. onPostExecute clears uploadingPhoto (and, on
		// success, the basket), so a finished upload is not sent again.
		if (uploading == LesConst.YES && (uploadingPhoto != null || !AddUserPhotoActivity.userPhotos.isEmpty())) {
			this.uploadPhotosRunnable();
		}

	}

	// Run call remote method;
	private void pullData(Message msg) {
		try {
			
			String resp = new ShowProfileWS().request(context);
			MsgWrapper.wrap(resp, msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reveals the page body, and the banner when ads are on, before parsing. Fields are read from
	 * index 1 to 4, so the split must yield at least five parts; index 0 is never read.
	 */
	private void showBody(Bundle bundle) {
		pageBodyView.setVisibility(View.VISIBLE);
		if (AppConst.SHOW_ADS) {
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}

		String userInfo = bundle.getString("user_info");
		if (!Utils.isNullOrEmpty(userInfo)) {
			String[] vals = userInfo.split(LesConst.VALUE_SP);

			// 1: user name String;
			// 2: user profile photo String;
			// 3: sign up time String;
			// 4: gender Integer;
			String userName = Utils.decodeUTF8(vals[1]);
			userNameView.setText(userName);
			// String.replace swaps every "#" in the about_user text for the decoded name.
			aboutUserHeaderView.setText(getResources().getString(
					R.string.about_user).replace("#", userName));

			String userPhoto = vals[2].trim();
			if (!Utils.isNullOrEmpty(userPhoto)) {
				// The server sends a path relative to the site root; the full URL is shown and
				// also cached in userState.
				String photoUrl = LesConst.WEBSITE_ROOT + userPhoto;
				loadImage(userPhotoView, photoUrl);
				AppConst.userState.setUserPhoto(photoUrl);
			}

			String signUpTime = vals[3];
			signupTimeView.setText(signUpTime);

			int gender = Utils.toIntValue(vals[4]);
			// Gender stays hidden at its layout default when the value equals LesConst.NONE.
			if (gender != LesConst.NONE) {
				genderBoxView.setVisibility(View.VISIBLE);
				genderView.setText(Utils.getGenderText(gender));
			}

		} else {

			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The worker prepares a Looper so that uploadPhotos can show a Toast and create the task.
	 * Looper.loop keeps the thread alive until the task or the catch in uploadPhotos quits it.
	 * This method runs on the UI thread, and onPostExecute is posted there, so loadingDialog is
	 * assigned before onPostExecute cancels it.
	 */
	private void uploadPhotosRunnable() {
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
		loadingDialog = createLoadingDialog(context, LesConst.UPLOADING);

		loadingDialog.show();
	}

	/**
	 * Example: uploading is YES, the basket holds a and b, and a camera path p is set; params
	 * become a, b, p, "0". The basket order follows its keySet.
	 */
	private void uploadPhotos() {
		try {
			PhotoUploadTask uploadTask = new PhotoUploadTask();
			// The trailing "0" is skipped by doInBackground, which reads every argument but the
			// last. Started with "uploading" (AddUserPhotoActivity's submit), the photos added
			// there go up as well.
			List<String> paths = new ArrayList<String>();
			if (uploading == LesConst.YES) {
				paths.addAll(AddUserPhotoActivity.userPhotos.keySet());
			}
			if (uploadingPhoto != null) {
				paths.add(uploadingPhoto);
			}
			paths.add("0");
			String[] params = paths.toArray(new String[0]);
			uploadTask.execute(params);

		} catch (Exception e) {
			Toast.makeText(ProfileHomeActivity.this, LesConst.ACTION_FAILED,
					Toast.LENGTH_SHORT).show();
			// Here myLooper is the worker's own looper, so quitting ends the thread started in
			// uploadPhotosRunnable.
			Looper.myLooper().quitSafely();
		}
	}

	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		/**
		 * Passed to sendParamsPosts; onPostExecute takes its first element as the new photo's
		 * path.
		 */
		private List<String> resultSet = new ArrayList<String>();
		// Looper of the thread that created this task, quit once the result is handled.
		private final Looper looper = Looper.myLooper();

		// runs on UI thread;
		@Override
		protected void onPreExecute() {
		}

		// runs on a background thread;
		@Override
		protected String doInBackground(String... params0) {
			List<File> files = new ArrayList<File>();

			// Paths that are not existing regular files, such as a deleted temp photo, are dropped
			// silently.
			for (int i = 0; i < params0.length - 1; i++) {
				String path = params0[i];
				File f = new File(path);
				if (f.isFile()) {
					files.add(f);
				}
			}

			// Form fields come from addLoggedUser and are posted together with the files.
			Map<String, String> params = new HashMap<String, String>();
			addLoggedUser(params);
			
			MessageHelper messageHelper = new MessageHelper(ProfileHomeActivity.this);
			return messageHelper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT
					+ "/ws/upl_user_photo", files, params, resultSet);
		}

		// runs on UI thread;
		@Override
		protected void onPostExecute(String result) {
			// uploadingPhoto is cleared on both outcomes, so a failed camera shot is not retried.
			// Only a "0" result clears the basket.
			loadingDialog.cancel();
			// Quit here rather than at the end, which the early return below would skip.
			looper.quitSafely();
			uploadingPhoto = null;
			if ("0".equals(result)) {
				AddUserPhotoActivity.userPhotos.clear();
				String newImgUrl = null;
				// A "0" result with an empty resultSet still counts as failed for the photo view,
				// though the basket has already been cleared.
				if (resultSet.size() > 0) {
					newImgUrl = resultSet.get(0);
				}
				if (newImgUrl == null) {
					Toast.makeText(ProfileHomeActivity.this,
							LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				String photoUrl = LesConst.WEBSITE_ROOT + Utils.decodeUTF8(newImgUrl);
				loadImage(userPhotoView, photoUrl);
				// Makes the photo tappable so it leads to UploadPhotoActivity through
				// activityListener.
				userPhotoView.setClickable(true);

				AppConst.userState.setHasUserPhoto(LesConst.YES);
				AppConst.userState.setUserPhoto(photoUrl);
			} else {
				Toast.makeText(ProfileHomeActivity.this,
						LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// Run call remote method;
	class PullThread extends Thread {
		/**
		 * Pulls on its own thread, then hands the filled message to respHandler.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
}
