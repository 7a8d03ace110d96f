package com.bt.mrc.contentLoaders;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.bt.mrc.R;
import com.bt.mrc.activity.MovieListActivity;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.WebUtilities;

/**
 * Loads the event list from the given URL and opens the movie list screen with the raw reply.
 */
public class LoadEvents extends AsyncTask<String, Void, String> implements
		DialogInterface.OnCancelListener {

	private Dialog m_ProgressDialog = null;
	private String strUrl;
	private String strResult;
	private Context context;

	/**
	 * Constructor method.
	 * 
	 * @param context
	 *            Application context.
	 */
	public LoadEvents(Context context) {
		m_ProgressDialog = new Dialog(context, android.R.style.Theme_Panel);
		this.context = context;
	}

	/**
	 * this is the method, which fetches data from server.
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			strUrl = params[0];
			strResult = WebUtilities.getRequest(strUrl);
		} catch (Exception e) {
			strResult = null;
		}
		return strResult;
	}

	/**
	 * Called before the worker thread execution.
	 */
	@Override
	protected void onPreExecute() {
		m_ProgressDialog.setContentView(R.layout.progress);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(this);
		m_ProgressDialog.show();
	}

	/**
	 * Called after the worker thread execution.
	 */
	@Override
	protected void onPostExecute(String result) {
		// A null or empty reply, including a failed request, shows a network error toast and stays
		// on the current screen.
		if (result != null && !result.equals("")) {
			Intent elIntent = new Intent(context, MovieListActivity.class);
			elIntent.putExtra("strResult", result);

			// Clears activities above an existing movie list screen so repeated loads do not stack
			// copies of it.
			elIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(elIntent);
			cancel(true);
			strResult = null;
			if (m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
		} else {
			UIUtilities.showToast(context, R.string.strNetworkError);
			if (m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
		}

	}

	/**
	 * Called when user pressed cancel button on progress dialog. Cancels the
	 * worker thread.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		cancel(true);
		dialog.dismiss();
		strResult = null;
	}
}
