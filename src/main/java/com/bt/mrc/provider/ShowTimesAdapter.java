/*
 * Lists show times by venue: each showtime_item row shows one ShowTimes entry's venue name and its
 * show-times text, read from the list given to the constructor, with the position as item id.
 */
package com.bt.mrc.provider;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.model.ShowTimes;

import java.util.ArrayList;

public class ShowTimesAdapter extends ArrayAdapter<ShowTimes>{
	
	private LayoutInflater inflater=null;
	private ArrayList<ShowTimes> ShowTimeList;
	public Context context; 
	
	public ShowTimesAdapter(Activity context, int textViewResourceId,ArrayList<ShowTimes> ShowTimeList) {
		super(context, textViewResourceId, ShowTimeList);
	    
		// The application context is kept instead of the activity and serves only to look up the
		// layout inflater; the activity itself goes to the superclass.
		this.context = context.getApplicationContext();
		this.ShowTimeList = ShowTimeList;
	}
	
	public int getCount() {
		return ShowTimeList.size();
	}

	public ShowTimes getItem(int position) {
		return ShowTimeList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View st_ItemView, ViewGroup parent) {
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(st_ItemView == null)
			st_ItemView = inflater.inflate(R.layout.showtime_item, null);
			// Runs on every call, and position must be inside the list.
			ShowTimes st_item = ShowTimeList.get(position);

		if(st_item!=null){
				
			TextView venueName = (TextView) st_ItemView.findViewById(R.id.txtTitle);
			TextView venueTimes = (TextView) st_ItemView.findViewById(R.id.txtTimes);

			// toString is called on the venue name, so it must be non-null.
			venueName.setText(st_item.getStrVenueName().toString());
			venueTimes.setText(st_item.getStrShowTimes());	    
		}
		// The row is tagged with its ShowTimes entry for later lookup from the view.
		st_ItemView.setTag(st_item);   
		return st_ItemView;
	}
}
