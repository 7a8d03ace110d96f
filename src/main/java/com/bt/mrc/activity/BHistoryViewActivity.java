/*
 * Shows, in a WebView, the page at the address passed in the crickURL extra, and keeps every
 * followed link inside the same view. MyWebViewClient checks each page start: a home address sends
 * the user to MovieListActivity and ends this screen, and any other address shows a progress panel
 * that onPageFinished or onReceivedError closes. A load error blanks the page and offers Retry or
 * Cancel, and JavaScript alerts are shown as native dialogs. An exception in onCreate becomes an
 * emailed error report through showErrorDialog.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.bt.mrc.R;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class BHistoryViewActivity extends Activity
{	
	/**
	 * m_ProgressDialog holds the panel of the page that is loading. It is replaced on each
	 * non-home page start and dismissed when a page finishes or fails.
	 */
	Dialog m_ProgressDialog;private WebView wv;
	private String strUrl;String strVersionCode,strDatetime;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.payment_view);
																					//Version Code Added
			strVersionCode="\n\tVersion : "+this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
																					//Date added
			Date d=new Date();
			strDatetime="\n\tDate : "+d.toString();
			
			// The URL comes only from the launching intent. It is read before setupViews and used
			// once, at the end of onCreate.
			strUrl=getIntent().getStringExtra("crickURL");
			setupViews();					
	        wv = (WebView) findViewById(R.id.webView1);	              
	        wv.setBackgroundColor(Color.BLACK);
	        wv.getSettings().setSupportZoom(false);
			wv.getSettings().setJavaScriptEnabled(true);
			// Caching is switched off, and history and cache are cleared before the first load, so
			// the page is fetched fresh. onPageFinished clears the cache again after every page.
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.clearHistory();
			wv.clearCache(true);
			wv.setWebViewClient(new MyWebViewClient());			
			wv.setWebChromeClient(new WebChromeClient() 
			{
				// Returning true tells the WebView that the alert is handled here, and the
				// script's alert call completes once result.confirm runs from the OK button. No
				// dialog is built if the activity is already finishing.
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
				{		
									
					if (!BHistoryViewActivity.this.isFinishing()) 
					{
		            new AlertDialog.Builder(BHistoryViewActivity.this)
		                    .setTitle(getString(R.string.strTitle))
		                    .setMessage(message)
		                    .setPositiveButton(android.R.string.ok,
		                            new DialogInterface.OnClickListener() 
		                    			{
												public void onClick(DialogInterface dialog,int which) 
												{
													result.confirm();
												}
		            					})
		                    .setCancelable(false)
		                    .create()
		                    .show();
					}	
		            return true;
		        };
			});						
			wv.loadUrl(strUrl);
		}catch(Exception e)
		{    
			StringWriter writerStr = new StringWriter();
		    PrintWriter myPrinter = new PrintWriter(writerStr);
		    e.printStackTrace(myPrinter);
		    // If getPackageInfo fails, strDatetime and strVersionCode are still null and print as
		    // null in the report.
		    String stackTraceStr="\n Phone Details : " +
			                      "\n\t Version :" + Build.VERSION.RELEASE +
			                      "\n\t Device Name : " + Build.BRAND+":"+Build.MODEL +
			                      "\n" + WebUtilities.getNetworkType(getApplicationContext()) +
			                      "\nApplication Details : "+
			                      "\n\t APP_CODE = MOBAND \n" +
			                      "\t Filter : - "+strDatetime+" "+strVersionCode+"\n Error Details :\n\t"+writerStr.toString();
			
			showErrorDialog(stackTraceStr);
		}	
    }
    
    /**
     * Back returns to BookingHistoryActivity, the one beneath if there is one, and ends this
     * screen. The key is still passed on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {        	
            Intent intBkHistory=new Intent(this,BookingHistoryActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
            // BookingHistoryActivity in the task, so no second copy is stacked on top.
            intBkHistory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intBkHistory);
            finish();       	
        }        
        return super.onKeyDown(keyCode, event);
    }
	/*********************************************************************************************
	 * Function			: setupViews
	 * Description		: This function sets up the title bar, the back button and the bottom
	 * 					  tabs of this activity.
	 * Return			: void
	 *********************************************************************************************/
	private void setupViews() 
	{
		findViewById(R.id.lytRegion).setVisibility(View.GONE);
		ImageView titleImage = (ImageView)findViewById(R.id.title_image);
		titleImage.setVisibility(View.VISIBLE);
		Button btnBack = (Button)findViewById(R.id.btn_Back);
		// The on-screen back button only finishes this screen, unlike the hardware Back key, which
		// explicitly opens BookingHistoryActivity.
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				finish();
			}
		});
		View vwHome = findViewById(R.id.vwHome);
		View vwHelp = findViewById(R.id.vwHelp);	
		View vwAbout = findViewById(R.id.vwAbout);
		// Home also just finishes this screen, instead of going through BottomTabListener like the
		// help and about tabs.
		vwHome.setOnClickListener(new View.OnClickListener() 
		{					
					public void onClick(View v)
					{
						finish();
					}					
		});
		vwHelp.setOnClickListener(new BottomTabListener(BHistoryViewActivity.this));
		vwAbout.setOnClickListener(new BottomTabListener(BHistoryViewActivity.this));
	}
	
	@Override
    protected void onDestroy()
    {    	
 		super.onDestroy();
    }
    class MyWebViewClient extends WebViewClient 
    {
		@Override
	    
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        // Every link is loaded in this same WebView and true is returned, so no link is passed
	        // to another app.
	        view.loadUrl(url);
	        return true;
	    }
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{			
			// Four fixed home addresses compared ignoring case, or any URL containing home.aspx,
			// send the user to MovieListActivity with clear top and close this screen. For
			// example, a URL ending in /Home.aspx?id=1 lowercases to a match.
			if(url.equalsIgnoreCase("http://in.tickets.example") ||
					url.equalsIgnoreCase("http://in.tickets.example/") || 
					url.equalsIgnoreCase("https://in.tickets.example/") || 
					url.equalsIgnoreCase("http://www.tickets.example/"))
			{				
				Intent intent = new Intent(BHistoryViewActivity.this,MovieListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();				
			}
			else if(url.toLowerCase().contains("home.aspx")){
				Intent intent = new Intent(BHistoryViewActivity.this,MovieListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else
			{
				// A new progress panel is built for every page start, after the one of a page still
				// loading is closed. It is cancelable so the user can dismiss it with Back.
				if(m_ProgressDialog != null && m_ProgressDialog.isShowing())
					m_ProgressDialog.dismiss();
				m_ProgressDialog = new Dialog(BHistoryViewActivity.this, android.R.style.Theme_Panel);
				m_ProgressDialog.setContentView(R.layout.progress);
				m_ProgressDialog.setCancelable(true);				
				if (!BHistoryViewActivity.this.isFinishing())
				{
					m_ProgressDialog.show();
				}
				// super.onPageStarted is called only on this branch; the home branches return
				// without it.
				super.onPageStarted(view, url, favicon);
			}			
		} 
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Every finished URL is logged at warning level under the tag URL.
			Log.w("URL",url);			
			// A home address starts no dialog, so there may be none to dismiss.
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing())
				m_ProgressDialog.dismiss();			
			wv.clearCache(true);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				final String failingUrl)
		{
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing())
				m_ProgressDialog.dismiss();
			// Loading empty HTML replaces whatever the WebView was showing before the dialog
			// appears.
			wv.loadData("", "text/html", "UTF-8");
			new AlertDialog.Builder(BHistoryViewActivity.this)
					.setTitle(R.string.strTitle)
					.setMessage(R.string.strConnectionError)
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Retry reloads the failing address. That load passes through
									// onPageStarted again, so a non-home address gets a new
									// progress panel.
									wv.loadUrl(failingUrl);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// Cancel simply ends this screen.
									finish();
								}
							}).create().show();
		}
    }  	
    
    /*************************************************************************************************
	* Funtion Name      : showErrorDialog
	* Description       : This function displays AlertDialog in case of any runtime exceptions
	* Param             : String error Message
	* Return            : void 
	*************************************************************************************************/
	void showErrorDialog(final String errorMessage)
	{
		// Works like the about screen's report dialog but uses a different mail subject: the
		// dialog cannot be cancelled, and sending ends this activity.
		final String body=errorMessage;
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.strTitle))
		.setCancelable(false)
		.setMessage(errorMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Send this Report", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    emailIntent.setType("text/plain");
			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "moberror@tickets.example" });
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Cinema App-Error Log");
			    emailIntent.putExtra(Intent.EXTRA_TEXT,body);
			    startActivity(Intent.createChooser(emailIntent, "Send Error..."));
			    finish();
			}
		})	
	    .show();
	}
}
