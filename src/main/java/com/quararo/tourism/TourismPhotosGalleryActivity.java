/*
 * Full-screen gallery that flips through a set of photos and can share an image. onCreate reads
 * the image set, the starting image and the product sharing fields from the intent. parsePhotos
 * then splits the set on LesConst.OBJECT_SP, finds the starting index, adds one ImageView per
 * photo to a ViewFlipper and updates the "n / total" counter. Touch events go to a
 * GestureDetector: a fling moves one photo and wraps the pos index, and a double tap starts or
 * stops automatic flipping. URLImageGetter downloads an image in the background, fits its bounds
 * to the screen and hands it to shareTo, which saves it as a PNG file and opens a send chooser.
 */
package com.quararo.tourism;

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
import android.text.Html;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class TourismPhotosGalleryActivity extends TourismActivityBase {

	private RelativeLayout backBtnBoxView;
	private ImageView opPicOptsView;
	
    private ViewFlipper photoGalleryView;
    
    private TextView picCounterView;
    private RelativeLayout bannerBoxView;
    
    private final Context context = this;
    /**
     * Index of the shown photo in photoList; each fling moves it by hand, in step with the
     * flipper.
     */
    private int pos = 0;
    
    /**
     * Stays null until parsePhotos gets a non-empty image set, which is why the fling and counter
     * code check for null.
     */
    private String[] photoList = null;
    private String imageSet = null;
    private String imagePath = null;
    
    GestureDetector gDetector = null;
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.opPicOpts == v.getId()) {
				shareProduct();
			} else if (R.id.bigPic == v.getId()) {
				// The banner and the counter are hidden or shown together, so they always share
				// one visibility.
				if (bannerBoxView.getVisibility() == View.VISIBLE) {
					bannerBoxView.setVisibility(View.INVISIBLE);
					picCounterView.setVisibility(View.INVISIBLE);
				} else {
					bannerBoxView.setVisibility(View.VISIBLE);
					picCounterView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism_photos_gallery);

		Intent intent = getIntent();

		if (intent != null) {
			imageSet = intent.getStringExtra("image_set");
			imagePath = intent.getStringExtra("image");
			itemId = intent.getStringExtra("pro_id");
			title = intent.getStringExtra("title");
			description = intent.getStringExtra("description");
			imageUrl = intent.getStringExtra("image_url");
			sharedProductId = intent.getStringExtra("shared_pro_id");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		opPicOptsView = (ImageView) findViewById(R.id.opPicOpts);
		opPicOptsView.setOnClickListener(activityListener);

		// photo gallery
		photoGalleryView = (ViewFlipper) findViewById(R.id.viewPager);
		picCounterView = (TextView) findViewById(R.id.picCounter);
		
		// Has to run after the flipper and counter views are looked up, because it adds children
		// to the flipper and writes text to the counter.
		parsePhotos();
		
        // Gesture detector used by onTouchEvent to flip through the photos
        gDetector = new GestureDetector(
        	new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent arg0) {
					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
					// With one photo or none there is nowhere to flip, so the fling is not
					// consumed.
					if (photoList != null && photoList.length > 1) {
						// A right-to-left swipe goes forward. Example: with 5 photos at pos 4,
						// showNext wraps to the first child, pos resets to 0 and the counter reads
						// 1 / 5.
						if (e1.getX() > e2.getX()) {
							photoGalleryView.showNext();
							photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
							photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
							
							if (photoList != null && (pos < photoList.length - 1))
								pos++;
							else
								pos = 0;
							
							printCalculateInfo();
							
							return true;
						} else if (e1.getX() < e2.getX()) {
							photoGalleryView.showPrevious();
							photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
							photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
							
							// Mirror of the forward case: from pos 0 the index wraps to the last
							// photo, just as showPrevious wraps to the last child.
							if (pos > 0)
								pos--;
							else
								pos = photoList.length - 1;
							
							printCalculateInfo();
							return true;
						}
					}
		            return false;
				}

				@Override
				public void onLongPress(MotionEvent arg0) {
				}

				@Override
				public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
						float arg2, float arg3) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent arg0) {
				}

				@Override
				public boolean onSingleTapUp(MotionEvent arg0) {
					return false;
				}
				
				public boolean onDoubleTap(MotionEvent e) {
					// Double tap turns the flipper's own timed advance on or off.
					if (photoGalleryView.isFlipping()) {
						photoGalleryView.stopFlipping();
					} else {
						photoGalleryView.startFlipping();
					}
		        	return true;
		        }
        });
	}
	
	private void parsePhotos() {
    	
		// With no image set only a toast appears; photoList stays null and the counter is not set
		// here.
		if (Utils.isNullOrEmpty(imageSet)) {
            Toast.makeText(this, getResources().getString(R.string.no_photos), Toast.LENGTH_SHORT).show();
		} else {
			// Example: three paths joined by the separator give length 3; if the "image" extra
			// equals the second one, pos becomes 1 and the counter reads 2 / 3. If none matches,
			// pos stays 0.
			photoList = imageSet.split(LesConst.OBJECT_SP);
			if (photoList != null && photoList.length > 0) {
				
				for (int i = 0; i < photoList.length; i++) {
					if (photoList[i].equals(imagePath)) {
						pos = i;
						break;
					}
				}
				
				parsePhotoInfo(photoList);
				// The children were just added in photoList order, so pos picks the matching view.
				photoGalleryView.setDisplayedChild(pos);
				printCalculateInfo();
			}
		}
	}
	
    private void printCalculateInfo() {
		// One-based position over the total; with no list the total falls back to 1.
		picCounterView.setText((pos + 1) + " / " + (photoList == null ? "1" : photoList.length));
	}
	   
    private void parsePhotoInfo(String[] photoList) {
		
		for (int i = 0; i < photoList.length; i++) {
			
			String image = photoList[i];
			
			// Each photo gets its own inflated view tagged with its path, giving the flipper one
			// child per entry.
			ImageView imgDetailView = (ImageView) View.inflate(context, R.layout.gallery_photo_item, null);
			imgDetailView.setTag(image);
			photoGalleryView.addView(imgDetailView);
			
			// The view is already in the flipper when loadGalleryImage fills it.
			loadGalleryImage(imgDetailView, image);
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key starts sharing, and the event still goes on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			shareProduct();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /** start listen the touch event **/
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Every touch event that reaches the activity goes to the detector, and its result is
        // returned as the handled flag.
        return gDetector.onTouchEvent(me);
    }
    
    /**
     * Image getter whose getDrawable returns null at once and loads the image in the background;
     * the loaded drawable goes to shareTo, not back into the text.
     */
    protected class URLImageGetter implements Html.ImageGetter {

        TextView textView;
        Context context;
        
        public URLImageGetter(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
		@Override
        public Drawable getDrawable(String arg0) {
        	new ImageGetterAsyncTask().execute(arg0);
            return null;
        }

        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        	
        	@SuppressWarnings("deprecation")
			@Override
        	protected void onPostExecute(Drawable drawable) {
				if (drawable != null) {
        			shareTo(drawable);
        		}
        	}
            
            @Override
            protected Drawable doInBackground(String... params) {
                return fetchDrawable(params[0]);
            }
            
            /**
             * Decodes the URL stream into a drawable, turns it into a bitmap and wraps it again;
             * any exception returns null, which onPostExecute skips.
             */
            public Drawable fetchDrawable(String urlString) {
                BitmapDrawable objBitmapDrawable = null;
                try {
                    URL url = new URL(urlString);
                    
                    InputStream is = url.openStream();
                    Drawable drawable;
                    try {
                        drawable = Drawable.createFromResourceStream((context).getResources(), null, is, "", null);
                    } finally {
                        // Closed in finally so the stream is released even when decoding throws.
                        is.close();
                    }
                    Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
                    
                    maxZoom(bitmap);
                    
                    objBitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                } catch (Exception e) {
                    return null;
                }
                // The image is divided by the larger of its two size ratios to the box. Example: a
                // 2000 x 1000 image on a 1080-wide screen gets a 1080 x 810 box; the ratios are
                // 1.85 and 1.23, so the bounds come out at 1080 x 540.
                Rect defaultImageBounds = getDefaultImageBounds(context);
                int maxWidth = defaultImageBounds.width();
                int maxHeight = defaultImageBounds.height();
                double drawableWidth = objBitmapDrawable.getIntrinsicWidth();
                double drawableHeight = objBitmapDrawable.getIntrinsicHeight();
                double maxXDivide = drawableWidth / (double) maxWidth;
                double maxYDivide = drawableHeight / (double) maxHeight;
                double maxDivide = maxXDivide > maxYDivide ? maxXDivide : maxYDivide;
                
                // Images smaller than the box keep their own size and are not stretched.
                if (maxDivide < 1) {
                    maxDivide = 1;
                }
                
                int adaptedWidth = (int) (drawableWidth / maxDivide);
                int adaptedHeight = (int) (drawableHeight / maxDivide);
                
                objBitmapDrawable.setBounds(0, 0, adaptedWidth, adaptedHeight);
                
                return objBitmapDrawable;
            }
        }
        
        public Rect getDefaultImageBounds(Context activity){
        	int screenWidth = ((Activity) activity).getWindowManager().getDefaultDisplay().getWidth();
        	// The box is the screen width by three quarters of that width, a 4:3 area.
        	int screenHeight = screenWidth * 3 / 4;
        	return new Rect(0, 0, screenWidth, screenHeight);
        }
    }
    
    private void shareTo(Drawable drawable){
    	File shareImg = null;
    	
    	// The app name with a fixed suffix; it goes into EXTRA_TEXT, sms_body and Kdescription, so
    	// targets that read any of these keys get it.
    	String title = getResources().getString(R.string.app_name) + "图片分享 ";
		
    	android.content.Intent intent = new android.content.Intent(
				android.content.Intent.ACTION_SEND);
    	
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享图片");// 标题
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title);// 内容
		
		intent.putExtra("sms_body", title);// 内容
    	// The read grant lets the receiving app open the attached file Uri.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	
		intent.putExtra("Kdescription", title);
		intent.setType("image/*");

		try {
	        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
	        
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality value 0 does not change the output.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
	        byte[] byteArray = bytes.toByteArray();
			
	        // The encoded bytes go to a new file, and the file's Uri becomes EXTRA_STREAM.
	        shareImg = createImageFile();
	        
	        FileOutputStream fos = new FileOutputStream(shareImg);
	        try {
	            fos.write(byteArray);
	        } finally {
	            // Closed in finally so the file handle is released even if the write fails.
	            fos.close();
	        }
	        
	        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(shareImg));
	        startActivity(Intent.createChooser(intent, "分享图片"));
		} catch (Exception e) {
	        e.printStackTrace();
		}
	}
}
