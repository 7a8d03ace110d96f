/*
 * Shows a filterable list of sub-regions for the "MT" event type and saves the one the user picks.
 * If the intent has no "strResult" extra, the background task LoadRegions runs two requests in
 * turn. The first gets a token built from device details and saves it. The second uses that token
 * to fetch the sub-region list. If the extra is present, the list is parsed from it directly.
 * Picking a row stores the sub-region and region codes and names in Preferences, then starts
 * LoadEvents with a movie-list URL. The activity and the task both write the shared data,
 * srListItems, adapter and strToken fields.
 */
package com.bt.mrc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.contentLoaders.LoadEvents;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.model.AppDetails;
import com.bt.mrc.model.SubRegion;
import com.bt.mrc.provider.SubRegionAdapter;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.UIUtilities;
import com.bt.mrc.util.Urls;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

public class SubRegionListActivity extends ListActivity{

	/**
	 * Created in onCreate before setupViews, which reads it, so that order must be kept or
	 * setupViews throws on a null reference.
	 */
	private Preferences preferences = null;

	private Button btnBack;
	/**
	 * strResult is the response passed in through the intent extra. strToken starts as the stored
	 * token and is replaced on the worker thread when LoadRegions fetches a new one.
	 */
	private String strResult = null , strToken = null , strEventType = null;
	private EditText et;
	/**
	 * Holds the most recently parsed response. It is replaced from onCreate, from doInBackground
	 * on a worker thread and from onPostExecute.
	 */
	private DataUtilities data = null;
	private ArrayList<SubRegion> srListItems = null;
	private SubRegionAdapter adapter = null;
	/**
	 * Stays null when the list came from the intent extra, so onDestroy only cancels a task that
	 * was actually started.
	 */
	private LoadRegions loadRegions = null;

	private String strSubregionCode = null ,strSubregionName = null ,strRegionCode = null
			,strRegionName = null;

	//error info
	private String strVersionCode , strDatetime ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.subregion_view_layout);

			btnBack = (Button) findViewById(R.id.btn_Back);
			et = (EditText) findViewById(R.id.edittext1);
			et.setVisibility(EditText.GONE);

			// Version name and creation time are captured once here and appended to every error
			// report built later.
			strVersionCode = "\n\tVersion : "+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Date d = new Date();
			strDatetime = "\n\tDate : "+ d.toString();

			findViewById(android.R.id.empty).setVisibility(TextView.GONE);

			preferences = new Preferences(this);

			// The event type is fixed to "MT" and saved before setupViews, whose back-button check
			// depends on it.
			strEventType = "MT";
			preferences.setStrEventType(strEventType).commit();

			strToken = preferences.getStrToken();

			Intent i = getIntent();
			strResult = i.getStringExtra("strResult");

			setupViews();

			// A missing extra means the list must be downloaded, so there is nothing to go back to
			// and the back button is hidden.
			if(strResult == null){
				btnBack.setVisibility(Button.GONE);

				TelephonyManager teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String strIMEI = "", strAndroid_id = "";

				// If the device or Android ID cannot be read, it stays an empty string and the token
				// request still goes out.
				try {
					strIMEI = teleManager.getDeviceId();
				} catch (SecurityException e) {
				}
				try {
					strAndroid_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
				}

				// The device fields are packed into one pipe-separated string. For example, brand
				// "X" and model "Y" give "|DEVICE=X-Y|". The version code and SDK string are
				// passed alongside.
				String strTokenUrl = Urls.getTokenUrl("ANDMRZ", 
						"|UDID="+strIMEI +"|FL=MOBAPP_MIRAZ|DEVICE="+ Build.BRAND+"-"+Build.MODEL+"|ANDROIDID="+strAndroid_id+"|",String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode),Build.VERSION.SDK);
				loadRegions = new LoadRegions(this);
				loadRegions.execute(new String[]{strTokenUrl});

			} else {
				data = new DataUtilities(strResult);
				srListItems = data.getSubRegionItems(strEventType);

				et.setVisibility(EditText.VISIBLE);
				et.addTextChangedListener(filterTextWatcher);
				// The filter box is not focused on start-up or by key navigation, but it takes
				// focus when touched.
				et.setFocusable(false);
				et.setFocusableInTouchMode(true);

				adapter = new SubRegionAdapter(this,R.layout.sr_item,srListItems);
				setListAdapter(adapter);

				// A "Message" result set in the passed response is shown once in a plain dialog
				// whose OK button does nothing more.
				if(data.isResultSetAvailable("Message"))
				{
					String strMessage=data.getMessage();
					if(!isFinishing()){
						new AlertDialog.Builder(this)
						.setTitle(R.string.strTitle)
						.setMessage(strMessage)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();	//not to show if activity is fading out
					}
				}


			}

		}catch(Exception e){
			// The report combines OS release, brand and model, network type, event type, creation
			// time, app version and the full stack trace.
			StringWriter writerStr = new StringWriter();
			PrintWriter myPrinter = new PrintWriter( writerStr );
			e.printStackTrace( myPrinter );

			String stackTraceStr = "\n Phone Details : "+
			"\n\t Version :"+Build.VERSION.RELEASE+ 
			"\n\t Device Name : "+Build.BRAND  +":"+ Build.MODEL +"\n"+WebUtilities.getNetworkType(getApplicationContext()) +
			"\nApplication Details : \n\t APP_CODE = ANDMRZ \n\t Filter : - \nEventType - "+
			strEventType + strDatetime + " "+ strVersionCode	+"\n Error Details :"+ "\n\t"
			+writerStr.toString();

			showErrorDialog(stackTraceStr);
		}

	}

	@Override
	protected void onDestroy() { 
		// A load still under way is stopped with its progress panel, so it never reaches this
		// finished screen.
		if (loadRegions != null) {
			loadRegions.cancel(true);
			// The task's private progress panel is reachable here because LoadRegions is an inner
			// class of this activity.
			if (loadRegions.m_ProgressDialog.isShowing()) loadRegions.m_ProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The dialog cannot be cancelled, and its only button sends the report. Pressing it opens an
	 * email chooser and then finishes this activity.
	 */
	void showErrorDialog(String errorMessage)
	{
		final String body = errorMessage;
		// Skipped while the activity is finishing, so no window is attached to a closing activity.
		if(!isFinishing()){ 
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.strTitle))
			.setCancelable(false)
			.setMessage(errorMessage)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Send this Report",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int whichButton) {   
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "error-reports@mail.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Movie Tickets-Error Log"); 
					emailIntent.putExtra(Intent.EXTRA_TEXT, body);
					startActivity(Intent.createChooser(emailIntent, "Send Error..."));
					finish();
				}
			}).show();
		}
	}

	@Override
	protected void onListItemClick (ListView l, View v, int position, long id){
		try {  
			// The row is taken from the list view, so after filtering the position maps to the
			// filtered item.
			SubRegion srItem = (SubRegion) l.getItemAtPosition(position);

			preferences = new Preferences(this);

			strSubregionCode = srItem.getStrSubRegionCode();
			strSubregionName = srItem.getStrSubRegionName();
			strRegionCode = srItem.getStrRegionCode();
			strRegionName = srItem.getStrRegionName();

			// Each value is committed on its own, so all four are stored before the next screen
			// loads.
			preferences.setStrSubRegionCode(strSubregionCode).commit();
			preferences.setStrSubRegionName(strSubregionName).commit();
			preferences.setStrRegionCode(strRegionCode).commit();
			preferences.setStrRegionName(strRegionName).commit(); 
			// The movie-list URL uses the selected sub-region, the current token and the event
			// type, with the two trailing arguments left empty.
			String strUrl = Urls.getMovieListUrl(strSubregionCode,strToken,strEventType,"","");
			new LoadEvents(this).execute(new String[]{strUrl});

			super.onListItemClick(l, v, position, id);
		}catch (Exception e) {
			StringWriter writerStr = new StringWriter();
			PrintWriter myPrinter = new PrintWriter( writerStr );
			e.printStackTrace( myPrinter );
			String stackTraceStr = "\n Phone Details : "+
			"\n\t Version :"+Build.VERSION.RELEASE+
			"\n\t Device Name : "+Build.BRAND  +":"+ Build.MODEL +"\n"+WebUtilities.getNetworkType(getApplicationContext()) +
			"\nApplication Details : \n\t APP_CODE = MOBAND \n\t Filter : - \nEventType - "+
			strEventType + strDatetime + " "+ strVersionCode	+"\n Error Details :"+ "\n\t"
			+writerStr.toString();
			showErrorDialog(stackTraceStr);
		}
	}

	private  void setupViews()
	{
		ImageView titleImage = (ImageView)findViewById(R.id.title_image);
		TextView titleText = (TextView)findViewById(R.id.title_label);
		View vwRegion = findViewById(R.id.lytRegion); 
		titleText.setText(getText(R.string.strSelectRegion));

		titleImage.setVisibility(ImageView.GONE);
		titleText.setVisibility(TextView.VISIBLE);
		vwRegion.setVisibility(View.GONE);
		// show back button only once a sub region has been stored
		if(strEventType != null){
			if(preferences.getStrSubRegionCode() == null || preferences.getStrSubRegionName() == null)
			{
				btnBack.setVisibility(Button.GONE);
			}
			else{

				btnBack.setVisibility(Button.VISIBLE);
			}
		}
		btnBack.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}

		});

		//Bottom Tab bar 
		View vwHome = findViewById(R.id.vwHome);
		View vwBkgHistory = findViewById(R.id.vwBKGHistory);
		View vwHelp = findViewById(R.id.vwHelp); 
		View vwAbout = findViewById(R.id.vwAbout);

		// The home tab works only after a non-empty sub-region code has been saved. Until then it
		// shows a prompt to choose a city.
		if(preferences.getStrSubRegionCode()!= null && !preferences.getStrSubRegionCode().equalsIgnoreCase("")){
			vwHome.setOnClickListener(new BottomTabListener());
		}else{
			vwHome.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					new AlertDialog.Builder(SubRegionListActivity.this)
					.setTitle(getString(R.string.strTitle))
					.setCancelable(true)
					.setMessage("Please select your city.")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("OK", null).show();
				}

			});
		}
		vwBkgHistory.setOnClickListener(new BottomTabListener());
		vwHelp.setOnClickListener(new BottomTabListener());
		vwAbout.setOnClickListener(new BottomTabListener());

	}


	/**
	 * Shows a cancellable progress panel while the two requests run, then fills the list and shows
	 * any update or message dialogs.
	 */
	public class LoadRegions extends AsyncTask<String, Void, String>implements
	DialogInterface.OnCancelListener {
		private String strUrl = null , strResult = null;
		private Dialog  m_ProgressDialog;
		private Context context;
		private AppDetails appDetails = null;


		public LoadRegions  (Context context){    
			this.context=context;
			m_ProgressDialog = new Dialog(this.context, android.R.style.Theme_Panel);
		}

		@Override
		protected String doInBackground(String... params) {

			// If the token request returns null, the sub-region request is skipped and null is
			// returned, which leads to the network-error toast.
			strUrl = params[0];
			strResult = WebUtilities.getRequest(strUrl);

			if(strResult != null){
				data = new DataUtilities(strResult); 
				strToken = data.getToken();

				if(data.isResultSetAvailable("AppDetails"))
				{
					appDetails=data.getAppDetails();
				}
				// The new token is saved so that later screens read it from preferences.
				new Preferences(SubRegionListActivity.this).setStrToken(strToken).commit();
				strResult = null;

				strUrl = Urls.getSubRegionUrl(strEventType,strToken);
				strResult = WebUtilities.getRequest(strUrl); 
			}
			// This returns the sub-region response, which is also kept in this task's own
			// strResult field.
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
		protected void onPostExecute(final String result) {

			if (result != null && !result.equals("")) {
				try{
					srListItems = new ArrayList<SubRegion>();
					// Parsing uses the task's own strResult field, not the result parameter. If
					// onCancel has cleared that field, the list stays empty and the network-error
					// path runs.
					if (strResult != null) {
						data = new DataUtilities(strResult); 
						srListItems = data.getSubRegionItems(strEventType);
						strResult = null;
					}

					// An empty list counts as a network failure. The panel is closed, a toast is
					// shown and no adapter is set.
					if (srListItems.size() == 0) {
						if (m_ProgressDialog.isShowing()) {
							m_ProgressDialog.dismiss();
						}
						UIUtilities.showToast(SubRegionListActivity.this, R.string.strNetworkError);
						return;
					}

					adapter = new SubRegionAdapter(SubRegionListActivity.this, R.layout.sr_item, 
							srListItems);
					setListAdapter(adapter);

					et.setVisibility(EditText.VISIBLE);
					// The watcher is added only after the adapter exists, because afterTextChanged
					// reads it.
					et.addTextChangedListener(filterTextWatcher);

					if (m_ProgressDialog.isShowing()) {
						m_ProgressDialog.dismiss();
					}			
					SubRegionListActivity.this.strResult = null; 

					cancel(true);

					// If AppDetails came back with the token, an update prompt opens. "Update"
					// opens the given URL and finishes this activity.
					if(appDetails!=null && !isFinishing()){	//not to show if activity is fading out
						AlertDialog.Builder alert;
						alert = new AlertDialog.Builder(SubRegionListActivity.this);				
						alert.setTitle(R.string.strTitle);
						alert.setMessage(appDetails.getStrMessage());
						alert.setPositiveButton("Update",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(appDetails.getStrUpdateUrl()));
								startActivity(intent);
								SubRegionListActivity.this.finish();
							}
						});
						// An optional update (the flag "N") gets a "No" button and can be
						// cancelled. Otherwise only "Update" is offered and back cannot dismiss it.
						if(appDetails.isOptional()){
							alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {                
								}
							});
						}
						alert.setCancelable(appDetails.isOptional());
						alert.create().show();
					}
					// This checks the outer data field, which now holds the parsed sub-region
					// response.
					if(data.isResultSetAvailable("Message"))
					{
						String strMessage=data.getMessage();
						if(!isFinishing()){
							new AlertDialog.Builder(SubRegionListActivity.this)
							.setTitle(R.string.strTitle)
							.setMessage(strMessage)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();	//not to show if activity is fading out
						}
					}
				}catch(Exception e){
					// Any failure while building the list shows the same network-error toast and
					// closes the panel.
					UIUtilities.showToast(SubRegionListActivity.this, R.string.strNetworkError);
					if (m_ProgressDialog.isShowing()) {
						m_ProgressDialog.dismiss();
					} 
					return;
				} 
				cancel(true);
			} else {
				// A null or empty response from doInBackground ends here without touching the
				// list.
				UIUtilities.showToast(context, R.string.strNetworkError);
				if (m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}				
			}			 
		}

		/**
		 * Pressing back on the progress panel closes it, clears the stored response and cancels
		 * the task. AsyncTask then skips onPostExecute.
		 */
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss(); 
			strResult = null;
			cancel(true);
		}
	}

	/**
	 * Each edit passes the full text to the adapter's filter, which narrows the rows shown in the
	 * list.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

			adapter.getFilter().filter(s);
		}
	};

 
}
