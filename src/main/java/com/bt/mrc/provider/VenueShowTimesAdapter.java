/*
 * Lists a venue's show times, one subregion_item row per VenueTimes with its display text in
 * sr_text, read straight from the list given to the constructor, with the position as item id.
 * VenueTimes pairs that text with a session id that the rows do not show.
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

public class VenueShowTimesAdapter extends ArrayAdapter<VenueShowTimesAdapter.VenueTimes> {
	
	private LayoutInflater inflater=null;
	private ArrayList<VenueShowTimesAdapter.VenueTimes> VenueTimesList;
	public Context context; 
		
	public VenueShowTimesAdapter(Context context,
			int textViewResourceId,
			ArrayList<VenueTimes> VenueTimesList) {
		super(context, textViewResourceId, VenueTimesList);
		this.context=context;
		this.VenueTimesList = VenueTimesList;	
	}
		
	@Override
	public int getCount() {
		return VenueTimesList.size();
	}

	@Override
	public VenueShowTimesAdapter.VenueTimes getItem(int position) {
		return VenueTimesList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View l_ItemView, ViewGroup parent) {
		
		// The inflater is looked up again on each call and kept in this adapter's own field.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row is reused; only a null convertView inflates a new subregion_item.
		if(l_ItemView == null)
			l_ItemView = inflater.inflate(R.layout.subregion_item, null);
		
			// Runs on every call, and position must be inside the list.
			VenueTimes dtItem = VenueTimesList.get(position);
			
		if(dtItem!=null){
			
			TextView srTitle = (TextView) l_ItemView.findViewById(R.id.sr_text);
		    
		    srTitle.setText(dtItem.strShowTimeDisplay);	    
		}
		// The tag holds the VenueTimes so a click handler can read strSessionId for the chosen
		// time.
		l_ItemView.setTag(dtItem);   
		return l_ItemView;
	}
	
	//Holds a venue's show time info
	public static class VenueTimes {
		/**
		 * The only text the row displays.
		 */
		public String strShowTimeDisplay;
		/**
		 * Carried with the time but never shown by this adapter.
		 */
		public String strSessionId;
	}
}
