/*
 * Shows the shopping cart and lets the user change quantities, remove or favourite a line, clear
 * the cart, or move on to the next checkout step. onCreate wires the views and four result
 * handlers, then starts a background thread whose reply fills the screen and builds one row per
 * cart line through CheckoutItemListAdapter. Four hidden text views hold separator-joined lists of
 * product ids, prices, qunits and quantities, aligned by index; the row listeners rewrite these
 * lists and recompute the totals from them. Each server action runs on its own thread and posts
 * its reply to a matching handler.
 */
package com.quararo.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.MainActivity;
import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.adapter.CheckoutItemListAdapter;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.webservice.endpoint.checkout.CheckoutStep1WS;
import com.quararo.webservice.endpoint.tourism.WishTourismWS;
import com.quararo.webservice.endpoint.tourism.buy.ClearBookingCartWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismRemoveOrderItemWS;

import java.util.List;

/**
 * Every network call runs on a new thread and reports back only through the Handler fields, and
 * all cart state lives in view text rather than in fields.
 */
public class CheckoutStep1Activity extends ActivityBase {

	private RelativeLayout backBtnBoxView;

	private ImageView refreshBtnView;
	
	private LinearLayout loadFailedBoxView;
	
	private TextView loadFailedTextView;
	
    /**
     * Shown at the end of onCreate; respHandler cancels it before reading the load result.
     */
    public Dialog loadingDialog;
    
    private ScrollView scrollBoxView;
    
    /**
     * Shared by the listeners, worker threads and adapter wherever a Context is needed.
     */
    private final Context context = this;
    
    private Button exploreView;
    
    private LinearLayout resultListBoxView;
    
    /**
     * Cart item count; the load reply appends its value to the layout's text, and later recounts
     * replace the whole text with the bare number.
     */
    private TextView cartTQView;
    
    private TextView cartTAView;
    
    private Button clearCartView;
    
    /**
     * Index i of this list matches index i of the prices, qunits and quantities lists; all four
     * are passed on unchanged when the order is confirmed.
     */
    private TextView proIdsView;
    
    private TextView pricesView;
    
    private TextView qunitsView;
    
    private TextView quantitiesView;
    
    private TextView continueShopView;
    
    private TextView confirmOrderBtnView;
    
	private Handler respHandler;
	
	private Handler addProToFavHandler;
	
	private Handler removeItemHandler;
	
	private Handler clearCartHandler;
	
	/**
	 * Both confirm dialogs are built once, on first use, and reused; their buttons are rebound on
	 * every show.
	 */
	private CommonDialog removeCartItemDialogView;
	
	private CommonDialog clearCartDialogView;
	
	private android.view.View.OnKeyListener keyListener = new android.view.View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Each quantity field is tagged with its product id by the adapter.
			EditText quantityView = (EditText) v;
			String proId = quantityView.getTag().toString();
			String quantity = quantityView.getText().toString();
			// A value of zero or below stops here with a warning, leaving the lists and totals
			// unchanged.
			if (Utils.toIntValue(quantity) <= 0) { 
				Toast.makeText(CheckoutStep1Activity.this, "请输入数字", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The field's grandparent is the row, whose subAmount view carries the unit price as
			// its tag.
			RelativeLayout bv = (RelativeLayout) quantityView.getParent().getParent();
			TextView subAmountView = (TextView) bv.findViewById(R.id.subAmount);
			String price = subAmountView.getTag().toString();
			recalculateCartItems(proId, price, Utils.toIntValue(quantity));
			
			String priceUnit = context.getResources().getString(R.string.price_unit);
			// With price "12.5" and quantity 3, the product 37.5 is formatted by Utils.calculate2
			// after the price unit.
			subAmountView.setText(priceUnit + Utils.calculate2(Utils.toDoubleValue(price) * Utils.toIntValue(quantity)));
			
			restatsCartInfo();
			
			return false;
		}	
	};
	
	private android.view.View.OnFocusChangeListener focusListener = new android.view.View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus triggers an update, so typing alone is caught by keyListener.
			if (!hasFocus) {
				EditText quantityView = (EditText) v;
				String proId = quantityView.getTag().toString();
				String quantity = quantityView.getText().toString();
				// Unlike keyListener, this branch does not return after the warning, so the parsed
				// value is still written to the lists below.
				if (Utils.toIntValue(quantity) <= 0) { 
					Toast.makeText(CheckoutStep1Activity.this, "请输入数字", Toast.LENGTH_SHORT).show();
				}
				RelativeLayout bv = (RelativeLayout) v.getParent().getParent();
				TextView subAmountView = (TextView) bv.findViewById(R.id.subAmount);
				String price = subAmountView.getTag().toString();
				recalculateCartItems(proId, price, Utils.toIntValue(quantity));
				
				String priceUnit = context.getResources().getString(R.string.price_unit);
				subAmountView.setText(priceUnit + Utils.calculate2(Utils.toDoubleValue(price) * Utils.toIntValue(quantity)));
			}		
		}	
	};
	
	private android.view.View.OnClickListener activityListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the screen buttons and every row button, choosing the action by
			// view id.
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.addToFav == v.getId()) {
				// Favouriting needs a logged-in user; the button's tag is the product id.
				if (AppConst.userState.isLoggedIn()) {
					String proId = v.getTag().toString();
					favProduct(proId);
				} else {
					popupLoginWindow();
				}
			} else if (R.id.removeItem == v.getId()) {
				// The tag is the order item string later split by removeItem into id, price and
				// remark.
				String orderItem = (String) v.getTag();
				
		    	LayoutInflater inflater = LayoutInflater.from(context);
			    View dialogBox = inflater.inflate(R.layout.confirm_del, null);
			    
			    // dialogBox is inflated on every click but used only when the dialog is first
			    // created.
			    if (removeCartItemDialogView == null) {
			    	removeCartItemDialogView = new CommonDialog(context, dialogBox);
			    }
			    
			    TextView txInfo =  (TextView) removeCartItemDialogView.findViewById(R.id.pageTitle);
			    txInfo.setText("你确认要删除这个商品吗？");
			    
				// Rebinding the confirm button on each click makes it capture this click's
				// orderItem rather than an earlier one.
				TextView confirmBtnView = (TextView) removeCartItemDialogView.findViewById(R.id.delConfirm);
				confirmBtnView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeCartItemDialogView.cancel();
						removeItem(orderItem);
					}
				});
				
				TextView cancelBtnView = (TextView) removeCartItemDialogView.findViewById(R.id.delCancel);
				cancelBtnView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeCartItemDialogView.cancel();
					}
				});
				
				removeCartItemDialogView.show();
			} else if (R.id.clearCart == v.getId()) {
			    View dialogBox = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
			    if (clearCartDialogView == null) {
			    	clearCartDialogView = new CommonDialog(context, dialogBox);
			    }
			    TextView txInfo = (TextView) clearCartDialogView.findViewById(R.id.pageTitle);
			    txInfo.setText("你确认要清空购物车吗？");
				clearCartDialogView.findViewById(R.id.delConfirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearCartDialogView.cancel();
						clearCart();
					}
				});
				clearCartDialogView.findViewById(R.id.delCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearCartDialogView.cancel();
					}
				});
				clearCartDialogView.show();
			} else if (R.id.continueShop == v.getId()) {
		        Intent intent = new Intent(CheckoutStep1Activity.this, MainActivity.class);
				startActivity(intent);
			} else if (R.id.confirmOrderBtn == v.getId()) {
				// The four list strings go to the next step only for a logged-in user, under the
				// keys pro_ids, prices, qunits and quantities.
				if (AppConst.userState.isLoggedIn()) {
					Bundle bundle = new Bundle();
					bundle.putString("pro_ids", proIdsView.getText().toString());
					bundle.putString("prices", pricesView.getText().toString());
					bundle.putString("qunits", qunitsView.getText().toString());
					bundle.putString("quantities", quantitiesView.getText().toString());
					Intent intent = new Intent(CheckoutStep1Activity.this, CheckoutStep2Activity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					popupLoginWindow();
				}
			} else if (R.id.minusBtn == v.getId()) {
			    String proId = v.getTag().toString();
			    LinearLayout bv = (LinearLayout) v.getParent();
			    EditText quantityView = (EditText) bv.findViewById(R.id.quantity);
			    int i = Utils.toIntValue(quantityView.getText());
			    // Minus stops at 1; removing a line to zero goes through the remove button
			    // instead.
			    if (i > 1) {
			    	i--;
			    	quantityView.setText("" + i);
			    	
			    	// The button's parent holds the quantity field and its grandparent is the row
			    	// holding subAmount.
			    	RelativeLayout bv2 = (RelativeLayout) v.getParent().getParent();
			    	TextView subAmountView = (TextView) bv2.findViewById(R.id.subAmount);
			    	String price = subAmountView.getTag().toString();
			    	recalculateCartItems(proId, price, i);
			    	
			    	String priceUnit = context.getResources().getString(R.string.price_unit);
			    	subAmountView.setText(priceUnit + Utils.calculate2(Utils.toDoubleValue(price) * i));
			    	
			    }
			} else if (R.id.plusBtn == v.getId()) {
			    String proId = v.getTag().toString();
				LinearLayout bv = (LinearLayout) v.getParent();
			    EditText quantityView = (EditText) bv.findViewById(R.id.quantity);
			    // Plus has no upper limit; the new count goes straight into the lists and the
			    // sub-amount.
			    int i = Utils.toIntValue(quantityView.getText());
			    i++;
			    quantityView.setText("" + i);
			    
			    RelativeLayout bv2 = (RelativeLayout) v.getParent().getParent();
			    TextView subAmountView = (TextView) bv2.findViewById(R.id.subAmount);
			    String price = subAmountView.getTag().toString();
			    recalculateCartItems(proId, price, i);
			    
			    String priceUnit = context.getResources().getString(R.string.price_unit);
			    subAmountView.setText(priceUnit + Utils.calculate2(Utils.toDoubleValue(price) * i));
			} else if (R.id.refreshBtn == v.getId()) {
		        // Refresh starts a new instance of this screen, which loads the cart again from
		        // scratch.
		        Intent intent = new Intent(CheckoutStep1Activity.this, CheckoutStep1Activity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_step1);
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		
		backBtnBoxView.setOnClickListener(activityListener);
		
		confirmOrderBtnView = (TextView) findViewById(R.id.confirmOrderBtn);
		
		confirmOrderBtnView.setOnClickListener(activityListener);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn); 
		
		refreshBtnView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		
		exploreView = (Button) findViewById(R.id.explore);
		
		exploreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(CheckoutStep1Activity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		
		cartTQView = (TextView) findViewById(R.id.cartTQ);
		
		cartTAView = (TextView) findViewById(R.id.cartTA);
		
		clearCartView = (Button) findViewById(R.id.clearCart);
		
		clearCartView.setOnClickListener(activityListener);
		
		continueShopView = (TextView) findViewById(R.id.continueShop);
		
		continueShopView.setOnClickListener(activityListener);
		
		proIdsView = (TextView) findViewById(R.id.productIds);
		
		pricesView = (TextView) findViewById(R.id.prices);
		
		qunitsView = (TextView) findViewById(R.id.qunits);
		
		quantitiesView = (TextView) findViewById(R.id.quantities);
		
    	// respHandler is assigned before PullThread starts, since the thread posts to it.
    	respHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
					loadingDialog.cancel();
					int retVal = msg.what;
					Bundle dataBundle = msg.getData();
					// On success the scroll area is shown even for an empty cart, where only the
					// explore button is added.
					if (retVal == LesConst.YES) { 
						scrollBoxView.setVisibility(View.VISIBLE);
						
						String i_c = dataBundle.getString("i_c");
						// i_c and t_a are appended to whatever text the views already hold.
						cartTQView.setText(cartTQView.getText() + i_c);
						
						String t_a = dataBundle.getString("t_a");
						cartTAView.setText(cartTAView.getText() + t_a);
						
						// Only a cart with at least one item copies the four lists and builds
						// rows; otherwise the explore button is shown.
						if (Utils.toIntValue(i_c) > 0) {
							confirmOrderBtnView.setVisibility(View.VISIBLE);
							clearCartView.setVisibility(View.VISIBLE);
							
							String proIds = dataBundle.getString("pro_ids");
							proIdsView.setText(proIds);
							String prices = dataBundle.getString("prices");
							pricesView.setText(prices);
							String qunits = dataBundle.getString("qunits");
							qunitsView.setText(qunits);
							String quantities = dataBundle.getString("quantities");
							quantitiesView.setText(quantities);
							
							listItems(dataBundle);
						} else {
							exploreView.setVisibility(View.VISIBLE);
						}
					} else {
						// A server message hides the refresh button, while a reply with no message
						// shows the connection text and keeps refresh available.
						String errorMsg = msg.getData().getString(LesConst.ERROR_MSG);
						if (!Utils.isNullOrEmpty(errorMsg)) {
				        	loadFailedTextView.setText(errorMsg);
				        	loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
			    } catch (Exception e) {
			    	// Any exception while filling the screen, including a missing bundle value,
			    	// ends in the data-unloaded text.
			    	loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			    	loadFailedBoxView.setVisibility(View.VISIBLE);
			    }
            }	    
    	};
    	
    	new PullThread().start();
    	
    	// Replies carry the product id and a faved flag; only a flag equal to LesConst.YES counts
    	// as done.
    	addProToFavHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
					int retVal = msg.what;
					Bundle dataBundle = msg.getData(); 
					if (retVal == LesConst.YES) { 
						String proId = dataBundle.getString("pro_id");
						int favored = Utils.toIntValue(dataBundle.getString("faved"));
						if (favored == LesConst.YES) {
							Toast.makeText(CheckoutStep1Activity.this, LesConst.ADDED, Toast.LENGTH_SHORT).show();
							// Every row of the same product loses its favourite button, since
							// several lines can share one id.
							int size = resultListBoxView.getChildCount();
							for (int i = 0; i < size; i++) {
								View childLayout = resultListBoxView.getChildAt(i);
								Button addToFavView = (Button) childLayout.findViewById(R.id.addToFav);
								String id = (String) addToFavView.getTag();
								if (proId.equals(id)) {
									addToFavView.setVisibility(View.GONE); 
								}
							}
						} else {
							// Any other faved value sends the same request again, and this repeats
							// with each such reply.
							favProduct(proId);
						}
					} else { 
						Toast.makeText(CheckoutStep1Activity.this, LesConst.ADDING_FAILED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					String errorMsg = msg.getData().getString(LesConst.ERROR_MSG);
					Toast.makeText(CheckoutStep1Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
            }    
    	};
    	
    	removeItemHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
					int retVal = msg.what;
					if (retVal == LesConst.YES) { 
						Bundle dataBundle = msg.getData();
						
						String orderItem = dataBundle.getString("order_item");
						
						int size = resultListBoxView.getChildCount(); 
						
						int tempIndex = -1;
						// Only the first row whose remove tag matches is removed, and the lists drop
						// that line's entry alone.
						for (int i = 0; i < size; i++) {
							View childView = resultListBoxView.getChildAt(i);
							TextView removeItemView = (TextView) childView.findViewById(R.id.removeItem);
							if (orderItem.equals((String) removeItemView.getTag())) {
								tempIndex = i; 
								break;
							}
						}
						
						// A reply naming no shown row still updates the lists below.
						if (tempIndex >= 0) {
							resultListBoxView.removeViewAt(tempIndex);
						}
						
						// The lists are updated from the reply's order item, not from the tag
						// captured when the dialog was shown.
						updateRemoveItem(orderItem);
					} else { 
						String errorMsg = msg.getData().getString(LesConst.ERROR_MSG);
						if (!Utils.isNullOrEmpty(errorMsg)) {
							Toast.makeText(CheckoutStep1Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CheckoutStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
		        	Toast.makeText(CheckoutStep1Activity.this, LesConst.REMOVING_FAILED, Toast.LENGTH_SHORT).show();
				}
            }  
    	};
    	
    	clearCartHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
					int retVal = msg.what;
					if (retVal == LesConst.YES) {
						// Rows are cleared only after the server confirms; a failed reply leaves
						// the cart as shown.
						resultListBoxView.removeAllViews();
						
						updateClearCartItems();
					} else { 
						String errorMsg = msg.getData().getString(LesConst.ERROR_MSG);
						if (!Utils.isNullOrEmpty(errorMsg)) {
							Toast.makeText(CheckoutStep1Activity.this, errorMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CheckoutStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
		        	Toast.makeText(CheckoutStep1Activity.this, LesConst.CLEARING_FAILED, Toast.LENGTH_SHORT).show();
				}
            }  
    	};
    	
    	// The dialog is created after the thread starts; respHandler cancels it once the reply
    	// arrives.
    	loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Runs on PullThread; if the request or wrapping throws, the message is still sent as the
	 * failed step left it.
	 */
	private void pullData(Message msg) {
		try {
			String responseData = new CheckoutStep1WS().request(context);
			MsgWrapper.wrap(responseData, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The adapter builds rows bound to the three listeners, so row edits and buttons call back
	 * into this activity.
	 */
	private void listItems(Bundle dataBundle) {
		CheckoutItemListAdapter adapter = new CheckoutItemListAdapter(context, keyListener, focusListener, activityListener, dataBundle);
		List<View> views = adapter.getViews();
		
		// A null or empty list adds nothing and leaves the result box as it was.
		if (views == null || views.size() == 0) {
			return;
		}
		
		for (View view : views) {
			resultListBoxView.addView(view);
		}
	}
	
	/**
	 * Keeps the cart request off the main thread and hands its wrapped reply to respHandler.
	 */
	class PullThread extends Thread {

        @Override
        public void run() {
        	Message msg = new Message();
		    pullData(msg);
        	respHandler.sendMessage(msg);
        }
    }
	
	/**
	 * Called from a row click and again from addProToFavHandler; each call starts its own thread.
	 */
	private void favProduct(final String proId) {
		new Thread() {
			public void run() {
			    String result = new WishTourismWS().request(context, proId);
			    
			    Message msg = new Message();
			    MsgWrapper.wrap(result, msg);
				addProToFavHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The row's remove tag holds the product id, price and remark that name the cart line.
	 */
	private void removeItem(final String orderItem) {
		new Thread() {
			public void run() {
				// The limit of 3 keeps any separator inside the remark within item[2].
				String[] item = orderItem.split(LesConst.OBJECT_SP, 3);
				String result = new TourismRemoveOrderItemWS().request(context, item[0], item[1], item[2]);
				Message msg = new Message();
				MsgWrapper.wrap(result, msg);
				removeItemHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The rows and lists are left untouched here; clearCartHandler empties them once the server
	 * agrees.
	 */
	private void clearCart() {
		new Thread() {
			public void run() {
				String result = new ClearBookingCartWS().request(context);
				Message msg = new Message();
				MsgWrapper.wrap(result, msg);
				clearCartHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Rewrites quantitiesView with the new quantity at each index whose id and price match, keeping
	 * all other entries, so another line of the same product keeps its own quantity. Writing the
	 * separator as ",": ids "A,B" and quantities "1,3", with B set to 5, gives ",1,5" and then "1,5".
	 */
	private void recalculateCartItems(String proId, String price, int quantity) {
		String oldProIds = proIdsView.getText().toString();
		String oldQuantities = quantitiesView.getText().toString();
		// With no ids or no quantities there is nothing to rewrite, and the totals are not
		// recounted.
		if (Utils.isNullOrEmpty(oldProIds) || Utils.isNullOrEmpty(oldQuantities)) { return; }
		
		StringBuffer sb = new StringBuffer();
		String[] proIds = oldProIds.split(LesConst.OBJECT_SP);
		String[] quantities = oldQuantities.split(LesConst.OBJECT_SP);
		String[] prices = pricesView.getText().toString().split(LesConst.OBJECT_SP);
		for (int i = 0; i < proIds.length; i++) {
			// Lines are matched on both id and price, so one product at two prices keeps two
			// quantities.
			if (proIds[i].equals(proId) && prices[i].equals(price)) {
				sb.append(LesConst.OBJECT_SP);
				sb.append(quantity);
			} else {
				sb.append(LesConst.OBJECT_SP);
				sb.append(quantities[i]);
			}
		}
		
		if (sb.length() > 0) { 
			sb.deleteCharAt(0);
		}
		
		// Only the quantities list changes; ids, prices and qunits keep their order.
		quantitiesView.setText(sb);
		
		restatsCartInfo();
	}
	
	/**
	 * Totals are always rebuilt from the price and quantity lists rather than adjusted by the
	 * changed amount.
	 */
	private void restatsCartInfo() {
		String prices = pricesView.getText().toString();
		String quantities = quantitiesView.getText().toString();
		String[] priceArray = prices.split(LesConst.OBJECT_SP);
		String[] quantityArray = quantities.split(LesConst.OBJECT_SP);
		
		double cartTotalAmount = 0;
		int cartTotalQuantity = 0;
		// With prices "10,2.5" and quantities "1,4", the count is 5 and the amount 10 + 10 = 20.
		for (int i = 0; i < priceArray.length; i++) {
			int quantity = Utils.toIntValue(quantityArray[i]);
			cartTotalQuantity += quantity;
			
			cartTotalAmount += Utils.toDoubleValue(priceArray[i]) * quantity;
		}
		
		cartTQView.setText(cartTotalQuantity + "");
		cartTAView.setText(Utils.calculate2(cartTotalAmount));
		
		// An empty price list means an empty cart: only the explore button stays, and ordering and
		// clearing are hidden.
		if ("".equals(prices)) {
			exploreView.setVisibility(View.VISIBLE);
			clearCartView.setVisibility(View.GONE);
			confirmOrderBtnView.setVisibility(View.GONE);
		} else {
			exploreView.setVisibility(View.GONE);
			clearCartView.setVisibility(View.VISIBLE);
			confirmOrderBtnView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes the first entry whose id and price equal the order item's first two parts from all
	 * four lists together, then recounts. Other lines of the same product stay.
	 */
	private void updateRemoveItem(String orderItem) {
		
		// No split limit here; only ret[0], the id, and ret[1], the price, are used.
		String[] ret = orderItem.split(LesConst.OBJECT_SP);
		String proId = ret[0];
		boolean removed = false;
		
		String oldProIds = proIdsView.getText().toString();
		String oldPrices = pricesView.getText().toString();
		String oldQunits = qunitsView.getText().toString();
		String oldQuantities = quantitiesView.getText().toString();
		// An empty list still recounts, so the totals and buttons match the emptied cart.
		if (Utils.isNullOrEmpty(oldProIds) || Utils.isNullOrEmpty(oldQuantities)) {
			restatsCartInfo();
			return;
		}
		
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		StringBuffer sb3 = new StringBuffer();
		StringBuffer sb4 = new StringBuffer();
		
		String[] proIds = oldProIds.split(LesConst.OBJECT_SP);
		String[] prices = oldPrices.split(LesConst.OBJECT_SP);
		String[] qunits = oldQunits.split(LesConst.OBJECT_SP);
		String[] quantities = oldQuantities.split(LesConst.OBJECT_SP);
		for (int i = 0; i < proIds.length; i++) {
			// Once one match is dropped, removed keeps every later entry, even another with the
			// same id and price.
			if (removed || !proIds[i].equals(proId) || !prices[i].equals(ret[1])) {
				sb1.append(LesConst.OBJECT_SP);
				sb1.append(proIds[i]);
				
				sb2.append(LesConst.OBJECT_SP);
				sb2.append(prices[i]);
				
				sb3.append(LesConst.OBJECT_SP);
				sb3.append(qunits[i]);
				
				sb4.append(LesConst.OBJECT_SP);
				sb4.append(quantities[i]);
			} else {
				removed = true;
			}
		}
		
		// All four builders received the same number of entries, so each has a leading separator
		// to drop together.
		if (sb1.length() > 0) { 
			sb1.deleteCharAt(0);
			sb2.deleteCharAt(0);
			sb3.deleteCharAt(0);
			sb4.deleteCharAt(0);
		}
		
		// With ids "A,B,A", prices "5,7,5" and an order item "A,5,x", the lists become "B,A" and
		// "7,5".
		proIdsView.setText(sb1);
		pricesView.setText(sb2);
		qunitsView.setText(sb3);
		quantitiesView.setText(sb4);
		
		restatsCartInfo();
	}
	
	/**
	 * Runs after the server confirms a clear, emptying all four lists so later edits and recounts
	 * see no lines.
	 */
	private void updateClearCartItems() {
		proIdsView.setText("");
		pricesView.setText("");
		qunitsView.setText("");
		quantitiesView.setText("");
		
		// The totals are set directly instead of through restatsCartInfo, which would split the
		// empty lists.
		cartTQView.setText("0");
		cartTAView.setText(Utils.calculate2(0.0));
		exploreView.setVisibility(View.VISIBLE);
		clearCartView.setVisibility(View.GONE);
		confirmOrderBtnView.setVisibility(View.GONE);
	}
	
}
