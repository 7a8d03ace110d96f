/*
 * Maps the four bottom-tab view ids to activities and starts the chosen one from the clicked
 * view's context. When built with an activity, that activity is finished after each start; clicks
 * on any other id do nothing.
 */
package com.bt.mrc.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bt.mrc.R;
import com.bt.mrc.activity.AboutUsActivity;
import com.bt.mrc.activity.BookingHistoryActivity;
import com.bt.mrc.activity.HelpActivity;
import com.bt.mrc.activity.MovieListActivity;

public class BottomTabListener implements View.OnClickListener {

	Activity sendingActivity;
	
	public BottomTabListener(Activity self){
		sendingActivity = self;
	}
	
	/**
	 * With no sending activity, the new screen opens on top and the current one stays in the back
	 * stack.
	 */
	public BottomTabListener(){
		sendingActivity = null;
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Context con = v.getContext();
		Intent intent;
		
		switch(id){
			case R.id.vwHome:
				intent= new Intent(con, MovieListActivity.class);
				// If MovieListActivity is already in the task, the activities above it are removed
				// and it is reused.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				con.startActivity(intent);
				if(sendingActivity != null) sendingActivity.finish();
				break;		
			case R.id.vwBKGHistory:
				intent= new Intent(con, BookingHistoryActivity.class);
				// Suppresses the transition animation for the tab switch.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				con.startActivity(intent);
				if(sendingActivity != null) sendingActivity.finish();
				break;
			case R.id.vwHelp:
				intent= new Intent(con, HelpActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				con.startActivity(intent);
				if(sendingActivity != null) sendingActivity.finish();
				break;
			case R.id.vwAbout:
				intent= new Intent(con, AboutUsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				con.startActivity(intent);
				if(sendingActivity != null) sendingActivity.finish();
				break;
				
		}
	
	}

}
