/*
 * Lists the show dates for one event and, when a date is tapped, fetches that date's show times
 * and opens ShowtimesActivity. onCreate reads the token, event type, region codes and coordinates
 * from Preferences, and takes the date response and event code from the launching intent. It
 * parses the response with DataUtilities and binds the dates to a ListView through
 * ShowDatesAdapter. onItemClick builds a show-times URL and hands it to LoadShowTimes, which
 * downloads it off the main thread behind a progress dialog. An exception in onCreate or
 * onItemClick becomes a device-and-context report, shown by showErrorDialog with an option to
 * email it.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.provider.ShowDatesAdapter;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.Urls;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

/*
 *  Logic: 
 *  		To display the list of show DATES for the selected event. 
 */

public class ShowDatesActivity extends Activity implements AdapterView.OnItemClickListener
{
	// Dates ListView UI and adapter
	private ListView dtList = null;
	private ShowDatesAdapter adapter = null;

	// Data and objects
	private DataUtilities data = null;

	// Show date items
	private ArrayList<ShowDatesAdapter.ShowDate> dtListItems = null;

	private Preferences preferences = null;

	/**
	 * Raw date response from the "strResult" extra. It is parsed here and also passed on to the
	 * next screen as "strDateResult"; the task's own field of the same name hides it inside
	 * LoadShowTimes.
	 */
	private String strResult = null;
	private String strToken = null;
	private String strEventCode = null;
	private String strSubregionCode = null;
	/**
	 * Set on each tap and read later by LoadShowTimes.onPostExecute, so they carry the tapped date
	 * from the click handler to the finished download.
	 */
	private String strDateCode = null;
	private String strDateDisplay = null;
	private String strEventType = null;
	private String strVersionCode = null;
	private String strDatetime = null;
	private String strLatitude = null;
	private String strLongitude = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			this.setContentView(R.layout.shows_view_layout);

			// Version and timestamp are captured first, so the crash report in the catch block can
			// include them even if a later step throws.
			strVersionCode = "\n\tVersion : "+ this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Date d = new Date();
			strDatetime = "\n\tDate : "+d.toString();

			// Reading preferences and intent data
			preferences = new Preferences(this);

			strToken = preferences.getStrToken();
			strEventType = preferences.getStrEventType();
			strLatitude = preferences.getStrLatitude();
			strLongitude = preferences.getStrLongitude();
			// MT events use the subregion code and every other type uses the region code;
			// onItemClick reads the chosen code to pick the URL form.
			if (strEventType.equals("MT"))
			{
				strSubregionCode = preferences.getStrSubRegionCode();
			}
			else
			{
				strSubregionCode = preferences.getStrRegionCode();
			}

			strResult = this.getIntent().getStringExtra("strResult");
			strEventCode = this.getIntent().getStringExtra("strEventCode");

			// Setup Top Title panel
			setupViews();

			// DataUtilities wraps the raw response; getShowDates supplies the list items and
			// isResultSetAvailable("Message") checks for a server message.
			data = new DataUtilities(strResult);
			dtListItems = data.getShowDates();

			// Creating a listview
			dtList = (ListView) findViewById(R.id.list);
			adapter = new ShowDatesAdapter(this, R.layout.subregion_item, dtListItems);
			dtList.setAdapter(adapter);
			dtList.setOnItemClickListener(this);
			// Text filtering lets typed characters narrow the list through the adapter's filter.
			dtList.setTextFilterEnabled(true);
			adapter.notifyDataSetChanged();

			// if any errors occurred - notify to user
			if (data.isResultSetAvailable("Message"))
			{
				String strMessage = data.getMessage();
				// No dialog is built when the activity is already finishing.
				if (!isFinishing())
					new AlertDialog.Builder(this).setTitle(R.string.strTitle).setMessage(strMessage)
							.setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
								}
							}).create().show();
			}
		}
		catch (Exception e)
		{
			// The stack trace is written into a string so it can be appended to the device,
			// network, region and event details in the report.
			StringWriter writerStr = new StringWriter();
            PrintWriter myPrinter = new PrintWriter(writerStr);
            e.printStackTrace(myPrinter);
            String stackTraceStr = "\n Phone Details : \n\t Version :"+Build.VERSION.RELEASE+"\n\t Device Name : "+Build.BRAND+":"+Build.MODEL+
								   "\n"+WebUtilities.getNetworkType(getApplicationContext())+"\nApplication Details : \n\t APP_CODE = ANDMRZ \n\t Filter : " +
									"- \n Region Details - "+ strSubregionCode +"\n EventCode - "+ strEventCode +" "+strDatetime +" "+strVersionCode+"\n Error Details :\n\t"+writerStr.toString() ;
						    
			showErrorDialog(stackTraceStr);
		}
	}

	@Override
    protected void onDestroy()
    {

		super.onDestroy();
    }
	
	void showErrorDialog(String errorMessage)
    {
    	// Copied into a final local so the anonymous click listener can put it in the email body.
    	final String body = errorMessage ;
    	// The dialog cannot be dismissed without pressing the button, and the button both offers
    	// the report through a share chooser and closes this screen.
    	if(!isFinishing())
			new AlertDialog.Builder(ShowDatesActivity.this)
		.setTitle(getString(R.string.strTitle))
		.setCancelable(false)
		.setMessage(errorMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Send this Report", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				 emailIntent.setType("text/plain");  
				 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"errorlog@support.example"});
				 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Movie Tickets-Error Log");
				 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				 startActivity(Intent.createChooser(emailIntent, "Send Error..."));
				 ShowDatesActivity.this.finish();
			}
		}).show();
		
    }

	
	public void onItemClick(AdapterView<?> adapter, View listItem, int position, long id)
	{
		try
		{
			// The tapped item is taken from the row view's tag rather than looked up by position,
			// so the adapter must set each row's tag to its ShowDate.
			ShowDatesAdapter.ShowDate dtItem = (ShowDatesAdapter.ShowDate) listItem.getTag();
			strDateCode = dtItem.strDateCode;
			strDateDisplay = dtItem.strDateDisplay;
			String strUrl;
			// The comparison ignores case, so "gps_sr" also matches. In that case the region
			// argument is empty and latitude and longitude are sent; otherwise the subregion code
			// is sent with empty coordinates.
			if (strSubregionCode.equalsIgnoreCase("GPS_SR"))
			{
				strUrl = Urls.getShowTimesUrl("", strToken, strEventCode, strDateCode, strLatitude, strLongitude);
			}
			else
			{
				strUrl = Urls.getShowTimesUrl(strSubregionCode, strToken, strEventCode, strDateCode, "", "");
			}
			new LoadShowTimes().execute(strUrl);
		}
		catch (Exception e)
		{
			StringWriter writerStr = new StringWriter();
            PrintWriter myPrinter = new PrintWriter(writerStr);
            e.printStackTrace(myPrinter);
            String stackTraceStr = "\n Phone Details : \n\t Version :"+Build.VERSION.RELEASE+"\n\t Device Name : "+Build.BRAND+":"+Build.MODEL+
								   "\n"+WebUtilities.getNetworkType(getApplicationContext())+"\nApplication Details : \n\t APP_CODE = ANDMRZ \n\t Filter : " +
									"- \n Region Details - "+ strSubregionCode +"\n EventCode - "+ strEventCode +"\nDateInfo - "+ strDateDisplay  +strDatetime +" "+strVersionCode+"\n Error Details :\n\t"+writerStr.toString() ;
						    
			showErrorDialog(stackTraceStr);
		}
	}

	/**
	 * Sets the title to the select-date text, hides the title image and region panel, makes Back
	 * finish the screen, and gives each of the four bottom tabs its own BottomTabListener.
	 */
	private void setupViews()
	{
		ImageView titleImage = (ImageView) findViewById(R.id.title_image);
		TextView titleText = (TextView) findViewById(R.id.title_label);
		View vwRegion = findViewById(R.id.lytRegion);
		Button btnBack = (Button) findViewById(R.id.btn_Back);		
		
		titleText.setText(getText(R.string.strSelectDate));
		titleImage.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		vwRegion.setVisibility(View.GONE);

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		
 		   
 		   View vwHome = findViewById(R.id.vwHome);
 		   View vwBkgHistory = findViewById(R.id.vwBKGHistory);
 		   View vwHelp = findViewById(R.id.vwHelp);
 		   View vwAbout = findViewById(R.id.vwAbout);
 		   
 		   vwHome.setOnClickListener(new BottomTabListener());
 		   vwBkgHistory.setOnClickListener(new BottomTabListener());
 		   vwHelp.setOnClickListener(new BottomTabListener());
 		   vwAbout.setOnClickListener(new BottomTabListener());
	}

	// Async task to get results from URL in a thread
	private class LoadShowTimes extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener
	{
		private String strUrl;
		private String strResult;
		/**
		 * Built with the activity as context when the task object is created; its layout and
		 * listener are set in onPreExecute.
		 */
		private Dialog m_ProgressDialog = new Dialog(ShowDatesActivity.this, android.R.style.Theme_Panel);

		/**
		 * Any exception from the request is reduced to a null result, which onPostExecute reports
		 * as a network error.
		 */
		protected String doInBackground(String... params)
		{
			try
			{
				strUrl = params[0];
				strResult = WebUtilities.getRequest(strUrl);
			}
			catch (Exception e)
			{
				strResult = null;
			}
			return strResult;
		}

		@Override
		protected void onPreExecute()
		{
			m_ProgressDialog.setContentView(R.layout.progress);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(this);
			m_ProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result)
		{

			// A null or empty response shows a network-error toast and closes the progress dialog,
			// leaving the list open so another date can be tapped.
			if (result == null || result.equals(""))
			{
				UIUtilities.showToast(ShowDatesActivity.this, R.string.strNetworkError);
				if (m_ProgressDialog.isShowing())
				{
					m_ProgressDialog.dismiss();
				}
			}
			else
			{
				// Move to next activity - Show times 
				Intent elIntent = new Intent(ShowDatesActivity.this, ShowtimesActivity.class);
				elIntent.putExtra("strResult", result);
				elIntent.putExtra("strEventCode", strEventCode);
				elIntent.putExtra("strDateCode", strDateCode);
				// The outer field is named explicitly because the task's own strResult hides it
				// here.
				elIntent.putExtra("strDateResult", ShowDatesActivity.this.strResult);
				elIntent.putExtra("strDateDisplay", strDateDisplay);
				// CLEAR_TOP reuses an existing ShowtimesActivity in the back stack and removes the
				// activities above it.
				elIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(elIntent);
				
				// remove from memory
				strResult = null;
				if (m_ProgressDialog.isShowing())
					m_ProgressDialog.dismiss();

				cancel(true);
			}

		}

		/**
		 * Cancelling the progress dialog (for example with Back) clears the result and cancels the
		 * task; per AsyncTask, a cancelled task skips onPostExecute, so no screen change follows.
		 */
		public void onCancel(DialogInterface dialog)
		{
			strResult = null;
			dialog.dismiss();
			cancel(true);
		}
	}
}
