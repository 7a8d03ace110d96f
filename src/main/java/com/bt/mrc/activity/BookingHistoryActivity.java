/*
 * Loads booking records stored in preferences under numbered keys and shows them in a list. Each
 * record is a pipe-separated string that is parsed into a BookingHistory holder. Tapping a row
 * opens a viewer activity with a confirmation page built from that record's ids. If there are no
 * records, a status message is shown instead of the list. Any exception during setup becomes a
 * report of device, app and stack details, shown in a dialog that offers to send it by email.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.provider.BookingHistoryAdapter;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

public class BookingHistoryActivity extends Activity implements AdapterView.OnItemClickListener{

    private ListView bkgHistoryList;
    private View vwProceed;
    private ArrayList<BookingHistory> bkhList = null;
    private BookingHistoryAdapter adapter = null;
    /**
     * Numeric suffix of the preference key being read; after loading, it sits one past the last
     * record found, so three stored records leave it at 4.
     */
    private int counter = 0;
    private final String APP_CODE = "ANDMRZ";
    Preferences pref;
    String strVersionCode,strDatetime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    try
        {
    		
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.shows_view_layout);
            // Built before anything else that can throw so the catch block can add it to the
            // report; if this lookup fails, both strings are still null and the report shows
            // "null".
            strVersionCode = "\n\tVersion : " +
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // Date Details
            Date d = new Date();
            strDatetime = "\n\tDate : " + d.toString();
    		vwProceed = this.findViewById(R.id.lytRegion);
    		bkgHistoryList = (ListView) findViewById(R.id.list);
    		// Must run after vwProceed is assigned, since setupViews looks up a text view inside
    		// it.
    		setupViews();
    		bkhList = new ArrayList<BookingHistory>();
    		pref = new Preferences(this);
    		String strBkh, arrBkh[];
    		// Read stored entries strBookingHistory1, strBookingHistory2, ... until one is missing
    		while (true) {
    			// Incremented before the read, so the first key is strBookingHistory1; the loop
    			// stops at the first missing key, so records after a gap are not loaded.
    			counter = counter + 1;
    			strBkh = pref.getPreference("strBookingHistory" + counter);
    			if (strBkh != null) {
    				// The split takes a regular expression, so the pipe is escaped; a record like
    				// "B1|M|C|D|T" yields booking id, movie, cinema, date and transaction id in
    				// that order.
    				arrBkh = strBkh.split("\\|");
    				BookingHistory bkhItem = new BookingHistory();
    				bkhItem.strBookingId = arrBkh[0];
    				bkhItem.strMovieName = arrBkh[1];
    				bkhItem.strCinemaName = arrBkh[2];
    				bkhItem.strDate = arrBkh[3];
    				bkhItem.strTransactionId = arrBkh[4];
    				bkhList.add(bkhItem);
    			}
    			else
    				break;
    		}
    		if (bkhList.size() > 0) {
    			adapter = new BookingHistoryAdapter(this, R.layout.bkghistory_item, bkhList);
    			bkgHistoryList.setAdapter(adapter);
    			bkgHistoryList.setOnItemClickListener(this);
    			adapter.notifyDataSetChanged();
    		}
    		else
    		{
                // With no records the region view is hidden and the centered status text is shown
                // in its place.
                TextView tv = (TextView)findViewById(R.id.txtBkgStatus);

                vwProceed.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                tv.setVisibility(View.VISIBLE);
    		}
        }
        catch(Exception e)
        {
            // The stack trace is written into a string so it can be appended to the device and app
            // details in the report.
            StringWriter writerStr = new StringWriter();
            PrintWriter myPrinter = new PrintWriter(writerStr);
            e.printStackTrace(myPrinter);
                String stackTraceStr = "\n Phone Details : \n\t Version :" + Build.VERSION.RELEASE +
                        "\n\t Device Name : " + Build.BRAND + ":" + Build.MODEL +
                        "\n" + WebUtilities.getNetworkType(getApplicationContext()) +
                        "\nApplication Details : \n\t APP_CODE = MOBAND " +
                        "\n\t Filter : - " + strDatetime + " " + strVersionCode +
                        "\n Error Details :\n\t" + writerStr.toString();

                showErrorDialog(stackTraceStr);


        }
	}
	
	/**
	 * Holds one parsed record; onCreate fills the fields directly and the row click reads them
	 * back.
	 */
	public static class BookingHistory {
		public String strBookingId;
		public String strMovieName;
		public String strCinemaName;
		public String strDate;
		public String strTransactionId;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Shows the title image and region view while hiding the title text, the region text and the
	 * back button, then wires the bottom tabs; Home gets a listener without the activity, About
	 * and Help get one with it.
	 */
	private void setupViews() {
		pref = new Preferences(this);
		ImageView titleImage = (ImageView) findViewById(R.id.title_image);
		TextView titleText = (TextView) findViewById(R.id.title_label);
		TextView txtProceed = (TextView) vwProceed.findViewById(R.id.txtRegion);
		Button btnBack = (Button) findViewById(R.id.btn_Back);
		
		titleImage.setVisibility(View.VISIBLE);
		vwProceed.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		txtProceed.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		
		// Set Listeners
		View vwHome = findViewById(R.id.vwHome);
		View vwHelp = findViewById(R.id.vwHelp);
		View vwAbout = findViewById(R.id.vwAbout);
		vwHome.setOnClickListener(new BottomTabListener());
		vwAbout.setOnClickListener(new BottomTabListener(this));
		vwHelp.setOnClickListener(new BottomTabListener(this));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The record comes from the row view's tag, not from position, so this depends on the
		// adapter tagging each row with its BookingHistory.
		BookingHistory bkh = (BookingHistory) view.getTag();
		String strBookingId = bkh.strBookingId,strTransactionId = bkh.strTransactionId;
		// Redirect to bkmyshow site
		Intent elIntent = new Intent(BookingHistoryActivity.this, BHistoryViewActivity.class);
		// The booking and transaction ids go into the page's query string, passed to the viewer
		// under the "crickURL" extra.
		elIntent.putExtra("crickURL", "https://in.bookmyshow.com/m5/confirmation.aspx?APPC=ANDMRZ&BOOKINGID="+strBookingId+"&lngTransId="+strTransactionId);
		startActivity(elIntent);
	}

    /**
     * The dialog cannot be cancelled, so its single button is the only way out; it opens a chooser
     * for a plain-text email with the report as the body, then finishes this activity.
     */
    void showErrorDialog(String errorMessage) {
        final String body = errorMessage;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.strTitle))
                .setCancelable(false)
                .setMessage(errorMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Send this Report",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent emailIntent =
                                new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"errors@report.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Starlight Theatres-Error Log");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                        startActivity(Intent.createChooser(emailIntent, "Send Error..."));
                        BookingHistoryActivity.this.finish();
                    }
                })
                .show();
    }
}
