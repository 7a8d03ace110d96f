/*
 * Lists show dates, one subregion_item row per ShowDate with its display text in sr_text, read
 * straight from the list given to the constructor, with the position as item id. ShowDate pairs
 * that text with a date code that the rows do not display.
 */
package com.bt.mrc.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bt.mrc.R;

import java.util.ArrayList;

public class ShowDatesAdapter extends ArrayAdapter<ShowDatesAdapter.ShowDate> {
	
	private LayoutInflater inflater=null;
	private ArrayList<ShowDatesAdapter.ShowDate> ShowDatesList;
	public Context context; 
		
	public ShowDatesAdapter(Context context,
			int textViewResourceId,
			ArrayList<ShowDate> ShowDatesList) {
		super(context, textViewResourceId, ShowDatesList);
		this.context=context;
		this.ShowDatesList = ShowDatesList;	
	}
		
	@Override
	public int getCount() {
		return ShowDatesList.size();
	}

	@Override
	public ShowDatesAdapter.ShowDate getItem(int position) {
		return ShowDatesList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View l_ItemView, ViewGroup parent) {
		
		// The inflater is fetched again on every call and kept in this adapter's field.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row is reused; only a null convertView inflates a fresh subregion_item.
		if(l_ItemView == null)
			l_ItemView = inflater.inflate(R.layout.subregion_item, null);
		
			// Runs on every call, whether or not a row was inflated, and position must be inside
			// the list.
			ShowDate dtItem = ShowDatesList.get(position);
			
		if(dtItem!=null){
			
			TextView srTitle = (TextView) l_ItemView.findViewById(R.id.sr_text);
		    
		    srTitle.setText(dtItem.strDateDisplay);	    
		}
		// The tag holds the ShowDate, so a click handler can read strDateCode for the tapped row.
		l_ItemView.setTag(dtItem);   
		return l_ItemView;
	}
	
	//Holds the show date info
	public static class ShowDate {
		/**
		 * Carried along with the date but never shown by this adapter.
		 */
		public String strDateCode;
		/**
		 * The only text the row displays.
		 */
		public String strDateDisplay;
	}
}
