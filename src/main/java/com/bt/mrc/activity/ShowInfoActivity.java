/*
 * Shows a summary of a pending booking and lets the user go on to payment or cancel the
 * transaction. onCreate reads the raw result and the booking, transaction, venue, event and
 * session ids from the intent. It parses the "strData" section with SeatlayoutParser and fills
 * nine summary fields from keys such as EVENTNAME, SEATINFO and TOTALAMT. The proceed view opens
 * PaymentActivity with the ids and the displayed venue, movie and date. Back, the Cancel button
 * and the Home tab each ask for confirmation before running CancelTrans with the venue code and
 * transaction id. An exception in onCreate becomes a report with device, region, event, booking
 * and raw-result details, shown by showErrorDialog with an option to email it.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.contentLoaders.CancelTrans;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.SeatlayoutParser;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class ShowInfoActivity extends Activity
{
	
	/**
	 * Raw booking response from the "Result" extra; besides being parsed, it is appended to the
	 * end of the crash report.
	 */
	private String strResult;
	private String strTransactionId;
	private String strBookingId;
	private String strVenueCode;
	private String strVersionCode;
	private String strDatetime;
	private Preferences pref;
	private String strEventCode;
	private String strMovieName;
	private String strVenueName;
	private String strDate;
	private String strSessionId;
	/**
	 * Holds "code - name" for the current area. For an MT event with subregion code A and name B
	 * it becomes "A - B"; for other types it uses the region code and name instead.
	 */
	private String strRegionDetails;
	
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try{
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.showinfo_view);
    		
    		// Captured before anything else that can throw, so the crash report can always include
    		// version and time.
    		strVersionCode = "\n\tVersion : "+ this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Date d = new Date();
			strDatetime = "\n\tDate : "+d.toString();
			
    		// The views are wired before the intent is read, which works because the listeners
    		// read the id fields only when clicked.
    		setupViews();
    		
            pref = new Preferences(this);
            strResult=getIntent().getStringExtra("Result"); 
            strTransactionId=getIntent().getStringExtra("TransactionId"); 
            strBookingId = getIntent().getStringExtra("BookingId");
            strVenueCode = getIntent().getStringExtra("VenueCode");
            strEventCode = getIntent().getStringExtra("EventCode");
            strSessionId = getIntent().getStringExtra("SessionId");
            
            strRegionDetails= pref.getStrEventType().equalsIgnoreCase("MT") ?pref.getStrSubRegionCode()+" - "+ pref.getStrSubRegionName(): pref.getStrRegionCode() +" - " + pref.getStrRegionName();
            
            // The parser is built over the whole response, then parseStrData parses the nested
            // "strData" value that getStrDataResult later reads by key.
            SeatlayoutParser parser=new SeatlayoutParser(strResult);
    		parser.parseStrData(parser.getResults("strData"));
    			
            TextView txtEvent = (TextView)findViewById(R.id.txtEvent);
            TextView txtCinema = (TextView)findViewById(R.id.txtCinema);
            TextView txtDate = (TextView)findViewById(R.id.txtDate);
            TextView txtTime = (TextView)findViewById(R.id.txtTime);
            TextView txtQuantity = (TextView)findViewById(R.id.txtQuantity);
            TextView txtSeatInfo = (TextView)findViewById(R.id.txtSeatInfo);
            TextView txtTicketAmount = (TextView)findViewById(R.id.txtTicketAmount);
            TextView txtConCharges = (TextView)findViewById(R.id.txtConvCharges);
            TextView txtTotalAmount = (TextView)findViewById(R.id.txtTotalAmount);
            
            
            txtEvent.setText(parser.getStrDataResult("EVENTNAME"));
            txtCinema.setText(parser.getStrDataResult("VENUENAME"));
            txtDate.setText(parser.getStrDataResult("SHOWDATE"));
            txtTime.setText(parser.getStrDataResult("SHOWTIME"));
            txtQuantity.setText(parser.getStrDataResult("QTY"));
            txtSeatInfo.setText(parser.getStrDataResult("SEATINFO"));
            txtTicketAmount.setText(parser.getStrDataResult("TICKETSAMT"));
            txtConCharges.setText(parser.getStrDataResult("BOOKINGFEE"));
            txtTotalAmount.setText(parser.getStrDataResult("TOTALAMT"));
             
            // These are read back from the TextViews so the payment screen receives exactly the
            // text shown in the summary.
            strVenueName = txtCinema.getText().toString();
            strMovieName = txtEvent.getText().toString();
            strDate = txtDate.getText().toString();
            
            
    	}
    	catch (Exception e) {
    		StringWriter writerStr = new StringWriter();
            PrintWriter myPrinter = new PrintWriter(writerStr);
            e.printStackTrace(myPrinter);
            String stackTraceStr = "\n Phone Details : \n\t Version :"+Build.VERSION.RELEASE+"\n\t Device Name : "+Build.BRAND+":"+Build.MODEL+
								   "\n"+WebUtilities.getNetworkType(getApplicationContext())+"\nApplication Details : \n\t APP_CODE = ANDMRZ \n\t Filter : " +
									"- " +strDatetime +" "+strVersionCode+"\nRegion Details : " + strRegionDetails + "\n Event Info : \n\t EventCode - "+
									strEventCode+"\nVenue Code - "+strVenueCode+"\n Session Id - "+strSessionId+"\nBooking Id- " +strBookingId+
									"\nTransaction Id"+strTransactionId+"\nError Details :\n\t"+writerStr.toString() +"\nShowInfo- "+ strResult;
						    
			showErrorDialog(stackTraceStr);
        }
    }
    
    

    @Override
    protected void onDestroy()
    {

		super.onDestroy();
    }
    
    /**
     * The dialog cannot be cancelled, and its single button offers the report through a share
     * chooser and then closes this screen.
     */
    void showErrorDialog(String errorMessage)  {
    	 final String body = errorMessage ;
    	new AlertDialog.Builder(ShowInfoActivity.this)
    	.setTitle(getString(R.string.strTitle))
		.setCancelable(false)
		.setMessage(errorMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Send this Report", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				 emailIntent.setType("text/plain");  
				 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"errorlog@support.example"});
				 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Movie Tickets-Error Log");
				 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				 startActivity(Intent.createChooser(emailIntent, "Send Error..."));
				 ShowInfoActivity.this.finish();
			}
		}).show();
    }
    
    
    
    /**
     * Back is always consumed here: it opens a confirmation, and Yes cancels the transaction, which
     * then closes this screen.
     */
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Only Back is handled here; every other key falls through to the default Activity
		// handling.
		boolean bProcess = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			bProcess = true;
			
			
				
				new AlertDialog.Builder(ShowInfoActivity.this).setTitle(R.string.strTitle).setMessage("Do you want to cancel the transaction?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// CancelTrans gets the venue code, the transaction id and the Back
						// button's id; it runs only after Yes, while No just closes the dialog.
						new CancelTrans(ShowInfoActivity.this, strVenueCode, strTransactionId, R.id.btn_Back).execute();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						
					}
				}).create().show();
			
			
		}

		if (!bProcess)
			return super.onKeyDown(keyCode, event);
		else
			return bProcess;
	}
    
    private void setupViews()
    {
    	
    	   
    	   ImageView titleImage = (ImageView) findViewById(R.id.title_image);
           TextView titleText = (TextView) findViewById(R.id.title_label);
           TextView txtProceed = (TextView) findViewById(R.id.txtRegion);                       
           Button btnCancel = (Button) findViewById(R.id.btn_Back);
           
           
        
           // The shared title bar is repurposed: the image is shown instead of the title text, and
           // the region label becomes the proceed control.
           titleImage.setVisibility(View.VISIBLE);
           txtProceed.setVisibility(View.VISIBLE);
           titleText.setVisibility(View.GONE);
           btnCancel.setVisibility(View.VISIBLE);
           
           // The shared Back button is restyled as Cancel; its click handler below asks as Back does.
           btnCancel.setBackgroundResource(R.drawable.blue_button);
    	   btnCancel.setText("Cancel");
    	   txtProceed.setBackgroundResource(R.drawable.proceed);

    	   
    	   
           
           // Proceed starts PaymentActivity without closing this screen, passing the booking,
           // transaction, venue and session ids with the displayed names and date.
           txtProceed.setOnClickListener(new View.OnClickListener()
           {
               public void onClick(View v)
               {

                   Intent intent=new Intent(ShowInfoActivity.this,PaymentActivity.class);
   					intent.putExtra("BookingId", strBookingId);
   					intent.putExtra("TransactionId", strTransactionId);
   					intent.putExtra("VenueCode", strVenueCode);
   					intent.putExtra("VenueName", strVenueName);
   					intent.putExtra("MovieName", strMovieName);
   					intent.putExtra("SessionId", strSessionId);
   					intent.putExtra("Date", strDate);
   					startActivity(intent);
   				
               }
           });

           
          
    	   btnCancel.setOnClickListener(new View.OnClickListener()
           {
               public void onClick(View v)
               {
            	   // A synthetic Back key-down event sends the Cancel button through the same
            	   // confirm-then-CancelTrans path as the hardware Back key.
            	   onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
               }
           });
    	   
    	   View vwHome = findViewById(R.id.vwHome);
    	   View vwBkgHistory = findViewById(R.id.vwBKGHistory);
    	   View vwHelp = findViewById(R.id.vwHelp);
    	   View vwAbout = findViewById(R.id.vwAbout);
    	   
    	   // Home asks for confirmation instead of using BottomTabListener; Yes cancels the
    	   // transaction and goes to the movie list.
    	   vwHome.setOnClickListener(new View.OnClickListener() {
			@Override
    		   public void onClick(View v) {
			   new AlertDialog.Builder(ShowInfoActivity.this).setTitle(R.string.strTitle).setMessage("Do you want to cancel the transaction?")
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener()
		       {
		               public void onClick(DialogInterface dialog, int whichButton)
		               {
		              	// v is the Home tab, so CancelTrans receives the Home view's id here,
		              	// where the Back path passes the Back button's id.
		              	new CancelTrans(ShowInfoActivity.this, strVenueCode, strTransactionId, v.getId()).execute();
		               }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener()
		       {
		               public void onClick(DialogInterface dialog, int whichButton)
		               {
		              	
		               }
		       }).create().show();
		}
		});
    	   // History and Help use BottomTabListener directly, with no confirmation and no call to
    	   // CancelTrans.
    	   vwBkgHistory.setOnClickListener(new BottomTabListener());
    	   vwHelp.setOnClickListener(new BottomTabListener());
    	   vwAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// About opens AboutUsActivity on top of this screen without cancelling the
				// transaction.
				Intent itAbout = new Intent(ShowInfoActivity.this, AboutUsActivity.class);
				startActivity(itAbout);
				
			}
		});
                         
    }
}
