/*
 * Shows the photos of one chosen folder in a grid and lets the user pick some to pass to the photo
 * editor. onCreate reads the folder name, the ids and a list of file paths from the launching
 * intent, keeps only the paths whose files still exist, and builds a TourismAlbumPhotoChildAdapter
 * over that list for the grid. The finish button copies each selected path into
 * EditTourismPhotoActivity's static proPhotosBasket, then starts that activity with the same ids
 * and an uploading flag.
 */
package com.quararo.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.TourismAlbumPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TourismPhotoUploadDirPhotosActivity extends ActivityBase {
	
	private String groupId;
	private String productId;
	private String cityId;
	
	private String folderName;
	private TextView pageTitleView;
	private RelativeLayout backBtnBoxView;
	
	private GridView mGridView;

    private TourismAlbumPhotoChildAdapter adapter;
	
    /**
     * Paths shown in the grid, filled in onCreate before the adapter is built from it.
     */
    private List<String> list = new ArrayList<String>();
    
    private TextView finishBtnView;
    
	private View.OnClickListener activityListener = new View.OnClickListener() {
        
    	@Override
		public void onClick(View v) {
        	if (R.id.backBtnBox == v.getId()) {
        		back();
        	} else if (R.id.finishBtn == v.getId()) {
        		
        		// Grid positions the adapter reports as selected; each one is turned back into a
        		// path through getItem.
        		List<Integer> selectItems = adapter.getSelectItems();
        		
        		if (selectItems.size() > 0) {
        			
        			for (Integer pos : selectItems) {
        				String imagePath = adapter.getItem(pos).toString();
        				// The path is both key and value, so picking an image that is already in
        				// the basket does not add it a second time.
        				EditTourismPhotoActivity.proPhotosBasket.put(imagePath, imagePath);
        			}
        		}
        		
        		// The editor starts even when nothing was picked, and gets back the product, group
        		// and city ids this screen received.
        		Bundle bundle = new Bundle();
    			bundle.putString("product_id", productId);
    			bundle.putString("group_id", groupId);
    			bundle.putString("city_id", cityId);
    			bundle.putString("uploading", LesConst.YES + "");	

    			Intent intent = new Intent(TourismPhotoUploadDirPhotosActivity.this, EditTourismPhotoActivity.class);
    			intent.putExtras(bundle);
    			startActivity(intent);
        	}
        }
    };

    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload_dir_photos);
        
        Intent intent = getIntent();
		if (intent != null) {
			folderName = intent.getStringExtra("folder_name");
			groupId = intent.getStringExtra("group_id");
			productId = intent.getStringExtra("product_id");
			cityId = intent.getStringExtra("city_id");
		}
		
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		if (!Utils.isNullOrEmpty(folderName)) {
			pageTitleView.setText(folderName);
		}
		
		finishBtnView = (TextView)findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		mGridView = (GridView) findViewById(R.id.child_grid);

        // The "data" extra holds candidate paths; when it is absent or empty the grid stays empty.
        List<String> paths = getIntent().getStringArrayListExtra("data");

        if (!(null == paths || paths.size() <= 0)) {
        	
        	for (String path : paths) {
        		
        		File temp = new File(path);
        		
        		// Files that no longer exist on disk are dropped, so missing images are not
        		// listed.
        		if (temp.exists()) {
        			list.add(path);
        		}
        	}
        }

        adapter = new TourismAlbumPhotoChildAdapter(this, list,
                mGridView);
        mGridView.setAdapter(adapter);
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
