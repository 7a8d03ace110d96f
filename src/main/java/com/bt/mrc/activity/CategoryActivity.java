/*
 * Lets the user choose how many tickets to buy in each price category of one show, then opens a
 * booking transaction for that choice. onCreate parses the show data passed in the launching
 * Intent into event, venue and category objects. It builds one row with plus and minus buttons per
 * category and fills the header through setupViews and setText. The row buttons share onClick,
 * which keeps per-row counts, a running total and the venue limits in activity fields. The proceed
 * button runs LoadSeatLayoutData, which calls the web service in a fixed order and then starts
 * either SeatLayoutActivity or PaymentActivity. Any exception in onCreate becomes a device and
 * event report that the user can send by email.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.model.Event;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.SeatlayoutParser;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements OnClickListener so the activity itself handles every plus and minus button; the
 * proceed, back and bottom tab views get their own listeners in setupViews.
 */
public class CategoryActivity extends Activity implements OnClickListener
{
	/**
	 * Cap on the total tickets across all categories, copied from the venue in setText; until then
	 * it is 0, which sends every plus click to the limit branch of onClick.
	 */
	private int VenueMaxLimit = 0;

	/**
	 * Running total of seats picked across all rows, changed only by onClick and reset to 0 by
	 * updateValues; it is compared with VenueMaxLimit, and at 0 it lets a new category be recorded
	 * as the chosen one.
	 */
	private int intSumOfCategories = 0;
	/**
	 * Recomputed by the proceed listener as the sum of every category's intSelectedSeats and
	 * passed on to SeatLayoutActivity.
	 */
	private int TotalSeats = 0;

	/**
	 * Area category code of a row clicked while the total was 0; on single-category venues, plus
	 * clicks on rows with a different code are refused.
	 */
	public String strCategorySelected = null;
	private Event currEvent;
	public VenueInfo currVenue;
	/**
	 * Filled in order: strSessCode in onCreate, the transaction id after INITTRANS, and the
	 * booking id after each successful ADDSEATS; all three are forwarded to the next screen.
	 */
	public String strTransactionId, strSessCode, strBookingId;

	/**
	 * Static, so every instance of this activity shares one list, and each onCreate replaces it;
	 * the proceed listener and the background task read the selections from it.
	 */
	private static ArrayList<Category> categories;

	/**
	 * Row views in the same order as categories, kept so updateValues can zero them.
	 */
	private ArrayList<View> arlCategoryViews;

	private LayoutInflater inflater;
	/**
	 * Shared iterator field reused by onCreate, the proceed listener and the background task; each
	 * use assigns a fresh iterator before walking the list.
	 */
	private Iterator<Category> iter;

	private String strShowTime, strDateDisplay;

	private Preferences pref;

	/**
	 * Raw show data from the launching Intent; the background task has its own field of the same
	 * name that holds web service responses.
	 */
	private String strResult;
	private DataUtilities data = null;

	/**
	 * Counts plus clicks refused by the venue cap since the last minus click, so the cap toast
	 * shows only once.
	 */
	private int intToastCounter = 0;
	/**
	 * Sent as the first argument of every web service call in LoadSeatLayoutData.
	 */
	private static final String APP_CODE = "ANDMRZ";

	/**
	 * Region code and name, used only in the error report.
	 */
	private String strRegionDetails;

	/**
	 * Set by the background task from the seat layout flag of the last selected category;
	 * onPostExecute reads it to choose the next screen.
	 */
	private boolean isSeatLayoutAvailable;

	/**
	 * Report lines built at the start of onCreate so the error report can include them; they print
	 * as null if anything before them fails.
	 */
	String strVersionCode, strDatetime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			arlCategoryViews = new ArrayList<View>();
			this.setContentView(R.layout.category);

			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			
			strVersionCode = "\n\tVersion : " + info.versionName;
			
			Date d = new Date();
			strDatetime = "\n\tDate : " + d.toString();
			
			pref = new Preferences(this);

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			strDateDisplay = getIntent().getStringExtra("strDateDisplay");
			strResult = getIntent().getStringExtra("strResult");


			strShowTime = getIntent().getStringExtra("strShowTime");

			if (pref.getStrEventType().equalsIgnoreCase("MT"))
			{
				strRegionDetails = pref.getStrSubRegionCode() + " - "
						+ pref.getStrSubRegionName();
			}
			else
			{
				strRegionDetails = pref.getStrRegionCode() + " - "
						+ pref.getStrRegionName();
			}

			categories = new ArrayList<Category>();
			final LinearLayout layoutCategory = (LinearLayout) findViewById(R.id.lytCategories);

			// Everything the screen shows comes from this parsed data; any exception while reading
			// it lands in the catch block below, which shows the error report instead.
			data = new DataUtilities(strResult);

			currEvent = data.getEventInfo();
			currVenue = data.getVenueInfo();
			categories = data.getCategories();

			iter = categories.iterator();

			int totalSeatsAvailable = 0;

			// Builds one row per category in list order. The category limits are summed to detect
			// a sold out show. strSessCode is overwritten on each pass, so it ends with the last
			// category's session code; for example, sessions S1 then S2 leave S2.
			while (iter.hasNext())
			{
				Category cat = iter.next();
				totalSeatsAvailable += cat.intCategoryMaxTicketLimit;
				strSessCode = cat.strSessionCode;

				View view = inflater.inflate(R.layout.category_row, null);

				// The row carries its Category, and each button carries the row's count view.
				// onClick reads both back through the button's tag and its parent's tag, so each
				// button's parent must be the view holding this Category tag.
				view.setTag(cat);

				TextView textPriceDescr = (TextView) view
						.findViewById(R.id.category_label);
				TextView textSeatCount = (TextView) view
						.findViewById(R.id.txtSeatCount);

				Button btnPlus = (Button) view.findViewById(R.id.btnPlus);
				btnPlus.setOnClickListener(this);
				btnPlus.setTag(textSeatCount);
				Button btnMinus = (Button) view.findViewById(R.id.btnMinus);
				btnMinus.setOnClickListener(this);
				btnMinus.setTag(textSeatCount);

				textPriceDescr.setText(cat.strPriceDescription);
				textSeatCount.setText("0");

				layoutCategory.addView(view);
				arlCategoryViews.add(view);
			}

			// When every category limit is 0 the show is sold out, and pressing OK on this
			// non-cancelable dialog closes the screen; the rest of onCreate still runs behind it.
			if (totalSeatsAvailable == 0 && !this.isFinishing())
			{

				new AlertDialog.Builder(this)
						.setTitle(R.string.strTitle)
						.setMessage(
								"There are no seats available for this event.\nPlease select another event or date.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										CategoryActivity.this.finish();
									}
								}).create().show();
			}

			// setText must run after the venue is parsed, since it reads currVenue and sets the
			// VenueMaxLimit that onClick depends on.
			setupViews();
			setText();

			// An optional Message result set from the server is shown in a plain dialog whose OK
			// only closes it.
			if (data.isResultSetAvailable("Message"))
			{
				String strMessage = data.getMessage();
				if (!this.isFinishing())
					new AlertDialog.Builder(this)
							.setTitle(R.string.strTitle)
							.setMessage(strMessage)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{

										}
									}).create().show();
			}
		}
		catch (Exception ex)
		{		
			 // The stack trace is written into a string so it can be appended to the report text.
			 StringWriter writerStr = new StringWriter();
			    PrintWriter myPrinter = new PrintWriter( writerStr );
			    ex.printStackTrace( myPrinter );
			    
			    // Values here may still be null, depending on where onCreate failed; currEvent and
			    // currVenue are checked before use, while the string fields simply print as null.
			    String stackTraceStr = "\n Phone Details : \n\t Version :"
			    						+ Build.VERSION.RELEASE
			    						+ "\n\t Device Name : "
			    						+ Build.BRAND + ":" + Build.MODEL 
			    						+ "\n"
			    						+ WebUtilities.getNetworkType(getApplicationContext())
			    						
			    						+ "\nApplication Details : \n\t APP_CODE = MOBAND"
			    						+ "\n\t Filter : - "
			    						+ strDatetime
			    						+ " " 
			    						+ strVersionCode
			    						
			    						+ "\nRegion Details : "
			    						+ strRegionDetails
			    						
			    						+ "\n Event Info : \n\t EventCode - " 
			    						+ (currEvent == null ? null : currEvent.getStrEventCode())
			    						+ "\nVenue Code - " 
			    						+ (currVenue == null ? null : currVenue.strVenueCode) 
			    						+ "\n Session Id - "
			    						+ strSessCode
			    						+ "\nDateCode - "
			    						+ strDateDisplay
			    						+ "\nError Details :\n\t"
			    						+ writerStr.toString();
			    
				// After a failure, the report dialog is the only way onward; its button sends the
				// text and finishes the activity.
				showErrorDialog(
						stackTraceStr
						);
		}

	}// end onCreate

	/**
	 * Override method onResume to reset the category values once a
	 * transaction has been initiated
	 */

	@Override
	protected void onResume()
	{
		// When the static DataUtilities.blnInitTrans flag is set, all counts are reset once and
		// the flag is cleared, so later resumes keep the user's choice.
		if (DataUtilities.blnInitTrans)
		{
			updateValues();
			DataUtilities.blnInitTrans = false;
		}
		super.onResume();
	}

	/**
	 * Method to set text to the text views
	 */

	public void setText()
	{
		// Fills the header with event name, venue, date, time and the venue cap in the prompt; for
		// example, a cap of 6 shows Select Category (Max.6 tickets).
		TextView txtEventTitle = (TextView) findViewById(R.id.txtEventtitle);
		TextView txtVenueTitle = (TextView) findViewById(R.id.txtVenuetitle);
		TextView txtEventDate = (TextView) findViewById(R.id.txtDate);
		TextView txtEventTime = (TextView) findViewById(R.id.txtTime);
		TextView txtCategoryMessage = (TextView) findViewById(R.id.txtCategoryMessage);

		txtEventDate.setText("Date : " + strDateDisplay);
		txtEventTitle.setText(currEvent.getStrName());
		txtVenueTitle.setText("Venue : " + currVenue.strVenueName);
		txtCategoryMessage.setText("Select Category (Max."
				+ currVenue.intVenueMaxLimit + " tickets)");
		txtEventTime.setText("Time : " + strShowTime);

		VenueMaxLimit = currVenue.intVenueMaxLimit;

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Method to update the values related to category views. Clears the text
	 * views related to Seat Count and sets the values to zero.
	 */

	private void updateValues()
	{
		// Walks the saved rows, writes 0 into each count view and clears the matching Category's
		// intSelectedSeats, so proceed sees no seats until the user picks again.
		for (Iterator<View> it = arlCategoryViews.iterator(); it.hasNext();)
		{
			View view = it.next();
			// The Category comes from the tag of the view with id category, which has to be the
			// row view tagged in onCreate.
			View categoryView = view.findViewById(R.id.category);
			final TextView textSeatCount = (TextView) view
					.findViewById(R.id.txtSeatCount);
			textSeatCount.setText("0");
			Category objCategory = (Category) categoryView.getTag();
			objCategory.intSelectedSeats = 0;

			intSumOfCategories = 0;
			TotalSeats = 0;
		}
	}

	/**
	 * Wires the title bar and tabs: the title image replaces the title text, the region view
	 * becomes a proceed button, back finishes this screen, and each bottom tab gets a new
	 * BottomTabListener.
	 */
	private void setupViews()
	{
		ImageView titleImage = (ImageView) findViewById(R.id.title_image);
		TextView titleText = (TextView) findViewById(R.id.title_label);
		TextView txtProceed = (TextView) findViewById(R.id.txtRegion);
		Button btnBack = (Button) findViewById(R.id.btn_Back);

		titleImage.setVisibility(View.VISIBLE);

		titleText.setVisibility(View.GONE);

		txtProceed.setVisibility(View.VISIBLE);
		txtProceed.setBackgroundResource(R.drawable.proceed);
		txtProceed.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// TotalSeats is rebuilt from the categories on each press rather than taken from
				// intSumOfCategories; for example, rows with 2 and 1 selected give 3.
				TotalSeats = 0;

				iter = categories.iterator();
				while (iter.hasNext())
				{
					Category cat = iter.next();

					int seats = cat.intSelectedSeats;
					TotalSeats += seats;
				}

				if (TotalSeats == 0)
				{
					UIUtilities.showToast(CategoryActivity.this,
							"Please select seats.", false);
				}
				else
				{
					try
					{
						// Starts the web service sequence off the main thread; the try covers only
						// starting the task, and network failures are reported later by
						// onPostExecute.
						new LoadSeatLayoutData().execute();
					}
					catch (Exception e)
					{
						UIUtilities.showToast(CategoryActivity.this,
								R.string.strConnectionError, false);
					}
				}
			}

		});

		btnBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CategoryActivity.this.finish();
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

	/**
	 * Method to handle clicks on Plus and Minus buttons
	 * 
	 * @param view
	 *            on which the action takes place
	 */

	@Override
	public void onClick(View view)
	{
		// Both buttons of a row carry that row's count view as tag, and the row carries the
		// Category, so one handler serves every row.
		TextView txtCount = (TextView) view.getTag();
		final View parentView = (View) view.getParent();
		Category cat = (Category) parentView.getTag();
		int catLimit = cat.intCategoryMaxTicketLimit;
		// The current count is read back from the displayed text, which only ever holds whole
		// numbers written by this class.
		int counter = Integer.parseInt((String) txtCount.getText());
		Dialog alertD;

		// A category is recorded whenever nothing is selected, even on a minus click, so a
		// single-category venue lets the user switch after bringing the total back to 0.
		if (strCategorySelected == null || intSumOfCategories == 0)
		{
			strCategorySelected = cat.strAreaCatCode;
		}

		switch (view.getId())
		{
		// Minus does nothing at 0; otherwise it lowers the row and the total and re-arms the cap
		// toast.
		case R.id.btnMinus:
			if (counter != 0)
			{
				--counter;
				intSumOfCategories--;
				intToastCounter = 0;
			}
			break;
		case R.id.btnPlus:
			// Plus is checked in order: venue cap, then category limit, then the single-category
			// rule. Example with cap 4 and a category limit of 2: two clicks raise the row to 1
			// and 2, a third shows Only 2 tickets are left, and once the total reaches 4 any plus
			// shows the cap toast.
			if (intSumOfCategories < VenueMaxLimit)
			{
				if (counter != catLimit)
				{
					// On a venue without multi-category booking, while any seat is selected, a
					// plus on a row whose area category code differs from the recorded one is
					// refused with a dialog and the count stays unchanged.
					if (!currVenue.blnIsMultiCategory)
					{
						if (intSumOfCategories > 0)
							if (!(strCategorySelected
									.equalsIgnoreCase(cat.strAreaCatCode)))
							{
								alertD = (new AlertDialog.Builder(this)
										.setTitle(
												CategoryActivity.this
														.getString(R.string.strTitle))
										.setIcon(R.drawable.alert_dialog_icon)
										.setMessage(
												"Please select only one category.")
										.setPositiveButton("OK", null).create());
								alertD.show();
								break;
							}
					}
					++counter;
					intSumOfCategories++;
					break;
				}
				else
				{
					// At the category limit, a limit of 0 shows sold out; otherwise the toast
					// shows how many seats are left.
					if (catLimit == 0)
					{
						UIUtilities.showToast(this, "This category is sold out.",
								false);
					}
					else
					{
						UIUtilities.showToast(this, "Only " + catLimit
								+ " tickets are left", false);
					}
					break;
				}
			}
			else
			{
				// Only the first refused click since the last minus shows the toast; repeated taps
				// at the cap stay silent.
				intToastCounter++;
				if (intToastCounter < 2)
				{
					UIUtilities.showToast(this, "Only " + VenueMaxLimit
							+ " tickets are allowed", false);
				}
				break;
			}
		default:
			break;
		}
		// The count is written back even when unchanged, and intSelectedSeats mirrors it for the
		// proceed listener and the background task.
		txtCount.setText(String.valueOf(counter));
		cat.intSelectedSeats = counter;

	}

	/**
	 * Inner class Category
	 */

	public static class Category
	{
		/**
		 * One price category as filled by DataUtilities; a strSeatLayout of Y sends the booking to
		 * the seat layout screen, and intSelectedSeats is the only field this class writes.
		 */
		public String strSessionCode;
		public String strPriceCode;
		public String strPriceDescription;
		public String strSeatLayout;
		public String strSeatLayoutType;
		public String strPrice;
		public String strSeatsAvail;
		public String strAreaCatCode;
		public int intPriceSeq;
		/**
		 * Seats left in this category; summed in onCreate and used as the plus limit in onClick.
		 */
		public int intCategoryMaxTicketLimit;
		public int intVenueMaxTicketLimit;
		public int intSelectedSeats = 0;

		@Override
		public String toString()
		{
			return "Category [" + "strSessionCode=" + strSessionCode
					+ ", strPriceCode=" + strPriceCode + ", strPriceDescription="
					+ strPriceDescription + ", strSeatLayout=" + strSeatLayout
					+ ", strSeatLayoutType=" + strSeatLayoutType + ", strPrice="
					+ strPrice + ", strSeatsAvail=" + strSeatsAvail
					+ ", strAreaCatCode=" + strAreaCatCode + ", intPriceSeq="
					+ intPriceSeq + ", intCategoryMaxTicketLimit="
					+ intCategoryMaxTicketLimit + ", intVenueMaxTicketLimit="
					+ intVenueMaxTicketLimit + ", intSelectedSeats="
					+ intSelectedSeats + "]";
		}
	}

	/**
	 * Inner class VenueInfo
	 */

	public static class VenueInfo
	{

		/**
		 * Venue data parsed by DataUtilities; intVenueMaxLimit caps the total across categories,
		 * and blnIsMultiCategory allows mixing categories in one booking.
		 */
		public String strVenueCode;
		public String strVenueName;
		public String strVenueAddress;
		public int intVenueMaxLimit;
		public boolean blnIsMultiCategory;

		@Override
		public String toString()
		{
			return "VenueInfo [strVenueCode=" + strVenueCode
					+ ", strVenueName=" + strVenueName 
					+ ", strVenueAddress=" + strVenueAddress
					+ ", intVenueMaxLimit=" + intVenueMaxLimit + "]";
		}
	}

	/**
	 * AsyncTask to make webservice calls for GetSeatLayout
	 */

	private class LoadSeatLayoutData extends AsyncTask<Void, Void, String>
	{

		/**
		 * Holds each web service response in turn and finally the value returned to onPostExecute;
		 * it is separate from the activity field of the same name.
		 */
		private String strResult;
		/**
		 * Panel-themed progress dialog, one per task instance, created along with the task.
		 */
		private Dialog m_ProgressDialog = new Dialog(CategoryActivity.this,
				android.R.style.Theme_Panel);

		/**
		 * Server exception text from a failed step, shown in place of the generic network error.
		 */
		private String strError = null;

		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				// INITTRANS opens the transaction, and its TRANSACTIONID is passed to every later
				// call.
				strResult = WebUtilities.doTrans(APP_CODE, currVenue.strVenueCode,
						"0", "INITTRANS", "", "", "", "", "", "", "", "", "", "");

				if (strResult != null && !strResult.equals(""))
				{
					SeatlayoutParser parser = new SeatlayoutParser(strResult);

					if (parser.getResults("blnSuccess").equals("true"))
					{
						parser.parseStrData(parser.getResults("strData"));

						strTransactionId = parser.getStrDataResult("TRANSACTIONID");

						iter = categories.iterator();

						while (iter.hasNext())
						{
							Category catg = iter.next();

							if (catg.intSelectedSeats > 0)
							{
								// Only a category with seats chosen decides between the seat layout
								// and payment paths.
								isSeatLayoutAvailable = catg.strSeatLayout.equals("Y");
								// Each selected category is added in list order; when several are
								// selected, the last one's layout flag and booking id are the ones
								// kept.
								strResult = WebUtilities.doTrans(APP_CODE,
										currVenue.strVenueCode, strTransactionId,
										"ADDSEATS", catg.strSessionCode,
										catg.strPriceCode,
										String.valueOf(catg.intSelectedSeats),
										"", "", "", "", "", "", "");

								if (strResult != null && !strResult.equals(""))
								{
									SeatlayoutParser seatsParser = new SeatlayoutParser(
											strResult);

									if (seatsParser.getResults("blnSuccess").equals(
											"true"))
									{
										seatsParser.parseStrData(seatsParser
												.getResults("strData"));
										strBookingId = seatsParser
												.getStrDataResult("BOOKINGID");
									}
									else
									{
										// A failed add cancels the whole transaction with
										// CANCELTRANS and returns null so onPostExecute shows
										// strError; the cancel response is not checked.
										strError = seatsParser
												.getResults("strException");
										strResult = WebUtilities.doTrans(
												APP_CODE, currVenue.strVenueCode,
												strTransactionId,
												"CANCELTRANS", "", "", "", "", "",
												"", "", "", "", "");
										strResult = null;
										return null;
									}
								}
								else
								{
									return null;
								}

							}
						}// end while

						// The layout request uses the session code stored in onCreate, which is
						// the last listed category's, together with the literal WEB.
						if (isSeatLayoutAvailable)
						{
							strResult = WebUtilities.doTrans(APP_CODE,
									currVenue.strVenueCode, strTransactionId,
									"GETSEATLAYOUT", strSessCode, "WEB", "", "",
									"", "", "", "", "", "");

							if (strResult != null && !strResult.equals(""))
							{
								SeatlayoutParser layoutParser = new SeatlayoutParser(
										strResult);

								if (layoutParser.getResults("blnSuccess").equals(
										"true"))
								{
									// On success only the strData part is returned, so
									// SeatLayoutActivity receives the layout itself rather than
									// the whole response.
									strResult = layoutParser.getResults("strData");
								}
								else
								{
									// On failure the transaction is cancelled; both outcomes of
									// the cancel leave a null result, with strError carrying the
									// message.
									strError = layoutParser.getResults("strException");
									strResult = WebUtilities.doTrans(APP_CODE,
											currVenue.strVenueCode,
											strTransactionId, "CANCELTRANS", "",
											"", "", "", "", "", "", "", "", "");
									if (strResult != null && !strResult.equals(""))
									{
										strResult = null;
									}
									else
									{
										return null;
									}

								}
							}
							else
							{
								return null;
							}

						}
						else
						{

							// Without a seat layout, the booking made by ADDSEATS is fetched by
							// its booking id, and the full response is returned for onPostExecute
							// to parse.
							strResult = WebUtilities.doTrans(APP_CODE,
									currVenue.strVenueCode, strTransactionId,
									"GETBOOKINGINFO", strBookingId, "", "", "",
									"", "", "", "", "", "");
							if (strResult != null && !strResult.equals(""))
							{
								SeatlayoutParser bookingParser = new SeatlayoutParser(
										strResult);

								// Only an explicit false counts as failure here; any other
								// non-null value returns the response.
								if (bookingParser.getResults("blnSuccess").equals(
										"false"))
								{
									strResult = null;
									strError = bookingParser.getResults("strException");
								}
								else
									return strResult;
							}
							else
							{
								return null;
							}
						}

					}
					else
					{
						// A failed INITTRANS returns null with the server's exception text and
						// makes no cancel call.
						strResult = null;

						strError = parser.getResults("strException");
					}
				}
				else
				{
					return null;
				}

			}
			catch (Exception e)
			{
				// Any exception, such as a parse failure, ends with a null result and the generic
				// network error toast. Log.w requires a non-null message, which an exception may lack.
				Log.w("doTrans", String.valueOf(e.getMessage()));

				strResult = null;
			}
			return strResult;
		}

		@Override
		protected void onPreExecute()
		{
			// Shown before the network work starts and not cancelable, so back cannot dismiss it;
			// onPostExecute dismisses it on both paths.
			m_ProgressDialog.setContentView(R.layout.progress);
			m_ProgressDialog.setCancelable(false);
			m_ProgressDialog.show();

		}

		@Override
		protected void onPostExecute(String result)
		{
			// A null or empty result means some step failed; the server's text is preferred over
			// the generic network error.
			if (result == null || result.equals(""))
			{
				if (strError != null)
				{
					UIUtilities.showToast(CategoryActivity.this, strError, true);
				}
				else
				{
					UIUtilities.showToast(CategoryActivity.this,
							R.string.strNetworkError);
				}
				if (m_ProgressDialog.isShowing())
				{
					m_ProgressDialog.dismiss();
				}
			}
			else
			{
				Intent elIntent = null;
				if (isSeatLayoutAvailable)
				{
					elIntent = new Intent(CategoryActivity.this,
							SeatLayoutActivity.class);
					elIntent.putExtra("Result", result);
					elIntent.putExtra("TransactionId", strTransactionId);
					elIntent.putExtra("TotalSeats", TotalSeats);
					elIntent.putExtra("BookingId", strBookingId);
					elIntent.putExtra("SessionId", strSessCode);
					elIntent.putExtra("EventCode", currEvent.getStrEventCode());
					elIntent.putExtra("VenueCode", currVenue.strVenueCode);
				}
				else
				{
					// The payment path gets the full GETBOOKINGINFO response, so venue name, show
					// date and event name are parsed out of its strData here.
					SeatlayoutParser parser = new SeatlayoutParser(result);
					parser.parseStrData(parser.getResults("strData"));
					String strVenueName = parser.getStrDataResult("VENUENAME");
					String strDate = parser.getStrDataResult("SHOWDATE");
					String strMovieName = parser.getStrDataResult("EVENTNAME");
					elIntent = new Intent(CategoryActivity.this,
							PaymentActivity.class);
					elIntent.putExtra("Result", result);
					elIntent.putExtra("TransactionId", strTransactionId);
					elIntent.putExtra("VenueCode", currVenue.strVenueCode);
					elIntent.putExtra("BookingId", strBookingId);
					elIntent.putExtra("VenueName", strVenueName);
					elIntent.putExtra("MovieName", strMovieName);
					elIntent.putExtra("Date", strDate);
				}

				if (elIntent != null)
				{
					CategoryActivity.this.startActivity(elIntent);
				}

				strResult = null;
				if (m_ProgressDialog.isShowing())
				{
					m_ProgressDialog.dismiss();
				}
				this.cancel(true);
			}
		}
	}
	
	/**
	 * Shows a non-cancelable report dialog whose only button mails the text through a chooser and
	 * then finishes the activity.
	 */
	void showErrorDialog(String errorMessage)
	{
		final String body =  errorMessage;
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.strTitle))
		.setCancelable(false)
		.setMessage(
				errorMessage
				)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Send this Report",
				new DialogInterface.OnClickListener()
				{
					public void onClick(
							DialogInterface dialog,
							int whichButton)
					{
                        /*
                         * Intent to email
                         */
                        Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND); 
                   
                        /*
                         * Fill it with Data
                         */
                        emailIntent.setType("text/plain"); 
                        // The recipient, subject and body go in as standard ACTION_SEND extras,
                        // and the chooser lets the user pick the mail app.
                        String[] strReceiverEmails = {"error-reports@mail.example" };
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,strReceiverEmails); 
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ticketing-Error Log");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body); 
                   
                        /*
                         * Send it
                         */
                        CategoryActivity.this.startActivity(Intent.createChooser(emailIntent, "Send Error..."));
                        // finish runs right after the chooser starts, so the activity closes
                        // whether or not the mail is sent.
                        CategoryActivity.this.finish();
					}

				}).show();
		
	}

}
