/*
 * Shows the user's current photo and uploads a replacement taken from a content picker or the
 * camera. onCreate starts PullThread, whose ShowUserPhotoWS reply reaches respHandler, which loads
 * WEBSITE_ROOT plus the returned path scaled to 150 by 150. The picker and camera results arrive
 * in onActivityResult, which fills mContent with the encoded bytes to upload and myBitmap with a
 * scaled preview. Submit writes mContent to a timestamped file in the album directory, kept in
 * currentPhotoPath. It then hands that path to FileUploadTask, which posts the file; a reply of
 * "0" opens ProfileHomeActivity.
 */
package com.quararo.profile;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.user.UserPhotoGalleryActivity;
import com.quararo.util.ImageUtil;
import com.quararo.util.MessageHelper;
import com.quararo.util.PictureUtil;
import com.quararo.webservice.endpoint.user.ShowUserPhotoWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadPhotoActivity extends ActivityBase {

	private final Context context = this;

	private ImageView backBtnView;

	private ImageView userPhotoView;

	private Button userPhotoPicker1View;
	private Button userPhotoPicker2View;
	private Button submitBtnView;
	private Button cancelBtnView;

	/**
	 * Holds the preview only, scaled down after decoding; it is never uploaded.
	 */
	private Bitmap myBitmap;
	/**
	 * Holds the bytes that submit writes to disk and uploads. It is null until a picture is
	 * chosen, and submit refuses to continue while it is null.
	 */
	private byte[] mContent;

	/**
	 * Set only by createImageFile. onActivityResult deletes the file at this path when the camera
	 * is cancelled.
	 */
	private String currentPhotoPath;

	private Handler respHandler;

	/**
	 * Shown in onPreExecute and dismissed in onPostExecute of FileUploadTask.
	 */
	public ProgressDialog progressDialog;

	/**
	 * The target size used both for scaling the local preview and for loading the remote photo.
	 */
	private int PHOTO_WIDTH = 150;
	private int PHOTO_HEIGHT = 150;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_photo);

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		userPhotoView = (ImageView) this.findViewById(R.id.userPhoto);
		userPhotoView.setOnClickListener(activityListener);

		userPhotoPicker1View = (Button) this.findViewById(R.id.userPhotoPicker1);
		userPhotoPicker1View.setOnClickListener(activityListener);
		
		userPhotoPicker2View = (Button) this.findViewById(R.id.userPhotoPicker2);
		userPhotoPicker2View.setOnClickListener(activityListener);

		submitBtnView = (Button) this.findViewById(R.id.submit);
		submitBtnView.setOnClickListener(activityListener);
		
		cancelBtnView = (Button) this.findViewById(R.id.cancel);
		cancelBtnView.setOnClickListener(activityListener);

		// On success, an empty "user_photo" leaves the image view unchanged. The failure checks
		// run in this order: login, 404, 500, then the connection toast. Any exception shows a
		// load-failed toast.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int status = msg.what;
					Bundle bundle = msg.getData();

					if (status == LesConst.YES) {
						String respUserPhoto = bundle.getString("user_photo");

						if (!Utils.isNullOrEmpty(respUserPhoto)) {
							displayUserPhoto(respUserPhoto);
						}
					} else {
						if (!Utils.isNullOrEmpty(bundle
								.getString(LesConst.LOGGED_IN))) {
							popupLoginWindow();
							return;
						}

						String resp404 = bundle.getString(LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(resp404)) {
							Toast.makeText(UploadPhotoActivity.this, resp404,
									Toast.LENGTH_SHORT).show();
							return;
						}

						String resp500 = bundle.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(resp500)) {
							Toast.makeText(UploadPhotoActivity.this, resp500,
									Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(UploadPhotoActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UploadPhotoActivity.this, "个人照片加载失败.",
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		PullThread pullThread = new PullThread();
		pullThread.start();
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Back and cancel both leave through back(), so cancelling discards any picked photo.
			if (R.id.backBtn == v.getId() || R.id.cancel == v.getId()) {
				back();
			} else if (R.id.userPhotoPicker1 == v.getId()) {
				pickAPhoto();
			} else if (R.id.userPhotoPicker2 == v.getId()) {
				takePhoto();
			} else if (R.id.userPhoto == v.getId()) {
				// My photos in the gallery's profile mode ("pro": with delete), from this photo
				Intent gallery = new Intent(UploadPhotoActivity.this, UserPhotoGalleryActivity.class);
				gallery.putExtra("pro", "");
				gallery.putExtra("image", AppConst.userState.getUserPhoto());
				startActivity(gallery);
			} else if (R.id.submit == v.getId()) {
				if(mContent == null) {
					Toast.makeText(UploadPhotoActivity.this, "请选择照片",
							Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				// createImageFile sets currentPhotoPath, and the bytes are then written there. If
				// the write fails, the upload is not started. Names have
				// one-second resolution, so two submits within the same second write to the same
				// file.
				try {
					createImageFile();
					OutputStream out = new BufferedOutputStream(
							new FileOutputStream(currentPhotoPath));
					try {
						out.write(mContent);
					} finally {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UploadPhotoActivity.this, LesConst.ACTION_FAILED,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Checked after a write that did not throw; if the file is still absent, nothing
				// is uploaded.
				File file = new File(currentPhotoPath);
				if(!file.exists()){
					Toast.makeText(UploadPhotoActivity.this, "请选择照片.",
							Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				uploadPhoto();
			}
		}
	};

	/**
	 * Runs on PullThread. An exception is only printed, and the message is still sent.
	 */
	private void pullData(Message msg) {
		try {
			String resp = new ShowUserPhotoWS().request(context);
			MsgWrapper.wrap(resp, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayUserPhoto(String userPhoto) {
		// The server's path is appended with no separator, so it must carry any leading slash it
		// needs.
		String figureURL = LesConst.WEBSITE_ROOT + userPhoto;
		loadZoomedImage(userPhotoView, figureURL, PHOTO_WIDTH, PHOTO_HEIGHT);
	}

	/**
	 * Request codes let onActivityResult tell the picker result from the camera result; results
	 * with any other code are ignored.
	 */
	private static final int PICK_PHOTO_REQUEST = 0;
	
	private static final int TAKE_PHOTO_REQUEST = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		ContentResolver resolver = getContentResolver();

		if(requestCode == PICK_PHOTO_REQUEST) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				InputStream content;
				
				try {
					content = resolver.openInputStream(Uri.parse(uri.toString()));
					
					mContent = readStream(content);
					myBitmap = getPicFromBytes(mContent, null);
					
					myBitmap = ImageUtil.zoomBitmap(myBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);
					userPhotoView.setImageBitmap(myBitmap);
				} catch (Exception e) {
					Toast.makeText(UploadPhotoActivity.this, "照片加载失败.",
							Toast.LENGTH_SHORT).show();

					return;
				}
			}
		} else if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == RESULT_OK) {
				try {
					Bundle extras = data.getExtras();
					myBitmap = (Bitmap) extras.get("data");
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);        
		            
		            mContent = baos.toByteArray();
					myBitmap = ImageUtil.zoomBitmap(myBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				userPhotoView.setImageBitmap(myBitmap);
			}
			else {
				PictureUtil.deleteTempFile(currentPhotoPath);
			}
		}
	}
	
	/**
	 * Returns null for null bytes. It also returns null when BitmapFactory cannot decode the data.
	 * The options are passed through only when given.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. The finally block closes the
	 * input even when a read throws, so the caller never has to close it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            while((len = inStream.read(buffer)) != -1){
                outStream.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        return data;
        
	}
	
	/**
	 * Does nothing when there are no extras. Otherwise it wraps the "data" bitmap in a drawable,
	 * converts it back, and passes 0.0f to getRoundedCornerBitmap before showing it.
	 */
	private void setPicToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo = ImageUtil.getRoundedCornerBitmap(ImageUtil.drawableToBitmap(new BitmapDrawable(photo)), 0.0f);
			userPhotoView.setImageBitmap(photo);
		}
	}
	
	private void pickAPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		startActivityForResult(intent, PICK_PHOTO_REQUEST);
	}
	
	private void takePhoto() {
		// No output file is given, so the camera returns only a thumbnail bitmap in the result
		// extras.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		startActivityForResult(intent, TAKE_PHOTO_REQUEST);
	}

	@Override
	protected File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		currentPhotoPath = image.getAbsolutePath();
		
		return image;
	}

	private void uploadPhoto() {
		try {
			// doInBackground reads only inputs[0], the file path.
			new FileUploadTask().execute(currentPhotoPath, "0");
		} catch (Exception e) {
			Toast.makeText(UploadPhotoActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the file to WEB_SERVICE_ROOT + "/ws/upd_user_photo" through MessageHelper.sendPost. A
	 * reply of exactly "0" counts as success. Any other reply just dismisses the dialog with no
	 * message, and this activity is not finished in either case.
	 */
	private class FileUploadTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... inputs) {
			String posttest;

			String filePath = inputs[0];
			File file = new File(filePath);

			MessageHelper httpclient = new MessageHelper(
					UploadPhotoActivity.this);
			posttest = httpclient.sendPost(LesConst.WEB_SERVICE_ROOT
					+ "/ws/upd_user_photo", file);
			
			return posttest;
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(UploadPhotoActivity.this,
					null, LesConst.DATA_POSTING);
		}

		protected void onPostExecute(String posttest) {
			progressDialog.dismiss();

			if ("0".equals(posttest)) {
				Toast.makeText(UploadPhotoActivity.this, "照片更新成功.",
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(UploadPhotoActivity.this,
						ProfileHomeActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * A one-shot loader: it fetches the current photo path once and posts the message to
	 * respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();

			pullData(msg);

			respHandler.sendMessage(msg);
		}
	}
}
