/*
 * Builds one order summary row per entry split on LesConst.VALUE_SP and keeps the rows in items
 * for getView. Field 0 tags the row, 1 is the order number, 2 the total amount, and 5 the order
 * time; fields 3 and 4 are not read. addViews appends, and removeAllViews drops the list so the
 * next addViews starts a new one.
 */
package com.quararo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararo.R;
import com.quararo.app.constant.LesConst;
import com.quararo.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookingListAdapter extends ImageLoader
{
    private Context context;
    private String[] orderArr;
    /**
     * Null until the first non-empty addViews call and again after removeAllViews; getCount
     * reports 0 while it is null.
     */
    private List<View> items;
    
    public BookingListAdapter(Context context, String[] orderArr) 
    {
    	this.context = context;
        this.orderArr = orderArr;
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
    
    public void addViews()
    {
    	this.addViews(orderArr);
    }
    
    public void addViews(String[] orderArr)
    {
    	if (orderArr != null && orderArr.length > 0)
    	{
    		if (items == null)
    		{
    			items = new ArrayList<>();
    		}
    		
    		for (int i = 0; i < orderArr.length; i ++)
    		{
    			try
    			{
    				String[] orderDetail = orderArr[i].split(LesConst.VALUE_SP);
    				
    				View view = View.inflate(context, R.layout.order_result, null);
    				view.setTag(orderDetail[0]);
    				
    				String orderNo = orderDetail[1];
    				TextView orderNoView = (TextView) view.findViewById(R.id.orderNo);
    				orderNoView.setText(orderNo);
    				
    				String productTotalAmount = orderDetail[2];
    				TextView productTotalAmountView = (TextView) view.findViewById(R.id.totalAmount);
    				// A total equal to LesConst.EMPTY_VALUE hides the total view; any other value
    				// is appended to the layout's prefix text.
    				if (LesConst.EMPTY_VALUE.equals(productTotalAmount))
    				{
    					productTotalAmountView.setVisibility(View.GONE);
    				}
    				else
    				{
        				productTotalAmountView.setText(productTotalAmountView.getText() + productTotalAmount);
    				}
    				
    				String orderTime = orderDetail[5];
    				TextView orderTimeView = (TextView) view.findViewById(R.id.orderTime);
    				orderTimeView.setText(orderTime);
    				
    				items.add(view);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    public void removeAllViews()
    {
    	items = null;
    }
}
