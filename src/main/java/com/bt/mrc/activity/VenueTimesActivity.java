/*
 * Shows the show times at one venue for one date, parsed from a server response string that the
 * launching intent passes as "strResult". onCreate reads the stored preferences and the intent
 * extras, then builds DataUtilities from the response. It uses that parser to fill the list
 * adapter and the header texts, and shows any server message in a dialog. Any exception in that
 * path is turned into a diagnostic report dialog that offers to email the report. Tapping a time
 * stores its session id and display time, then LoadCategories fetches show info in the background
 * and opens CategoryActivity with the result.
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
import com.bt.mrc.contentLoaders.LoadRegions;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.model.Event;
import com.bt.mrc.provider.VenueShowTimesAdapter;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.Urls;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

public class VenueTimesActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Set in onItemClick and read later by LoadCategories.onPostExecute, so it carries the tapped
	 * row's display time across the background fetch.
	 */
	private String strShowTime;
	String strDatetime;
	String strVersionCode;
	private DataUtilities data = null;
	private String strSessionId;
	/**
	 * Static and public, so it is reachable through the class name and is replaced each time
	 * onCreate runs.
	 */
	public static ArrayList<VenueShowTimesAdapter.VenueTimes> venueTimes;
	private String strDateDisplay;
	private String strSubregionName;
	private String strEventType;
	private String strVenueCode;
	private String strResult;
	private String strToken;
	private Event currEvent;
	private String strVenueName;
	private ListView timeList;
	private Preferences preferences;
	private VenueShowTimesAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.venue_times);

			// These are built first so the error report in the catch block can include them; if
			// getPackageInfo throws, both stay null and the report prints "null" for them.
			strVersionCode = "\n\tVersion : "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Date d = new Date();
			strDatetime = "\n\tDate : " + d.toString();

			preferences = new Preferences(this);
			strEventType = preferences.getStrEventType();
			strSubregionName = preferences.getStrSubRegionName();
			strToken = preferences.getStrToken();

			strDateDisplay = getIntent().getStringExtra("strDateDisplay");

			strVenueCode = getIntent().getStringExtra("strVenueCode");
			strVenueName = getIntent().getStringExtra("strVenueName");
			strResult = getIntent().getStringExtra("strResult");

			venueTimes = new ArrayList<VenueShowTimesAdapter.VenueTimes>();
			timeList = (ListView) findViewById(R.id.venue_timelist);
			data = new DataUtilities(strResult);

			currEvent = data.getEventInfo();

			// Replaces the empty list created above with the parsed list, and that parsed list is
			// the one the adapter is given.
			venueTimes = data.getVenueTimes();

			adapter = new VenueShowTimesAdapter(VenueTimesActivity.this,
					R.layout.subregion_item, venueTimes);
			timeList.setAdapter(adapter);
			timeList.setOnItemClickListener(this);
			timeList.setTextFilterEnabled(true);
			adapter.notifyDataSetChanged();

			setupViews();
			setText();

			// The server message is shown only when the response carries a "Message" result set;
			// the OK listener is empty, so pressing OK only closes the dialog.
			if (data.isResultSetAvailable("Message")) {
				String strMessage = data.getMessage();

				new AlertDialog.Builder(this)
						.setTitle(R.string.strTitle)
						.setMessage(strMessage)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();

			}

		} catch (Exception e) {
			// Captures the stack trace as text and joins it with the device, network type, venue
			// and date filter, version and the raw response, so the report holds everything needed
			// to reproduce the failure.
			StringWriter writerStr = new StringWriter();
			PrintWriter myPrinter = new PrintWriter(writerStr);
			e.printStackTrace(myPrinter);
			String stackTraceStr = "\n Phone Details : "
					+ "\n\t Version :" + Build.VERSION.RELEASE
					+ "\n\t Device Name : " + Build.BRAND + ":" + Build.MODEL
					+ "\n" + WebUtilities.getNetworkType(getApplicationContext())
					+ "\nApplication Details : "
					+ "\n\t APP_CODE = ANDMRZ"
					+ "\n\t Filter : \n VenueCode - " + strVenueCode
					+ "\nDateCode - " + strDateDisplay + strDatetime + " "
					+ strVersionCode + "\nDataResult : \n" + strResult
					+ "\n Error Details :\n\t" + writerStr.toString();

			// The report dialog is not cancelable, so the user has to send the report to leave it.
			showErrorDialog(stackTraceStr);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void showErrorDialog(String errorMessage) {

		// Copied to a final local so the anonymous click listener can use it.
		final String body = errorMessage;
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.strTitle))
				.setCancelable(false)
				.setMessage(errorMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Send this Report",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("text/plain");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_EMAIL,
										new String[] { "errors@mail.example" });
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Box Office-Error Log");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT, body);

								startActivity(Intent.createChooser(emailIntent,
										"Send Error..."));

								// Finishes this screen right after launching the chooser, whether
								// or not the user actually sends the mail.
								finish();
							}
						}).show();
	}

	public void setText() {
		try {
			TextView txtEventDate = (TextView) findViewById(R.id.txtDateDisplay);
			TextView txtEventTitle = (TextView) findViewById(R.id.txtEventtitle);
			TextView txtVenueTitle = (TextView) findViewById(R.id.txtVenuetitle);

			txtEventDate.setText(strDateDisplay);

			// The event title is set only when parsing produced an event; the date and venue name
			// are set in either case. Exceptions here show a toast rather than reaching onCreate's
			// report dialog.
			if (currEvent != null) {
				txtEventTitle.setText(currEvent.getStrName() + " - "
						+ currEvent.getStrLanguage());
			}

			txtVenueTitle.setText(strVenueName);

		} catch (Exception e) {
			UIUtilities.showToast(VenueTimesActivity.this,
					"Error Occured" + e.getMessage(), false);
		}
	}

	// Method to setup all the views.
	private void setupViews() {

		ImageView titleImage = (ImageView) findViewById(R.id.title_image);
		TextView titleText = (TextView) findViewById(R.id.title_label);
		View vwRegion = findViewById(R.id.lytRegion);
		TextView txtRegion = (TextView) vwRegion.findViewById(R.id.txtRegion);

		Button btnBack = (Button) findViewById(R.id.btn_Back);

		// Names longer than 11 characters are cut to their first 7 plus "..", so "Northwestern"
		// (12 characters) shows as "Northwe..". Names of 11 characters or fewer are shown whole.
		if (strSubregionName != null) {
			if (strSubregionName.length() > 11) {
				String strTemp = strSubregionName.substring(0, 7) + "..";
				txtRegion.setText(strTemp);
			} else {
				txtRegion.setText(strSubregionName);
			}
		}

		titleImage.setVisibility(View.VISIBLE);
		txtRegion.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		vwRegion.setVisibility(View.VISIBLE);

		vwRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is built at click time from the event type and token that onCreate read
				// from preferences.
				String strRegionlistUrl = Urls.getSubRegionUrl(strEventType,
						strToken);
				if (WebUtilities.checkNetworkConnection(VenueTimesActivity.this)) {
					new LoadRegions(VenueTimesActivity.this)
							.execute(strRegionlistUrl);
				} else {
					UIUtilities.showToast(VenueTimesActivity.this,
							R.string.strConnectionError);
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View vwHome = findViewById(R.id.vwHome);
		View vwBkgHistory = findViewById(R.id.vwBKGHistory);
		View vwHelp = findViewById(R.id.vwHelp);
		View vwAbout = findViewById(R.id.vwAbout);
		// Each bottom tab gets its own BottomTabListener instance.
		vwHome.setOnClickListener(new BottomTabListener());
		vwBkgHistory.setOnClickListener(new BottomTabListener());
		vwHelp.setOnClickListener(new BottomTabListener());
		vwAbout.setOnClickListener(new BottomTabListener());

	}

	/**
	 * Fetches show info for one session behind a progress panel; because the panel is cancelable,
	 * onCancel cancels the task when the user backs out.
	 */
	private class LoadCategories extends AsyncTask<String, Void, String>
			implements DialogInterface.OnCancelListener {
		String strUrl;
		private Dialog m_ProgressDialog = null;
		String strResult;

		LoadCategories() {
			m_ProgressDialog = new Dialog(VenueTimesActivity.this,
					android.R.style.Theme_Panel);
		}

		@Override
		protected String doInBackground(String... params) {
			strUrl = params[0];
			try {
				// Exceptions are swallowed, so a failed request returns null and onPostExecute
				// shows the network error toast.
				strResult = WebUtilities.getRequest(strUrl);
			} catch (Exception e) {

			}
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
			if (result != null && !result.equals("")) {
				Intent elIntent = new Intent(VenueTimesActivity.this,
						CategoryActivity.class);
				elIntent.putExtra("strResult", result);
				elIntent.putExtra("strDateDisplay", strDateDisplay);
				// strShowTime is read from the activity field when the fetch completes, not when
				// it started.
				elIntent.putExtra("strShowTime", strShowTime);
				startActivity(elIntent);
				strResult = null;
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				cancel(true);
			} else {
				UIUtilities.showToast(VenueTimesActivity.this,
						R.string.strNetworkError);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
			}

		}

		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
			strResult = null;
			dialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,
			long id) {
		// code to handle item click.
		VenueShowTimesAdapter.VenueTimes venueItem = (VenueShowTimesAdapter.VenueTimes) view.getTag();
		// The item comes from the row view's tag rather than from the adapter by position, so this
		// relies on the adapter tagging each row with its VenueTimes.
		strSessionId = venueItem.strSessionId;
		strShowTime = venueItem.strShowTimeDisplay;

		String strShowInfoUrl = Urls.getShowInfoUrl(strVenueCode,
				strSessionId, strToken);
		if (WebUtilities.checkNetworkConnection(this)) {
			new LoadCategories().execute(strShowInfoUrl);
		} else {
			UIUtilities.showToast(VenueTimesActivity.this,
					R.string.strConnectionError);
		}
	}

}
