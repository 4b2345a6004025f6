/*
 * Plain holder for an item id string and two Button references.
 */
package com.quararo.adapter.holder;

import android.widget.Button;

public class MsgListHolder {
	public String itemId;
	public Button answerMsgBtn;
	public Button skipMsgBtn;
}
