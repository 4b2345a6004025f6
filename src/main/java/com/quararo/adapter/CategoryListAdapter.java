/*
 * Builds the rows of a category list: first an "所有" row for the parent category, then one row per
 * child category, each entry split on LesConst.VALUE_SP. Field 0 chooses the layout, field 2
 * (UTF-8 decoded) is the name shown, and each row is tagged with its whole entry string. getView
 * returns these prebuilt rows, and no click listener is set on them here.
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

public class CategoryListAdapter extends ImageLoader
{
    private Context context;
    private String parentCat;
    private String[] catArr;
    private List<View> items;
    
    public CategoryListAdapter(Context context, String parentCat, String[] catArr) 
    {
    	this.context = context;
    	this.parentCat = parentCat;
    	this.catArr = catArr;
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
    
    /**
     * Each call adds another parent row before the children. The parent row always uses
     * search_cat_item and is built outside any try, so a null or too-short parentCat throws to the
     * caller. For example, parentCat "x|y|Food", with "|" standing for the separator, shows
     * "所有Food".
     */
    public void addViews()
    {
		View view = View.inflate(context, R.layout.search_cat_item, null);
		String[] catDetail = parentCat.split(LesConst.VALUE_SP);
		TextView catNameView = (TextView) view.findViewById(R.id.catName);
		catNameView.setText("所有" + Utils.decodeUTF8(catDetail[2]));
		view.setTag(parentCat);
		
		if (items == null)
		{
			items = new ArrayList<>();
		}
		items.add(view);
		
    	this.addViews(catArr);
    }
    
    /**
     * Entries whose field 0 is LesConst.YES use search_cat_item and all others view_cat_item; both
     * branches set the name and tag the same way. A malformed entry is logged and skipped.
     */
    public void addViews(String[] catArr)
    {
    	if (catArr != null && catArr.length > 0)
    	{
    		if (items == null)
    		{
    			items = new ArrayList<>();
    		}
    		int typeId = LesConst.YES;
    		
    		for (int i = 0; i < catArr.length; i ++)
    		{
    			try
    			{
        			String[] catDetail = catArr[i].split(LesConst.VALUE_SP);
        			typeId = Utils.toIntValue(catDetail[0]);
    				if (LesConst.YES == typeId)
					{
    					View view = View.inflate(context, R.layout.search_cat_item, null);
	        			TextView catNameView = (TextView) view.findViewById(R.id.catName);
	        			catNameView.setText(Utils.decodeUTF8(catDetail[2]));
	            		view.setTag(catArr[i]);
	            		
	            		items.add(view);
					}
    				else
    				{
    					View view = View.inflate(context, R.layout.view_cat_item, null);
	        			TextView catNameView = (TextView) view.findViewById(R.id.catName);
	        			catNameView.setText(Utils.decodeUTF8(catDetail[2]));
	            		view.setTag(catArr[i]);
	            		
	            		items.add(view);
    				}
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }
}
