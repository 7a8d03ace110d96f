/*
 * Runs a transaction-cancel call for one venue and transaction id on a background thread, behind a
 * progress panel that cannot be cancelled. When the call succeeds, onPostExecute picks where to go
 * by the view id passed in as Rid: it opens the matching tab screen with FLAG_ACTIVITY_CLEAR_TOP,
 * or for the back button only finishes. The calling Activity is finished in every success case, so
 * the context must be an Activity. On failure it shows the server's exception text or a default
 * message. Retry there starts a fresh CancelTrans with the same arguments, and Cancel finishes the
 * activity.
 */
package com.bt.mrc.contentLoaders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.bt.mrc.R;
import com.bt.mrc.activity.AboutUsActivity;
import com.bt.mrc.activity.BookingHistoryActivity;
import com.bt.mrc.activity.HelpActivity;
import com.bt.mrc.activity.MovieListActivity;
import com.bt.mrc.util.SeatlayoutParser;
import com.bt.mrc.util.WebUtilities;

public class CancelTrans extends AsyncTask<Void, Void, String> implements
		DialogInterface.OnCancelListener {

	private String strTransID;
	private String strVenueCode;
	private Context context;
	private String strResult;
	private Dialog m_ProgressDialog = null;
	private boolean blnHomeTab;
	private String strError;
	/**
	 * Id of the view that triggered the cancel; any id not matched in onPostExecute falls to the
	 * default branch, which opens MovieListActivity.
	 */
	private int Rid;

	/**
	 * Constructor method.
	 * 
	 * @param context
	 *            Activity context.
	 * @param strVenueCode
	 *            Venue code.
	 */
	public CancelTrans(Context context, String strVenueCode, String strTransID,
			int Rid) {
		this.context = context;
		this.strVenueCode = strVenueCode;
		this.strTransID = strTransID;
		m_ProgressDialog = new Dialog(context, android.R.style.Theme_Panel);
		this.Rid = Rid;
	}

	/**
	 * this is the method, which fetches data from server.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			// Passes the venue code and transaction id along with fixed string arguments; a null
			// or empty reply returns null straight away.
			strResult = WebUtilities.doTrans("MOBAND", strVenueCode,
					strTransID, "CANCELTRANS", "webuser", "", "", "", "", "",
					"", "", "", "");

			if (strResult != null && !strResult.equals("")) {
				SeatlayoutParser parser = new SeatlayoutParser(strResult);
				// A blnSuccess value of "false" marks failure. If getResults returns null here,
				// equals throws and the catch turns that into a null result.
				String blnSuccess = parser.getResults("blnSuccess");
				if (blnSuccess.equals("false")) {
					if (m_ProgressDialog.isShowing()) {
						m_ProgressDialog.dismiss();
					}
					strResult = null;
					// Kept so onPostExecute can show the server's own error text; it stays null
					// for exceptions and empty replies.
					strError = parser.getResults("strException");
					return strResult;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			strResult = null;
		}
		// Any non-empty reply whose blnSuccess is not "false" is returned unchanged and treated as
		// success.
		return strResult;

	}

	/**
	 * Called before the worker thread execution.
	 */
	@Override
	protected void onPreExecute() {
		m_ProgressDialog.setContentView(R.layout.progress);
		// The back key cannot cancel the panel, so the user waits for the call to finish.
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.setOnCancelListener(this);
		m_ProgressDialog.show();
	}

	/**
	 * Called after the worker thread execution.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (result != null && !result.equals("")) {

			// Rid selects the destination; every branch clears strResult and dismisses the panel
			// before starting the next screen and finishing the caller.
			switch (Rid) {

			case R.id.vwHome:
				strResult = null;
				cancel(false);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				Intent intent2 = new Intent(context, MovieListActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent2);
				((Activity) context).finish();
				cancel(false);
				break;
			case R.id.vwBKGHistory:
				strResult = null;
				cancel(false);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				Intent intent3 = new Intent(context, BookingHistoryActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent3);
				((Activity) context).finish();
				cancel(false);
				break;
			case R.id.vwHelp:
				strResult = null;
				cancel(false);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				Intent intent4 = new Intent(context, HelpActivity.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent4);
				((Activity) context).finish();
				cancel(false);
				break;
			case R.id.vwAbout:
				strResult = null;
				cancel(false);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				Intent intent1 = new Intent(context, AboutUsActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent1);
				((Activity) context).finish();
				cancel(false);
				break;
			// The back button only finishes the caller and opens no new screen.
			case R.id.btn_Back:
				strResult = null;
				cancel(false);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				((Activity) context).finish();
				cancel(false);
				break;
			default:
				strResult = null;
				cancel(false);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}

				Intent intent5 = new Intent(context, MovieListActivity.class);
				intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent5);
				((Activity) context).finish();
				cancel(false);
				break;
			}

		} else {
			if (m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}

			new AlertDialog.Builder(context)
					.setTitle(R.string.strTitle)
					.setMessage(
							strError != null ? strError : context
									.getText(R.string.error_message))
					.setCancelable(true)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// A new task is created because an AsyncTask instance can be
									// executed only once.
									new CancelTrans(context, strVenueCode,
											strTransID, Rid)
											.execute();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((Activity) context).finish();
								}
							}).create().show();
		}

	}

	/**
	 * Called when user pressed cancel button on progress dialog. Cancels the
	 * worker thread.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Clears the result and dismisses the panel before cancelling, so a late result is not
		// used.
		strResult = null;
		dialog.dismiss();
		cancel(true);
	}
}
