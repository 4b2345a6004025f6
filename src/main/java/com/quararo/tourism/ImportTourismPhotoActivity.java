/*
 * Collects photos for a tourism item being imported and uploads them once the server has created
 * that item. Photos come from the camera or from the album picker and are kept as local paths in
 * the static proPhotosBasket, which the picker also fills. listPhotos shows them as a large
 * preview and a grid. Pressing finish runs a fixed chain: createItem posts the item on a thread,
 * and postHandler reads the returned item id. Next, uploadPhotosRunnable starts a Looper thread
 * whose PhotoUploadTask posts the files, and finished clears the basket and the shared edit state.
 * productId and loadingDialog are carried from one step to the next.
 */
package com.quararo.tourism;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.GridLocalImageAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.util.MessageHelper;
import com.quararo.util.PictureUtil;
import com.quararo.webservice.endpoint.tourism.ImportTourismWS;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportTourismPhotoActivity extends ActivityBase {

	/**
	 * Keys and values are both the local file path, so adding a path twice keeps one entry.
	 * LinkedHashMap keeps insertion order, and that order decides the preview photo and the upload
	 * order. Being static, it outlives this screen and is emptied only by finished().
	 */
	public static Map<String, String> proPhotosBasket = new LinkedHashMap<String, String>();
	
	private static final int TAKE_PHOTO_REQUEST = 1;
	/**
	 * The upload switch in uploadPhotos has cases for 1 to 9 photos only, so a basket of any other
	 * size starts no upload task. The camera takes no photo once the basket holds this many.
	 */
	public static int MAX_PHOTO_COUNT = 9;
	
	private final Context context = this;
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private Button finishBtnView;
	private ImageView bigPicView;
	private TextView editTipView;
	private GridView photosBoxView;
	private TextView addPhotoView;
	
	/**
	 * Basket paths in insertion order, rebuilt by listPhotos for the grid adapter.
	 */
	private String[] photosArr;
	
	public Dialog loadingDialog;
	
	private CommonDialog addPhotoDialogView; 
	private Handler postHandler;

	/**
	 * Set by createImageFile when the camera is launched; onActivityResult writes the photo to
	 * this path, or deletes the file there if the capture is cancelled.
	 */
	private String currentPhotoPath;
	
	private byte[] mContent;
	private Bitmap myBitmap;
	/**
	 * Item id returned by the create request; the upload task sends it as pro_id, and finished
	 * passes it to the next screen.
	 */
	private String productId;
	public static String proPhotoIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_photo);

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle); 

		finishBtnView = (Button) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		bigPicView = (ImageView) findViewById(R.id.bigPic);

		editTipView = (TextView) findViewById(R.id.editTip);
		// The tip text holds an "@" placeholder, which is replaced by the caption of the group
		// chosen earlier in the shared edit state.
		String groupCaption = Utils.getTourismGroupText(Utils.toIntValue(AppConst.tourismEditState.getGroupId()));
		editTipView.setText(editTipView.getText().toString().replace("@", groupCaption));		
		
		photosBoxView = (GridView) findViewById(R.id.photosBox);
		
		addPhotoView = (TextView) findViewById(R.id.addPhoto);
		addPhotoView.setOnClickListener(activityListener);
		
		// Shows whatever the basket already holds, such as paths added by the album picker before
		// it started this activity.
		listPhotos();
		
		postHandler = new ActivityBase.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int status = msg.what;
					Bundle data = msg.getData();
					// Success means the item exists, so the photos can be uploaded under its id.
					// The loading dialog stays open until the upload ends.
					if (status == LesConst.YES) {
						productId = data.getString("item_id");
						
						uploadPhotosRunnable();
					} else {
						loadingDialog.cancel();
						// A non-empty ERROR_500 entry shows a saving-failed message; any other
						// failure is reported as no connection.
						if(!Utils.isNullOrEmpty(msg.getData().getString(LesConst.ERROR_500))) {
							Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ImportTourismPhotoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					loadingDialog.cancel();
					Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
		    }
		};
	}
		
	private OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View event) {
			// Finish requires a logged-in user and at least one photo; a guest gets the login
			// popup instead.
			if(R.id.backBtnBox == event.getId()) {
				back();
			} else if(R.id.finishBtn == event.getId()) {
				if(AppConst.userState.isLoggedIn()) {
					if (proPhotosBasket == null || proPhotosBasket.size() == 0) {
						Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.at_least_one_photo), Toast.LENGTH_SHORT).show();
					} else {
						createItem();
					}
				} else {
					popupLoginWindow();
				}
			} else if(R.id.addPhoto == event.getId()) {
				// The add-photo dialog is built on the first tap and then reused.
				if(addPhotoDialogView == null) {
					View addPhotoToolBar = LayoutInflater.from(context).inflate(R.layout.add_photo_panel, null);
					addPhotoDialogView = new CommonDialog(context, addPhotoToolBar);
					
					TextView cameraPhotoOptView = (TextView)addPhotoDialogView.findViewById(R.id.cameraPhoto);
					cameraPhotoOptView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View cameraPhotoEvent) {
							if (proPhotosBasket.size() < MAX_PHOTO_COUNT) {
								takePhoto();
							} else {
								Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.photo_max), Toast.LENGTH_SHORT).show();
							}
							addPhotoDialogView.cancel();
						}
					});
					
					TextView albumPhotoOptView = (TextView)addPhotoDialogView.findViewById(R.id.albumPhoto);
					albumPhotoOptView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View albumPhotoEvent) {
							// The picker puts the chosen paths into proPhotosBasket itself and
							// then starts this activity again.
							Intent targetIntent = new Intent(ImportTourismPhotoActivity.this, ImportTourismPhotoUploadDirsActivity.class);
							startActivity(targetIntent);
							addPhotoDialogView.cancel();
						}
					});
					
					TextView cancelPhotoOptView = (TextView)addPhotoDialogView.findViewById(R.id.cancelPhoto);
					cancelPhotoOptView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View cancelPhotoEvent) {
							addPhotoDialogView.cancel();
						}
					});
				}
				addPhotoDialogView.show();
			}
		}
	};		
		
	/**
	 * The camera is started first, and createImageFile then records currentPhotoPath. The result
	 * only arrives later in onActivityResult, so the path is already set by then. An IOException
	 * is only printed.
	 */
	private void takePhoto() {
		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ImportTourismPhotoActivity.this.startActivityForResult(photoIntent, TAKE_PHOTO_REQUEST);
		try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected File createImageFile() throws IOException {
		// Names follow photo_yyyyMMdd_HHmmss.jpg in the album directory. Two shots in the same
		// second get the same path, so the basket holds them as one entry.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String photoName = "photo_" + timeStamp + ".jpg";
        File photoFile = new File(PictureUtil.getAlbumDir(), photoName);
        currentPhotoPath = photoFile.getAbsolutePath();
        
        return photoFile;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				try {
					// The intent carries no output location, so the camera returns its image as a
					// Bitmap in the "data" extra. A missing extra lands in the catch below.
					myBitmap = (Bitmap) data.getExtras().get("data");
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            // The bitmap is re-encoded as JPEG at quality 100. The bytes go to
		            // currentPhotoPath, and the finally block closes the stream even if the write
		            // fails.
		            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					mContent = baos.toByteArray();
					OutputStream stream = new BufferedOutputStream(new FileOutputStream(currentPhotoPath));
			        try {
			        	stream.write(mContent);
			        } finally {
			        	stream.close();
			        }
					
				    // Only after the file is written does the path join the basket and the grid
				    // get rebuilt.
				    proPhotosBasket.put(currentPhotoPath, currentPhotoPath);
				    listPhotos();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				// A cancelled or failed capture removes the file at the recorded path.
				PictureUtil.deleteTempFile(currentPhotoPath);
			}
		} 
    }	
	
	private void listPhotos() {
		if (proPhotosBasket != null && proPhotosBasket.size() != 0) {
			// "#" in the title becomes the photo count; for example, a basket of 3 shows 3.
			pageTitleView.setText(getResources().getString(R.string.edit_photo_tag).replace("#", proPhotosBasket.size() + ""));
			editTipView.setVisibility(View.GONE);
			finishBtnView.setVisibility(View.VISIBLE);
			
			Iterator<String> imgKeyBuffer = proPhotosBasket.keySet().iterator();
			// The first key in insertion order is the photo shown large.
			Bitmap bitmap = getDiskBitmap(imgKeyBuffer.next());
	        bigPicView.setImageBitmap(bitmap);
			
			Iterator<String> it = proPhotosBasket.keySet().iterator();
			// Joins the paths with OBJECT_SP and splits them back into an array. For example,
			// paths a and b give "a" + OBJECT_SP + "b", which splits to {a, b}.
			StringBuffer imgArr = new StringBuffer();
			while(it.hasNext() ){
			    String img = it.next();
			    imgArr.append(img);
			    if(it.hasNext()) {
			        imgArr.append(LesConst.OBJECT_SP);
			    }
			}
			
			photosArr = imgArr.toString().split(LesConst.OBJECT_SP);
			photosBoxView.setAdapter(new GridLocalImageAdapter(context, photosArr, bigPicView));
		} else {
			// On an empty basket only the tip is shown again; the title, the grid and the finish
			// button keep their earlier state.
			editTipView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks the link, then the group, then the city. The first missing one shows a prompt, opens
	 * the screen that sets it, and returns without sending anything. typeId, price and title are
	 * sent as they are, unchecked.
	 */
	private void createItem() {
		final String articleLink = AppConst.tourismEditState.getArticleLink();
		final String groupId = AppConst.tourismEditState.getGroupId();
		final String cityId = AppConst.tourismEditState.getCityId();
		final String typeId = AppConst.tourismEditState.getTypeId();
		final String price = AppConst.tourismEditState.getPrices();
		final String title = AppConst.tourismEditState.getTitle();
		
		if(Utils.isNullOrEmpty(articleLink)) {
			Toast.makeText(this, "请填写要导入的文章的链接", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ImportTourismActivity.class);
			startActivity(intent);
			return;
		}
		if(Utils.isNullOrEmpty(groupId)) {
			Toast.makeText(this, "请选择要发布的旅游类型", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ImportTourismGroupActivity.class);
			startActivity(intent);
			return;
		}	
		if(Utils.isNullOrEmpty(cityId)) {
			Toast.makeText(this, "请选择要发布的旅游地点", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ImportTourismLocationActivity.class);
			startActivity(intent);
			return;
		}
		
		try {
			// The request runs off the UI thread. MsgWrapper.wrap turns the result string into the
			// Message that postHandler reads.
			Thread hr = new Thread(){
		        public void run(){
		        	ImportTourismWS req = new ImportTourismWS();
		        	String result = req.request(context, groupId, typeId, cityId, articleLink, price, title);
		        	
					Message msg = new Message();
					MsgWrapper.wrap(result, msg);
					postHandler.sendMessage(msg);
		        }
		    };
		    hr.start();						  
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		// The dialog is shown after the thread starts; the handler, the upload task or finished
		// cancels it.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_CREATING);
		loadingDialog.show();
	}
	
	/**
	 * Runs uploadPhotos on a new thread that owns a Looper. That Looper is quit later by the
	 * task's onPostExecute or by the failure paths in uploadPhotos.
	 */
	protected void uploadPhotosRunnable() {
		try {
			Thread thread = new Thread() {
				public void run() {
					// The worker thread gets its own Looper so that uploadPhotos can show a Toast
					// and start an AsyncTask from it. loop() then keeps that thread running until the
					// upload is handled.
					Looper.prepare();
					uploadPhotos();
					Looper.loop();
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadPhotos() {
		try {
			PhotoUploadTask itemTask = new PhotoUploadTask();

			List<String> imageList = new ArrayList<String>();
			// Copies the basket keys in insertion order, so the upload order matches the grid.
			for (String key : proPhotosBasket.keySet().toArray(new String[]{})) {
				imageList.add(key);
			}
			// the trailing "0" is a marker that doInBackground skips
			switch (proPhotosBasket.size()) {
			case 1:
				// For example, a basket of 2 calls execute(p0, p1, "0"), and doInBackground reads
				// indexes 0 and 1 of its 3 parameters.
				itemTask.execute(imageList.get(0), "0");
				break;
			case 2:
				itemTask.execute(imageList.get(0), imageList.get(1), "0");
				break;
			case 3:
				itemTask.execute(imageList.get(0), imageList.get(1),
						imageList.get(2), "0");
				break;
			case 4:
				itemTask.execute(imageList.get(0), imageList.get(1),
						imageList.get(2), imageList.get(3), "0");
				break;
			case 5:
				itemTask.execute(imageList.get(0), imageList.get(1),
						imageList.get(2), imageList.get(3), imageList.get(4),
						"0");
				break;
			case 6:
				itemTask.execute(imageList.get(0), imageList.get(1),
						imageList.get(2), imageList.get(3), imageList.get(4),
						imageList.get(5), "0");
				break;
			case 7:
				itemTask.execute(imageList.get(0), imageList.get(1),
						imageList.get(2), imageList.get(3), imageList.get(4),
						imageList.get(5), imageList.get(6), "0");
				break;
			case 8:
				itemTask.execute(imageList.get(0), imageList.get(1),
						imageList.get(2), imageList.get(3), imageList.get(4),
						imageList.get(5), imageList.get(6), imageList.get(7),
						"0");
				break;
			case 9:
				itemTask.execute(imageList.get(0), imageList.get(1),
						imageList.get(2), imageList.get(3), imageList.get(4),
						imageList.get(5), imageList.get(6), imageList.get(7),
						imageList.get(8), "0");
				break;
			default:
				// An empty basket or one above nine starts no task. This branch therefore cancels
				// the dialog and quits the Looper itself, since no onPostExecute will do it.
				Toast.makeText(this, getResources().getString(R.string.photo_max), Toast.LENGTH_SHORT).show();
				loadingDialog.cancel();
				Looper.myLooper().quitSafely();
			}
		} catch (Exception e) {
			// Any exception while starting the task ends the chain the same way: a message, the
			// dialog cancelled, the Looper quit.
			Toast.makeText(this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
			Looper.myLooper().quitSafely();
		}
	}
	
	/**
	 * Posts the listed files together with the new item id, and then either finishes the import or
	 * reports a failure.
	 */
	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		private List<String> resultSet = new ArrayList<String>();
		// Looper of the thread that created this task, quit once the result is handled.
		private final Looper looper = Looper.myLooper();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... photoSrcParams) {
			List<File> imageFileList = new ArrayList<File>();
			// Paths that are no longer regular files are dropped from the upload without notice.
			for(int i = 0; i < photoSrcParams.length - 1; i++) {
				String path = photoSrcParams[i];
				File imageFile = new File(path);
				if (imageFile.isFile()) {
					imageFileList.add(imageFile);
				}
			}			
			// Sends the item id from the handler and the city from the shared edit state.
			// addLoggedUser is called on the same map before the post.
			Map<String, String> addProductParams = new HashMap<String, String>();
			addProductParams.put("pro_id", productId);
			addProductParams.put("city_id", AppConst.tourismEditState.getCityId());
			addLoggedUser(addProductParams);

			MessageHelper helper = new MessageHelper(ImportTourismPhotoActivity.this);
			// resultSet is handed to sendParamsPosts; only the returned status string decides the
			// outcome.
			String status = helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/tourism/upl_photos", imageFileList, addProductParams, resultSet);
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			// A status of "0" counts as success; any other value, null included, shows a posting
			// failure.
			if("0".equals(status)) {
				finished();
			} else {
				Toast.makeText(ImportTourismPhotoActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				loadingDialog.cancel();
			}
			// Quits the worker Looper on both outcomes, which lets the thread from
			// uploadPhotosRunnable end.
			looper.quitSafely();
		}
	}

	private void finished() {
		try {
			// The group id is read before tourismEditState.clear(), which would otherwise lose it
			// for the next screen.
			String iGroupId = AppConst.tourismEditState.getGroupId();
			loadingDialog.cancel();
			// Emptying the basket here means the next import starts with no photos.
			proPhotosBasket.clear();
			AppConst.tourismEditState.clear();
			
			Toast.makeText(this, getResources().getString(R.string.created), Toast.LENGTH_SHORT).show();
			
			Bundle info = new Bundle();
			info.putString("product_id", productId);
			info.putString("group_id", iGroupId);
			info.putString("from", "import");
			Intent intent = new Intent(ImportTourismPhotoActivity.this, EditTourismTypeActivity.class);
			intent.putExtras(info);
			startActivity(intent);			
		} catch(Exception e) {
			Toast.makeText(this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}	
	}
}
