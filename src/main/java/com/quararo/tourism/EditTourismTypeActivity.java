/*
 * Lets the user choose one or more types for a tourism product from twelve tappable boxes. Each
 * box's tag holds a type id. onCreate pre-selects the boxes whose tags appear in the incoming type
 * list and expands the extra-options block when a pick lies there. Next step joins the selected
 * tags with getTypeIds. With no product id yet, it passes them on to AddTourismLocationActivity.
 * With a product id, saveTourism sends them through SaveTourismTypeWS on a worker thread, and
 * postHandler routes onward by the from extra. The close button also routes by from, opening
 * CompleteTourismActivity for "import" and calling back() otherwise.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.tourism.SaveTourismTypeWS;

public class EditTourismTypeActivity extends ActivityBase {

	/**
	 * Controls
	 */

	private RelativeLayout closeBtnBoxView;
	private Button nextStepView;

	private TextView pageTip1View;

	/**
	 * The twelve selectable boxes; each carries its type id as its tag and has child views tagged
	 * "text" and "check", and its selected flag is the pick state that getTypeIds reads.
	 */
	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;
	private RelativeLayout box4View;
	private RelativeLayout box5View;
	private RelativeLayout box6View;
	private RelativeLayout box7View;
	private RelativeLayout box8View;
	private RelativeLayout box9View;
	private RelativeLayout box10View;
	private RelativeLayout box11View;
	private RelativeLayout box12View;

	/**
	 * Tapping this button hides it and reveals moreOptionsBoxView, which holds the boxes from the
	 * fourth onward.
	 */
	private RelativeLayout moreOptionsBtnView;
	private LinearLayout moreOptionsBoxView;

	private final Context context = this;
	private Handler postHandler;
	public Dialog loadingDialog;

	/**
	 * Null when the product has not been created yet, which makes next step go to the location
	 * screen instead of saving.
	 */
	private String productId;
	private String groupId;
	/**
	 * Previously picked type ids joined by LesConst.OBJECT_SP, used only to pre-select boxes.
	 */
	private String typeId;
	/**
	 * The value "import" changes where both a successful save and the close button lead.
	 */
	private String from;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_type);

		Intent intent = getIntent();
		if (intent != null) {
			this.productId = intent.getStringExtra("product_id");
			this.groupId = intent.getStringExtra("group_id");
			this.typeId = intent.getStringExtra("type_id");
			this.from = intent.getStringExtra("from");
		}

		// Close button
		this.closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		this.closeBtnBoxView.setOnClickListener(this.activityListener);

		// Next step button
		this.nextStepView = (Button) findViewById(R.id.nextStep);
		this.nextStepView.setOnClickListener(this.activityListener);

		// Page tip
		this.pageTip1View = (TextView) findViewById(R.id.pageTip1);
		// Fills the "@" in the page tip with the text for the group id parsed as an int.
		this.pageTip1View.setText(this.pageTip1View
						.getText()
						.toString()
						.replace("@",
								Utils.getTourismGroupText(Utils
										.toIntValue(this.groupId))));

		// label 1
		this.box1View = (RelativeLayout) findViewById(R.id.box1);
		this.box1View.setOnClickListener(this.activityListener);
		// label 2
		this.box2View = (RelativeLayout) findViewById(R.id.box2);
		this.box2View.setOnClickListener(this.activityListener);
		// label 3
		this.box3View = (RelativeLayout) findViewById(R.id.box3);
		this.box3View.setOnClickListener(this.activityListener);
		// label 4
		this.box4View = (RelativeLayout) findViewById(R.id.box4);
		this.box4View.setOnClickListener(this.activityListener);
		// label 5
		this.box5View = (RelativeLayout) findViewById(R.id.box5);
		this.box5View.setOnClickListener(this.activityListener);
		// label 6
		this.box6View = (RelativeLayout) findViewById(R.id.box6);
		this.box6View.setOnClickListener(this.activityListener);
		// label 7
		this.box7View = (RelativeLayout) findViewById(R.id.box7);
		this.box7View.setOnClickListener(this.activityListener);
		// label 8
		this.box8View = (RelativeLayout) findViewById(R.id.box8);
		this.box8View.setOnClickListener(this.activityListener);
		// label 9
		this.box9View = (RelativeLayout) findViewById(R.id.box9);
		this.box9View.setOnClickListener(this.activityListener);
		// label no.10
		this.box10View = (RelativeLayout) findViewById(R.id.box10);
		this.box10View.setOnClickListener(this.activityListener);
		// label no.11
		this.box11View = (RelativeLayout) findViewById(R.id.box11);
		this.box11View.setOnClickListener(this.activityListener);
		// label no.12
		this.box12View = (RelativeLayout) findViewById(R.id.box12);
		this.box12View.setOnClickListener(this.activityListener);

		// More options
		this.moreOptionsBtnView = (RelativeLayout) findViewById(R.id.moreOptionsBtn);
		this.moreOptionsBtnView.setOnClickListener(this.activityListener);
		this.moreOptionsBoxView = (LinearLayout) findViewById(R.id.moreOptionsBox);

		// mark picked types
		String[] types = null;
		if (!Utils.isNullOrEmpty(this.typeId)) {
			// An empty or missing type list leaves types null, so no box is pre-selected and the
			// extra options stay collapsed.
			types = this.typeId.split(LesConst.OBJECT_SP);
		}
		if (types != null) {
			RelativeLayout[] boxes = { this.box1View, this.box2View,
					this.box3View, this.box4View, this.box5View, this.box6View,
					this.box7View, this.box8View, this.box9View,
					this.box10View, this.box11View, this.box12View };
			boolean needShowMoreOptionsBox = false;
			RelativeLayout sBox = null;
			String sBoxTag = null;
			TextView sBoxText = null;
			ImageView sBoxCheck = null;
			// For each box, marks it picked if its tag equals any incoming type; the inner break
			// stops after the first match, so duplicate ids are harmless and ids with no matching
			// box are ignored.
			for (int i = 0; i < boxes.length; i++) {
				sBox = boxes[i];
				sBoxTag = (String) sBox.getTag();
				sBoxText = (TextView) sBox.findViewWithTag("text");
				sBoxCheck = (ImageView) sBox.findViewWithTag("check");
				for (String type : types) {
					if (type.equals(sBoxTag)) {
						// In more options block
						if (i >= 3) {
							needShowMoreOptionsBox = true;
						}
						sBox.setSelected(true);
						sBoxText.setTextColor(getResources().getColor(
								R.color.app_color));
						sBoxCheck.setImageDrawable(getResources().getDrawable(
								R.drawable.box_picked_ok));
						break;
					}
				}
			}
			// Show more options if needed
			if (needShowMoreOptionsBox) {
				this.moreOptionsBtnView.setVisibility(View.GONE);
				this.moreOptionsBoxView.setVisibility(View.VISIBLE);
			}
		}

		// Handler
		this.postHandler = new MessageHandler() {
			// On success, "import" leads to EditTourismPriceActivity with just the product id. Any
			// other value of from leads to EditTourismAddiInfoActivity with the product id, the
			// current picks and the group id. On failure, a non-empty ERROR_500 entry or any
			// exception shows product_creating_failed, and other failures show the connection
			// message.
			public void handleMessage(Message msg) {
				try {
					EditTourismTypeActivity.this.loadingDialog.cancel();
					int msgWhat = msg.what;
					Bundle msgData = msg.getData();
					if (msgWhat == LesConst.YES) {
						Toast toast = Toast.makeText(EditTourismTypeActivity.this, getResources()
								.getString(R.string.saved),
								Toast.LENGTH_SHORT);
						toast.show();
						if ("import".equals(EditTourismTypeActivity.this.from)) {
							// Go to Edit Tourism Price
							Bundle data = new Bundle();
							data.putString("product_id", productId);

							Intent intent = new Intent(EditTourismTypeActivity.this,
									EditTourismPriceActivity.class);

							intent.putExtras(data);
							startActivity(intent);
						} else {
							// Rebuilt from the boxes rather than taken from the saved value, so it
							// matches what is on screen when the result arrives.
							String picked = getTypeIds();
							// Go to Edit Tourism Additional Info
							Bundle data = new Bundle();
							data.putString("product_id", productId);
							data.putString("type_id", picked);
							data.putString("group_id", groupId);
							Intent intent = new Intent(EditTourismTypeActivity.this,
									EditTourismAddiInfoActivity.class);
							intent.putExtras(data);
							startActivity(intent);
						}

					} else {
						// Server error
						if (!Utils.isNullOrEmpty(msgData.getString(LesConst.ERROR_500))) {
							Toast toast = Toast.makeText(EditTourismTypeActivity.this, getResources()
									.getString(R.string.product_creating_failed),
									Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						Toast toast = Toast.makeText(EditTourismTypeActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					Toast toast = Toast.makeText(EditTourismTypeActivity.this, getResources()
							.getString(R.string.product_creating_failed),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};

	}

	/**
	 * Get picked type ids.
	 */

	private String getTypeIds() {
		// Each selected tag is added with a leading separator in box order; with a comma separator
		// and tags 3 and 7 selected, the buffer holds ",3,7".
		StringBuffer picked = new StringBuffer();
		RelativeLayout[] boxes = { this.box1View, this.box2View, this.box3View,
				this.box4View, this.box5View, this.box6View, this.box7View,
				this.box8View, this.box9View, this.box10View, this.box11View,
				this.box12View };
		for (RelativeLayout box : boxes) {
			if (box.isSelected()) {
				picked.append(LesConst.OBJECT_SP).append(box.getTag());
			}
		}
		// Dropping the first character turns ",3,7" into "3,7"; this strips the whole leading
		// separator only if OBJECT_SP is one character long. With nothing selected, the empty
		// string is returned.
		if (picked.length() > 0) {
			picked.deleteCharAt(0);
		}
		return picked.toString();
	}

	/**
	 * Save tourism.
	 */
	private void saveTourism(final String typeId) {
		// Modify tourism
		try {
			// The request runs on its own thread and reports only through the Message posted to
			// postHandler, whose handler cancels the dialog created below.
			new Thread() {
				public void run() {
					SaveTourismTypeWS ws = new SaveTourismTypeWS();
					String response = ws.request(context, productId, typeId);

					Message msg = new Message();
					MsgWrapper.wrap(response, msg);
					EditTourismTypeActivity.this.postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loading
		this.loadingDialog = createLoadingDialog(context,
				LesConst.DATA_SAVING);
		this.loadingDialog.show();
	}

	/**
	 * Activity listener
	 */

	private View.OnClickListener activityListener = new View.OnClickListener() {
		// One listener serves every clickable view here, dispatching on its id.
		public void onClick(View v) {
			// Close button
			if (R.id.closeBtnBox == v.getId()) {
				// An imported product closes to CompleteTourismActivity with its id, while any
				// other entry simply goes back.
				if ("import".equals(EditTourismTypeActivity.this.from)) {
					// Complete Tourism
					Bundle data = new Bundle();
					data.putString("product_id", productId);

					Intent intent = new Intent(EditTourismTypeActivity.this,
							CompleteTourismActivity.class);

					intent.putExtras(data);
					startActivity(intent);
				} else {
					back();
				}
			} else if (R.id.box1 == v.getId() || R.id.box2 == v.getId()
					|| R.id.box3 == v.getId() || R.id.box4 == v.getId()
					|| R.id.box5 == v.getId() || R.id.box6 == v.getId()
					|| R.id.box7 == v.getId() || R.id.box8 == v.getId()
					|| R.id.box9 == v.getId() || R.id.box10 == v.getId()
					|| R.id.box11 == v.getId() || R.id.box12 == v.getId()) {
				TextView moreText = (TextView) v.findViewWithTag("text");
				ImageView moreCheck = (ImageView) v.findViewWithTag("check");
				// Toggles the tapped box: its selected flag, text colour and check image change
				// together, and the flag alone decides whether getTypeIds includes its tag.
				if (v.isSelected()) {
					moreText.setTextColor(getResources().getColor(
							R.color.dark_grey));
					moreCheck.setImageDrawable(getResources().getDrawable(
							R.drawable.box_grey));
					v.setSelected(false);
				} else {
					moreText.setTextColor(getResources().getColor(
							R.color.app_color));
					moreCheck.setImageDrawable(getResources().getDrawable(
							R.drawable.box_picked_ok));
					v.setSelected(true);
				}
			} else if (R.id.nextStep == v.getId()) {
				String picked = getTypeIds();
				// With no box selected, a prompt toast is shown and nothing is sent or opened.
				if (Utils.isNullOrEmpty(picked)) {
					Toast toast = Toast.makeText(EditTourismTypeActivity.this,
							"请选择至少一个项目", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				// A null productId means a product still being created, so the picks and the group
				// id travel to the location step unsaved; otherwise they are saved against the
				// existing product.
				if (EditTourismTypeActivity.this.productId == null) {
					// New tourism, go to Add Tourism Location
					Bundle data = new Bundle();
					data.putString("group_id", groupId);
					data.putString("type_id", picked.toString());
					Intent intent = new Intent(EditTourismTypeActivity.this,
							AddTourismLocationActivity.class);
					intent.putExtras(data);
					startActivity(intent);
				} else {
					saveTourism(picked.toString());
				}
			} else if (R.id.moreOptionsBtn == v.getId()) {
				// Show more options
				EditTourismTypeActivity.this.moreOptionsBoxView.setVisibility(View.VISIBLE);
				EditTourismTypeActivity.this.moreOptionsBtnView.setVisibility(View.GONE);
			}
		}
	};

}
