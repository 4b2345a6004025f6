/*
 * Builds one row view per booked item from strings split on LesConst.VALUE_SP and keeps them in
 * items, which getView returns unchanged. The unitsSet JSON text maps unit codes to display labels
 * for the tag line. Each addViews call appends to the same list.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingItemAdapter extends ImageLoader
{
    private Context context;
    private View.OnClickListener activityListener;
    private String[] orderItemArr;
    /**
     * JSON text mapping unit codes to labels; it is parsed again on every addViews call.
     */
    private String unitsSet = null;
    /**
     * Null until the first addViews call with a non-empty array, so getCount is 0 before then.
     */
    private List<View> items;
    
    public BookingItemAdapter(Context context, View.OnClickListener activityListener, String[] orderItemArr, String unitsSet)
    {
    	this.context = context;
    	this.activityListener = activityListener;
        this.orderItemArr = orderItemArr;
        this.unitsSet = unitsSet;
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

    /**
     * Ignores convertView and returns the prebuilt row; position must be below getCount.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        return items.get(position);
    }
    
    public List<View> getItems()
    {
    	return items;
    }
    
    public void addViews()
    {
    	this.addViews(orderItemArr);
    }
    
    /**
     * Fields per entry: 0 is the row tag, 1 the product-name tag read by the click listener, 2 the
     * name, 3 the price, 4 the quantity, 5 optional JSON tag data, 6 the item total. Names, prices
     * and the tag JSON are UTF-8 decoded first.
     */
    public void addViews(String[] orderItemArr)
    {
    	if (orderItemArr != null && orderItemArr.length > 0)
    	{
    		if (items == null)
    		{
    			items = new ArrayList<>();
    		}
    		
			// If the text cannot be parsed, unitsSet stays null and the code part of the header is
			// left out.
			JSONObject unitsSet = null;
			try
			{
				unitsSet = new JSONObject(this.unitsSet);
			}
			catch (JSONException e)
			{
			}
    		for (int i = 0; i < orderItemArr.length; i ++)
    		{
    			try
    			{
    				String[] orderDetail = orderItemArr[i].split(LesConst.VALUE_SP);
    				
    				View view = View.inflate(context, R.layout.booking_item_result, null);
    				view.setTag(orderDetail[0]);
    				
    				String productName = Utils.decodeUTF8(orderDetail[2]);
    				TextView productNameView = (TextView) view.findViewById(R.id.proName);
    				productNameView.setText(productName);
    				productNameView.setTag(orderDetail[1]);
    				productNameView.setOnClickListener(activityListener);
    				
    				String productPrice = Utils.decodeUTF8(orderDetail[3]);
    				TextView productPriceView = (TextView) view.findViewById(R.id.proPrice);
    				// The price is appended to the view's current layout text, which serves as a
    				// prefix; the total below is built the same way.
    				productPriceView.setText(productPriceView.getText() + productPrice);
    				
    				String productQuantity = orderDetail[4];
    				TextView productQuantityView = (TextView) view.findViewById(R.id.proQuantity);
    				productQuantityView.setText(productQuantity);
    				
    				String productTag = orderDetail[5];
    				if (!Utils.isNullOrEmpty(productTag))
    				{
    					JSONObject tagObj = new JSONObject(Utils.decodeUTF8(productTag));
    					String header = "";
    					// The header joins the type text with "/" and the unit label. For example,
    					// type_id "2" and code "kg" with unitsSet {"kg":"bag"} give
    					// getTourismTypeIdText("2") + "/bag". A code missing from unitsSet is
    					// shown as is, and without type_id the header starts with "/".
    					if (tagObj.has("type_id"))
    					{
        					header = header + Utils.getTourismTypeIdText((String) tagObj.get("type_id"));
    					}
    					if (tagObj.has("code") && unitsSet != null)
    					{
    						String code = (String) tagObj.get("code");
							if (unitsSet.has(code))
							{
								code = unitsSet.getString(code);
							}
    						header = header + "/" + code;
    					}
    					TextView proTagView = (TextView) view.findViewById(R.id.itemTag);
    					proTagView.setText(header);
    					proTagView.setVisibility(View.VISIBLE);
    					
    					String desc = "";
    					if (tagObj.has("desc"))
    					{
    						desc = (String) tagObj.get("desc");
    					}
	    				TextView descView = (TextView) view.findViewById(R.id.desc);
	    				// The description view is made visible only for a non-empty "desc";
	    				// otherwise it keeps the layout's visibility.
	    				if (!Utils.isNullOrEmpty(desc))
	    				{
		    				descView.setText(desc);
		    				descView.setVisibility(View.VISIBLE);
	    				}
    				}
    				
    				String itemTotalAmount = orderDetail[6];
    				TextView itemTotalAmountView = (TextView) view.findViewById(R.id.amount);
    				itemTotalAmountView.setText(itemTotalAmountView.getText() + itemTotalAmount);
    				
    				items.add(view);
    			}
    			catch (Exception e)
    			{
    				// A malformed entry (too few fields, bad JSON, a non-string value) skips only
    				// that row; earlier and later rows are still added.
    				e.printStackTrace();
    			}
    		}
    	}
    }
}
