/*
 * Turns an array of category strings into clickable views, one per entry, each split on
 * LesConst.VALUE_SP. Field 0 picks the layout (LesConst.YES gives search_cat_item, anything else
 * view_cat_item), and field 2, UTF-8 decoded, is the name shown. The views come from getViews, not
 * from getView.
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

public class AllCatsAdapter extends ImageLoader
{
    private Context context;
    private View.OnClickListener clickListener;
    private String[] catArr;
    
    public AllCatsAdapter(Context context, View.OnClickListener clickListener, String[] catArr) 
    {
    	this.context = context;
    	this.clickListener = clickListener;
    	this.catArr = catArr;
    }
    
    @Override
    public int getCount() 
    {
    	// The count follows the raw array length, not how many views were built.
    	if (catArr != null)
    	{
    		return catArr.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	// Returns no view; the category views for this adapter come from getViews.
    	return null;
    }
    
    /**
     * Builds a new list on every call and returns null for a null or empty array. Each entry needs
     * at least three fields, and an entry that is too short throws out of the method. Every view
     * is tagged with its whole entry string and shares one click listener, so the listener can
     * split the tag again.
     */
    public ArrayList<View> getViews()
    {
    	if (catArr != null && catArr.length > 0)
    	{
    		ArrayList<View> viewList = new ArrayList<>();
    		for (int i = 0; i < catArr.length; i ++)
    		{
    			View view;
    			String[] catDetail = catArr[i].split(LesConst.VALUE_SP);
    			if (LesConst.YES == Utils.toIntValue(catDetail[0]))
    			{
    				view = View.inflate(context, R.layout.search_cat_item, null);
    			}
    			else
    			{
    				view = View.inflate(context, R.layout.view_cat_item, null);
    			}
    			TextView catNameView = (TextView) view.findViewById(R.id.catName);
    			catNameView.setText(Utils.decodeUTF8(catDetail[2]));
        		view.setTag(catArr[i]);
        		view.setOnClickListener(clickListener);
        		
        		viewList.add(view);
    		}
    		return viewList;
    	}
    	
    	return null;
    }
}
