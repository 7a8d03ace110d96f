/*
 * Feeds a list view from the booking history list passed to the constructor, one bkghistory_item
 * row per entry showing movie name, cinema name and date. The adapter keeps a reference to that
 * same list, so count, item lookup and row binding all read it directly, and the item id is simply
 * the position.
 */
package com.bt.mrc.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.activity.BookingHistoryActivity;

import java.util.ArrayList;

public class BookingHistoryAdapter extends ArrayAdapter<BookingHistoryActivity.BookingHistory> {
	
	private LayoutInflater inflater=null;
	private ArrayList<BookingHistoryActivity.BookingHistory> BookingHistoryList;
	public Context context; 
	
	public BookingHistoryAdapter(Context context,
			int textViewResourceId,
			ArrayList<BookingHistoryActivity.BookingHistory> BKHListItems) {
		super(context, textViewResourceId, BKHListItems);
	    
		this.context=context;
		BookingHistoryList = BKHListItems;
	}
	
	@Override
	public int getCount() {
		return BookingHistoryList.size();
	}

	@Override
	public BookingHistoryActivity.BookingHistory getItem(int position) {
		return BookingHistoryList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View l_ItemView, ViewGroup parent) {
		
		// The inflater is fetched again on every call and stored in this adapter's own field.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row is reused as it is; only a null convertView leads to inflating a new
		// bkghistory_item, which is not attached to parent.
		if(l_ItemView == null)
			l_ItemView = inflater.inflate(R.layout.bkghistory_item, null);
			// This runs whether or not a row was just inflated, and position must be inside the
			// list or get throws IndexOutOfBoundsException.
			BookingHistoryActivity.BookingHistory bkhItem = BookingHistoryList.get(position);
			
		if(bkhItem!=null){
			TextView bkgMName = (TextView) l_ItemView.findViewById(R.id.txtMovieName);
		    TextView bkgCinemaName = (TextView) l_ItemView.findViewById(R.id.txtCinemaName);
		    TextView bkgDate = (TextView) l_ItemView.findViewById(R.id.txtDate);
		    
		    bkgMName.setText(bkhItem.strMovieName);
		    bkgCinemaName.setText(bkhItem.strCinemaName);
		    bkgDate.setText(bkhItem.strDate);	    
		    
		}
		
		// The entry is tagged on the row so a click handler can read it back from the view; if the
		// entry is null, a recycled row keeps the texts it showed before.
		l_ItemView.setTag(bkhItem);   
		return l_ItemView;
	}

}
