/*
 * Adapts a list of ListItem rows for a list view, showing each name beside a star or blank image
 * from assets depending on whether its id appears in a comma-separated watch string. The full list
 * stays in _list while rows are served from _filteredList, which a case-insensitive name filter
 * replaces on each pass. setWatchIds must run before the first getView call, because getView reads
 * _watchIds.
 */
package com.quanetec.nadaapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomBaseList extends ArrayAdapter<ListItem> implements Filterable
	{
	private List<ListItem> _list;
	private List<String> _watchIds;
	private Context _context;
	private List<ListItem> _filteredList;
	private String _markedItemImagePath = "img/starSmall.png";
	private String _unmarkedItemImagePath = "img/void.png";
	CustomFilter _filter;
	
	public CustomBaseList(Activity context, int resource, List<ListItem> list)
		{
		super(context, resource, list);
		this._context = context;
		this._list = list;
		// Copy of the full list, so clearing the visible rows never empties the caller's list.
		this._filteredList = new ArrayList<ListItem>(_list);		
		}
	
	public void updateList(List<ListItem> filteredList)
		{
		// Refills the visible rows in place; no notifyDataSetChanged is issued here.
		_filteredList.clear();
		_filteredList.addAll(filteredList);
		}

	public void setWatchIds(String watchIdString)
		{
		// For example "3,17" yields watch ids "3" and "17"; ids are compared as text, so " 17"
		// with a leading space would not match.
		_watchIds = new ArrayList<String>(Arrays.asList(watchIdString.split(",")));
		Log.v("NOTICE", "watchIds in CustomBaseList: " + TextUtils.join(",", _watchIds));
		}
		
	@Override
	public View getView(int position, View view, ViewGroup parent)
		{
		LayoutInflater inflater = LayoutInflater.from(_context);
		// A new row is inflated on every call; the passed-in view is not reused.
		View rowView = inflater.inflate(R.layout.list_view_item_with_mark, null, true);
		// this code gets references to objects in the list_view_item_with_mark layout
		TextView txtTitle = rowView.findViewById(R.id.txt);
		ImageView imageView = rowView.findViewById(R.id.img);
		// this code sets the values of the objects to values from the list
		txtTitle.setText(_filteredList.get(position).getName());
		// Marked when the item's id as text equals a watch id, e.g. id 17 against "3,17".
		Boolean isMarked = _watchIds.indexOf(String.valueOf(_filteredList.get(position).getId())) > -1;
		try 
			{
			// If opening the asset fails, the image stays empty and only the stack trace is
			// printed.
			InputStream ims = _context.getAssets().open(isMarked ? _markedItemImagePath : _unmarkedItemImagePath);
			 // load image as Drawable
			 Drawable d = Drawable.createFromStream(ims, null);
			 imageView.setImageDrawable(d);
			 ims.close();
			} 
		 catch (IOException e) 
			{ e.printStackTrace(); }
		return rowView;
		}
	
	public int getCount()
		{
		return _filteredList.size();	
		}
	
	public ListItem getItem(int position)
		{
		return _filteredList.get(position);
		}
	
	public long getItemId(int position)
		{
		// Position doubles as the id, so ids change when the filter changes.
		return position;
		}
	
	@Override
	public Filter getFilter()
		{
		// Created lazily on first request and reused afterwards.
		if (_filter == null) _filter = new CustomFilter(); 
		return _filter;
		}

	class CustomFilter extends Filter 
		{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) 
            {
            FilterResults results = new FilterResults();
            List<ListItem> filters = new ArrayList<ListItem>();
            
            // An empty query restores every item from the full list.
            if(constraint.length() == 0) 
        		{
        		Log.v("NOTICE", "constraint.length() == 0)");
        		filters = new ArrayList<ListItem>(_list);
        	    results.values = filters;
                results.count = ((ArrayList<ListItem>) results.values).size();	
        		return results;
        		}
            
            // Both sides are lowercased, so query "Ab" matches the name "Cabin".
            constraint = constraint.toString().toLowerCase();
        
            for (int i = 0; i < _list.size(); i++) // loop through full list
	        	{
                if (_list.get(i).getName().toLowerCase().contains(constraint))
                	filters.add(_list.get(i));
                }
        
            results.values = filters;
            results.count = filters.size();
            Log.v("NOTICE", "getCount in CustomFilter: " + filters.size());
            return results;
            }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) 
            {
        	_filteredList.clear();
        	// After this swap the visible rows are the list built by performFiltering, so later
        	// updateList calls refill that list.
        	_filteredList = (ArrayList<ListItem>) results.values;

            Log.v("NOTICE", "publishResults");
            // Redraw reads getCount and getItem, which now use the new list.
            notifyDataSetChanged();
            }
        }
	}
