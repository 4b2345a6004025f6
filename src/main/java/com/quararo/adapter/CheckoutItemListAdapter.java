/*
 * Builds the checkout rows from the "order_items" string in the Bundle, split on
 * LesConst.OBJECT_SP into items and on LesConst.VALUE_SP into eight fields each: id, name, photo
 * path, price, remark, quantity, line amount and a favourite flag. Each row's buttons and quantity
 * field share the listeners passed in and carry tags that tell the listeners which product, and
 * what price or remark, they act on. getViews appends to items and returns that list, which
 * getView then serves.
 */
package com.quararo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CheckoutItemListAdapter extends ImageLoader
{
    private Context context;
    private View.OnKeyListener keyListener;
    private View.OnFocusChangeListener focusListener;
    private View.OnClickListener activityListener;
    
    private List<View> items;
    private Bundle bundle;
    
    public CheckoutItemListAdapter(Context context, View.OnKeyListener keyListener, View.OnFocusChangeListener focusListener, View.OnClickListener activityListener, Bundle bundle) 
    {
    	this.context = context;
    	this.keyListener = keyListener;
    	this.focusListener = focusListener;
    	this.activityListener = activityListener;
    	this.bundle = bundle;
    }
    
    @Override
    public int getCount() 
    {
    	if (items != null)
    	{
    		return items.size();
    	}
    	
        return 0;
    }

    @Override
    public Object getItem(int position) 
    {
        return position;
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        return items.get(position);
    }
    
    public List<View> getItems()
    {
    	return items;
    }
    
    /**
     * Returns null when there are no order items and no earlier rows; repeated calls append
     * duplicates of every row.
     */
    public List<View> getViews()
    {
    	String orderItems = bundle.getString("order_items");
    	if (!Utils.isNullOrEmpty(orderItems))
    	{
    		if (items == null)
    		{
    			items = new ArrayList<>();
    		}
    		
    		String[] items_arr = orderItems.split(LesConst.OBJECT_SP);
    		for (int i = 0; i < items_arr.length; i ++)
    		{
    			try
    			{
    				String[] item_arr = items_arr[i].split(LesConst.VALUE_SP);
    				String proId = item_arr[0];
    				String proName = Utils.decodeUTF8(item_arr[1]);
    				
    				View view = View.inflate(context, R.layout.checkout_pro_result, null);
    				// The row tag joins the id and decoded name with OBJECT_SP; the remove button
    				// below joins id, price and decoded remark the same way.
    				view.setTag(proId + LesConst.OBJECT_SP + proName);
    				
    				String proPhoto = item_arr[2];
    				ImageView photoView = (ImageView) view.findViewById(R.id.proPhoto);
    				// The photo field is a path appended to LesConst.WEBSITE_ROOT to form the
    				// address passed to loadImage.
    				loadImage(photoView, LesConst.WEBSITE_ROOT + proPhoto);
    				
    				TextView proNameView = (TextView) view.findViewById(R.id.proName);
    				proNameView.setText(proName);
    				
    				String proPrice = item_arr[3];
    				TextView proPriceView = (TextView) view.findViewById(R.id.price);
    				proPriceView.setText(proPriceView.getText() + proPrice);
    				
    				String remark = Utils.decodeUTF8(item_arr[4]);//预留，备注功能
    				
    				TextView minusBtnView = (TextView) view.findViewById(R.id.minusBtn);
    				minusBtnView.setTag(proId);
    				minusBtnView.setOnClickListener(activityListener);
    				
    				String quantity = item_arr[5];
    				// The quantity field is tagged with the product id so the key and focus
    				// listeners know which item changed.
    				EditText proQuantityView = (EditText) view.findViewById(R.id.quantity);
    				proQuantityView.setText(quantity);
    				proQuantityView.setOnKeyListener(keyListener);
    				proQuantityView.setOnFocusChangeListener(focusListener);
    				proQuantityView.setTag(proId);
    				proQuantityView.setFocusableInTouchMode(true);//获得焦点
    				
    				TextView plusBtnView = (TextView) view.findViewById(R.id.plusBtn);
    				plusBtnView.setTag(proId);
    				plusBtnView.setOnClickListener(activityListener);
    				
    				String subAmount = item_arr[6];
    				TextView subAmountView = (TextView) view.findViewById(R.id.subAmount);
    				subAmountView.setText(subAmountView.getText() + subAmount);
    				// The unit price is stored as the tag of the line-amount view, where a
    				// listener can read it to recompute the amount.
    				subAmountView.setTag(proPrice);//临时数据存储
    				
    				Button addToFavBtn = (Button) view.findViewById(R.id.addToFav);
    				addToFavBtn.setTag(proId);
    				addToFavBtn.setOnClickListener(activityListener);
    				// The favourite button is shown only when field 7 converts to false; otherwise
    				// it keeps the layout's visibility.
    				if (!Utils.toBooleanValue(item_arr[7]))//未收藏时显示收藏按钮
    				{
    					addToFavBtn.setVisibility(View.VISIBLE);
    				}
    				
    				TextView removeItemView = (TextView) view.findViewById(R.id.removeItem);
    				removeItemView.setTag(proId + LesConst.OBJECT_SP + proPrice + LesConst.OBJECT_SP + remark);
    				removeItemView.setOnClickListener(activityListener);
    				
    				items.add(view);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	return items;
    }
}
