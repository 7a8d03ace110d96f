/*
 * Shows a seat map built from a delimited result string, lets the user pick seats for each area,
 * then moves on to payment. onCreate parses the area list into AreaCategory entries and draws one
 * TableRow per seat row under a header for each area. Each row is tagged with its category and
 * each bookable seat image with a Seat. Tapping a seat runs onClick, which fills that category's
 * quota with neighbouring seats; the proceed view checks every quota, serializes the picks into
 * strSetSelectedSeats and runs SetselectedSeatsTrans, which posts them and fetches booking info
 * off the UI thread. Back, cancel and the navigation views each confirm first, then run
 * CancelTrans.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.contentLoaders.CancelTrans;
import com.bt.mrc.model.Seat;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.SeatlayoutParser;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.WebUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class SeatLayoutActivity extends Activity implements OnClickListener {

	/**
	 * Passed as the first argument to both WebUtilities.doTrans calls in the seat task.
	 */
	private static final String APP_CODE = "ANDMRZ";
	private TextView txtLabel ,txtHeader;
	private String strResult, strTransactionId, strVenueCode, strBookingId, strSetSelectedSeats, strSessionId;
	private String[] arrText = null;
	private String[] arrAreaDts = null;
	private String[] arrArea = null;
	private String[] arrRowDts = null;
	private String[] arrRow = null;
	private int intTotalSeats;
	/**
	 * Keyed by area id, which is looked up with a single character taken from a row's first seat
	 * token, so only one-character ids can match a row.
	 */
	private HashMap<String, AreaCategory> AreaCategories;
	private TableRow.LayoutParams parTblRow;
	private TableLayout.LayoutParams parTblLayout;
	private TableRow tblRow;
	/**
	 * Kept in a field so onDestroy can cancel a running request and close its dialog.
	 */
	private SetselectedSeatsTrans setSelectedSeats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.seat_layout);
			strResult = getIntent().getStringExtra("Result");
			strTransactionId = getIntent().getStringExtra("TransactionId");
			strBookingId = getIntent().getStringExtra("BookingId");
			strVenueCode = getIntent().getStringExtra("VenueCode");
			// Defaults to 0 when absent; the value becomes the first field of the serialized seat
			// string.
			intTotalSeats = getIntent().getIntExtra("TotalSeats", 0);
			strSessionId = getIntent().getStringExtra("SessionId");
			DataUtilities.blnInitTrans = true;
			// The result holds two sections split by "||": the area list, then the row list, each
			// with entries split by "|".
			arrText = strResult.split("\\|\\|");
			arrAreaDts = arrText[0].split("\\|");
			arrRowDts = arrText[1].split("\\|");
			AreaCategories = new HashMap<String, AreaCategory>();
			// Each area entry has six colon fields: description, id, code, number, selected flag
			// and quantity to pick; a non-numeric quantity throws and ends in the error dialog
			// below.
			for (String strAreas : arrAreaDts) {
				arrArea = strAreas.split(":");
				AreaCategory areaCat = new AreaCategory();
				areaCat.strAreaDescr = arrArea[0];
				areaCat.strAreaId = arrArea[1];
				areaCat.strAreaCode = arrArea[2];
				areaCat.strAreaNo = arrArea[3];
				areaCat.strIsSelected = arrArea[4];
				areaCat.intQuantitySel = Integer.parseInt(arrArea[5]);
				areaCat.intSelectedSeat = 0;
				AreaCategories.put(arrArea[1], areaCat);
			}
			
			int id = 1;
			int k = 2;
			String strPrevCatKey = null;
			String strCurrCatKey;
			AreaCategory currCategory = null;
			boolean shouldIgnoreCategory = false;
			TableLayout layout = (TableLayout) findViewById(R.id.layout);
			parTblRow = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			parTblLayout = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Each row entry is rowNo:rowLabel followed by one token per seat position.
			for (int i = 0; i < arrRowDts.length; i++) {
				arrRow = arrRowDts[i].split(":");
				// The row's category is the first character of its first seat token.
				strCurrCatKey = arrRow[2].substring(0,1);
				if (!AreaCategories.containsKey(strCurrCatKey)) {
					shouldIgnoreCategory = true;
				}
				// A row is drawn only once its category matches the header just added; a new
				// category first goes to the else branch, which adds the header and steps i back
				// so this same row is read again.
				if (strCurrCatKey.equalsIgnoreCase(strPrevCatKey) || shouldIgnoreCategory) {
					tblRow = new TableRow(this);
					tblRow.setPadding(0, 0, 20, 0);
					txtLabel = new TextView(this);
					txtLabel.setPadding(5, 0, 5, 0);
					txtLabel.setText(arrRow[1]);
					tblRow.addView(txtLabel, parTblRow);
					// Ids restart at 1 for every row and advance for every token, gaps included,
					// so a seat's id equals its column position; onClick relies on this to step
					// right by id.
					id = 1;
					for (k = 2; k < arrRow.length; k++) {
						ImageView imgView = new ImageView(this);
						// A token such as "A112" gives category key "A", status "1" and seat
						// number "12".
						String strCurrKey = arrRow[k].substring(0,1);
						String strStatus = arrRow[k].substring(1,2);
						Seat seat = new Seat();
						seat.strRowNo = arrRow[0];
						seat.strRowLabel = arrRow[1];
						seat.strCategoryKey = strCurrKey;
						seat.strSeatStatus = strStatus;
						seat.strSeatNo = arrRow[k].substring(2, arrRow[k].length());
						seat.intSeatID = id;
						// Status 0 is an empty gap, 1 a bookable seat, 2 and 3 seats drawn with
						// other chair images and no click handling.
						if (strStatus.equals("0")) {
							imgView.setImageResource(R.drawable.transparent);
						} else if (strStatus.equals("1")) {
							
							// Only bookable seats get an id, a Seat tag and this listener, so the
							// other images keep no id and stop onClick's walk along the row.
							seat.strCategoryLabel = currCategory.strAreaCode ;
							seat.strCategorySequence = currCategory.strAreaNo;
							// Seat data joins code, area number, row number and seat number with
							// colons, for example "CL:1:5:7".
							seat.strSeatData = new StringBuilder(String.valueOf(seat.strCategoryLabel)).append(":").append( seat.strCategorySequence).append(":").append( seat.strRowNo).append(":").append( seat.strSeatNo).toString();
							imgView.setBackgroundResource(R.drawable.w_chair);
							imgView.setId(id);
							imgView.setTag(seat);
							imgView.setOnClickListener(this);
						} else if (strStatus.equals("2")) {
							imgView.setBackgroundResource(R.drawable.r_chair);
						} else if (strStatus.equals("3")) {
							imgView.setBackgroundResource(R.drawable.gy_chair);
						}
						id++;
						tblRow.addView(imgView, parTblRow);
					}
					// onClick reads this tag from the clicked seat's parent to find the category
					// whose quota it counts against.
					tblRow.setTag(currCategory);
					layout.addView(tblRow, parTblLayout);
				} else if (!shouldIgnoreCategory) {
					try{
						// A header TextView with the area description is placed above the area's
						// first row.
						currCategory = AreaCategories.get(strCurrCatKey);
						txtHeader = new TextView(this);
						txtHeader.setGravity(Gravity.CENTER);
						txtHeader.setTextColor(Color.BLACK);
						txtHeader.setBackgroundColor(Color.GRAY);
						txtHeader.setText(currCategory.strAreaDescr);
						layout.addView(txtHeader, parTblLayout);
						strPrevCatKey = strCurrCatKey;
						// Re-read the same row now that its category header is in place
						i--;	
					}catch(Exception e){
					}

				}
			}
			// Spacer images and then the screen image are appended after the last row, so the
			// screen is drawn at the bottom of the map.
			ImageView imgScreen = new ImageView(this);
			layout.addView(imgScreen);

			ImageView imgScreen1 = new ImageView(this);
			layout.addView(imgScreen1);

			ImageView imgScreen2 = new ImageView(this);
			imgScreen2.setImageResource(R.drawable.transparent);
			layout.addView(imgScreen2);

			ImageView imgScreen3 = new ImageView(this);
			imgScreen3.setImageResource(R.drawable.transparent);
			layout.addView(imgScreen3);

			ImageView imgScreen4 = new ImageView(this);
			imgScreen4.setPadding(0, 20, 0, 20);
			imgScreen4.setBackgroundResource(R.drawable.screen);
			layout.addView(imgScreen4);
			setupViews();
		} catch (Exception e) {
			// Any exception while parsing or building the map lands here; pressing OK closes the
			// screen.
			if(!isFinishing()) {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.strTitle))
				.setCancelable(false)
				.setMessage("Something's not right here! Please try again after a while. \nYour patience is appreciated.")
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();

					}
				})
				.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A seat request still under way is stopped with its progress dialog, so neither outlives
		// this screen.
		if (setSelectedSeats != null) {
			setSelectedSeats.cancel(true);
			if (setSelectedSeats.m_ProgressDialog.isShowing())
				setSelectedSeats.m_ProgressDialog.dismiss();
		}
		super.onDestroy();
	
	}

	/**
	 * Offers the message as the body of a plain-text send chooser, then closes the screen.
	 */
	void showErrorDialog(String errorMessage) {
		final String Message = errorMessage;
		if(!isFinishing()) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.strTitle))
			.setCancelable(false)
			.setMessage(errorMessage)
			.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Send this Report", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "error-report@app-support.example" });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ticket App-Error Log");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Message);
					startActivity(Intent.createChooser(emailIntent, "Send Error..."));
					finish();
	
				}
			})
			.show();	
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back consumes the key, so default back handling does not run and the
		// screen stays while the dialog asks.
		boolean blnUsed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isFinishing()) {
				new AlertDialog.Builder(this)
				.setMessage("Do you want to cancel the transaction?")
				.setTitle(R.string.strTitle)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Passes the back button's id, the same id the cancel button passes to
						// CancelTrans.
						new CancelTrans(SeatLayoutActivity.this,
								strVenueCode,strTransactionId,R.id.btn_Back ).execute();
						
						
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						/* User clicked Cancel */
					}
				}).create().show();
			}
		}else {
			blnUsed = super.onKeyDown(keyCode, event);
		}
	return blnUsed;
	}
	
	private void setupViews() {

		ImageView titleImage = (ImageView) findViewById(R.id.title_image);
		TextView titleText = (TextView) findViewById(R.id.title_label);
		TextView txtProceed = (TextView) findViewById(R.id.txtRegion);
		// Final so the anonymous listeners below can read its id.
		final Button btnCancel = (Button) findViewById(R.id.btn_Back);
		

		titleImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		txtProceed.setVisibility(View.VISIBLE);
		txtProceed.setBackgroundResource(R.drawable.proceed);
		txtProceed.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// With 2 total seats and two picks in area code "CL", number "1", row "5", seats
				// "7" and "8", the result is "|2|CL|1|5|7|CL|1|5|8|".
				strSetSelectedSeats = "";
				strSetSelectedSeats = "|" + intTotalSeats;
				// Categories follow HashMap iteration order, not the order they arrived in; those
				// with quantity 0 add nothing.
				for (AreaCategory cat : AreaCategories.values()) {
					if (cat.intQuantitySel > 0) {
						// The count must match the quantity exactly, so too few picks show a toast
						// and stop before any request is made.
						if (cat.intSelectedSeat != cat.intQuantitySel) {
							UIUtilities.showToast(SeatLayoutActivity.this, "Please select exactly " + cat.intQuantitySel + " seats of " + cat.strAreaDescr
									+ " category", false);
							return;
						} else {
							for (View view : cat.selectedSeatNos) {
								Seat currSeat = (Seat) view.getTag();
								strSetSelectedSeats = new StringBuilder(strSetSelectedSeats).append("|").append(cat.strAreaCode).append("|").append(cat.strAreaNo).append("|").append(currSeat.strRowNo)
										.append("|").append(currSeat.strSeatNo).toString();
							}
						}
					}
				}
				// Closes the string with a trailing "|" after the last seat field.
				strSetSelectedSeats = new StringBuilder(strSetSelectedSeats).append("|").toString();
				setSelectedSeats = new SetselectedSeatsTrans();
				setSelectedSeats.execute();

			}
		});
		
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setBackgroundResource(R.drawable.back);
		btnCancel.setText("Cancel");
		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(!isFinishing()) {
					new AlertDialog.Builder(SeatLayoutActivity.this)
					.setTitle(R.string.strTitle)
					.setMessage("Do you want to cancel the transaction?")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							new CancelTrans(SeatLayoutActivity.this,
									strVenueCode,strTransactionId,btnCancel.getId() ).execute();
						}
					})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							// User clicked Cancel
						}
					}).create().show();
				}
			}
		});
		View vwHome = findViewById(R.id.vwHome);
		View vwBkgHistory = findViewById(R.id.vwBKGHistory);
		View vwHelp = findViewById(R.id.vwHelp);
		View vwAbout = findViewById(R.id.vwAbout);

		// One listener serves all four navigation views and passes the tapped view's id, so
		// CancelTrans receives which control started the cancel.
		OnClickListener vwListener = new OnClickListener() {
			public void onClick(final View v) {
				if(!isFinishing()) {
					new AlertDialog.Builder(SeatLayoutActivity.this)
					.setTitle(R.string.strTitle)
					.setMessage("Do you want to cancel the transaction?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							new CancelTrans(SeatLayoutActivity.this,
									strVenueCode,strTransactionId,v.getId() ).execute();
						}
					})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							// User clicked Cancel
						}
					}).create().show();
				}
			}
		};
		vwHome.setOnClickListener(vwListener);
		vwBkgHistory.setOnClickListener(vwListener);
		vwHelp.setOnClickListener(vwListener);
		vwAbout.setOnClickListener(vwListener);

	}

	@Override
	public void onClick(View v) {
		// The seat's parent is its TableRow, whose tag is the AreaCategory set in onCreate.
		View parentView = (View) v.getParent();
		AreaCategory cat = ((AreaCategory) parentView.getTag());
		int Counter = v.getId();
		// Limit is how many seats the category can still take; 0 means the quota is already full.
		int limit = cat.intQuantitySel - cat.intSelectedSeat;
		// Selection already full: clear it and start over from the clicked seat
		if (limit == 0) {

			for (View view : cat.selectedSeatNos) {
				view.setBackgroundResource(R.drawable.w_chair);
			}
			cat.intSelectedSeat = 0;
			limit = cat.intQuantitySel - cat.intSelectedSeat;
			cat.selectedSeatNos = new ArrayList<View>();
		}
		int ctrCheck = 0;
		// Starting at the tapped id, each pass selects the next id to the right; with quantity 3
		// and seats 4, 5, 6 bookable, tapping 4 selects 4, 5 and 6, but if 6 has no id the walk
		// stops after two.
		while (ctrCheck < limit) {
			try {
				View view = parentView.findViewById(Counter);
				if (view != null) {
					// A seat already chosen ends the walk so no view is counted twice.
					if (!cat.selectedSeatNos.contains(view)) {
						view.setBackgroundResource(R.drawable.g_chair);
						Counter++;
						ctrCheck++;
						cat.intSelectedSeat++;
						cat.selectedSeatNos.add(view);
					} else
						break;
				} else
					break;
			} catch (Exception e) {
				// Catch exception ie view not exist and avoid crash
			}
		}
	}

	/**
	 * Holds one area's fields from the result string plus the running selection for that area.
	 */
	private static class AreaCategory {
		String strAreaDescr,
		strAreaId,
		strAreaCode,
		strAreaNo,
		strIsSelected;

		int intQuantitySel,
		intSelectedSeat;
		/**
		 * Seat views picked in this area, created per instance; intSelectedSeat counts the same
		 * views and onClick and the proceed check rely on the two agreeing.
		 */
		ArrayList<View> selectedSeatNos;
		{selectedSeatNos = new ArrayList<View>();}

		@Override
		public String toString() {
			return "AreaCategory [strAreaDescr=" +
			strAreaDescr +
			", strAreaId=" +
			strAreaId +
			", strAreaCode=" +
			strAreaCode
			+
			", strAreaNo=" +
			strAreaNo +
			", strIsSelected=" +
			strIsSelected +
			", intQuantitySel=" +
			intQuantitySel +
			", intSelectedSeat=" +
			intSelectedSeat + "]";
		}

	}

	/**
	 * Runs two web calls in order off the UI thread and moves to payment or shows an error; its
	 * progress dialog doubles as the cancel hook.
	 */
	private class SetselectedSeatsTrans extends AsyncTask<Void, Void, String> implements OnCancelListener {

		
		/**
		 * Built when the task is constructed, so onDestroy can check and dismiss it at any time
		 * after that.
		 */
		private Dialog m_ProgressDialog = new Dialog(SeatLayoutActivity.this, android.R.style.Theme_Panel);
		private String strResult;
		private String strError = null;

		/**
		 * Returns the booking-info response only when both calls succeed; any other outcome
		 * returns null, with strError set when the server sent an exception text.
		 */
		protected String doInBackground(Void... params) {
			try {
				strResult = WebUtilities.doTrans(SeatLayoutActivity.APP_CODE,
						strVenueCode,
						strTransactionId,
						"SETSELECTEDSEATS",
						strSessionId,
						strSetSelectedSeats,
						"", "", "", "", "", "", "", "");
				if (strResult != null && !strResult.equals("")) {
					SeatlayoutParser parser = new SeatlayoutParser(strResult);
					// Booking info is requested only after the seat call reports blnSuccess as
					// "true".
					if (parser.getResults("blnSuccess").equals("true")) {
						strResult = WebUtilities.doTrans(SeatLayoutActivity.APP_CODE,
								strVenueCode,
								strTransactionId,
								"GETBOOKINGINFO",
								strBookingId,
								"", "", "", "", "", "", "", "", "");
						if (strResult != null && !strResult.equals("")) {
							parser = new SeatlayoutParser(strResult);
							// A "false" success flag on the booking call also drops the result and
							// keeps the server's exception text.
							if (parser.getResults("blnSuccess").equals("false")) {
								strResult = null;
								strError = parser.getResults("strException");
							}
						} else
							strResult = null;
					} else {
						strResult = null;
						strError = parser.getResults("strException");
					}
				} else
					strResult = null;
			} catch (Exception e) {
				// An exception leaves strError unchanged, so the failure dialog uses strError if a
				// failed call already set it and the default error text otherwise.
				strResult = null;
			}
			return strResult;
		}

		protected void onPreExecute() {
			m_ProgressDialog.setContentView(R.layout.progress);
			// Non-cancelable, so back does not dismiss the dialog while the calls run.
			m_ProgressDialog.setCancelable(false);
			m_ProgressDialog.setOnCancelListener(this);
			m_ProgressDialog.show();
		}

		protected void onPostExecute(String result) {
			if (result != null && !result.equals("")) {
				SeatlayoutParser parser = new SeatlayoutParser(result);
				// strData must be parsed before getStrDataResult can return the venue, show date
				// and event name.
				parser.parseStrData(parser.getResults("strData"));
				String strVenueName = parser.getStrDataResult("VENUENAME");
				String strDate = parser.getStrDataResult("SHOWDATE");
				String strMovieName = parser.getStrDataResult("EVENTNAME");
				Intent elIntent = new Intent(SeatLayoutActivity.this, PaymentActivity.class);
				elIntent.putExtra("Result", result);
				elIntent.putExtra("TransactionId", strTransactionId);
				elIntent.putExtra("VenueCode", strVenueCode);
				elIntent.putExtra("BookingId", strBookingId);
				elIntent.putExtra("VenueName", strVenueName);
				elIntent.putExtra("MovieName", strMovieName);
				elIntent.putExtra("Date", strDate);
				startActivity(elIntent);
				if (m_ProgressDialog.isShowing())
					m_ProgressDialog.dismiss();
				strResult = null;
				// The task cancels itself once payment has started, leaving no result behind.
				cancel(true);

			} else {
				if (m_ProgressDialog.isShowing())
					m_ProgressDialog.dismiss();
				if(!isFinishing()) {
					new AlertDialog.Builder(SeatLayoutActivity.this)
					.setTitle(R.string.strTitle)
					.setMessage((strError != null ? strError : getText(R.string.error_message)))
					.setCancelable(true)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Passes 0 as the id, unlike the button-driven cancels, which pass a
							// view id.
							new CancelTrans(SeatLayoutActivity.this,
									strVenueCode,strTransactionId,0 ).execute();
						}
					}).create().show();
				}
			}
		}

		/**
		 * Clears the result, closes the dialog and cancels the task.
		 */
		public void onCancel(DialogInterface dialog) {
			this.strResult = null;
			dialog.dismiss();

			cancel(true);

		}

	}

}
