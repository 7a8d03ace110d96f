/*
 * Wraps the app's default SharedPreferences as named string settings: region and sub-region codes
 * and names, event type, token, coordinates, a cache date, numbered booking-history entries and
 * arbitrary keys. Getters read straight from the stored preferences, while setters only stage
 * values in a shared Editor and return it, so nothing is saved until commit() or the returned
 * editor's commit runs. The editor is static, so every instance stages into the one created by the
 * most recent constructor.
 */
package com.bt.mrc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.Map;

public class Preferences {

	Context context;
	String strEventType,strSubRegionCode,strSubRegionName,strToken;
	SharedPreferences app_preferences;
    /**
     * Replaced by each constructor; changes staged but not committed on the previous editor are
     * then no longer reached through this class.
     */
    static Editor editor;
    
    public Preferences(Context context)
    {
    	this.context=context;
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor=app_preferences.edit();
    }
    
    public Map<String, ?> getAll()
    {
		return app_preferences.getAll();    	
    }
    
    public String getStrSubRegionCode()
    {
    	return app_preferences.getString("sr_code", null);
    }
    
    /**
     * Stages the value only; a later commit() is needed, as for every setter here.
     */
    public Editor setStrSubRegionCode(String strSubRegionCode) {
    	editor.putString("sr_code", strSubRegionCode);
    	
		return editor;
	}
    
    public Editor setStrRegionCode(String strRegionCode) {
    	editor.putString("r_code", strRegionCode);
    	
		return editor;
	}
    
    public Editor setStrRegionName(String strRegionName) {
    	editor.putString("r_name", strRegionName);
    	
		return editor;
	}
    
    public String getStrEventType(){
    	return app_preferences.getString("strEventType", null);
    }

	public Editor setStrEventType(String strEventType) {
    	editor.putString("strEventType", strEventType);

		return editor;
	}
	
	public String getStrSubRegionName(){
    	return app_preferences.getString("sr_name", null);
    }
	
	public String getStrRegionName(){
    	return app_preferences.getString("r_name", null);
    }
	
	public String getStrRegionCode(){
    	return app_preferences.getString("r_code", null);
    }

	public Editor setStrSubRegionName(String strSubRegionName) {
	
    	editor.putString("sr_name", strSubRegionName);

		return editor;
	}
	
	public String getStrToken(){
    	return app_preferences.getString("strToken", null);
    }

	public Editor setStrToken(String strToken) {
    	editor.putString("strToken", strToken);

		return editor;
	}
	
	 public void commit(){
		 // Editor.commit writes synchronously and returns a success flag, which is dropped here.
		 editor.commit();
	 }
	 
	 public void remove(String key)
	 {
		 // Removal is staged like a put and takes effect only at the next commit.
		 editor.remove(key);		 
	 }
	 
	 /**
	  * Probes strBookingHistory1, strBookingHistory2 and so on until a key is absent and returns
	  * that first missing index, e.g. with entries 1 and 2 stored it returns 3, and with none
	  * stored it returns 1.
	  */
	 public int getCountOfBookingHistory() {
			
			int count=0;
			String strHistory=null;
			
			do{
				count++;
				strHistory=app_preferences.getString("strBookingHistory"+count, null);
			}while(strHistory!=null);
			
			return count;
		}
	 
	 public String getPreference(String strName) {
		return app_preferences.getString(strName, null);
		 
	 }
	 
	 
	 public Editor setPreference(String strName,String strValue) {
			editor.putString(strName, strValue);

			return editor;
	}
	 
	 /**Latitude*/
	 public Editor setStrLatitude(String strLatitude) {
	    	editor.putString("strLat", strLatitude);
	    	
			return editor;
		}
	 
	 public String getStrLatitude(){
	    	// Coordinates default to an empty string when unset, while the other getters give
	    	// null.
	    	return app_preferences.getString("strLat", "");
	    }
	 
	 /**Longitude*/
	 public Editor setStrLongitude(String strLongitude) {
	    	editor.putString("strLong", strLongitude);
	    	
			return editor;
		}
	 
	public String getStrLongitude(){
	    	return app_preferences.getString("strLong", "");
	    }
	
	public Editor setDateforCache(String strDateforCache) {
	    	editor.putString("strDateforCache", strDateforCache);
	    	
			return editor;
		}
		 
	public String getDateforCache(){
	    	return app_preferences.getString("strDateforCache", null);
	    }
}
