/*
 * Shows the existing image files listed in the "data" extra of one album folder as a selectable
 * grid. Finish copies the selected paths into ImportTourismPhotoActivity.proPhotosBasket and
 * starts that activity again, which lists the basket when it is created. The folder name, when
 * given, becomes the page title, and the product, type and city ids are passed along.
 */
package com.quararo.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.util.ImportTourismAlbumPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportTourismPhotoUploadDirPhotosActivity extends ActivityBase {
	
	private List<String> list = new ArrayList<String>();
	private GridView mGridView;

	private ImportTourismAlbumPhotoChildAdapter adapter;
	
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private TextView finishBtnView;
	
	private String typeId;
	private String productId;
	private String cityId;
	
	private String folderName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload_dir_photos);
		
		Intent targetIntent = getIntent();
		if(targetIntent != null) {
			folderName = targetIntent.getStringExtra("folder_name");
			typeId = targetIntent.getStringExtra("type_id");
			productId = targetIntent.getStringExtra("product_id");
			cityId = targetIntent.getStringExtra("city_id");
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// An empty or missing folder name leaves the title from the layout.
		if(!Utils.isNullOrEmpty(folderName)) {
			pageTitleView.setText(folderName);
		}
		
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener); 
		
		mGridView = (GridView) findViewById(R.id.child_grid);
		
		// Paths whose file no longer exists are skipped, so the adapter's positions refer only to
		// files on disk.
		Intent intent=getIntent();
		List<String> data = intent.getStringArrayListExtra("data");
		if(data != null && data.size() > 0) {
			for(String s : data) {
				File file = new File(s);
				if(file.exists()) {
					list.add(s);
				}
			}
		}
		
		adapter = new ImportTourismAlbumPhotoChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}
	
	private OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View event) {
			if(R.id.backBtnBox == event.getId()) {
				back();
			} else if(R.id.finishBtn == event.getId()) {
				// Each selected position is turned back into its path. A path already in the
				// basket maps onto the same key and is not added twice. The count is not checked
				// here; uploadPhotos later refuses a basket outside one to nine.
				List<Integer> iSelected =  adapter.getSelectItems();
				if(iSelected.size() > 0) {
					Iterator<Integer> it = iSelected.iterator();
					while (it.hasNext()) {
						Integer iIndex = it.next();
						String sSelected = adapter.getItem(iIndex).toString();
						ImportTourismPhotoActivity.proPhotosBasket.put(sSelected, sSelected);
					}
				} 
				
				// Navigation happens even with nothing selected, so the photo screen reopens with
				// the basket as it was.
				Bundle info = new Bundle();
				info.putString("product_id", productId);
				info.putString("type_id", typeId);
				info.putString("city_id", cityId);
				info.putString("uploading", LesConst.YES + "");
				Intent intent = new Intent(ImportTourismPhotoUploadDirPhotosActivity.this, ImportTourismPhotoActivity.class);
				intent.putExtras(info);			
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
