/*
 * Fetches a URL's response text in the background while a cancelable panel dialog shows progress.
 * A non-empty result opens SubRegionListActivity with it as extra "strResult"; a null or empty one
 * shows a network-error toast.
 */
package com.bt.mrc.contentLoaders;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.bt.mrc.R;
import com.bt.mrc.activity.SubRegionListActivity;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.WebUtilities;

public class LoadRegions extends AsyncTask<String, Void, String>  implements DialogInterface.OnCancelListener{
	private String strUrl = null;
	private String strResult = null;
	private Context  context;
	private Dialog   m_ProgressDialog;
	
	public LoadRegions(Context con)
	{
		context = con;
		m_ProgressDialog = new Dialog(con, android.R.style.Theme_Panel);
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is used; calling execute with none throws.
		strUrl = params[0];
		strResult = WebUtilities.getRequest(strUrl);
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
	protected void onPostExecute(String result) {
		// Both null and "" count as a failed request.
		if(result != null && !result.equals("")){
			Intent elIntent = new Intent(context, SubRegionListActivity.class);
			elIntent.putExtra("strResult", result);
			context.startActivity(elIntent);
			strResult = null;
			
			if(m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
			this.cancel(true);
		} else {
			UIUtilities.showToast(context, R.string.strNetworkError);
			
			if(m_ProgressDialog.isShowing())
				m_ProgressDialog.dismiss();
		}
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		strResult = null;
		// Once cancelled, AsyncTask calls onCancelled rather than onPostExecute, so no activity
		// opens.
		this.cancel(true);
	}
}
