/*
 * Shows the showtimes screen for one event. onCreate parses two result strings from the launching
 * Intent: one gives the event details and its showtimes, the other gives the available show dates.
 * It fills the showtime list and the event detail panel, and loads the poster on a background
 * thread whose result reaches the UI through a Handler. Tapping a showtime, the date row or the
 * region row starts a network task or loader that opens the next screen. Any exception during
 * onCreate becomes an error report dialog that can be sent by email.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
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
import com.bt.mrc.model.ShowTimes;
import com.bt.mrc.provider.ShowDatesAdapter;
import com.bt.mrc.provider.ShowTimesAdapter;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.Urls;
import com.bt.mrc.util.WebUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click listener for its own showtime list, so taps on rows wired up in onCreate
 * arrive in onItemClick.
 */
public class ShowtimesActivity extends Activity implements AdapterView.OnItemClickListener {

	private ImageView image;
	/**
	 * Reassigned in onCreate; once onCreate ends it wraps the show-date result, not the event
	 * result.
	 */
	private DataUtilities data = null;
	private ShowTimesAdapter adapter = null;
	private Event currEvent;
	private ListView timeList;
	private ArrayList<ShowTimes> showTimeList;
	/**
	 * Written by the poster thread and read on the UI thread by imageLoadedHandler after a
	 * COMPLETE message.
	 */
	private Drawable mDrawable;
	private String strSrCode;
	private String strSubregionName;
	private String strToken;
	private String strDateDisplay;
	private String strEventCode;
	private String strDatetime;
	private String strVersionCode;
	private String strDateCode;
	private Preferences preferences;
	private String strShowDateResult;
	private ArrayList<ShowDatesAdapter.ShowDate> showDateList;
	private String strEventType;
	private String strResult;
	/**
	 * Set by onItemClick for the tapped venue.
	 */
	String strMessage;
	private String strVenueCode;
	private String strVenueName;
	/**
	 * Kept as a field so the dialog's OK listener in onItemClick can still reach the URL after the
	 * click handler has returned.
	 */
	String url;

	/**
	 * Message codes sent from the poster thread to imageLoadedHandler.
	 */
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.showtimes_view);

			// Built first so the error report in the catch block can include them; if an exception
			// comes earlier, they stay null and the report prints "null".
			strVersionCode = "\n\tVersion : "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Date d = new Date();
			strDatetime = "\n\tDate : " + d.toString();

			preferences = new Preferences(this);
			showTimeList = new ArrayList<ShowTimes>();
			timeList = ((ListView) findViewById(R.id.timelist));

			strEventType = preferences.getStrEventType();
			strEventCode = getIntent().getStringExtra("strEventCode");
			strDateCode = getIntent().getStringExtra("strDateCode");
			strDateDisplay = getIntent().getStringExtra("strDateDisplay");
			strShowDateResult = getIntent().getStringExtra("strDateResult");
			// strResult holds the event details and showtimes, while strDateResult holds the list
			// of show dates.
			strResult = getIntent().getStringExtra("strResult");

			strSrCode = preferences.getStrSubRegionCode();
			strSubregionName = preferences.getStrSubRegionName();
			strToken = preferences.getStrToken( );

			data = new DataUtilities(strResult);
			currEvent = data.getEventInfo();
			showTimeList = data.getShowTimes();

			// The adapter receives the list parsed from strResult; the rows it builds must carry
			// their ShowTimes as the view tag, because onItemClick reads it from there.
			adapter = new ShowTimesAdapter(this, R.layout.showtime_item, showTimeList);
			timeList.setAdapter(adapter);
			timeList.setOnItemClickListener(this);
			timeList.setTextFilterEnabled(true);

			// After this reassignment, the Message check below tests the show-date result, not the
			// event result.
			data = new DataUtilities(strShowDateResult);
			showDateList = data.getShowDates();
			// Both setupViews and setText read showDateList, so they must come after it is parsed
			// on the line above.
			setupViews();
			setText();

			// If the show-date result carries a "Message" result set, its text appears in a dialog
			// whose OK button only closes it; the isFinishing check skips the dialog for an
			// activity that is closing.
			if (data.isResultSetAvailable("Message")) {

				String strMessage = data.getMessage();
				if (!isFinishing()) {
					new AlertDialog.Builder(this).setTitle(R.string.strTitle).setMessage(strMessage)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									/* Empty */
								}
							}).create().show();
				}
			}

		} catch (Exception e) {

			// Writes the stack trace into a string and adds OS release, device brand and model,
			// network type, event code, date and app version to form the report body.
			StringWriter writerStr = new StringWriter();
			PrintWriter myPrinter = new PrintWriter(writerStr);
			e.printStackTrace(myPrinter);
			String stackTraceStr = "\n Phone Details : \n" + "\t Version :" + Build.VERSION.RELEASE + "\n"
					+ "\t Device Name : " + android.os.Build.BRAND + ":" + android.os.Build.MODEL + "\n"
					+ WebUtilities.getNetworkType(getApplicationContext()) + "\nApplication Details : \n"
					+ "\t APP_CODE" + " = ANDMRZ \n" + "\t Filter : - \n" + " EventCode - " + strEventCode
					+ strDatetime + " " + strVersionCode + "\n Data Error Details :\n" + "\t" + writerStr.toString();
			showErrorDialog(stackTraceStr);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The dialog cannot be dismissed with Back, so its only way out is the button. That button
	 * opens an email chooser with the report as the message text and then finishes the activity;
	 * body is a final copy so the anonymous listener can use it.
	 */
	void showErrorDialog(String errorMessage) {
		final String body = errorMessage;
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.strTitle)).setCancelable(false)
					.setMessage(errorMessage).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Send this Report", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "errors@support.example" });
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Movie Booking-Error Log");
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
							startActivity(Intent.createChooser(emailIntent, "Send Error..."));
							finish();
						}
					}).show();
		}
	}

	/* Sets the Text */
	public void setText() {
		try {

			TextView txtEventDate = (TextView) findViewById(R.id.txtDate);
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
			TextView txtLan = (TextView) findViewById(R.id.txtLang);
			TextView txtLen = (TextView) findViewById(R.id.txtLen);
			TextView txtAct = (TextView) findViewById(R.id.txtActr);
			image = (ImageView) findViewById(R.id.imgPicture);
			TextView txtSynopsis = (TextView) findViewById(R.id.txtSynopsis);
			TextView txteventTitle = (TextView) findViewById(R.id.txtEventtitle);

			// The "(Change date)" hint appears only when there is more than one date, which
			// matches setupViews, where the date row opens the date list only in that case.
			if (showDateList.size() > 1) {
				txtEventDate.setText(strDateDisplay + "\t (Change date)");
			} else {
				txtEventDate.setText(strDateDisplay);
			}
			txteventTitle.setText(currEvent.getStrName() + " - " + currEvent.getStrLanguage());
			txtTitle.setText(currEvent.getStrName());
			// Each detail field is hidden when its value is ".", "-" or empty. For example, a
			// genre of "-" sets txtGenre to GONE instead of showing "Genre: -".
			if (currEvent.getStrGenre().equalsIgnoreCase(".") || currEvent.getStrGenre().equalsIgnoreCase("-")
					|| currEvent.getStrGenre().equalsIgnoreCase("")) {
				txtGenre.setVisibility(View.GONE);
			} else {
				txtGenre.setText("Genre: " + currEvent.getStrGenre());
			}

			if (currEvent.getStrLanguage().equalsIgnoreCase(".") || currEvent.getStrLanguage().equalsIgnoreCase("-")
					|| currEvent.getStrLanguage().equalsIgnoreCase("")) {
				txtLan.setVisibility(View.GONE);
			} else {
				txtLan.setText("Language: " + currEvent.getStrLanguage());
			}
			if (currEvent.getStrLength().equalsIgnoreCase(".") || currEvent.getStrLength().equalsIgnoreCase("-")
					|| currEvent.getStrLength().equalsIgnoreCase("")) {
				txtLen.setVisibility(View.GONE);
			} else {
				txtLen.setText("Length: " + currEvent.getStrLength());
			}

			if (currEvent.getStrActors().equalsIgnoreCase(".") || currEvent.getStrActors().equalsIgnoreCase("-")
					|| currEvent.getStrActors().equalsIgnoreCase("")) {
				txtAct.setVisibility(View.GONE);

			} else {
				txtAct.setText("Actors: " + currEvent.getStrActors());
			}
			// The synopsis is parsed as HTML, so markup in it is rendered rather than shown as raw
			// tags.
			txtSynopsis.setText("Synopsis: " + Html.fromHtml(currEvent.getStrSynopsis()));
			// The poster loads asynchronously; image has to be assigned above before
			// imageLoadedHandler runs.
			setImageDrawable(Urls.getLargePosterUrl(strEventCode));

		} catch (Exception e) {
			// Any failure here, such as a NullPointerException from a null event field, is
			// reported as a toast instead of ending the activity.
			UIUtilities.showToast(this, "Error Occured" + e.getMessage(), false);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its callback runs there and
	 * is allowed to touch the ImageView.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case COMPLETE:
					image.setImageDrawable(mDrawable);
					break;
				case FAILED:
				// FAILED, and any unknown code, fall back to the placeholder image.
				default:
					image.setImageResource(R.drawable.no_image);
					break;
			}
			return true;
		}
	});

	/**
	 * Each call starts a new thread. That thread stores the drawable in mDrawable before sending
	 * COMPLETE, so the handler reads the value this thread produced; a null result or a URL/IO
	 * error sends FAILED.
	 */
	public void setImageDrawable(final String imageUrl) {
		new Thread() {
			@Override
			public void run() {
				try {
					mDrawable = getDrawableFromUrl(imageUrl);
					if (mDrawable != null) {
						imageLoadedHandler.sendEmptyMessage(COMPLETE);
					} else {
						imageLoadedHandler.sendEmptyMessage(FAILED);
					}
				} catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				}
			}
		}.start();
	}

	/**
	 * Tries first a cached file named after the event code, in a folder on external storage when
	 * it is mounted and otherwise in the app cache directory. Only when that file is missing does
	 * it download from the url parameter, which shadows the url field. Any download error returns
	 * null.
	 */
	public Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException {
		Drawable drawable;

		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), ".bmscache");
		else
			cacheDir = this.getApplicationContext().getCacheDir();
		// Creates the cache folder on first use.
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		try {
			File f = new File(cacheDir, strEventCode);
			FileInputStream in = new FileInputStream(f);
			// Drawable.createFromStream returns null for data it cannot decode, and
			// setImageDrawable treats that as a failure.
			drawable = Drawable.createFromStream(in, "name");
			in.close();
		} catch (FileNotFoundException e) {
			try {
				java.io.InputStream in = (java.io.InputStream) new URL(url).getContent();
				drawable = Drawable.createFromStream(in, "name");
				in.close();
			} catch (Exception ex) {
				Log.w("NoImage", "File Error Occured");
				drawable = null;
			}
		}
		return drawable;
	}

	/* Sets the Views and event listeners */
	private void setupViews() {

		final View vwShowInfo = findViewById(R.id.showInfo);
		final View vwDate = findViewById(R.id.lytDate);
		final View vwMoreInfo = findViewById(R.id.moreInfo);
		final ImageView imgShowInfo = (ImageView) findViewById(R.id.imgShowtime);
		final ImageView imgMoreInfo = (ImageView) findViewById(R.id.imgMoreinfo);

		// With more than one date, tapping the date row fetches the show dates again over the
		// network and opens ShowDatesActivity; otherwise the tap only shows a notice.
		if (showDateList.size() > 1) {

			vwDate.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					String strUrl = Urls.getShowDatesUrl(strSrCode, strToken, strEventCode, "",
							"");
					new LoadShowDates().execute(strUrl);
				}
			});
		} else {

			vwDate.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					new AlertDialog.Builder(ShowtimesActivity.this).setTitle(R.string.strTitle)
							.setMessage("Sorry, show times available for current date only.")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("OK", null).create().show();
				}
			});
		}

		// The two tab images switch between the showtime panel and the more-info panel, keeping
		// one visible and swapping backgrounds to mark the selected tab.
		imgShowInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vwMoreInfo.setVisibility(View.GONE);
				vwShowInfo.setVisibility(View.VISIBLE);
				imgShowInfo.setBackgroundResource(R.drawable.showtime_sel);
				imgMoreInfo.setBackgroundResource(R.drawable.moreinfo_unsel);

			}
		});
		imgMoreInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vwMoreInfo.setVisibility(View.VISIBLE);
				vwShowInfo.setVisibility(View.GONE);
				imgShowInfo.setBackgroundResource(R.drawable.showtime_unsel);
				imgMoreInfo.setBackgroundResource(R.drawable.moreinfo_sel);

			}
		});

		final ImageView titleImage = (ImageView) findViewById(R.id.title_image);
		final TextView titleText = (TextView) findViewById(R.id.title_label);
		final View vwRegion = findViewById(R.id.lytRegion);
		TextView txtRegion = (TextView) vwRegion.findViewById(R.id.txtRegion);
		Button btnBack = (Button) findViewById(R.id.btn_Back);

		// Names longer than 11 characters are cut to their first 7 characters plus "..". For
		// example, "North Western Suburbs" (21 characters) becomes "North W..", while names of up
		// to 11 characters are shown whole.
		if (strSubregionName != null) {
			if (strSubregionName.length() > 11) {
				String strTemp = strSubregionName.substring(0, 7) + ".." ;
				txtRegion.setText(strTemp);
			} else {
				txtRegion.setText(strSubregionName);
			}
		}
		titleImage.setVisibility(View.VISIBLE);
		txtRegion.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		vwRegion.setVisibility(View.VISIBLE);
		// Loads the subregion list through LoadRegions only when the network check passes;
		// otherwise it shows a connection error toast.
		vwRegion.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String strRegionlistUrl = Urls.getSubRegionUrl(strEventType, strToken);
				if (WebUtilities.checkNetworkConnection(ShowtimesActivity.this)) {
					new LoadRegions(ShowtimesActivity.this).execute(strRegionlistUrl);
				} else {
					UIUtilities.showToast(ShowtimesActivity.this, R.string.strConnectionError);
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

		// Bottom Tab Items to controll the activity changes
		final View vwHome = findViewById(R.id.vwHome);
		final View vwBkgHistory = findViewById(R.id.vwBKGHistory);
		final View vwHelp = findViewById(R.id.vwHelp);
		final View vwAbout = findViewById(R.id.vwAbout);

		// Listen For the Events on Bottom Tabs
		vwHome.setOnClickListener(new BottomTabListener());
		vwBkgHistory.setOnClickListener(new BottomTabListener());
		vwHelp.setOnClickListener(new BottomTabListener());
		vwAbout.setOnClickListener(new BottomTabListener());
	}

	/* Listener for the time list */
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {

		// The row is identified by its view tag rather than by position or id.
		ShowTimes showTime = (ShowTimes) view.getTag();

		strVenueCode = showTime.getStrVenueCode();
		strVenueName = showTime.getStrVenueName();
		strMessage = showTime.getStrMessage();

		// Built before the branch so that both the direct load and the dialog's OK button use the
		// same URL, stored in the url field.
		url = Urls.getShowTimeByVenueUrl(strEventCode, strVenueCode, strDateCode, strToken);
		// A message that is null, empty or "ColumnNotFound" counts as no notice, and the venue
		// timings load at once. Otherwise the notice is shown first, and loading happens only on
		// OK; Cancel just closes the dialog.
		if (strMessage == null || strMessage.equals("")
				|| strMessage.equalsIgnoreCase("ColumnNotFound")) {
			new LoadVenueTimings().execute(url);
		} else {
			if (!isFinishing()) {
				new AlertDialog.Builder(ShowtimesActivity.this).setTitle(R.string.strTitle).setMessage(strMessage)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								new LoadVenueTimings().execute(url);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* want to cancel this */
							}
						}).create().show();
			}

		}
	}

	/** Private Thread class to Get and View showDates */
	private class LoadShowDates extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener {
		/**
		 * A panel-themed progress dialog tied to the activity; it is cancelable, and cancelling it
		 * cancels this task.
		 */
		private Dialog m_ProgressDialog = new Dialog(ShowtimesActivity.this, android.R.style.Theme_Panel);
		String strResult;
		String strUrl;

		/* Do in Background,Call the webservice */
		protected String doInBackground(String... params) {
			strUrl = params[0];
			// Runs on the background thread; onPostExecute treats a null or empty response as a
			// network failure.
			strResult = WebUtilities.getRequest(strUrl);
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			m_ProgressDialog.setContentView(R.layout.progress);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(this);
			m_ProgressDialog.show();
		}

		/* After executing the code in the thread, opens the show dates screen */
		@Override
		protected void onPostExecute(String result) {
			// On success, passes the raw result and the event code on to ShowDatesActivity.
			if ((result != null) && !(result.equals(""))) {
				Intent elIntent = new Intent(ShowtimesActivity.this, ShowDatesActivity.class);
				elIntent.putExtra("strResult", result);
				elIntent.putExtra("strEventCode", strEventCode);
				startActivity(elIntent);
				this.cancel(true);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}

			} else {
				UIUtilities.showToast(ShowtimesActivity.this, R.string.strNetworkError);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
			}
		}

		/**
		 * Pressing Back on the progress dialog cancels the task, so AsyncTask skips onPostExecute
		 * and the next screen is never opened.
		 */
		public void onCancel(DialogInterface dialog) {
			this.cancel(true);
			dialog.dismiss();
		}
	}

	/** Private thread class to Get and view the venue timings */
	private class LoadVenueTimings extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener {
		/**
		 * Same progress-dialog and cancel pattern as LoadShowDates.
		 */
		private Dialog m_ProgressDialog = new Dialog(ShowtimesActivity.this, android.R.style.Theme_Panel);
		String strResult;
		String strUrl;

		/* Do in Background,Call the webservice */
		protected String doInBackground(String... params) {
			strUrl = params[0];
			// Runs on the background thread; onPostExecute treats a null or empty response as a
			// network failure.
			strResult = WebUtilities.getRequest(strUrl);
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			m_ProgressDialog.setContentView(R.layout.progress);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(this);
			m_ProgressDialog.show();

		}

		/*
		 * After executing the code in the thread, opens the venue times screen with the
		 * timings of shows of that particular event
		 */
		@Override
		protected void onPostExecute(String result) {
			if ((result != null) && !(result.equals(""))) {
				// Along with the result, passes the date text and the venue code and name that
				// onItemClick stored in the activity fields.
				Intent elIntent = new Intent(ShowtimesActivity.this, VenueTimesActivity.class);
				elIntent.putExtra("strResult", result);
				elIntent.putExtra("strDateDisplay", strDateDisplay);
				elIntent.putExtra("strVenueCode", strVenueCode);
				elIntent.putExtra("strVenueName", strVenueName);
				startActivity(elIntent);
				strResult = null;
				this.cancel(true);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
					}

			} else {
				UIUtilities.showToast(ShowtimesActivity.this, R.string.strNetworkError);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
					}
			}
		}

		/* Close the Dialog box after cancelling the window */
		public void onCancel(DialogInterface dialog) {
			// Cancelling here keeps onPostExecute from running, so VenueTimesActivity is not
			// started for this tap.
			this.cancel(true);
			strResult = null;
			dialog.dismiss();
		}
	}

}
