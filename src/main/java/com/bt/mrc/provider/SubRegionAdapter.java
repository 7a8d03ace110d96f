/*
 * Backs a searchable list of sub-regions, one subregion_item row per SubRegion showing its name.
 * Rows come from RegionListItems, which starts as the constructor's list and is replaced whenever
 * a search is published. The first search copies the rows shown at that moment into
 * mOriginalValues, and every search filters that copy on the Filter worker thread before
 * publishResults swaps in the result on the UI thread. Once searching has begun, remove keeps the
 * copy, the shown list and the superclass list in step.
 */
package com.bt.mrc.provider;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.model.SubRegion;

import java.util.ArrayList;

public class SubRegionAdapter extends ArrayAdapter<SubRegion>  implements Filterable{
	
	private LayoutInflater inflater=null;
	/**
	 * The list currently shown; after a search it is the result list, not the one passed to the
	 * constructor.
	 */
	private ArrayList<SubRegion> RegionListItems;
	private SubRegionAdapter.ArrayFilter sFilter;
	/**
	 * Null until the first search, then the full set that every search starts from.
	 */
	private ArrayList<SubRegion> mOriginalValues;
	/**
	 * Guards the copies into and out of mOriginalValues made on the filter's worker thread.
	 */
	private final Object mLock = new Object();
	private Context context; 
	
	public SubRegionAdapter(Context context,
			int textViewResourceId,
			ArrayList<SubRegion> RegionListItems) {
		super(context, textViewResourceId, RegionListItems);
	    
		this.context=context;
		this.RegionListItems = RegionListItems;
	}
	
	 public boolean areAllItemsEnabled ()
	 {
		 return super.areAllItemsEnabled();
	 }
	 
	 @Override
	 public int getCount() {
		 // Counts the shown, possibly filtered list, so the list view matches the search result.
		 return RegionListItems.size();
	 }
	 
	 public void remove(SubRegion object){
		 // After a filter, the shown list and the full copy are no longer the superclass list.
		 if (mOriginalValues != null) {
			 mOriginalValues.remove(object);
			 RegionListItems.remove(object);
		 }
		 // Before any search, RegionListItems is the superclass list, so this call alone removes
		 // the row.
		 super.remove(object);
	 } 

	 public SubRegion getItem(int i)
	 {
		 return RegionListItems.get(i);
	 }
	 
	 public long getItemId(int i)
	 {
		return i;
	 }
	
	@Override
	public View getView(final int position, View l_ItemView, ViewGroup parent) {
		
        // Read before any view work, so an out-of-range position throws at once.
        SubRegion l_item = RegionListItems.get(position);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(l_ItemView == null)
			l_ItemView = inflater.inflate(R.layout.subregion_item, null);
			
		if(l_item!=null){
			
			TextView srTitle = (TextView) l_ItemView.findViewById(R.id.sr_text);
		    
		    srTitle.setText(l_item.getStrSubRegionName());	    
		}
		// The SubRegion is tagged on the row so a click handler can read it back.
		l_ItemView.setTag(l_item);   
		return l_ItemView;
	}

	@Override  
    public Filter getFilter() {  
        // Created once and reused for every search.
        if (sFilter == null) {  
            sFilter = new ArrayFilter();  
        }  
  
        return sFilter;  
    }
	
    private class ArrayFilter extends Filter {  
        @Override  
        protected FilterResults performFiltering(CharSequence prefix) {  
            FilterResults results = new FilterResults();  
  
            // The snapshot is taken on the first search only, from whatever rows are shown then.
            if (mOriginalValues == null) {  
                synchronized (mLock) {  
                    mOriginalValues = new ArrayList<SubRegion>(RegionListItems);  
                }  
            }  
  
            // A null or empty search returns a fresh copy of the full snapshot.
            if (prefix == null || prefix.length() == 0) {  
                ArrayList<SubRegion> list;  
                synchronized (mLock) {  
                    list = new ArrayList<SubRegion>(mOriginalValues);  
                }  
                results.values = list;  
                results.count = list.size();  
            } else {  
                // Both sides are lowercased. An item is kept if its toString starts with the text
                // or any space-separated word does; if toString gives "North East" and the text is
                // "Ea", the whole string fails but the word "east" matches.
                String prefixString = prefix.toString().toLowerCase();  
  
                ArrayList<SubRegion> values = mOriginalValues;  
  
                final int count = values.size();  
                final ArrayList<SubRegion> newValues = new ArrayList<SubRegion>(count);  
  
                for (int i = 0; i < count; i++) {  
                    final SubRegion value = values.get(i);  
                    final String valueText = value.toString().toLowerCase();  
  
                    // First match against the whole, non-splitted value  
                    if (valueText.startsWith(prefixString)) {  
                        newValues.add(value);  
                    } else {  
                        final String[] words = valueText.split(" ");  
                        final int wordCount = words.length;  
                        for (int k = 0; k < wordCount; k++) {  
                            if (words[k].startsWith(prefixString)) {  
                                newValues.add(value);  
                                break;  
                            }  
                        } 
                    }
                }  
   
                // A new list is returned, so the snapshot is left unchanged.
                results.values = newValues;  
                results.count = newValues.size();  
            }  
  
            return results;  
        }  
  
        
        /**
         * Runs on the UI thread; the swapped-in list is what getCount, getItem and getView read
         * afterwards.
         */
        @Override  
        protected void publishResults(CharSequence constraint, FilterResults results) {  
            //noinspection unchecked  
        	RegionListItems = (ArrayList<SubRegion>) results.values;  
            // With no matches, the activity's android.R.id.empty view is made visible, which
            // requires the context to be an Activity holding such a view.
            if (results.count > 0) {  
                notifyDataSetChanged();  
            } else {  
            	
                ((Activity)context).findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                
                notifyDataSetInvalidated();  
            }  
        }  
  
    }
}
