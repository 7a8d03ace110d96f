/*
 * Builds a help screen of frequently asked questions at runtime. onCreate fills the helpContent
 * layout with two header bars, each followed by one inflated row per question, and stores each
 * answer string as that row's tag. The activity itself is the click listener for every row:
 * onClick reads the tag back and shows it in a full-window dialog with a close button. setupViews
 * then adjusts the shared title bar and wires the three bottom tabs to BottomTabListener. Any
 * exception while building the screen becomes a report with device, network, date and version
 * details, shown in a dialog that offers to email it and then finishes the activity.
 */
package com.bt.mrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bt.mrc.R;
import com.bt.mrc.listeners.BottomTabListener;
import com.bt.mrc.util.WebUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Implementing View.OnClickListener lets the one activity instance serve as the listener for all
 * question rows, since the rows differ only by the tag they carry.
 */
public class HelpActivity extends Activity implements android.view.View.OnClickListener {
	/**
	 * Both strings are set at the start of onCreate and read only when building the error report.
	 * If an exception is thrown before they are assigned, the report's string concatenation prints
	 * them as null.
	 */
	String strVersionCode,strDatetime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The whole setup, including super.onCreate and setContentView, sits inside one try. Any
	    // failure, such as the package lookup below throwing NameNotFoundException, ends in the
	    // error dialog instead of propagating.
	    try {
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.help_view);
	    	// versionName is read from the installed package's own PackageInfo with no flags. The
	    	// leading newline and tab match the indented layout of the report built in the catch
	    	// block.
	    	strVersionCode ="\n\tVersion : " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			Date d = new Date();
			// Date.toString formats the current time in the device's default time zone. The value
			// is captured when the screen is created, not at the moment of a failure.
			strDatetime ="\n\tDate : " + d.toString();
			LinearLayout laytParent = (LinearLayout) findViewById(R.id.helpContent);
			// One inflater is reused for every row in both sections.
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       
			// Headers are built in code rather than inflated. setTextSize(20) uses the default
			// scaled-pixel unit, while the padding values are raw pixels.
			TextView tvHeader = new TextView(this);
			tvHeader.setText("Ticket Booking");
			tvHeader.setTextSize(20);
			tvHeader.setTextColor(Color.WHITE);
			tvHeader.setGravity(Gravity.CENTER);
			tvHeader.setPadding(8, 8, 0, 8);
			tvHeader.setBackgroundColor(Color.DKGRAY);
			// Questions and answers are parallel arrays: the row at index i shows ticketBooking[i]
			// and opens ticketBookingAns[i]. Adding a question without its answer at the same
			// index pairs later rows with the wrong text. An answer array shorter than its
			// question array throws ArrayIndexOutOfBoundsException in the loop, which the catch
			// block turns into the error dialog.
			String[] ticketBooking = {
					"When does advance booking open on Starlight Theatres?",
					"Do you charge extra fees for a booking?",
					"How many tickets can I book in one transaction?",
					"Is there a telephone number where I can contact you and book my tickets?",
					"Is there a cut off time for booking tickets?",
					"Age limit for children requiring a ticket:",
					"How can I confirm whether my tickets have been booked?",
					"I booked tickets through the website but did not get the confirmation email / SMS.",
					"Will my tickets be delivered after my booking is done?",
					"Do I need to carry my Credit/ Debit card when I collect my tickets?",
					"What do I carry while collecting the tickets incase of a Net Banking Transaction.",
					"I have booked tickets on my credit card for my friends/family, but I cannot attend the show personally. How do I ensure that they will be issued tickets at the cinema without my card?",
					"How much time before the show do I have to collect my tickets?",
					"My booking number is __________. Can you check and revert if my booking is confirmed?",
					"I accidentally booked my tickets for today instead of tomorrow, can you change the tickets?",
					"Can I change my seat numbers?",
					"Can I change the show time that I have booked for?",
				    "Can we cancel or replace our tickets?"
			};
			
			String[] ticketBookingAns = {
					"The advance booking facility is directly controlled by the Cinema. Whenever the Cinema opens the show for advance booking, the show is automatically made available on Starlight Theatres.",
					"Starlight Theatres charges an Internet handling fee per ticket and service tax on the handling fee w.e.f. July 1, 2009. Plus government taxes if applicable.",
					"You are allowed a maximum of 10 tickets per transaction in each area category of the cinema screen. The maximum and minimum tickets may vary from time to time. You can get in touch with the call center at 022-00000000 to book more than 10 tickets.",
					"Apart from web bookings, we also offer a call center booking service in Mumbai. You can call 00000000 in all these cities at local call rates. This number is accessible through land lines, GSM and CDMA phones. From other cities please call us on 022 00000000",
					"The cut-off time for booking may vary from cinema to cinema as it's governed by the cinema. Its usually 1-2 hours before the show start time.",
					"Children aged 2 years and above will require a separate ticket",
					"When a booking is confirmed, an email is automatically sent to you with the booking details. If you so choose, an SMS can also be sent to your mobile phone. In the rare case that you do not receive the email or SMS. Alternately, call our helpdesk on 022-00000000 and dial 1 for assistance",
					"You can check for the booking details on the website if you are a registered user by logging on and going to your booking history. Alternately, call our helpdesk on 022-00000000 and dial 4 for assistance.",
					"No. Your tickets are confirmed and paid for, and delivery is not necessary. You can visit the cinema at any time before the show and collect your tickets from the box office. Please note that you will be required to show the credit card used and sign on the acknowledgement slip while collecting the tickets.",
					"Yes. It is necessary to carry the Credit/ Debit card used for booking when you pick the tickets from the cinema. This is to ensure that the person booking the ticket is the bonafide owner of the card.",
					"Incase of a Net Banking Transaction, kindly carry a Photo id. Proof along with the SMS confirmation or a printout of the booking confirmation page",
					"In the rare case you are not able to attend the show, please take a photocopy of the front and reverse of your card, sign the photocopied page. This can be used by your friends/family to pick up the tickets in your absence.",
					"Since the ticket is already paid for, it is available for collection at the box office at any time before the show. You can even visit the cinema 1 minute prior to the show time and collect your ticket. However, we recommend collecting the ticket 10-15 minutes earlier in case of a queue at the box office. ",
					"Check the Booking History section, which will show a list of all bookings done by you. If the booking details show up in this section, then your booking has been successful. Alternately, call our helpdesk on 022-00000000 and dial 1 for assistance or email us at. helpdesk@tickethub.example ",
					"No. It is not possible to replace or refund tickets once they have been booked.",
					"No. It is not possible to change the seat numbers of a ticket once booked.",
					"No. It is not possible to change the show time once a ticket has been booked.",
					"No. As per government regulations, once a ticket has been paid for, it is deemed sold. It cannot be replaced or cancelled."
			};
			
			// The header is added before the loop so it appears above its rows. This addView
			// overload sets the width to fill the parent and the height to wrap the text.
			laytParent.addView(tvHeader,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			// The loop is bounded by the question array alone, so the answer array must be at
			// least as long.
			for(int intCounterTicket=0;intCounterTicket<ticketBooking.length;intCounterTicket++)
			{
				// Inflating with a null root means the layout_ attributes on sr_item's root are
				// not applied, and addView then gives the row the LinearLayout's default
				// parameters. The cast assumes sr_item's root view is a TextView.
				TextView tv = (TextView) inflate.inflate(R.layout.sr_item, null);
				tv.setText(ticketBooking[intCounterTicket]);
				// the answer is kept in the tag and shown in a dialog on click
				tv.setTag(ticketBookingAns[intCounterTicket]);
				tv.setClickable(true);
				// Passing this routes every row's click to the activity's onClick below, which
				// reads the answer back from the tag.
				tv.setOnClickListener(this);
				laytParent.addView(tv);
			}

			// The payment section follows the same parallel-array rule as the ticket booking
			// section, and its 11 questions pair with 11 answers.
			String[] ticketPay = {
					"Verified By Visa ? MasterCard Secure Code",
					"How do I get this 'extra password'?",
					"What do I do after registering with VBV/MSC?",
					"Do American Express cards have a similar authentication?",
					"What if my bank does not support VBV/MSC?",
					"What are the modes of payment available to book tickets?",
					"When I enter my credit card information, the website asks for a CVV code. What is the CVV code?",
					"My booking has been rejected, but my credit card has been charged? What do I do?",
					"The refund has still not been credited in my credit card account",
					"In spite of several reminders, the refund is still not reflecting on my card.",
					"Can I book my tickets without my credit card since I don't want to disclose my credit card details?"
			};
			
			String[] ticketPayAns = {
					"The RBI has made it mandatory, from 1st August 2009 onwards, for all online transactions to have an extra level of authentication to make online shopping safer. The 'extra' level, is a password that you will have to enter after entering your credit/debit card details while making online payments. You will require this for transacting on any website in India, including TicketHub. This new technology is called VBV ? Verified by Visa or MSC ? MasterCard Secure Code.",
					"It?s simple. Log on to your bank?s website, register your card for Verified by Visa or MasterCard SecureCode and get your password. Each bank has its own process for card registration so log on to your bank?s website for details.",
					"Now, every time you book on TicketHub, after entering your card details on the payment page, you will be redirected to your bank?s website. Enter your VBV/MSC password thereafter which you will be redirected back to TicketHub for completing the booking process.",
					"For Amex cards the ?extra level of authentication? will work slightly differently. Amex uses the AVS?Address Verification System. On the payment page on TicketHub, you will be asked to enter your billing address. This will be checked against your billing address the bank has on its records. If the addresses don?t match your payment will be rejected. If you don?t remember your exact billing address, you can confirm it from your Credit Card statement.",
					"The RBI notification concerns cards issued within India only. If your card is issued outside India, your online transactions will go through even without this extra authentication step (unless your Card Issuer requires VBV/MSC authentication). If your card is issued in India and does not support VBV/MSC, we suggest you look for a new bank.Please Note: The information and explanations herein are as TicketHub?s interpretation and meant as a basic guide for TicketHub?s customers and website visitors. TicketHub will not be responsible for any direct, indirect or consequential liabilities arising out of your decision to use or act on the above or otherwise.",
					"TicketHub offers multiple payment options like Credit Card, Debit Card, Net Banking, Mobile Payments and Gift Vouchers. We will be adding new payment options in the near future.",
					"The CVV is a 3 or 4 digit code embossed or imprinted on the reverse side of Visa and MasterCard credit cards. This is an extra security measure to ensure that you have access or physical possession of the credit card itself in order to use the CVV code. ",
					"This is a very rare situation, and can occur in case of a network fluctuation at the cinema. In this case, a reverse request for the charge on your credit card will be sent by us the same day to the bank. Please be assured that if the ticket has not been successfully booked, your card payment will be reversed.",
					"As per our company policy, we send a reverse request to the bank by the end of the day. Depending on the card issuing bank, it can sometimes take upto a week for the reversal to take effect.",
					"As per our company policy, we send a reverse request to the bank by the end of the day. Depending on the card issuing bank, it can sometimes take upto a week for the reversal to take effect. If it has been longer then a week, please contact us on helpdesktickethub.example or call us on 022-00000000 and we will take this up on priority with the bank to ensure the refund is done immediately.",
					"TicketHub offers credit card and select debit card bookings and the site is completely secure. Payment can also be made through the Netbanking facility. However, if you wish to pay by cash, we suggest you contact our call center on 00000000 to book tickets."
			};
			
			// A separate header view is needed because a view can have only one parent. Adding
			// tvHeader a second time would throw IllegalStateException.
			TextView tvHeader1 = new TextView(this);
			tvHeader1.setText("Payment");
			tvHeader1.setTextSize(20);
			tvHeader1.setTextColor(Color.WHITE);
			tvHeader1.setGravity(Gravity.CENTER);
			tvHeader1.setPadding(8, 8, 0, 8);
			tvHeader1.setBackgroundColor(Color.DKGRAY);
			laytParent.addView(tvHeader1, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			// The counter name is reused from the first loop but here indexes ticketPay and
			// ticketPayAns. Rows are appended after the Payment header, so the two sections stack
			// in the order they were added.
			for(int intCounterTicket=0;intCounterTicket<ticketPay.length;intCounterTicket++)
			{
				TextView tv = (TextView) inflate.inflate(R.layout.sr_item, null);
				tv.setText(ticketPay[intCounterTicket]);
				tv.setTag(ticketPayAns[intCounterTicket]);
				tv.setClickable(true);
				tv.setOnClickListener(this);
				laytParent.addView(tv);
			}
			
	    	// setupViews runs after both sections exist. It only touches the title bar and tab
	    	// views, so a failure there still reaches the catch block, with the question rows
	    	// already added.
	    	setupViews();
	    }
	    catch (Exception e) {
	    	// The stack trace is rendered into a string through a PrintWriter over a StringWriter,
	    	// so it can be embedded in both the dialog text and the email body.
	    	StringWriter writerStr = new StringWriter();
	        PrintWriter myPrinter = new PrintWriter(writerStr);
	        e.printStackTrace(myPrinter);
			// The report joins the OS release, brand and model, the network description from
			// WebUtilities, the fixed application code, the date and version captured at the top
			// of onCreate, and the stack trace. For example, a failure in getPackageInfo leaves
			// both strDatetime and strVersionCode unset, so those parts read null.
			String stackTraceStr ="\n Phone Details : \n\t Version :" + Build.VERSION.RELEASE + "\n\t Device Name : " + Build.BRAND + ":" + Build.MODEL + "\n" + WebUtilities.getNetworkType(getApplicationContext()) +"\nApplication Details : \n\t APP_CODE = MOBAND \n\t Filter : - " + strDatetime + " " + strVersionCode + "\n Error Details :\n\t" + writerStr.toString();
			showErrorDialog(stackTraceStr);
	    }
	}
	
	/**
	 * Shows the report in a dialog that cannot be cancelled and has only one button. Pressing that
	 * button sends the report and closes this activity, and it is the only way out of the dialog.
	 */
	void showErrorDialog(String errorMessage) {
		// A final local copy is captured by the anonymous listener below, which reads it only when
		// the button is pressed.
		final String body = errorMessage;
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.strTitle))
		.setCancelable(false)
		.setMessage(errorMessage)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Send this Report", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  // ACTION_SEND with a text/plain type offers the report to any app that handles plain
			  // text. The recipient, subject and body travel as the standard EXTRA_EMAIL,
			  // EXTRA_SUBJECT and EXTRA_TEXT extras.
			  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			  emailIntent.setType("text/plain");
			  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "moberror@tickethub.example"});
			  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Starlight Theatres-Error Log");
			  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			  // The chooser lets the user pick the sending app. finish then closes the help screen
			  // right after starting it, whether or not the report is actually sent.
			  startActivity(Intent.createChooser(emailIntent, "Send Error..."));
			  finish();
		  }
		}).show();
	};

	@Override
	protected void onDestroy() {
		// Only defers to the framework; nothing created in onCreate or onClick is released here.
		super.onDestroy();
	}
	
	/**
	 * Configures the title bar and bottom tabs that help_view provides. The title image is shown,
	 * while the text label, the lytRegion view and the back button are hidden.
	 */
	private void setupViews(){
		ImageView titleImage=(ImageView)findViewById(R.id.title_image);
		TextView titleText=(TextView)findViewById(R.id.title_label);
		View vwProceed = findViewById(R.id.lytRegion);
		Button btnBack = (Button)findViewById(R.id.btn_Back);
		
		titleImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		vwProceed.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		
		View vwHome = findViewById(R.id.vwHome);
		View vwBkgHistory = findViewById(R.id.vwBKGHistory);
		View vwAbout = findViewById(R.id.vwAbout);

		// Each tab receives its own BottomTabListener instance constructed with this activity, so
		// tab clicks never reach the activity's onClick.
		vwHome.setOnClickListener(new BottomTabListener(this));
		vwAbout.setOnClickListener(new BottomTabListener(this));
		vwBkgHistory.setOnClickListener(new BottomTabListener(this));
	}

	@Override
	public void onClick(View v) {
		// A new dialog is built on every click, so opening several questions in turn creates a
		// fresh dialog each time. Theme_Black_NoTitleBar is a window theme rather than a dialog
		// theme, giving a black background with no title bar.
		final Dialog m_ProgressDialog = new Dialog(HelpActivity.this, android.R.style.Theme_Black_NoTitleBar);
		m_ProgressDialog.setContentView(R.layout.help_dialog);
		TextView tv = (TextView) m_ProgressDialog.findViewById(R.id.txthelpText);
		// Padding is in raw pixels, indenting the answer 40 on the left and 5 on the other sides.
		// The transparent background lets the dialog's theme show through.
		tv.setPadding(40, 5, 5, 5);
		tv.setBackgroundColor(Color.TRANSPARENT);
		Button bt = (Button) m_ProgressDialog.findViewById(R.id.help_close_button);
		// The close button dismisses the same dialog instance, which is captured as final by the
		// inner listener.
		bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_ProgressDialog.dismiss();
			}
		});
		
		// Only the question rows register this activity as their listener, so the tag here is the
		// answer String set in onCreate.
		tv.setText((CharSequence)v.getTag());
	
		// Because it is cancelable, the dialog also closes on the back key, not only through the
		// close button.
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.show();
	}
	
}
