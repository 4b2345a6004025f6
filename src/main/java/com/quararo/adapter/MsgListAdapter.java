/*
 * Turns message records into list rows with the poster's photo, name, time, HTML text and action
 * controls. addViews parses each record into a row and appends it to items. getView returns the
 * stored row for a position and wires its answer and skip buttons to the activity listener. Rows
 * are first tagged with their message id string, and getView replaces that tag with a
 * MsgListHolder carrying the same id. items stays null until a non-empty addViews, and getCount
 * reports 0 until then. isEnabled returns false for every row, so interaction goes through the
 * tagged child views.
 */
package com.quararo.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.adapter.holder.MsgListHolder;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.AppTagHandler;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;
import com.quararo.farmer.MyInboxActivity;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends ImageLoader {

	private Context context;
	private View.OnClickListener activityListener;
	private String[] msgArr;
	/**
	 * Rows are built once and then held here, so getView never inflates or rebinds.
	 */
	private List<View> items;

	public MsgListAdapter(Context context, String[] msgArr,
			View.OnClickListener activityListener) {
		this.context = context;
		this.msgArr = msgArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		if (null != items) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (null != items) {
			// Returns the row View itself, not the record.
			return items.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Returns the removed row, or null when no rows exist yet. An index out of range throws.
	 */
	public Object removeItem(int position) {
		if (null != items) {
			return items.remove(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgListHolder msgListHolder = null;
		View itemView = null;
		// A recycled row is kept only when it is the row of this position; rows are never rebound.
		if (convertView != null && convertView == items.get(position)) {
			itemView = convertView;
			msgListHolder = (MsgListHolder) convertView.getTag();
		} else {
			msgListHolder = new MsgListHolder();
			itemView = items.get(position);

			msgListHolder.answerMsgBtn = (Button) itemView
					.findViewById(R.id.answerMsg);
			msgListHolder.skipMsgBtn = (Button) itemView
					.findViewById(R.id.skipMsg);

			// The tag is either the message id string set in addViews or a MsgListHolder from an
			// earlier getView call. Reading both keeps itemId the same across repeated displays.
			Object itemViewTag = itemView.getTag();
			String itemId = null;
			if (itemViewTag instanceof MsgListHolder) {
				itemId = ((MsgListHolder) itemViewTag).itemId;
			} else {
				itemId = (String) itemViewTag;
			}
			msgListHolder.itemId = itemId;

			msgListHolder.answerMsgBtn.setOnClickListener(activityListener);
			msgListHolder.skipMsgBtn.setOnClickListener(activityListener);
		}

		itemView.setTag(msgListHolder);

		return itemView;
	}

	/**
	 * Returns the live list, or null before the first rows are added; changes made through it
	 * affect what the adapter reports.
	 */
	public List<View> getItems() {
		return items;
	}

	/**
	 * Returns false only when no list exists. Otherwise it empties the same list object, so any
	 * reference from getItems sees the change.
	 */
	public boolean removeAllItems() {
		if (null == items) {
			return false;
		}

		items.clear();
		return true;
	}

	public void addViews() {
		addViews(this.msgArr);
	}

	/**
	 * A null or empty array returns before items is created. Otherwise rows are appended after any
	 * existing ones, never replacing them.
	 */
	public void addViews(String[] msgArr) {
		if (null == msgArr || msgArr.length <= 0) {
			return;
		}

		if (null == items) {
			items = new ArrayList<View>();
		}

		for (int i = 0; i < msgArr.length; i++) {
			try {
				// Eight fields are expected: message id, poster id, encoded poster name, photo
				// URL, encoded text, type id, read flag and post time. A malformed record throws
				// inside the try, is printed and skipped, and the later records are still added.
				String[] msgAttrArr = msgArr[i].split(LesConst.VALUE_SP);

				String msgId = msgAttrArr[0];
				String posterId = msgAttrArr[1];
				String posterName = Utils.decodeUTF8(msgAttrArr[2]);
				String posterPhotoUrl = msgAttrArr[3];
				String msgText = Utils.decodeUTF8(msgAttrArr[4]);
				String msgTypeId = msgAttrArr[5];
				int msgRead = Utils.toIntValue(msgAttrArr[6]);
				String postTime = msgAttrArr[7];

				// Attached to the add-friend link; the answer button's tag below has the same
				// message-id-plus-poster-id form.
				String userInfo = msgId + LesConst.OBJECT_SP + posterId;

				View itemView = View.inflate(context, R.layout.msg_item, null);
				itemView.setTag(msgId);

				ImageView posterPhotoView = (ImageView) itemView
						.findViewById(R.id.posterPhoto);
				TextView posterNameView = (TextView) itemView
						.findViewById(R.id.posterName);
				TextView postTimeView = (TextView) itemView
						.findViewById(R.id.postTime);
				TextView msgTextView = (TextView) itemView
						.findViewById(R.id.msgText);
				TextView addFriendView = (TextView) itemView
						.findViewById(R.id.addFriend);
				addFriendView.setTag(userInfo);

				Button answerMsgBtn = (Button) itemView
						.findViewById(R.id.answerMsg);
				answerMsgBtn.setTag(msgId + LesConst.OBJECT_SP + posterId);
				Button skipMsgBtn = (Button) itemView.findViewById(R.id.skipMsg);
				// Skip needs only the message id, while answer also carries the poster id.
				skipMsgBtn.setTag(msgId);

				// Answer and skip are made visible only for unread messages that are not of type
				// LesConst.SYS_TO_USER; otherwise they keep their layout visibility.
				if (msgRead == LesConst.UN_READ
						&& Utils.toIntValue(msgTypeId) != LesConst.SYS_TO_USER) {
					answerMsgBtn.setVisibility(View.VISIBLE);
					skipMsgBtn.setVisibility(View.VISIBLE);
				}

				// Unlike the other adapters, this URL is passed without the LesConst.WEBSITE_ROOT
				// prefix.
				loadImage(posterPhotoView, posterPhotoUrl);
				posterPhotoView.setTag(posterId);
				posterNameView.setText(posterName);
				posterNameView.setTag(posterId);
				// This runs after the check above, so an unread friend request shows add-friend
				// and hides answer. Skip stays visible. In the host inbox 5 is USER_TO_BIZ (an
				// enquiry), which keeps its answer button.
				if (Utils.toIntValue(msgTypeId) == LesConst.USER_TO_USER_FRIEND
						&& msgRead == LesConst.UN_READ && !(context instanceof MyInboxActivity)) {
					addFriendView.setVisibility(View.VISIBLE);
					answerMsgBtn.setVisibility(View.GONE);
				}
				postTimeView.setText(postTime);
				// The text is rendered as HTML with AppTagHandler handling extra tags. The row
				// gets a link movement method so that links inside the text respond to taps.
				msgTextView.setText(Html.fromHtml(msgText, null,
						new AppTagHandler()));
				msgTextView.setClickable(true);
				msgTextView.setMovementMethod(LinkMovementMethod.getInstance());

				items.add(itemView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False from this and isEnabled means no row is selectable as a whole.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
