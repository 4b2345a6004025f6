/*
 * Shows a caller-supplied list of FrameLayout pages in a ViewPager. The list can be replaced,
 * grown at the front or grown at the end. Every other method reads that same list object.
 * instantiateItem attaches a page only when it has no parent, and destroyItem detaches it again,
 * so each page view is reused rather than rebuilt.
 */
package com.quararo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 翻页效果
 */
public class ImageLoadingPagerAdapter extends PagerAdapter {
	/**
	 * Stays null until setImages is called. prefixImages, appendImages and getCount dereference
	 * it, so setImages must come first and must pass a list that accepts add.
	 */
	private List<FrameLayout> images = null;

	public void setImages(List<FrameLayout> images) {
		this.images = images;
	}

	/**
	 * Inserting at index i keeps the new pages in their own order ahead of the old ones; for
	 * example [C] with [A, B] prefixed becomes [A, B, C].
	 */
	public void prefixImages(List<FrameLayout> images) {
		for (int i = 0; i < images.size(); i++) {
			FrameLayout view = images.get(i);
			this.images.add(i, view);
		}
	}

	public void appendImages(List<FrameLayout> images) {
		this.images.addAll(images);
	}

	public FrameLayout getImage(int index) {
		if (images == null || images.size() == 0) {
			return null;
		} else {
			return images.get(index);
		}
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (FrameLayout) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (images == null || images.size() == 0) {
			return null;
		} else {
			FrameLayout frameLayout = images.get(position);
			// ViewGroup.addView throws IllegalStateException for a child that already has a
			// parent, so a page that is still attached is returned as is.
			if (frameLayout.getParent() == null)
				((ViewPager) container).addView(frameLayout);
			return frameLayout;
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}
}
