/*
 * Holds a list position, an item id and a Button; pos stays -1 until assigned.
 */
package com.quararo.adapter.holder;

import android.widget.Button;

public class ProductListHolder {
	public int pos = -1;
	public String itemId;
	public Button wishBtn;
	
	public int getPos() {
		return pos;
	}
	
	
}
