/*
 * Drives the app's activities end to end under Robolectric, walking the screens as a user would:
 * choosing a city, listing movies, picking dates, venues, sessions, categories and seats, then
 * paying, and also booking history, help, about, cancelling and tab navigation. Every test goes
 * against the service that StandIn starts, and the statically imported Steps helpers carry the
 * shared moves between screens. StandIn.await spins the main looper until loads that run in
 * AsyncTasks have landed. Several tests hold or cancel transactions on that one service, so its
 * state carries from test to test within a run.
 */
package com.bt.mrc;

import static com.bt.mrc.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bt.mrc.activity.*;
import com.bt.mrc.model.Seat;
import com.bt.mrc.provider.EventAdapter;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One test for each thing a user does with the app, each run against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * This runs before every test, but StandIn.start returns at once after its first call in the
	 * JVM, so all tests share one service process and the seats held on it.
	 */
	@Before
	public void service() throws Exception {
		StandIn.start();
	}

	/**
	 * Reads the text of the TextView with this id under the given view; the cast fails if the id
	 * names another kind of view.
	 */
	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void chooseCity() throws Exception {
		// The launcher opens on the city list, which holds three cities from the service's
		// catalogue.
		SubRegionListActivity launcher = launch();
		assertEquals(3, launcher.getListAdapter().getCount());
		((EditText) launcher.findViewById(R.id.edittext1)).setText("pu");
		// The filtered count changes only after the looper has run, so the check waits until a
		// single row remains instead of reading the adapter at once.
		StandIn.await(() -> launcher.getListAdapter().getCount() == 1);
		assertEquals("Pune", launcher.getListAdapter().getItem(0).toString());

		// Tapping Pune stores its code in preferences and opens the movie list for that city,
		// where one event is playing.
		tap(launcher.getListView(), 0);
		MovieListActivity movies = next(launcher, MovieListActivity.class);
		assertEquals("PUN", new Preferences(launcher).getStrSubRegionCode());
		assertEquals(1, movies.getListAdapter().getCount());
		assertEquals("Monsoon Days", movies.getListAdapter().getItem(0).toString());
	}

	@Test
	public void movieList() throws Exception {
		// Once Mumbai has been chosen, that screen is finished, so only the list started below is
		// live.
		chooseMumbai().finish();
		// The Home tab opens the list with nothing handed in: it fetches a token and the events.
		MovieListActivity movies = Robolectric.setupActivity(MovieListActivity.class);
		// The list adapter stays null until the token and event load has finished.
		StandIn.await(() -> movies.getListAdapter() != null);
		assertEquals(2, movies.getListAdapter().getCount());
		// The region bar shows the stored city's name.
		assertEquals("Mumbai", text(movies.getWindow().getDecorView(), R.id.txtRegion));

		((EditText) movies.findViewById(R.id.txtSearch)).setText("comedy");
		// The search box filters the list by genre text as well as by title.
		StandIn.await(() -> movies.getListAdapter().getCount() == 1);
		assertEquals("Laugh Riot", movies.getListAdapter().getItem(0).toString());

		// A row that hid an event's empty genre shows the genre of the next event it is reused for.
		EventAdapter rows = new EventAdapter(movies, R.layout.movie_item, new DataUtilities(
				"~Event[EventCode|EventTitle|Genre|Language|Length|Actors|ImageCode]\nE1|Short|-|Hindi|1h|A|E1\nE2|Long|Drama|Hindi|2h|B|E2\n").getEventItems());
		// The first event's genre is '-', which the adapter hides; passing that same row back as
		// the convertView for the second event must make the genre visible again, or reused rows
		// would keep it hidden.
		View row = rows.getView(0, null, movies.getListView());
		assertEquals(View.GONE, row.findViewById(R.id.txtGenre).getVisibility());
		assertEquals(View.VISIBLE, rows.getView(1, row, movies.getListView()).findViewById(R.id.txtGenre).getVisibility());

		// The region bar leads back to the city list, which lists the same three cities.
		movies.findViewById(R.id.lytRegion).performClick();
		assertEquals(3, next(movies, SubRegionListActivity.class).getListAdapter().getCount());
	}

	@Test
	public void showTimes() throws Exception {
		// Index 0 of Mumbai's movies opens show times for The Long Night.
		ShowtimesActivity showtimes = chooseMovie(chooseMumbai(), 0);
		View screen = showtimes.getWindow().getDecorView();
		assertEquals("The Long Night - English", text(screen, R.id.txtEventtitle));
		// The date line appends a tab and a change-date prompt to the display date.
		assertEquals("Sat, 12 Dec\t (Change date)", text(screen, R.id.txtDate));
		ListView venues = showtimes.findViewById(R.id.timelist);
		assertEquals(2, venues.getAdapter().getCount());
		View galaxy = venues.getAdapter().getView(0, null, venues);
		assertEquals("Galaxy Cinema", text(galaxy, R.id.txtTitle));
		// A venue's times are joined by six spaces on one line.
		assertEquals("07:30 PM      10:15 PM", text(galaxy, R.id.txtTimes));

		// The more-info button reveals the hidden panel that holds the event's genre and other
		// details.
		showtimes.findViewById(R.id.imgMoreinfo).performClick();
		assertEquals(View.VISIBLE, showtimes.findViewById(R.id.moreInfo).getVisibility());
		assertEquals("Genre: Drama", text(screen, R.id.txtGenre));
	}

	@Test
	public void pickDate() throws Exception {
		ShowtimesActivity showtimes = chooseMovie(chooseMumbai(), 0);
		// The date bar opens the list of show dates for this event, two of them here.
		showtimes.findViewById(R.id.lytDate).performClick();
		ShowDatesActivity dates = next(showtimes, ShowDatesActivity.class);
		ListView list = dates.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		// Choosing the second date restarts show times with that date's code passed as
		// strDateCode.
		tap(list, 1);
		ShowtimesActivity sunday = next(dates, ShowtimesActivity.class);
		assertEquals("20261213", sunday.getIntent().getStringExtra("strDateCode"));
		ListView venues = sunday.findViewById(R.id.timelist);
		// On that date only one venue plays the movie, and only once.
		assertEquals(1, venues.getAdapter().getCount());
		assertEquals("04:00 PM", text(venues.getAdapter().getView(0, null, venues), R.id.txtTimes));
	}

	@Test
	public void venueTimes() throws Exception {
		ShowtimesActivity showtimes = chooseMovie(chooseMumbai(), 0);
		// Galaxy has no notice, so choosing it goes straight to its sessions.
		VenueTimesActivity galaxy = chooseVenue(showtimes, 0);
		assertEquals("Galaxy Cinema", text(galaxy.getWindow().getDecorView(), R.id.txtVenuetitle));
		ListView sessions = galaxy.findViewById(R.id.venue_timelist);
		assertEquals(2, sessions.getAdapter().getCount());
		// The second session row is the late show.
		assertEquals("10:15 PM", text(sessions.getAdapter().getView(1, null, sessions), R.id.sr_text));

		// Starlight has a notice: it is asked first, and OK loads the times.
		tap((ListView) showtimes.findViewById(R.id.timelist), 1);
		AlertDialog notice = dialog();
		assertEquals("Parking is closed for repairs this week.", message(notice).toString());
		// Only OK on the notice starts the sessions screen, and it carries the venue's name there.
		answer(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Starlight Multiplex", next(showtimes, VenueTimesActivity.class).getIntent().getStringExtra("strVenueName"));
	}

	@Test
	public void categories() throws Exception {
		// Galaxy's first session is the one with a seat map, which the seats and cancel tests also
		// use.
		CategoryActivity categories = chooseGalaxySession(0);
		// The header shows the per-booking ticket limit.
		assertEquals("Select Category (Max.6 tickets)", text(categories.getWindow().getDecorView(), R.id.txtCategoryMessage));
		// Three plus presses on the Silver row and then one minus leave two tickets.
		press(categories, 1, R.id.btnPlus, 3);
		press(categories, 1, R.id.btnMinus, 1);
		View silver = ((ViewGroup) categories.findViewById(R.id.lytCategories)).getChildAt(1);
		assertEquals("2", text(silver, R.id.txtSeatCount));

		// txtRegion acts as Proceed here; for a session with a seat map it opens the seat layout.
		categories.findViewById(R.id.txtRegion).performClick();
		SeatLayoutActivity seats = next(categories, SeatLayoutActivity.class);
		assertEquals(2, seats.getIntent().getIntExtra("TotalSeats", 0));
		// Result has one entry per category, fields split by ':' and categories by '|', and a
		// double bar before the seat rows; the chosen Silver is flagged Y with count 2, and Gold N
		// with 0.
		assertTrue(seats.getIntent().getStringExtra("Result").startsWith("Gold:A:GOLD:1:N:0|Silver:B:SILVER:2:Y:2||"));
	}

	/** The seat views of a category on the seat map, row by row. */
	static List<ImageView> seats(SeatLayoutActivity screen, String area) {
		// Walks every TableRow of the layout and keeps the views whose tag is a Seat of the given
		// category key; children without a Seat tag, such as row labels, are skipped.
		List<ImageView> seats = new ArrayList<>();
		TableLayout layout = screen.findViewById(R.id.layout);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof TableRow row)
				for (int k = 0; k < row.getChildCount(); k++)
					if (row.getChildAt(k).getTag() instanceof Seat seat && seat.strCategoryKey.equals(area))
						seats.add((ImageView) row.getChildAt(k));
		return seats;
	}

	/**
	 * Opens Galaxy's first session, adds the given number of Silver tickets and proceeds to the
	 * seat map, which the returned screen shows; the transaction it holds is left open.
	 */
	static SeatLayoutActivity seatMap(int silver) throws Exception {
		CategoryActivity categories = chooseGalaxySession(0);
		press(categories, 1, R.id.btnPlus, silver);
		categories.findViewById(R.id.txtRegion).performClick();
		return next(categories, SeatLayoutActivity.class);
	}

	@Test
	public void seats() throws Exception {
		SeatLayoutActivity map = seatMap(2);
		// The last row is free in every run: each transaction's seats were added from the front.
		List<ImageView> silver = seats(map, "B");
		// Tapping the third seat from the end selects a block of two, the count asked for, so the
		// seat after it turns green while the last one stays white.
		ImageView first = silver.get(silver.size() - 3);
		first.performClick();
		Seat picked = (Seat) first.getTag(), neighbour = (Seat) silver.get(silver.size() - 2).getTag();
		assertEquals(R.drawable.g_chair, shadowOf(silver.get(silver.size() - 2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.w_chair, shadowOf(silver.get(silver.size() - 1).getBackground()).getCreatedFromResId());

		// Proceed on the seat map opens payment with the booking details.
		map.findViewById(R.id.txtRegion).performClick();
		PaymentActivity payment = next(map, PaymentActivity.class);
		Intent booking = payment.getIntent();
		assertEquals("Galaxy Cinema", booking.getStringExtra("VenueName"));
		assertEquals("The Long Night", booking.getStringExtra("MovieName"));
		assertEquals("Sat, 12 Dec", booking.getStringExtra("Date"));
		// SEATINFO gives the category name, then each seat as row label and seat number, separated
		// by spaces and ended with a bar.
		assertTrue(booking.getStringExtra("Result").contains("SEATINFO=Silver " + picked.strRowLabel + picked.strSeatNo
				+ " " + neighbour.strRowLabel + neighbour.strSeatNo + "|"));
	}

	@Test
	public void payment() throws Exception {
		// The late show has no seat map: Proceed goes straight to payment.
		CategoryActivity categories = chooseGalaxySession(1);
		press(categories, 1, R.id.btnPlus, 1);
		categories.findViewById(R.id.txtRegion).performClick();
		PaymentActivity payment = next(categories, PaymentActivity.class);
		// strTransactionId is the transaction the category screen opened when Proceed was pressed.
		String transaction = categories.strTransactionId;
		WebView page = payment.findViewById(R.id.webView1);
		// The payment page address carries the booking id, 'BK' plus the transaction id, and then
		// the transaction id again.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("bid=BK" + transaction + "&tid=" + transaction + "&"));

		// Starting to load the confirmation page records the booking under history key 1 as
		// bookingId|movie|venue|date|transaction|.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://m.tickets.example/m5/confirmation.aspx?bid=BK" + transaction, null);
		assertEquals("BK" + transaction + "|The Long Night|Galaxy Cinema|Sat, 12 Dec|" + transaction + "|",
				new Preferences(payment).getPreference("strBookingHistory1"));

		// Reaching the home page leaves payment for the movie list and finishes the payment
		// screen.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://m.tickets.example/m5/home.aspx", null);
		assertEquals(MovieListActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void bookingHistory() throws Exception {
		// With no stored history, the empty-status text is shown.
		BookingHistoryActivity none = Robolectric.setupActivity(BookingHistoryActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.txtBkgStatus).getVisibility());

		// History entries live under keys strBookingHistory1, strBookingHistory2 and so on, in the
		// same field order as the one written after payment.
		new Preferences(none).setPreference("strBookingHistory1", "BK1|The Long Night|Galaxy Cinema|Sat, 12 Dec|1|").commit();
		new Preferences(none).setPreference("strBookingHistory2", "BK2|Laugh Riot|Starlight Multiplex|Sat, 12 Dec|2|").commit();
		BookingHistoryActivity history = Robolectric.setupActivity(BookingHistoryActivity.class);
		ListView list = history.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Rows follow key order, so the second row shows the entry from key 2.
		assertEquals("Laugh Riot", text(list.getAdapter().getView(1, null, list), R.id.txtMovieName));

		tap(list, 1);
		BHistoryViewActivity page = next(history, BHistoryViewActivity.class);
		// The view screen loads the confirmation page for the tapped entry's booking and
		// transaction ids.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl()
				.endsWith("/m5/confirmation.aspx?APPC=ANDMRZ&BOOKINGID=BK2&lngTransId=2"));
	}

	@Test
	public void bookingSummary() throws Exception {
		// Three Standard seats are held at Starlight's session S5 for the summary that follows.
		String transaction = hold("STR", "S5", "STD", 3);
		ShowInfoActivity summary = summary(transaction);
		View screen = summary.getWindow().getDecorView();
		assertEquals("Laugh Riot", text(screen, R.id.txtEvent));
		assertEquals("3", text(screen, R.id.txtQuantity));
		assertEquals("Standard A01 A02 A03", text(screen, R.id.txtSeatInfo));
		// The three tickets come to 540.00 and the charges to 60.00, for a total of 600.00.
		assertEquals("540.00", text(screen, R.id.txtTicketAmount));
		assertEquals("60.00", text(screen, R.id.txtConvCharges));
		assertEquals("600.00", text(screen, R.id.txtTotalAmount));

		summary.findViewById(R.id.txtRegion).performClick();
		PaymentActivity payment = next(summary, PaymentActivity.class);
		assertEquals("BK" + transaction, payment.getIntent().getStringExtra("BookingId"));
		assertEquals("Starlight Multiplex", payment.getIntent().getStringExtra("VenueName"));
		// The held transaction is cancelled at the end so that later tests find those seats free.
		trans("STR", transaction, "CANCELTRANS", "", "", "");
	}

	@Test
	public void help() throws Exception {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		ViewGroup questions = help.findViewById(R.id.helpContent);
		// The third help question; tapping it opens a dialog with its answer.
		assertEquals("Do you charge extra fees for a booking?", ((TextView) questions.getChildAt(2)).getText().toString());
		questions.getChildAt(2).performClick();
		Dialog answer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) answer.findViewById(R.id.txthelpText)).getText().toString().startsWith("Starlight Theatres charges an Internet handling fee"));
		// The close button dismisses the answer dialog.
		answer.findViewById(R.id.help_close_button).performClick();
		assertFalse(answer.isShowing());
	}

	@Test
	public void about() throws Exception {
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		TextView feedback = about.findViewById(R.id.txtRegion);
		assertEquals("Feedback", feedback.getText().toString());
		// Feedback starts a chooser wrapping a send intent whose subject names the feedback.
		feedback.performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Feedback"));
	}

	@Test
	public void cancelTransaction() throws Exception {
		SeatLayoutActivity map = seatMap(2);
		String transaction = map.getIntent().getStringExtra("TransactionId");
		// Back on the seat map asks whether to cancel; yes cancels the transaction on the service
		// and finishes the screen without starting another.
		map.findViewById(R.id.btn_Back).performClick();
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		StandIn.await(map::isFinishing);
		assertNull(shadowOf(map).getNextStartedActivity());
		// Afterwards the service reports the transaction as not found.
		assertEquals("The transaction was not found.", gone("GLX", transaction));

		// A tab first offers to cancel, then goes where it leads.
		SeatLayoutActivity other = seatMap(1);
		// vwHelp is the Help tab; on the seat map it first asks whether to cancel the held
		// transaction.
		other.findViewById(R.id.vwHelp).performClick();
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(HelpActivity.class.getName(), next(other, HelpActivity.class).getClass().getName());
		assertTrue(other.isFinishing());
	}

	@Test
	public void tabsAndErrorReport() throws Exception {
		// A screen opened without its data reports the fault; the report goes out by mail.
		ShowtimesActivity broken = Robolectric.setupActivity(ShowtimesActivity.class);
		// Started without its extras, the screen fails while setting up and shows an error-report
		// dialog instead of its content.
		AlertDialog report = dialog();
		assertTrue(message(report).toString().contains("Data Error Details"));
		// Yes sends the report by mail, with the exception's name in the body, and finishes the
		// broken screen.
		answer(report, AlertDialog.BUTTON_POSITIVE);
		Intent mail = shadowOf(broken).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("NullPointerException"));
		assertTrue(broken.isFinishing());
		Robolectric.setupActivity(CategoryActivity.class);
		// The category screen's report names the event code it was given, null here.
		assertTrue(message(dialog()).toString().contains("EventCode - null"));
		// Each screen's bottom tabs lead to their screens.
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		// From About, the Help tab opens Help and finishes About.
		about.findViewById(R.id.vwHelp).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertTrue(about.isFinishing());
	}
}
