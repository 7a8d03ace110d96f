/*
 * Shows a searchable list of movie events for the stored sub-region, and opens the showtimes for a
 * tapped row. onCreate either parses a list handed over in the "strResult" intent extra, or runs
 * LoadMovieItems. That task first fetches a token, stores it in Preferences and in strToken, and
 * then fetches the list with it. onCreate, both inner tasks and the listeners all share the
 * activity fields strToken, strSrCode, strEventType, EventListItems, adapter and data, so each
 * reads whatever values they hold when it runs. Tapping a row runs LoadShowTimes, which fetches
 * the first show date and that date's showtimes, then starts ShowtimesActivity with them.
 */
package com.bt.mrc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.contentLoaders.LoadRegions;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.model.AppDetails;
import com.bt.mrc.model.Event;
import com.bt.mrc.provider.EventAdapter;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.Urls;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

public class MovieListActivity extends ListActivity {

	/**
	 * Rebuilt each time a list is loaded. The search watcher reaches it through
	 * MovieListActivity.this, so filtering always applies to the adapter currently shown.
	 */
	private EventAdapter adapter = null;
	/**
	 * Holds the last parsed response. LoadMovieItems overwrites it on the worker thread, and its
	 * onPostExecute later reads the "Message" result set from it.
	 */
	private DataUtilities data = null;
	/**
	 * Null until a list is parsed. onResume treats a non-empty list as the sign that the search
	 * box is in use.
	 */
	private ArrayList<Event> EventListItems = null;
	private Preferences preferences;
	private EditText et;
	/**
	 * strVersionCode, strDatetime, strSrCode and strSubregionName are set early in onCreate so the
	 * error report in its catch block can include them.
	 */
	private String strResult, strEventType, strToken, strEventCode, strDatetime, strVersionCode, strSrCode, strSubregionName;
	private View vwRegion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.eventlist);
			
			// Search box stays hidden until the list is loaded
			et = (EditText) findViewById(R.id.txtSearch);
			et.setVisibility(View.GONE);

			// Writes "MT" to preferences and reads it back, so strEventType and the stored type
			// agree for the region and list URLs built later.
			strEventType = "MT";
			preferences = new Preferences(this);
			preferences.setStrEventType(strEventType).commit();
			strEventType = preferences.getStrEventType();
			strToken = preferences.getStrToken();
			// The leading newline and tab lay these values out as separate lines of the error
			// report.
			strVersionCode = "\n	Version : "+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Date d = new Date();
			strDatetime = "\n	Date : " + d.toString();
			// A missing sub-region code or name becomes an empty string, so the URLs and the
			// region label get "" instead of null.
			strSrCode = preferences.getStrSubRegionCode() != null ? preferences.getStrSubRegionCode() : "";
			strSubregionName = preferences.getStrSubRegionName() != null ? preferences.getStrSubRegionName() : "";
			
			vwRegion = findViewById(R.id.lytRegion);
			if(strSrCode != null) vwRegion.setVisibility(View.VISIBLE);
			TextView emptyText = (TextView)findViewById(android.R.id.empty);
		    emptyText.setVisibility(View.GONE);
			// setupViews reads strSubregionName for the region label, so it must run after that
			// value is loaded above.
			setupViews();
			
			// check network connection and proceed with web request
			if(!WebUtilities.checkNetworkConnection(getApplicationContext()))
			{
				new AlertDialog.Builder(this)
				.setTitle(getText(R.string.strTitle))
				.setPositiveButton("Refresh",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Refresh re-runs the whole of onCreate with a null bundle,
								// including setContentView, so the network check and the load
								// start over.
								onCreate(null);
							}
						})
				.setNegativeButton("Cancel",null)
				.setMessage(getText(R.string.strConnectionError))
				.setCancelable(true)
				.create()
				.show();
			}
			else
			{
				try
				{
					// An extra means the caller already fetched the list. Without it, the token
					// and the list are both fetched here.
					strResult = getIntent().getStringExtra("strResult");
				}
				catch(Exception e)
				{ strResult = null; }
				
				if(strResult == null)
				{
					TelephonyManager teleManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					String strIMEI = "";
					try
					{
						// getDeviceId throws SecurityException when the phone-state permission is
						// missing; the id then stays "".
						strIMEI = teleManager.getDeviceId();
					}
					catch(SecurityException e) { }
					String strAndroid_id = "";
					try
					{
						strAndroid_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
					}
					catch(Exception e) { }
					// The device string is pipe-delimited, with a leading and a trailing "|". The
					// device and Android ids stay empty if their lookups throw.
					String strTokenUrl = Urls.getTokenUrl(
								"ANDMRZ", 
								"|UDID="+strIMEI+"|FL=MOBAPP_MIRAZ|DEVICE="+android.os.Build.BRAND+"-"+android.os.Build.MODEL+"|ANDROIDID="+strAndroid_id+"|", 
								String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode),
								android.os.Build.VERSION.SDK);
					// The token URL combines the app code, the device string, the package
					// versionCode and the SDK string.
					new LoadMovieItems().execute(new String[] { strTokenUrl });
				}
				else
				{

					// An empty adapter is set before parsing, so the list already has an adapter
					// if parsing throws.
					EventListItems = new ArrayList<Event>();
					adapter = new EventAdapter(this,R.layout.movie_item, EventListItems);
					setListAdapter(adapter);

					et.setVisibility(View.VISIBLE);
					et.setFocusable(false);
					et.setFocusableInTouchMode(true);
					et.clearFocus();

					data = new DataUtilities(strResult);
					EventListItems = data.getEventItems();

					// A null or empty list leads to the no-events dialog. Its OK button loads the
					// region list so the user can pick another sub-region.
					if (EventListItems != null && EventListItems.size() > 0)
					{
						adapter = new EventAdapter(this,R.layout.movie_item,	EventListItems);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
						et.setVisibility(View.VISIBLE);
						et.setFocusable(false);
						et.setFocusableInTouchMode(true);
						et.clearFocus();
						vwRegion.setVisibility(View.VISIBLE);
						et.addTextChangedListener(filterTextWatcher);
					}else {
						if (!isFinishing()) {
							new AlertDialog.Builder(this)
									.setTitle(R.string.strTitle)
									.setMessage(
											"Sorry, there are no events showing in your region.\nPlease select another region.")
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													String strRegionlistUrl = Urls.getSubRegionUrl(strEventType,strToken);
													new LoadRegions(MovieListActivity.this).execute(new String[] { strRegionlistUrl });
												}
									}).create().show();
						}
					}

					// A "Message" result set in the response gets its own dialog, shown after the
					// list or the no-events dialog.
					if(data.isResultSetAvailable("Message")){
						final String strMessage = data.getMessage();
						if (!isFinishing()) {
							new AlertDialog.Builder(this)
							.setTitle(R.string.strTitle)
							.setMessage(strMessage)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,int whichButton) {
											// Do nothing
										}
									}).create().show();
						}
					}
					// Cleared once parsed, so the response text is not kept in this field after
					// use.
					strResult = null;
				}
			}
		} 
		catch (Exception e) {
			// The stack trace is captured as text and combined with device, network, region and
			// version details to form the report body.
			StringWriter writerStr = new StringWriter();
			PrintWriter myPrinter = new PrintWriter(writerStr);
			e.printStackTrace(myPrinter);
		    String stackTraceStr= 
				"\n Phone Details : " + 
				"\n	 Version :"+  android.os.Build.VERSION.RELEASE + 
				"\n	 Device Name : " + android.os.Build.BRAND+":"+android.os.Build.MODEL +
				"\n" + WebUtilities.getNetworkType(getApplicationContext()) +
				"\nApplication Details : "+
				"\n	 APP_CODE = ANDMRZ " +
				"\n	 Filter : - "+ strDatetime +
				"\n Region Details -"+strSrCode+" - "+strSubregionName+
				strVersionCode +
				"\n Error Details :"+
				"\n	" + writerStr.toString();
			
			showErrorDialog(stackTraceStr);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu's Refresh rebuilds the screen through onCreate(null), which reads the launch
		// intent's extra again before deciding whether to fetch.
		menu.add("Refresh").setIcon(R.drawable.mn_refresh)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						onCreate(null);
						return true;
					}

				});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// Runs only once a list is shown. Clearing the search text fires the watcher, which resets
		// the filter to the full list when the user returns.
		if(EventListItems != null && EventListItems.size() > 0) {
			et = (EditText) findViewById(R.id.txtSearch);
			et.setText("");
			et.setFocusable(false);
			et.setFocusableInTouchMode(true);
			et.clearFocus();
			et.addTextChangedListener(filterTextWatcher);
		}
		super.onResume();
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Filters on every edit; how the text is matched against items is decided by the
			// adapter's filter.
			MovieListActivity.this.adapter.getFilter().filter(s);
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item comes from the ListView, not from EventListItems, so the position matches the
		// filtered rows on screen.
		Event holder = (Event) l.getItemAtPosition(position);
		strEventCode = holder.getStrEventCode();
		// strEventCode is kept in a field because LoadShowTimes reads it for the showtimes URL and
		// passes it on to ShowtimesActivity.
		String strDateUrl = Urls.getShowDatesUrl(strSrCode,strToken, strEventCode,"", "");
		new LoadShowTimes().execute(new String[] { strDateUrl });
	}
	
	/**
	 * Fetches a token and then the movie list in a single background run, with a cancelable
	 * progress panel shown over the screen.
	 */
	private class LoadMovieItems extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener
	{
		
		/**
		 * strResult here shadows the activity's field of the same name. strUrl keeps the token URL
		 * so the retry dialog can start over.
		 */
		private String strUrl, strResult;
		private AppDetails appDetails = null;
		private Dialog m_ProgressDialog_lm = new Dialog(MovieListActivity.this, android.R.style.Theme_Panel);
		
		@Override
		protected String doInBackground(String... params) {
			try
			{
				strUrl = params[0];
				// A null token response skips parsing and the list request. doInBackground then
				// returns null, which leads to the Refresh dialog.
				strResult = WebUtilities.getRequest(strUrl);
				if(strResult != null)
				{
					data = new DataUtilities(strResult);
					strToken = data.getToken();
					if(data.isResultSetAvailable("AppDetails")){
						appDetails = data.getAppDetails();
					}
					// The new token is saved in preferences as well as in the strToken field used
					// for later URLs.
					new Preferences(MovieListActivity.this).setStrToken(strToken).commit();
					strResult = null;
					// The second request must come after the token is stored in strToken, because
					// the list URL is built from it. strUrl keeps the token URL for Refresh.
					strResult = WebUtilities.getRequest(Urls.getMovieListUrl(strSrCode, strToken, strEventType, "",""));
				}
			} 
			catch (Exception e) {
				// A failure in either request, or in parsing, makes the task return null.
				strResult = null;
			}
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			
			m_ProgressDialog_lm.setContentView(R.layout.progress);
			m_ProgressDialog_lm.setCancelable(true);
			m_ProgressDialog_lm.setOnCancelListener(this);
			m_ProgressDialog_lm.show();
		}

		@Override
		protected void onPostExecute(String result) {
			
			// result is the same string as this task's strResult, since doInBackground returns
			// that field.
			if (result != null)
			{
				try
				{
					EventListItems = new ArrayList<Event>();
					// If strResult was already cleared, EventListItems stays the empty list just
					// created, and the no-events path is taken.
					if (strResult != null)
					{
						data = new DataUtilities(strResult);
						EventListItems = data.getEventItems();
						strResult = null;
					}

					// The progress panel is dismissed first, so the no-events dialog is not shown
					// beneath it.
					if(EventListItems.size() == 0)
					{
						if(m_ProgressDialog_lm.isShowing()) {m_ProgressDialog_lm.dismiss();}
						if (!isFinishing()) {
							new AlertDialog.Builder(MovieListActivity.this)
									.setTitle(R.string.strTitle)
									.setMessage("Sorry, there are no events showing in your region.\nPlease select another region.")
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													String strRegionlistUrl = Urls.getSubRegionUrl(strEventType,strToken);
													new LoadRegions(MovieListActivity.this).execute(new String[] { strRegionlistUrl });
												}
											}).create().show();
						}
					} 
					else 
					{
						// Wires up the adapter, search box and region view the same way onCreate
						// does for a list passed in the intent.
						adapter = new EventAdapter(MovieListActivity.this, R.layout.movie_item,EventListItems);
						setListAdapter(adapter);
						et.setVisibility(View.VISIBLE);
						et.setFocusable(false);
						et.setFocusableInTouchMode(true);
						et.clearFocus();
						vwRegion.setVisibility(View.VISIBLE);
						et.addTextChangedListener(filterTextWatcher);
						if(m_ProgressDialog_lm.isShowing()) {m_ProgressDialog_lm.dismiss();}
						// Clears the activity's own strResult, which is a different field from
						// this task's.
						MovieListActivity.this.strResult = null;
						cancel(true);
						// appDetails is set only when the token response contained an "AppDetails"
						// result set.
						if(appDetails != null){
							if (!isFinishing()) {
								AlertDialog.Builder alert = new AlertDialog.Builder(MovieListActivity.this);
								alert.setTitle(R.string.strTitle);
								alert.setMessage(appDetails.getStrMessage());
								alert.setPositiveButton("Update",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(Uri.parse(appDetails.getStrUpdateUrl()));
												MovieListActivity.this.startActivity(intent);
												MovieListActivity.this.finish();
											}
										});
								// The "No" button is added, and the dialog made cancelable, only
								// for an optional update, the flag "N". Otherwise the only way out
								// is Update, which opens the update URL and finishes this activity.
								if(appDetails.isOptional())
								{
									alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
														// Canceled.
												}
											});
								}
								alert.setCancelable(appDetails.isOptional());
								alert.create().show();
							}
						}
						// data was replaced by the parsed list response above, so this message
						// comes from the list response, not the token response.
						if(data.isResultSetAvailable("Message")){
							final String strMessage = data.getMessage();
							if (!isFinishing()) {
								new AlertDialog.Builder(MovieListActivity.this)
								.setTitle(R.string.strTitle)
								.setMessage(strMessage)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) { /* Do nothing */ }
								}).create().show();
							}
						}
					}
				}
				catch (Exception e)
				{
					// A failure while parsing or updating the UI shows a toast and dismisses the
					// panel, leaving the previous adapter in place.
					UIUtilities.showToast(MovieListActivity.this, R.string.strNetworkError);
					if(m_ProgressDialog_lm.isShowing()) {m_ProgressDialog_lm.dismiss();}
				}
			}
			else
			{
				if(m_ProgressDialog_lm.isShowing()) {m_ProgressDialog_lm.dismiss();}
				new AlertDialog.Builder(MovieListActivity.this)
				.setTitle(MovieListActivity.this.getText(R.string.strTitle))
				.setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// strUrl holds the token URL, so Refresh fetches a fresh
									// token and then the list, whichever request failed.
									new LoadMovieItems().execute(new String[] { strUrl });
								}
							})
				.setNegativeButton("Cancel",null)
				.setMessage(MovieListActivity.this.getText(R.string.strNetworkError))
				.setCancelable(true)
				.create()
				.show();
			}
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Back on the progress panel lands here. Once cancelled, AsyncTask calls onCancelled
			// instead of onPostExecute, so no list or error dialog follows.
			dialog.dismiss();
			strResult = null;
			cancel(true);
		}
	}
	
	private void setupViews() {

		ImageView titleImage = (ImageView) this.findViewById(R.id.title_image);
		TextView titleText = (TextView) this.findViewById(R.id.title_label);
		TextView txtSearch = (TextView) this.findViewById(R.id.txtSearch);
		txtSearch.setHint("Search Movies, Language,Genre");
		vwRegion = this.findViewById(R.id.lytRegion);
		TextView txtRegion = (TextView) vwRegion.findViewById(R.id.txtRegion);
		final Button btnBack = (Button) this.findViewById(R.id.btn_Back);
		
		txtRegion.setBackgroundResource(R.drawable.btnregion1);
		// Names over 11 characters are cut to their first 7 plus "..". For example, "Northern
		// Suburbs" (16 characters) becomes "Norther..". Names of 11 characters or fewer are shown
		// whole.
		if (strSubregionName != null) {
			if(strSubregionName.length() > 11){
				String strTemp = strSubregionName.substring(0, 7) + "..";
				txtRegion.setText(strTemp);
			}
			else
				txtRegion.setText(strSubregionName);
		}
		
		titleImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		txtRegion.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);

		// A tap on the region view loads the region list only when a network connection is
		// available; otherwise it shows a toast.
		vwRegion.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String strRegionlistUrl = Urls.getSubRegionUrl(strEventType,strToken);
				
				if(WebUtilities.checkNetworkConnection(MovieListActivity.this))
					new LoadRegions(MovieListActivity.this).execute(new String[] { strRegionlistUrl });
				else UIUtilities.showToast(MovieListActivity.this, R.string.strConnectionError);
			}
		});

		View vwHome = this.findViewById(R.id.vwHome);
		View vwBkgHistory = this.findViewById(R.id.vwBKGHistory);
		View vwHelp = this.findViewById(R.id.vwHelp);
		View vwAbout = this.findViewById(R.id.vwAbout);

		// Home gets no click listener, while the other three tabs each get a BottomTabListener.
		vwHome.setOnClickListener(null);
		vwBkgHistory.setOnClickListener(new BottomTabListener());
		vwHelp.setOnClickListener(new BottomTabListener());
		vwAbout.setOnClickListener(new BottomTabListener());
	}
	
	/**
	 * Chains two requests: the show dates for the tapped event, then the showtimes for the first
	 * of those dates. The result is handed to ShowtimesActivity.
	 */
	private class LoadShowTimes extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener {
		
		private String strUrl, strResult, strDateCode, strDateDisplay, strDateResult, strDateContent;
		private Dialog m_ProgressDialog = new Dialog(MovieListActivity.this, android.R.style.Theme_Panel);
		
		@Override
		protected String doInBackground(String... params) {
			try
			{
				strUrl = params[0];
				strDateResult = WebUtilities.getRequest(strUrl);
				DataUtilities data = new DataUtilities(strDateResult);
				// getFirstDateCode returns a value split on "|": the part before the bar is the
				// date code and the part after is the display text. A value with no "|" makes
				// index 1 throw, the catch returns null, and a toast follows.
				strDateContent = data.getFirstDateCode();
				strDateCode = strDateContent.split("\\|")[0];
				strDateDisplay = strDateContent.split("\\|")[1];
				// The showtimes URL uses the date code from the first response together with the
				// activity's current region, token and event code.
				strUrl = Urls.getShowTimesUrl(strSrCode, strToken, strEventCode, strDateCode, "","");
				strResult = WebUtilities.getRequest(strUrl);
			}
			catch(Exception e)
			{ strResult = null; }
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			m_ProgressDialog.setContentView(R.layout.progress);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(this);
			m_ProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty string is treated as a failure, the same as null.
			if (result != null && !result.equals("")) {
				// Passes both responses, plus the event code and the chosen date's code and
				// display text, to ShowtimesActivity.
				Intent elIntent = new Intent(MovieListActivity.this,ShowtimesActivity.class);
				elIntent.putExtra("strResult", result);
				elIntent.putExtra("strEventCode", strEventCode);
				elIntent.putExtra("strDateCode", strDateCode);
				elIntent.putExtra("strDateResult", strDateResult);
				elIntent.putExtra("strDateDisplay", strDateDisplay);
				MovieListActivity.this.startActivity(elIntent);
				if (m_ProgressDialog.isShowing()) {m_ProgressDialog.dismiss();}
				strResult = null;
				cancel(true);
			}
			else {
				UIUtilities.showToast(MovieListActivity.this,R.string.strNetworkError);
				if (m_ProgressDialog.isShowing()) {m_ProgressDialog.dismiss();}
			}
		}

		/**
		 * Cancels as LoadMovieItems does, so onPostExecute does not run and no activity is
		 * started.
		 */
		public void onCancel(DialogInterface dialog) {
			strResult = null;
			dialog.dismiss();
			cancel(true);
		}
	}
	
	/**
	 * Shows a non-cancelable dialog whose only button is "Send this Report". The button opens a
	 * chooser for a plain-text email carrying the report, then finishes this activity.
	 */
	void showErrorDialog (final String errorMessage) {
		final String body = errorMessage ;
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.strTitle))
			.setCancelable(false)
			.setMessage(errorMessage)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Send this Report",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "error-log@reports.example" });
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Starlight Pictures - Error Log");
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,body);
							MovieListActivity.this.startActivity(Intent.createChooser(emailIntent, "Send Error..."));
							MovieListActivity.this.finish();
						}
			}).show();
		}
	}
}
