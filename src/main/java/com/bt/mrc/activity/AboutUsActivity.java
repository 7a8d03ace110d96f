/*
 * Shows the about screen with a feedback button that opens an email chooser, and wires three
 * bottom tabs to BottomTabListener. onCreate reads the package version name and the current date
 * before building the views, so both can go into the error report if setup throws. Any exception
 * in onCreate is turned into a text report of device, network, application and stack trace
 * details. That report is handed to showErrorDialog, whose only button emails it and then ends the
 * activity.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class AboutUsActivity extends Activity
{
	/**
	 * Both fields start as null and stay null if getPackageInfo throws. The report then shows the
	 * word null for them, because Java string concatenation prints null references that way.
	 */
	String strVersionCode,strDatetime;
	final String strAppCode="ANDMRZ";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.aboutus_view);
																					//Set Version
			strVersionCode=this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
																					//set date
			Date d=new Date();
			strDatetime=d.toString();
			
			// setupViews runs last, after both fields are set, so a failure raised from there
			// still carries the version and date in the report.
			setupViews();
		}catch(Exception e)
		{
			StringWriter writerStr = new StringWriter();
		    PrintWriter myPrinter = new PrintWriter(writerStr);
		    e.printStackTrace(myPrinter);
		    String stackTraceStr="\n Phone Details : " +
			                      "\n\t Version :" + Build.VERSION.RELEASE +
			                      "\n\t Device Name : " + Build.BRAND+":"+Build.MODEL +
			                      "\n" + WebUtilities.getNetworkType(getApplicationContext()) +
			                      "\nApplication Details : "+
			                      "\n\t APP_CODE = "+ strAppCode +
			                      "\n\t Filter : - " + 
			                      "\n\t Date :" +strDatetime + "" +
			                      "\n\t Version : " + strVersionCode +	
			                      "\n Error Details :\n\t"+writerStr.toString();
			showErrorDialog(stackTraceStr);
		}
	}
	
	private void setupViews()
	{	
		ImageView titleImage = (ImageView)findViewById(R.id.title_image);
		TextView titleText = (TextView)findViewById(R.id.title_label);
		Button btnBack = (Button)findViewById(R.id.btn_Back);		
		// The view with id txtRegion is reused as the feedback button: it is made clickable, given
		// the feedback label and given the blue button background.
		TextView txtProceed = (TextView) findViewById(R.id.txtRegion);
		
		titleImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);			
		txtProceed.setClickable(true);			
		txtProceed.setText(R.string.strFeedback);			
		txtProceed.setBackgroundResource(R.drawable.blue_button);		
		
		txtProceed.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    emailIntent.setType("text/html");
			    // The subject carries the Android release, brand, model, network type and app
			    // version, so each feedback mail is tagged with the sender's setup. The type is
			    // text/html, although no body text is set.
			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "techdesk@tickets.example"});			    
			    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cinema App-Android-Feedback-[Android-" + Build.VERSION.RELEASE + "," + Build.BRAND + " - "
			    		+ Build.MODEL + "," + WebUtilities.getNetworkType(getApplicationContext())
			    		+ ", Version :" + strVersionCode + "]");
			    startActivity(Intent.createChooser(emailIntent, "Send Feedback..."));
			}
		});		
		View vwHome = findViewById(R.id.vwHome);
		View vwBkgHistory = findViewById(R.id.vwBKGHistory);
		View vwHelp = findViewById(R.id.vwHelp);						
		// Each of the three tabs gets its own BottomTabListener instance bound to this activity.
		vwHome.setOnClickListener(new BottomTabListener(AboutUsActivity.this));
		vwBkgHistory.setOnClickListener(new BottomTabListener(AboutUsActivity.this));
		vwHelp.setOnClickListener(new BottomTabListener(AboutUsActivity.this));
	}
	/*************************************************************************************************
	* Funtion Name      : showErrorDialog
	* Description       : This function displays AlertDialog in case of any runtime exceptions
	* Param             : String error Message
	* Return            : void 
	*************************************************************************************************/
	void showErrorDialog(final String errorMessage)
	{
		// The dialog cannot be cancelled, so Back does not close it. The send button is the only
		// way out, and it finishes the activity after starting the chooser.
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
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Cinema App-Android-Error Log");
			    emailIntent.putExtra(Intent.EXTRA_TEXT,body);
			    startActivity(Intent.createChooser(emailIntent, "Send Error..."));
			    finish();
			}
		})	
	    .show();
	}
	
}
