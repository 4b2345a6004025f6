package com.quararo.util;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * The photo choice grid of the import flow; it works as TourismAlbumPhotoChildAdapter does.
 */
public class ImportTourismAlbumPhotoChildAdapter extends TourismAlbumPhotoChildAdapter {

	public ImportTourismAlbumPhotoChildAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list, gridView);
	}
}
