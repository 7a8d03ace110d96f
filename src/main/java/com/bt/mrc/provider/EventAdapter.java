/*
 * Backs a searchable list of events: each row shows an Event's title, genre, language, length and
 * actors, plus a poster fetched through LoadImage. Rows come from MovieListItems, which starts as
 * the constructor's list and is replaced each time a search is published. The first search copies
 * the rows shown at that moment into mOriginalValues, and every search runs performFiltering
 * against that copy on the Filter worker thread, then hands a new list to publishResults on the UI
 * thread. Once a search has run, remove keeps the copy, the shown list and the superclass list in
 * step.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.contentLoaders.LoadImage;
import com.bt.mrc.model.Event;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<Event> implements Filterable{
	
	private LayoutInflater inflater=null;
	/**
	 * Public, so other code can read the rows now shown; after a search it points at the search's
	 * result list, not the constructor's list.
	 */
	public ArrayList<Event> MovieListItems;
	private Context context; 
	/**
	 * Built on first use by getFilter and then reused, so one filter instance serves every search.
	 */
	private ArrayFilter sFilter;
	/**
	 * Null until the first search, then the full unfiltered set that every search runs against.
	 */
	private ArrayList<Event> mOriginalValues;
	/**
	 * Guards the copies into and out of mOriginalValues, which are made on the filter's worker
	 * thread.
	 */
	private final Object mLock = new Object();
	private LoadImage loadImage;
	
	public EventAdapter(Context context,
			int textViewResourceId,
			ArrayList<Event> EventListItems) {
		super(context, textViewResourceId, EventListItems);
	    
		this.context=context;
		MovieListItems = EventListItems;
		loadImage = new LoadImage(context);
	}
	
	 public boolean areAllItemsEnabled ()
	 {
		 return super.areAllItemsEnabled();
	 }
	 
	 @Override
	 public int getCount() {
		 // Counts the current, possibly filtered list rather than the superclass list, so the list
		 // view sizes itself to the search result.
		 return MovieListItems.size();
	 }
	 
	 public void remove(Event object){
		 // After a filter, the shown list and the full copy are no longer the superclass list.
		 if (mOriginalValues != null) {
			 mOriginalValues.remove(object);
			 MovieListItems.remove(object);
		 }
		 // Before any search, MovieListItems is the superclass list itself, so this call alone
		 // removes the event from the shown rows and, by default, refreshes the list.
		 super.remove(object);
	 } 

	 public Event getItem(int i)
	 {
		 return MovieListItems.get(i);
	 }
	 
	 public long getItemId(int i)
	 {
		return i;
	 }
	
	@Override
	public View getView(final int position, View e_ItemView, ViewGroup parent) {
		
        // Read before any view work, so a position outside the current list throws at once.
        Event e_Item = MovieListItems.get(position);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(e_ItemView == null)
			e_ItemView = inflater.inflate(R.layout.movie_item, null);
			
		if(e_ItemView!=null){
			// Set on every bind, recycled rows included.
			e_ItemView.setBackgroundResource(R.drawable.btn_backgrnd);
			TextView txtTitle = (TextView) e_ItemView.findViewById(R.id.txtTitle);
			TextView txtGenre = (TextView) e_ItemView.findViewById(R.id.txtGenre);
			TextView txtLan = (TextView) e_ItemView.findViewById(R.id.txtLang);
			TextView txtLen = (TextView) e_ItemView.findViewById(R.id.txtLen);
			TextView txtAct = (TextView) e_ItemView.findViewById(R.id.txtActr);
			ImageView image = (ImageView)e_ItemView.findViewById(R.id.imgPicture); 
			
			// The genre, language, length and actors getters are used below without null checks,
			// so each Event needs non-null values for all four.
			txtTitle.setText(e_Item.getStrName());
			
			// ".", "-" and "" are treated as no value and the row hides that field. A recycled row
			// shows a field again that it hid for an earlier event.
			if(e_Item.getStrGenre().equalsIgnoreCase(".") || e_Item.getStrGenre().equalsIgnoreCase("-") || e_Item.getStrGenre().equalsIgnoreCase("")){
				txtGenre.setVisibility(View.GONE);
			}else{
				txtGenre.setVisibility(View.VISIBLE);
				// For example, genre "Drama" shows as "Genre: Drama", while genre "-" hides the
				// line.
				txtGenre.setText("Genre: "+e_Item.getStrGenre());
			}
			
			if(e_Item.getStrLanguage().equalsIgnoreCase(".") || e_Item.getStrLanguage().equalsIgnoreCase("-") || e_Item.getStrLanguage().equalsIgnoreCase("")){
				txtLan.setVisibility(View.GONE);
			}else{
				txtLan.setVisibility(View.VISIBLE);
				txtLan.setText("Language: "+e_Item.getStrLanguage());
			}
			
			if(e_Item.getStrLength().equalsIgnoreCase(".") || e_Item.getStrLength().equalsIgnoreCase("-") || e_Item.getStrLength().equalsIgnoreCase("")){
				txtLen.setVisibility(View.GONE);
			}else{
				txtLen.setVisibility(View.VISIBLE);
				txtLen.setText("Length: "+e_Item.getStrLength());
			}
			
			if(e_Item.getStrActors().equalsIgnoreCase(".") || e_Item.getStrActors().equalsIgnoreCase("-") || e_Item.getStrActors().equalsIgnoreCase("")){
				txtAct.setVisibility(View.GONE);
			}else{
				txtAct.setVisibility(View.VISIBLE);
				txtAct.setText("Actors: "+e_Item.getStrActors());
			}
			
			// The ImageView is tagged with the event code and the poster is requested by image
			// code. The base address is the system property mrc.poster.url when it is set,
			// otherwise the built-in default, and img_loading and no_image are handed to the
			// loader with it.
			image.setTag(e_Item.getStrEventCode());
			loadImage.DisplayImage(e_Item.getStrImageCode(), image, System.getProperty("mrc.poster.url", "http://content.bookmyshow.com/Events/Large/"),
					R.drawable.img_loading, R.drawable.no_image);
		}
		
		// The row carries its Event so a click handler can recover it.
		e_ItemView.setTag(e_Item);   
		return e_ItemView;
	}

	
	@Override  
    public Filter getFilter() {  
        if (sFilter == null) {  
            sFilter = new ArrayFilter();  
        }  
  
        return sFilter;  
    }
	
    private class ArrayFilter extends Filter { 
    	
    	@Override  
        protected FilterResults performFiltering(CharSequence prefix) {  
            FilterResults results = new FilterResults();  
  
            // Taken only on the first search, from the list shown at that moment; later searches
            // and an emptied search box all start from this copy.
            if (mOriginalValues == null) {  
                synchronized (mLock) {  
                    mOriginalValues = new ArrayList<Event>(MovieListItems);  
                }  
            }  
  
            // A null or empty search returns a fresh copy of the whole snapshot, which restores
            // the full list.
            if (prefix == null || prefix.length() == 0) {  
                ArrayList<Event> list;  
                synchronized (mLock) {  
                    list = new ArrayList<Event>(mOriginalValues);  
                }  
                results.values = list;  
                results.count = list.size();  
            } else {  
                // Lowercasing both sides makes matching case-insensitive. An event is kept on its
                // first hit, in this order: genre contains the text, toString contains it,
                // language contains it, or a word of toString starts with it. For "Tam", an event
                // whose genre and toString lack "tam" but whose language is "Tamil" is added once.
                String prefixString = prefix.toString().toLowerCase();  
  
                ArrayList<Event> values = mOriginalValues;  
  
                final int count = values.size();  
                final ArrayList<Event> newValues = new ArrayList<Event>(count);  
  
                for (int i = 0; i < count; i++) {  
                    final Event value = values.get(i);  
                    
                    String valueText = value.toString().toLowerCase(); 
                    String lanText = value.getStrLanguage().toLowerCase();
                    String langenre = value.getStrGenre().toLowerCase();
                    
                    if(langenre.contains(prefixString)){
                    	 newValues.add(value);
                    }else if(valueText.contains(prefixString)){
                    	newValues.add(value);
                    }else if(lanText.contains(prefixString)){
                    	newValues.add(value);
                    }else {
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
                // The result is a new list, so the snapshot stays intact for the next search.
                results.values = newValues;  
                results.count = newValues.size();  
            }  
  
            return results;  
        }  
  
        
        /**
         * Runs on the UI thread and replaces MovieListItems, so getCount, getItem and getView read
         * the result from here on.
         */
        @Override  
        protected void publishResults(CharSequence constraint, FilterResults results) {  
            //noinspection unchecked  
        	MovieListItems = (ArrayList<Event>) results.values;  
            // With no matches, the activity's android.R.id.empty view is shown. This requires
            // context to be an Activity with a view under that id.
            if (results.count > 0) {  
                notifyDataSetChanged();  
            } else {  
            	
                ((Activity)context).findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                
                // With zero matches, observers are told the data is invalid instead of being asked
                // to redraw rows.
                notifyDataSetInvalidated();  
            }  
        }  
  
    }
}
