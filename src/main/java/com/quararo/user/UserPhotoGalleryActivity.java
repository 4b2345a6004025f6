/*
 * Shows one user's photos full-screen in a ViewFlipper, with swipe navigation, an "n / total"
 * title and a popup menu to share, save, favourite or delete the photo on screen. onCreate reads
 * the intent extras, wires the views and handlers, and starts a PullThread that fetches the photo
 * list off the main thread. respHandler then splits the response into records, finds the one
 * matching the passed image URL, builds the flipper children and shows that index. Each record
 * holds an id and a relative URL separated by LesConst.VALUE_SP. printCalculateInfo copies the id,
 * URL and bitmap of the child at pos into the currentPic fields, which the menu actions read from
 * background threads that report back through their handlers.
 */
package com.quararo.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.util.ImageUtil;
import com.quararo.util.PictureUtil;
import com.quararo.util.ZoomableSlideImageView;
import com.quararo.webservice.endpoint.product.FavPhotoWS;
import com.quararo.webservice.endpoint.profile.RemoveUserPhotoWS;
import com.quararo.webservice.endpoint.user.ShowUserPhotosWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserPhotoGalleryActivity extends ActivityBase {
	/**
	 * Alias for the activity, used by the anonymous and inner classes and passed to the web
	 * service requests.
	 */
	private final Context context = this;
	/**
	 * Saved photos are written under this external-storage folder; saveFile creates the folder
	 * when it is missing.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/pntar/download/";

	private RelativeLayout backBtnBoxView;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout opPicOptsBoxView;


	private RelativeLayout bannerBoxView;
	private ViewFlipper photoGalleryView;
	private Handler respHandler;
	private Handler downloadPhotoHandler;
	/**
	 * Set when the "pro" extra is present with any non-null value; it picks which menu string
	 * array popupSettings loads.
	 */
	private boolean profile = false;
	/**
	 * Index of the shown flipper child and of its record in photoList; the fling handler,
	 * respHandler and delPhotoHandler keep the two in step.
	 */
	private int pos = 0;
	/**
	 * Records split from the server response; null until the first successful response arrives.
	 */
	private String[] photoList = null;
	private String userId = null;
	private String imagePath = null;
	private String currentPicId = null;
	private String currentPicUrl = null;
	private Bitmap currentPic = null;
	private String[] settingsOptItemList;
	private ListView settingsOptItemsView;
	private PopupWindow settingsWindow;
	private CommonDialog delComfirmDialogView;
	private Handler addPhotoToFavHandler;
	private Handler delPhotoHandler;

	/**
	 * Five worker threads download the gallery bitmaps; onDestroy shuts the pool down, and
	 * fillPhotos then adds nothing.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	GestureDetector gDetector = null;

	// 监听事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {
			// pos here is the clicked menu row: rows 0 to 3 map to share, save, favourite and
			// delete, and any other row does nothing, so the string arrays must list the actions
			// in this order.
			if (pos == 0) {
				// 分享该图片
				settingsWindow.dismiss();

				UserPhotoGalleryActivity.URLImageGetter g = new URLImageGetter(
						context);
				// The returned drawable is ignored; the async task inside the getter downloads the
				// full URL and calls shareTo when the download finishes.
				g.getDrawable(LesConst.WEBSITE_ROOT + currentPicUrl);

			} else if (pos == 1) {
				// 保存图片
				settingsWindow.dismiss();
				// Compressing and writing the file runs on a plain thread, and the result returns
				// through downloadPhotoHandler.
				new Thread(saveFileRunnable).start();

			} else if (pos == 2) {
				// 收藏图片
				settingsWindow.dismiss();
				// Favouriting and deleting both need a logged-in user; otherwise the login window
				// opens instead.
				if (AppConst.userState.isLoggedIn()) {
					favPhoto();
				} else {
					popupLoginWindow();
				}

			} else if (pos == 3) {
				// 删除图片
				settingsWindow.dismiss();
				if (AppConst.userState.isLoggedIn()) {
					// Deletion starts only from the dialog's confirm button, which leads to
					// removePhoto.
					popupComfirmDialog();
				} else {
					popupLoginWindow();
				}
			}
		}
	};

	// 监听事件
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back arrow and the box around it both trigger the same action.
            if (R.id.backBtn == v.getId() || R.id.backBtnBox == v.getId()) {
                back();

            } else if (R.id.opPicOptsBox == v.getId()) {
                popupSettings();

            } else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();

			} else if (R.id.delConfirm == v.getId()) {
				delComfirmDialogView.cancel();
				// The delete request reads currentPicId when its thread runs, so it targets the
				// photo shown at that moment.
				removePhoto();

			} else if (R.id.bigPic == v.getId()) {
				// 点击图片，控制导航条的显示及隐藏
				if (bannerBoxView.getVisibility() == View.VISIBLE) {
					bannerBoxView.setVisibility(View.INVISIBLE);
				} else {
					bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo_gallery);

        Intent intent = getIntent();
        if (intent != null) {
			userId = intent.getStringExtra("user_id");
			imagePath = intent.getStringExtra("image");

			String pro = intent.getStringExtra("pro");
			if (pro != null) {
				profile = true;
			}
		}

        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        pageTitleView = (TextView) findViewById(R.id.pageTitle);

        opPicOptsBoxView = (LinearLayout) findViewById(R.id.opPicOptsBox);
        opPicOptsBoxView.setOnClickListener(activityListener);


        bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
        bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
        // The banner container stays hidden until respHandler receives a list and
        // AppConst.SHOW_ADS is set.
        initBanner();

        shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
        shutAdsBtnView.setOnClickListener(rootActivityListener);

		// 左右滑动切换图片
		gDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			public boolean onDown(MotionEvent arg0) {
				return false;
			}

			public boolean onFling(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				// Flings are ignored with no list or a single photo, so the title stays unchanged.
				if (photoList == null || photoList.length <= 1) {
					return false;
				}

				// A right-to-left swipe (start x greater than end x) shows the next child, and pos
				// wraps from last to 0 as the flipper does; with 3 photos and pos 2, pos becomes
				// 0.
				if (arg0.getX() > arg1.getX()) {
					photoGalleryView.showNext();
					photoGalleryView.setInAnimation(getApplicationContext(),
							R.anim.push_right_in);
					photoGalleryView.setOutAnimation(getApplicationContext(),
							R.anim.push_right_out);

					if (photoList != null && pos < photoList.length - 1) {
						pos += 1;
					} else {
						pos = 0;
					}

					printCalculateInfo();
					return true;
				} else if (arg0.getX() < arg1.getX()) {
					// A left-to-right swipe goes back and wraps from 0 to the last index; with 3
					// photos and pos 0, pos becomes 2.
					photoGalleryView.showPrevious();
					photoGalleryView.setInAnimation(getApplicationContext(),
							R.anim.push_left_in);
					photoGalleryView.setOutAnimation(getApplicationContext(),
							R.anim.push_left_out);

					if (pos > 0) {
						pos -= 1;
					} else {
						pos = photoList.length - 1;
					}

					printCalculateInfo();
					return true;
				}
				return false;
			}

			// A double tap toggles the flipper's automatic slideshow.
			public boolean onDoubleTap(MotionEvent arg0) {
				if (photoGalleryView.isFlipping()) {
					photoGalleryView.stopFlipping();
				} else {
					photoGalleryView.startFlipping();
				}
				return true;
			}

			public void onLongPress(MotionEvent arg0) {
			}

			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				return false;
			}

			public void onShowPress(MotionEvent arg0) {
			}

			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}
		});

        photoGalleryView = (ViewFlipper) findViewById(R.id.viewPager);

		// Runs on the main thread with the message PullThread filled through MsgWrapper: what
		// carries the result code and the bundle carries the record list under RESULT_LIST.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					int respCode = msg.what;

					Bundle bundle = msg.getData();
					if (respCode == LesConst.YES) {

						// 显示底部 Banner 占位图
						if (AppConst.SHOW_ADS) {
							bannerContainerBoxView.setVisibility(View.VISIBLE);
						}

						String respContent = bundle.getString(AppConst.RESULT_LIST);
						if (!Utils.isNullOrEmpty(respContent)) {
							photoList = respContent.split(LesConst.OBJECT_SP);

							if (photoList == null || photoList.length <= 0) {
								return;
							}

							// Picks the starting photo: the record whose full URL equals the
							// "image" extra. If the extra is WEBSITE_ROOT + "a.jpg" and the second
							// record's URL is "a.jpg", pos becomes 1; with no match pos stays 0.
							for (int i = 0; i < photoList.length; i++) {
								String[] photoArray = photoList[i]
										.split(LesConst.VALUE_SP);
								String url = LesConst.WEBSITE_ROOT + photoArray[1];

								if (url.equals(imagePath)) {
									pos = i;
									break;
								}
							}

							// The children must exist before setDisplayedChild and
							// printCalculateInfo, which both read the child at pos.
							fillPhotos(photoList);

							photoGalleryView.setDisplayedChild(pos);
							printCalculateInfo();

						} else {
							Toast.makeText(UserPhotoGalleryActivity.this,
									LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(UserPhotoGalleryActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 线程处理;
		PullThread targetThread = new PullThread();
		// Started only after respHandler is assigned, because the thread sends its result to that
		// handler.
		targetThread.start();

		// Shows the res_msg that saveFileRunnable put in the bundle; on failure with no message it
		// falls back to CONN_NOT_AVAILABLE.
		downloadPhotoHandler = new MessageHandler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				int respCode = msg.what;
				Bundle bundle = msg.getData();
				String respMsg = bundle.getString("res_msg");

				try {
					if (respCode == LesConst.YES) {
						Toast.makeText(UserPhotoGalleryActivity.this, respMsg,
								Toast.LENGTH_SHORT).show();

					} else {
						if (respMsg != null) {
							Toast.makeText(UserPhotoGalleryActivity.this,
									respMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserPhotoGalleryActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this, respMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		};


		// Reports the favourite request's result code from favPhoto's thread as a success or
		// failure toast.
		addPhotoToFavHandler = new MessageHandler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					int respCode = msg.what;
					if (respCode == LesConst.YES) {
						Toast.makeText(UserPhotoGalleryActivity.this,
								LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(UserPhotoGalleryActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this,
							LesConst.FAV_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		delPhotoHandler = new MessageHandler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				int respCode = msg.what;

				try {
					if (respCode == LesConst.YES) {
						Toast.makeText(UserPhotoGalleryActivity.this,
								LesConst.REMOVED, Toast.LENGTH_SHORT).show();

						// Removes the flipper child at the current index once the server reports
						// success; the list and the index follow (the next photo, or the one before
						// the last), so the title and the next action are the photo now shown.
						photoGalleryView.removeViewAt(pos);
						List<String> left = new ArrayList<String>(Arrays.asList(photoList));
						left.remove(pos);
						photoList = left.toArray(new String[0]);
						// Worked cases: with 3 photos and pos 2 deleted, 2 remain and pos becomes
						// 1; with pos 0 deleted, pos stays 0 and shows the former second photo;
						// deleting the only photo leaves pos at 0 with an empty list.
						if (pos == photoList.length && pos > 0) {
							pos--;
						}
						photoGalleryView.setDisplayedChild(pos);
						printCalculateInfo();

					} else {
						Toast.makeText(UserPhotoGalleryActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this,
							LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
    }

	@Override
	protected void onDestroy() {
		// Stopping the pool before the activity is torn down prevents new downloads; fillPhotos
		// checks isShutdown for the same reason.
		executorService.shutdown();
		super.onDestroy();
	}


	/**
	 * Requests page pageNo of userId's photos with the LesConst.TOP_100 limit. On an exception the
	 * trace is printed and msg is sent as it was left.
	 */
	private void pullData(Message msg, int pageNo) {
		try {
			ShowUserPhotosWS ws = new ShowUserPhotosWS();
			String respContent = ws.request(context, userId, pageNo, LesConst.TOP_100);

			MsgWrapper.wrap(respContent, msg);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * With pos 0 and 5 records the title reads "1 / 5". getChildAt returns null for an index with
	 * no child, and then the current fields keep their earlier values.
	 */
	private void printCalculateInfo() {
		pageTitleView
				.setText((pos + 1)
						+ " / "
						+ (photoList == null ? "1" : photoList.length)
						);

		ZoomableSlideImageView bigPic = (ZoomableSlideImageView) photoGalleryView.getChildAt(pos);
		if (bigPic != null) {
			// The tag is the full record set in parsePhotoInfo, so it splits back into id and
			// relative URL.
			String[] picInfo = bigPic.getTag().toString().split(LesConst.VALUE_SP);
			currentPicId = picInfo[0];
			currentPicUrl = picInfo[1];
			// Holds whatever bitmap the view has at this moment, which may be none if its download
			// has not finished yet.
			currentPic = bigPic.getImageBitmap();
		}
	}

	private void favPhoto() {
		new Thread() {
			@Override
			public void run() {
				// Sends the relative URL, not the id, read when the thread runs.
				String respContent = new FavPhotoWS().request(UserPhotoGalleryActivity.this.context, currentPicUrl);

				Message msg = new Message();
				MsgWrapper.wrap(respContent, msg);

				addPhotoToFavHandler.sendMessage(msg);
			}
		}.start();
	}

	private void removePhoto() {
		new Thread() {
			@Override
			public void run() {
				// Deletes by the id of the photo current when the thread runs; delPhotoHandler
				// then updates the flipper.
				String respContent = new RemoveUserPhotoWS().request(UserPhotoGalleryActivity.this.context, currentPicId);

				Message msg = new Message();
				MsgWrapper.wrap(respContent, msg);

				delPhotoHandler.sendMessage(msg);
			}
		}.start();
	}

	// 线程
	class PullThread extends Thread {
		@Override
		public void run() {
			// Fetches page 0 only, once per activity creation.
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	// 处理显示图片信息
	private void fillPhotos(String[] photos) {
		if (executorService.isShutdown()) {
			return;
		}
		final List<ZoomableSlideImageView> photoViews = parsePhotoInfo(photos);
		if (photoViews != null && photoViews.size() > 0) {
			for (ZoomableSlideImageView photoView : photoViews) {
				photoGalleryView.addView(photoView);
			}
		}
	}

	// 解析图片数据
	private List<ZoomableSlideImageView> parsePhotoInfo(String[] photos) {
		List<ZoomableSlideImageView> picViews = new ArrayList<ZoomableSlideImageView>();

		final List<Integer> finFlags = new ArrayList<Integer>();
		for (int i = 0; i < photos.length; i++) {
			String[] photoItem = photos[i].split(LesConst.VALUE_SP);
			final String proPhotoUrl = LesConst.WEBSITE_ROOT + photoItem[1];
			final ZoomableSlideImageView bigPicView = (ZoomableSlideImageView) View
					.inflate(context, R.layout.photo_gallery_item, null);

			bigPicView.setTag(photos[i]);
			picViews.add(bigPicView);
			finFlags.add(1);
			
			executorService.submit(new Runnable() {
			public void run() {
				try {
					Drawable b  = ImageUtil.loadImageFromUrl(proPhotoUrl);
					// The cast expects a BitmapDrawable; a failed download or cast is printed and
					// the view stays without an image.
					final Bitmap bitmap = ((BitmapDrawable) b).getBitmap();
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

		int waitCnt = 0;
		while (finFlags.size() != photos.length) {
			if (waitCnt == 20) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waitCnt++;
		}

		return picViews;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 80 to ALBUM_PATH plus the given name; opening or
	 * writing the file throws IOException to the caller.
	 */
	public void saveFile(Bitmap bm, String tempImgFilePath) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File myCaptureFile = new File(ALBUM_PATH + tempImgFilePath);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));

		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * Any exception, including one from a missing bitmap, is reported as a NO message carrying
	 * DOWNLOAD_FAILED.
	 */
	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				saveFile(currentPic, PictureUtil.createImageFile());

				Message msg = new Message();
				msg.what = LesConst.YES;
				msg.getData().putString("res_msg", "图片已保存到" + ALBUM_PATH);
				downloadPhotoHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = LesConst.NO;
				msg.getData().putString("res_msg",
						LesConst.DOWNLOAD_FAILED);
				downloadPhotoHandler.sendMessage(msg);
			}
		}
	};

	// 下载网络图片用于分享
	protected class URLImageGetter implements Html.ImageGetter {
		TextView textView;
		Context context;

		public URLImageGetter(Context context) {
			this.context = context;
		}

		@Override
		public Drawable getDrawable(String source) {
			UserPhotoGalleryActivity.URLImageGetter.ImageGetterAsyncTask asyncTask = new UserPhotoGalleryActivity.URLImageGetter.ImageGetterAsyncTask();
			asyncTask.execute(source);
			return null;
		}

		/**
		 * The bounds are the screen width by three quarters of it; a 1080-pixel-wide screen gives
		 * 1080 by 810.
		 */
		public Rect getDefaultImageBounds(Context context) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int sreenWidth = display.getWidth();
			int screenHeight = sreenWidth * 3 / 4;

			Rect rect = new Rect(0, 0, sreenWidth, screenHeight);
			return rect;
		}

		// 通过AsyncTask异步加载网络图片，完成后分享
		public class ImageGetterAsyncTask extends
				AsyncTask<String, Void, Drawable> {
			@Override
			protected void onPostExecute(Drawable result) {
				if (result != null) {
					shareTo(result);
				}
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			public Drawable fetchDrawable(String urlString) {
				Drawable drawable;
				try {
					URL url = new URL(urlString);
					
					InputStream is = url.openStream();
					Bitmap bm;
					try {
						bm = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context
	                            .getResources(), null, is, "", null));
					} finally {
						is.close();
					}
                    
					maxZoom(bm);
					
					drawable = new BitmapDrawable(getResources(), bm);
				} catch (Exception e) {
					return null;
				}

				Rect defaultBounds = getDefaultImageBounds(context);

				int width = defaultBounds.width();
				int hidth = defaultBounds.height();

				// The larger of the two size ratios is clamped to at least 1, so images only
				// shrink. A 2160x1080 image in 1080x810 bounds gives ratios 2.0 and 1.33, so it
				// scales to 1080x540; a 500x300 image stays as it is.
				double percentW = drawable.getIntrinsicWidth() / (width + 0.00);
				double percentH = drawable.getIntrinsicHeight()
						/ (hidth + 0.00);

				double maxPercent = percentW > percentH ? percentW : percentH;
				maxPercent = maxPercent < 1 ? 1 : maxPercent;

				int newWidth2 = (int) (drawable.getIntrinsicWidth() / maxPercent);
				int newHeight2 = (int) (drawable.getIntrinsicHeight() / maxPercent);

				drawable.setBounds(0, 0, newWidth2, newHeight2);
				return drawable;
			}
		}
	}

	/**
	 * Re-encodes the drawable as PNG, where the quality argument has no effect, writes it to the
	 * file from createImageFile and offers it through a chooser with a file Uri. Any exception is
	 * printed and nothing is shared.
	 */
	private void shareTo(Drawable drawable) {
		String share_content = getResources().getString(R.string.app_name)
				+ "图片分享 ";

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享图片");
		intent.putExtra(Intent.EXTRA_TEXT, share_content);
		intent.putExtra("sms_body", share_content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("Kdescription", share_content);
		intent.setType("image/*");

		try {
			Bitmap bm = ImageUtil.drawableToBitmap(drawable);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 0, stream);
			byte[] data = stream.toByteArray();

			File img = createImageFile();

			FileOutputStream fos = new FileOutputStream(img);
			fos.write(data);
			fos.close();

			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));

			startActivity(Intent.createChooser(intent, "分享图片"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list, adapter and window are built on the first call only; later calls reuse the items
	 * from that call. The -165 x offset shifts the window to the left of the anchor.
	 */
	private void popupSettings() {
		String[] settingOpts = new String[] {};
		if (this.profile) {
			settingOpts = getResources().getStringArray(R.array.pro_pic_settings_items);
		} else {
			settingOpts = getResources().getStringArray(R.array.pic_settings_items);
		}

		View popupOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
		if (settingsWindow == null) {
			settingsOptItemsView = (ListView) popupOptsView.findViewById(R.id.popupOptItems);
			settingsOptItemsView.setOnItemClickListener(itemClickListener);

			settingsOptItemList = settingOpts;
			settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter());

			settingsWindow = new PopupWindow(popupOptsView, 240,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			settingsWindow.setFocusable(true);
			settingsWindow.setOutsideTouchable(true);
		}
		settingsWindow.showAsDropDown(opPicOptsBoxView, -165, 0);
		settingsWindow.update();
	}

	/**
	 * Serves the rows from settingsOptItemList, which popupSettings fills before it sets this
	 * adapter.
	 */
	private final class SettingsOptItemsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return settingsOptItemList.length;
		}

		@Override
		public Object getItem(int position) {
			return settingsOptItemList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder keeps the TextView for later lookups, and a reused row gets this
			// position's text.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item, null);

				holder = new ViewHolder();
				holder.popupOptItem = (TextView) convertView.findViewById(R.id.popupOptItem);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.popupOptItem.setText(settingsOptItemList[position]);

			return convertView;
		}

		private final class ViewHolder {
			TextView popupOptItem;
		}
	}

	/**
	 * The dialog is created on the first call and reused afterwards, while its title text and
	 * button listeners are set again on every call.
	 */
	private void popupComfirmDialog() {
		View popupComfirmDialogView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, popupComfirmDialogView);
		}


		TextView operateCommentBoxView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		operateCommentBoxView.setText(getResources().getString(R.string.remove_pic_confirm));

		TextView delCancel = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancel.setOnClickListener(activityListener);

		TextView delConfirm = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirm.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key opens the same popup as the options box, and the key still goes to the
		// superclass.
		case KeyEvent.KEYCODE_MENU:
			popupSettings();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the gesture detector, which handles the swipes and
		// double taps.
		return this.gDetector.onTouchEvent(event);
	}
}
