/*
 * Runs the ticket payment flow inside a web view. onCreate reads the booking extras and device
 * details, builds a query string from them and loads the payment page. MyWebViewClient checks
 * every page start: it shows a progress dialog, sends the user back to the movie list when a site
 * home URL appears, and on the confirmation URL saves a pipe-separated booking record in
 * preferences and sets blnConfirmation. The nav buttons read that flag to decide whether leaving
 * needs a cancel prompt that runs CancelTrans. The back key gives the same prompt unless the
 * current page is a confirmation or error page. Failures in setup, back handling or page start
 * become a text report that the user can send by email.
 */
package com.bt.mrc.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bt.mrc.R;
import com.bt.mrc.contentLoaders.CancelTrans;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Activity that holds the web view
 * React to the back key press
 */
public class PaymentActivity extends Activity {
	/**
	 * Sent as the ac parameter of the start URL. The error reports write the same text as a
	 * literal instead of reading this field.
	 */
	private final String APP_CODE = "YOUR_APP_CODE";
	private WebView wv ;
	/**
	 * Values from the launching intent and the device. Any extra the caller did not supply stays
	 * null.
	 */
	private String strMovieName,strVenueName,strDate,strIMEI,strOSVersion,strDeviceType,strVenueCode;
	/**
	 * strDatetime and strVersionCode are preformatted report lines, each starting with a newline
	 * and a tab. Only the error reports read them.
	 */
	private String strBookingId,strTransactionId,strUrl,strDatetime,strVersionCode,strSessionId;
	/**
	 * Turned on when the confirmation URL starts loading and never turned off. It limits the
	 * history write to one entry and lets the nav buttons leave without a cancel prompt.
	 */
	private boolean blnConfirmation = false;
	private Preferences pref;
	/**
	 * All setup runs inside one try block. A failure at any step skips the rest and shows the
	 * error report instead of loading the page, and any field not yet set appears as null in that
	 * report.
	 */
	@TargetApi(7) @Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.payment_view);
			findViewById(R.id.topView).setVisibility(View.GONE); // to hide the top view
			final PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// Used only in reports. The start URL uses versionCode instead, which is read again at
			// the end.
			strVersionCode = "\n\tVersion : "+ packageInfo.versionName;
			final Date d = new Date();
			strDatetime = "\n\tDate : " +  d.toString();
			pref = new Preferences(this);
			final TelephonyManager teleManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission, and newer systems refuse it to
			// apps; the device id is then sent empty.
			try {
				strIMEI = teleManager.getDeviceId();
			} catch (final SecurityException e) {
				strIMEI = "";
			}
			strOSVersion = VERSION.RELEASE;
			// Brand and model joined by a colon: for example, brand X and model Y give X:Y.
			strDeviceType = Build.BRAND+":"+Build.MODEL;
			strTransactionId = getIntent().getStringExtra("TransactionId");
			strBookingId = getIntent().getStringExtra("BookingId"); 
			strVenueCode = getIntent().getStringExtra("VenueCode");
			strVenueName = getIntent().getStringExtra("VenueName");
			strDate = getIntent().getStringExtra("Date");

			strMovieName = getIntent().getStringExtra("MovieName");
			strSessionId = getIntent().getStringExtra("SessionId");

			// Created here so that MyWebViewClient can call isShowing on it before any page has
			// started. onPageStarted replaces it on every page start.
			m_ProgressDialog = new Dialog(PaymentActivity.this, android.R.style.Theme_Panel);

			m_ProgressDialog.setContentView(R.layout.progress);
			m_ProgressDialog.setCancelable(true);
			// Has to follow setContentView, because setupViews looks up the nav views by id.
			setupViews();
			wv = (WebView)findViewById(R.id.webView1);
			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setDomStorageEnabled(true);
			// With no cache here, and clearCache after every finished page, each step of the
			// payment is fetched from the server again.
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.getSettings().setUseWideViewPort(false);
			wv.clearHistory();
			wv.clearCache(true);
			// Every link stays in this web view, so each page start passes through the URL checks
			// in MyWebViewClient.
			wv.setWebViewClient(new MyWebViewClient());
			wv.setWebChromeClient(new WebChromeClient()
			{
				// Returning true tells WebView that this code handles the alert. The page's script
				// waits until OK calls confirm.
				@Override
				public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
					if(!isFinishing()){
						new AlertDialog.Builder(PaymentActivity.this)
						.setTitle(R.string.strTitle)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();
					}
					return true;
				};

				// OK maps to confirm and Cancel maps to cancel, so the page's confirm() call
				// returns true or false. The dialog cannot be dismissed any other way.
				@Override
				public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
					if(!isFinishing()){
						new AlertDialog.Builder(PaymentActivity.this)
						.setTitle(R.string.strTitle)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable(false)
						.create()
						.show();
					}
					return true;
				};
			});
			
			// Null extras or a null device id are inserted as the text "null". The device's own
			// values are URL encoded, as a model name may hold spaces or other characters.
			strUrl = "https://m.tickets.example/m5/go/?"+"ac="+APP_CODE+"&bid="+strBookingId+
					"&tid="+strTransactionId+"&strUDID=&strIMEI=" +Uri.encode(strIMEI)+
					"&strOSVersion="+Uri.encode(strOSVersion)+"&strDeviceType="+Uri.encode(strDeviceType)+"&strPhoneName=&strOSName=ANDROID"+
					"&type=3&appv="+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// Starts the flow. All later navigation goes through MyWebViewClient.
			wv.loadUrl(strUrl);

		} catch (final Exception e) {
			// The stack trace is printed into a string and joined with device, network, session,
			// booking and transaction details to form the report text.
			final StringWriter writerStr = new StringWriter();
			final PrintWriter myPrinter = new PrintWriter(writerStr);
			e.printStackTrace(myPrinter);
			final String stackTraceStr = "\n Phone Details : \n\t Version :"+VERSION.RELEASE+"\n\t Device Name : "+ Build.BRAND + ":"+ Build.MODEL + "\n"+ 
					WebUtilities.getNetworkType(getApplicationContext()) + "\nApplication Details : \n\t APP_CODE = YOUR_APP_CODE \n\t Filter : - " + strDatetime +
					"\n Session Id -"+strSessionId+strVersionCode + "\nBooking Id- "+strBookingId+ "\nTransaction Id"+strTransactionId + 
					"\n Error Details :\n\t" + writerStr.toString();
			showErrorDialog(stackTraceStr);
		}
	}


	@Override protected void onDestroy() {
		// A page still loading leaves its progress dialog up; it and the web view go with the screen.
		if(m_ProgressDialog != null && m_ProgressDialog.isShowing()){
			m_ProgressDialog.dismiss();
		}
		if(wv != null) wv.destroy();
		super.onDestroy();
	}

	/**
	 * Shows the report with a single button and no cancel, so the dialog stays until the user taps
	 * Send. That opens a chooser for an email whose body is the report. Nothing is shown once the
	 * activity is finishing.
	 */
	void showErrorDialog(String errorMessage){
		final String body = errorMessage;
		if(!isFinishing()){
			new AlertDialog.Builder(PaymentActivity.this)
			.setTitle(getString(R.string.strTitle)) 
			.setCancelable(false)
			.setMessage(errorMessage)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Send this Report", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] {"errors@tickets.example"});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ticket App-Error Log");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
					// finish runs right after the chooser starts, so the payment screen is gone
					// when the user comes back.
					startActivity(Intent.createChooser(emailIntent, "Send Error..."));
					finish();
				}
			}).create().show();
		}
	}	
	/**
	 * Back on any page other than confirmation or error asks whether to cancel, and Yes starts
	 * CancelTrans. The URL is lowercased before the path checks, so letter case in the path does
	 * not matter.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean blnReturn=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// to cancel the user if he clicks the back button when it is not on the confirmation page
			try{	
				// When getUrl returns null, or an exception is thrown, the key falls through to
				// super.onKeyDown.
				final String strUrl = wv.getUrl();
				if(strUrl!=null)
				{
					if(!strUrl.toLowerCase().contains("/m5/confirmation.aspx") && !strUrl.toLowerCase().contains("/m5/confirmation/")
							&& !strUrl.toLowerCase().contains("error.aspx") && !strUrl.toLowerCase().contains("/m5/error/") && !isFinishing()){
						new AlertDialog.Builder(PaymentActivity.this)
						.setTitle(R.string.strTitle) 
						.setMessage("Do you want to cancel the transaction?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Passes 0 as the last argument, where the nav buttons pass the
								// home view's id.
								new CancelTrans(PaymentActivity.this,strVenueCode,strTransactionId,0).execute();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Do nothing.
							}
						}).create().show();
					}
					// Reached for every non-null URL, including confirmation and error pages, so
					// the default back handling does not run while a page is shown.
					return blnReturn;
				}
			} catch (final Exception e) {
				final StringWriter writerStr = new StringWriter();
				final PrintWriter myPrinter = new PrintWriter(writerStr);
				e.printStackTrace(myPrinter);
				final String stackTraceStr = "\n Phone Details : \n\t Version :"+VERSION.RELEASE+"\n\t Device Name : "+ Build.BRAND + ":"+ Build.MODEL + "\n"+ 
						WebUtilities.getNetworkType(getApplicationContext()) + "\nApplication Details : \n\t APP_CODE = YOUR_APP_CODE \n\t Filter : - " + strDatetime +
						"\n Session Id -"+strSessionId+strVersionCode + "\nBooking Id- "+strBookingId+ "\nTransaction Id"+strTransactionId + "\n Error Details :\n\t" + writerStr.toString();
				showErrorDialog(stackTraceStr);
			}

		}
		blnReturn=super.onKeyDown(keyCode, event);
		return blnReturn;
	}
	/**
	 * Attaches one shared listener to the four nav views. The tapped view's id chooses the
	 * destination only after confirmation.
	 */
	private void setupViews(){
		final View vwHome = findViewById(R.id.vwHome);
		final View vwBkgHistory = findViewById(R.id.vwBKGHistory);
		final View vwHelp = findViewById(R.id.vwHelp);
		final View vwAbout = findViewById(R.id.vwAbout);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// After confirmation, home clears the back stack to the movie list and finishes
				// this screen. History, help and about open on top of this screen, which stays.
				// btn_Back and any other id act like home.
				if(blnConfirmation){
					Intent mainIntent;
					switch(v.getId()){
					case R.id.vwHome:
						mainIntent = new Intent(PaymentActivity.this, MovieListActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainIntent);
						finish();
						break;
					case R.id.vwBKGHistory:
						mainIntent = new Intent(PaymentActivity.this, BookingHistoryActivity.class);
						startActivity(mainIntent);
						break;
					case R.id.vwHelp:
						mainIntent = new Intent(PaymentActivity.this, HelpActivity.class);
						startActivity(mainIntent);
						break;
					case R.id.vwAbout:
						mainIntent = new Intent(PaymentActivity.this, AboutUsActivity.class);
						startActivity(mainIntent);
						break;
					case R.id.btn_Back:
						mainIntent = new Intent(PaymentActivity.this, MovieListActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainIntent);
						finish();
						break;
					default:
						mainIntent = new Intent(PaymentActivity.this, MovieListActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainIntent);
						finish();
						break;
					}
					// the transaction is already confirmed, nothing to cancel
					return;
				}
				// Before confirmation, every nav view gives the same prompt whichever one was
				// tapped, and Yes passes the home view's id to CancelTrans.
				if(!isFinishing()){
					new AlertDialog.Builder(PaymentActivity.this)
					.setTitle(R.string.strTitle) 
					.setMessage("Do you want to cancel the transaction?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new CancelTrans(PaymentActivity.this,strVenueCode,strTransactionId,vwHome.getId()).execute();
							Log.w("Home", "called-isfinishing");
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Do nothing.
						}
					}).create().show();
				}
			}
		};

		vwHome.setOnClickListener(onClickListener);
		vwBkgHistory.setOnClickListener(onClickListener);
		vwHelp.setOnClickListener(onClickListener);
		vwAbout.setOnClickListener(onClickListener);
	}

	/**
	 * Package-private and replaced on each page start. onPageFinished and onReceivedError dismiss
	 * whichever instance is current at that moment.
	 */
	Dialog m_ProgressDialog;

	/**
	 * Handles every navigation of the payment pages and acts on particular URLs when a page
	 * starts.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the URL in this same view and returns true, so WebView treats the navigation
			// as handled here.
			view.loadUrl(url);
			return true;
		}		
		@Override
		public void onReceivedSslError(WebView view,
				android.webkit.SslErrorHandler handler, android.net.http.SslError error) {

			// Any certificate error cancels that load.
			handler.cancel();
		};

		@Override
		public void onPageStarted(final WebView view, final String url, final android.graphics.Bitmap favicon) {

			try {
				Log.w("ACCPTURL", url);

				// Both branches build a new dialog that cannot be cancelled. A showing dialog is
				// dismissed first so that it is not left on screen.
				if(m_ProgressDialog.isShowing()){
					m_ProgressDialog.dismiss();
					m_ProgressDialog = new Dialog(PaymentActivity.this, android.R.style.Theme_Panel);
					m_ProgressDialog.setContentView(R.layout.progress);
					m_ProgressDialog.setCancelable(false);
				}else{
					m_ProgressDialog = new Dialog(PaymentActivity.this, android.R.style.Theme_Panel);
					m_ProgressDialog.setContentView(R.layout.progress);
					m_ProgressDialog.setCancelable(false);
				}

				// The site home page ends the payment flow: loading stops and the movie list comes
				// back with the stack above it cleared. The path test is case-insensitive.
				if(url.toLowerCase().contains("/m5/home.aspx") || url.equalsIgnoreCase("http://m.tickets.example/m5/") || url.equalsIgnoreCase("https://m.tickets.example/m5/")){
					wv.stopLoading();
					final Intent mainIntent = new Intent(PaymentActivity.this, MovieListActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					finish();
				} else if(url.equalsIgnoreCase("http://m.tickets.example") || url.equalsIgnoreCase("http://m.tickets.example/") || url.equalsIgnoreCase("https://m.tickets.example/") || url.equalsIgnoreCase("http://www.tickets.example/")){
					wv.stopLoading();
					final Intent mainIntent = new Intent(PaymentActivity.this, MovieListActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					finish();
				} else if(url.toLowerCase().contains("/m5/confirmation.aspx") || url.toLowerCase().contains("/m5/confirmation/")){
					// Confirmation is detected when the page starts loading, so the flag below turns
					// on before the page has finished. From then on the nav buttons leave without
					// offering a cancel.
					final String strBkgHistory = strBookingId+
							"|"+strMovieName +
							"|"+strVenueName+
							"|"+strDate+
							"|"+strTransactionId+"|";
					// A new history entry goes under the key "strBookingHistory" followed by the
					// current count. For example, with a count of 3 it is stored as
					// strBookingHistory3. It is written on the first start of the confirmation URL
					// only, as a redirect or reload starts it again.
					if(!blnConfirmation){
						int counter = pref.getCountOfBookingHistory();
						pref.setPreference("strBookingHistory"+counter, strBkgHistory).commit();
					}
					blnConfirmation = true;
					// The progress dialog appears only for pages that stay in the web view. The
					// two home branches never show it.
					if(!isFinishing()){
						m_ProgressDialog.show();}
					super.onPageStarted(view, url, favicon);
				} else{
					if(!isFinishing()){
						m_ProgressDialog.show();}
					super.onPageStarted(view, url, favicon);
				}

			} catch (final Exception ex) {
				// This report leaves out the session, booking and transaction lines that the other
				// two reports include.
				final StringWriter writerStr = new StringWriter();
				final PrintWriter myPrinter = new PrintWriter(writerStr);
				ex.printStackTrace(myPrinter);
				final String stackTraceStr = "\n Phone Details : \n\t Version :"+VERSION.RELEASE+"\n\t Device Name : "+ Build.BRAND + ":"+ Build.MODEL + "\n"+ 
						WebUtilities.getNetworkType(getApplicationContext()) + "\nApplication Details : \n\t APP_CODE = YOUR_APP_CODE \n\t Filter : - " + strDatetime +
						" " + strVersionCode + "\n Error Details :\n\t" + writerStr.toString();
				showErrorDialog(stackTraceStr);

			}		
		}

		/**
		 * Clears the cache after each page and hides the dialog that page start showed.
		 */
		@Override
		public void onPageFinished(final WebView view, final String url) {
			wv.clearCache(true);
			if(m_ProgressDialog.isShowing()){
				m_ProgressDialog.dismiss();
			}
			super.onPageFinished(view, url);
		}

		/**
		 * Blanks the web view, then offers Retry, which reloads the failing URL, or Cancel, which
		 * returns to the movie list and closes this screen. The URL is held in a final local so
		 * the Retry listener can read it.
		 */
		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			final String currentUrl = failingUrl;
			if(m_ProgressDialog.isShowing()){
				m_ProgressDialog.dismiss();
			}
			// Loading empty HTML replaces whatever the failed load left in the view while the
			// dialog is up.
			wv.loadData("", "text/html", "UTF-8");
			if(!isFinishing()){
				new AlertDialog.Builder(PaymentActivity.this)
				.setTitle(R.string.strTitle)
				.setMessage(getString(R.string.strConnectionError))
				.setCancelable(false)
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						wv.loadUrl(currentUrl);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						final Intent mainIntent = new Intent(PaymentActivity.this, MovieListActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainIntent);
						finish();
					}
				}).create().show();}
		}
	}
}
