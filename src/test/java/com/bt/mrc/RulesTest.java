/*
 * Checks the rules behind the user tasks under Robolectric: ticket limits per category and per
 * venue, seat-block selection and exact counts, how booking-history keys are counted, the update
 * prompt, retrying without a network, refused seat requests, cancelling from the summary, which
 * category decides the seat map, a missing phone-state permission, and leaving a screen mid-load.
 * Most tests build a screen directly from an Intent with hand-made extras, and showInfo writes a
 * SHOWINFO reply whose availability and limits each test sets itself. The @Before step shares the
 * StandIn service and stores event type MT in preferences before each test.
 */
package com.bt.mrc;

import static com.bt.mrc.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.mrc.activity.*;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.Urls;
import com.bt.mrc.util.WebUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths that those user tasks rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The Robolectric application, used for intents, preferences and system services.
	 */
	Application app;

	@Before
	public void service() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		new Preferences(app).setStrEventType("MT").commit();
	}

	/**
	 * Builds the category screen from a SHOWINFO reply plus the date and show-time extras it
	 * displays, without going through the earlier screens.
	 */
	CategoryActivity categories(String showInfo) {
		Intent intent = new Intent(app, CategoryActivity.class).putExtra("strResult", showInfo)
				.putExtra("strDateDisplay", "Sat, 12 Dec").putExtra("strShowTime", "07:30 PM");
		return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
	}

	/**
	 * Writes a reply with the categories Gold, Silver and Box, whose available seats and
	 * per-category maximum both come from the arguments, a venue limit of 3, and the
	 * multi-category flag as given; each category has a seat map.
	 */
	static String showInfo(String multiCategory, int gold, int silver, int box) {
		return "~EventInfo[EventCode|Image|Name|GenreList|LanguageCode|Length|EventActors|Synopsis]\nE1|E1|Film|Drama|English|2h|A|S\n"
				+ "~VenueInfo[Venue_strID|Venue_strName|Venue_strAddress|Venue_intMaxLimit|strIsMultiCategory]\nV1|Venue|Street|3|" + multiCategory + "\n"
				+ "~Event[SessionId|PriceCode|PriceDescription|Price|SeatsAvail|AreaCatCode|PriceSquence|intCategoryMaxTickets|VenueMaxLimit|SeatLayout|SeatLayoutType]\n"
				+ "S1|P1|Gold|250|" + gold + "|GOLD|1|" + gold + "|3|Y|WEB\nS1|P2|Silver|150|" + silver + "|SILVER|2|" + silver + "|3|Y|WEB\n"
				+ "S1|P3|Box|500|" + box + "|BOX|3|" + box + "|3|Y|WEB\n";
	}

	/** The service's SHOWINFO reply for a session, asked with a fresh token. */
	static String sessionInfo(String venue, String session) {
		// A fresh token is fetched for each call, and the raw reply text is what CategoryActivity
		// receives.
		String token = new DataUtilities(WebUtilities.getRequest(Urls.getTokenUrl("ANDMRZ", "", "2", "35"))).getToken();
		return WebUtilities.getRequest(Urls.getShowInfoUrl(venue, session, token));
	}

	/**
	 * Reads the ticket count in a category row; rows follow the order of the reply.
	 */
	static String count(CategoryActivity screen, int row) {
		View category = ((ViewGroup) screen.findViewById(R.id.lytCategories)).getChildAt(row);
		return ((TextView) category.findViewById(R.id.txtSeatCount)).getText().toString();
	}

	@Test
	public void categoryLimits() throws Exception {
		// The flag N allows only one category: Gold has 2 seats, Silver 9 and Box 0.
		CategoryActivity one = categories(showInfo("N", 2, 9, 0));
		// The third plus press on Gold is refused, because only 2 seats are left.
		press(one, 0, R.id.btnPlus, 3);
		assertEquals("2", count(one, 0));
		assertEquals("Only 2 tickets are left", ShadowToast.getTextOfLatestToast());
		// Box has no seats, so plus leaves it at 0.
		press(one, 2, R.id.btnPlus, 1);
		assertEquals("0", count(one, 2));
		assertEquals("This category is sold out.", ShadowToast.getTextOfLatestToast());
		// With Gold already at 2, adding Silver would break the single-category rule, so a dialog
		// appears and Silver stays at 0.
		press(one, 1, R.id.btnPlus, 1);
		assertEquals("0", count(one, 1));
		assertEquals("Please select only one category.", message(dialog()).toString());
		// Clearing Gold lets Silver rise, but the venue limit of 3 stops it at 3 even though 9
		// seats are free.
		press(one, 0, R.id.btnMinus, 2);
		press(one, 1, R.id.btnPlus, 4);
		assertEquals("3", count(one, 1));
		assertEquals("Only 3 tickets are allowed", ShadowToast.getTextOfLatestToast());

		CategoryActivity many = categories(showInfo("Y", 2, 9, 0));
		// With the flag Y, two categories may hold tickets at once.
		press(many, 0, R.id.btnPlus, 1);
		press(many, 1, R.id.btnPlus, 1);
		assertEquals("1", count(many, 1));

		// When every category is empty the screen only offers to leave, and OK finishes it.
		CategoryActivity soldOut = categories(showInfo("Y", 0, 0, 0));
		AlertDialog none = dialog();
		assertTrue(message(none).toString().startsWith("There are no seats available"));
		answer(none, AlertDialog.BUTTON_POSITIVE);
		assertTrue(soldOut.isFinishing());
	}

	static int seatImage(TableRow row, int column) {
		return shadowOf(row.getChildAt(column).getBackground()).getCreatedFromResId();
	}

	@Test
	public void seatBlocksAndExactCount() {
		// Asks for 2 Gold seats; after the double bar comes one row of five seats, and the third
		// of them shows as sold.
		Intent intent = new Intent(app, SeatLayoutActivity.class).putExtra("TotalSeats", 2)
				.putExtra("Result", "Gold:A:GOLD:1:Y:2||1:A:A101:A102:A203:A104:A105");
		SeatLayoutActivity map = Robolectric.buildActivity(SeatLayoutActivity.class, intent).setup().get();
		ViewGroup layout = map.findViewById(R.id.layout);
		// Child 1 of the layout holds that seat row.
		TableRow row = (TableRow) layout.getChildAt(1);
		// Column 0 is the row label; a block stops at a sold seat.
		row.getChildAt(2).performClick();
		// The tapped seat wants a block of 2, but the seat after it is sold, so only one seat
		// turns green.
		assertEquals(R.drawable.g_chair, seatImage(row, 2));
		assertEquals(R.drawable.r_chair, seatImage(row, 3));
		assertEquals(R.drawable.w_chair, seatImage(row, 4));
		// Proceeding with one of two seats is refused with a toast.
		map.findViewById(R.id.txtRegion).performClick();
		assertEquals("Please select exactly 2 seats of Gold category", ShadowToast.getTextOfLatestToast());

		// Tapping the fourth seat adds the missing second seat, which fills the count, so the
		// fifth seat stays white.
		row.getChildAt(4).performClick();
		assertEquals(R.drawable.g_chair, seatImage(row, 4));
		assertEquals(R.drawable.w_chair, seatImage(row, 5));
		// A full selection starts over from the tapped seat.
		row.getChildAt(1).performClick();
		// When the selection is already full, a tap clears the old picks and takes a new block of
		// two from the tapped seat: columns 1 and 2 turn green and column 4 goes white again.
		assertEquals(R.drawable.g_chair, seatImage(row, 1));
		assertEquals(R.drawable.g_chair, seatImage(row, 2));
		assertEquals(R.drawable.w_chair, seatImage(row, 4));
	}

	@Test
	public void bookingHistoryKeysStopAtTheFirstGap() {
		Preferences preferences = new Preferences(app);
		// The count is the first key number with no entry: 1 when nothing is stored, and 2 below
		// even though key 3 exists, because key 2 is missing.
		assertEquals(1, preferences.getCountOfBookingHistory());
		preferences.setPreference("strBookingHistory1", "BK1|The Long Night|Galaxy Cinema|Sat, 12 Dec|1|").commit();
		preferences.setPreference("strBookingHistory3", "BK3|Laugh Riot|Starlight Multiplex|Sat, 12 Dec|3|").commit();
		assertEquals(2, preferences.getCountOfBookingHistory());
		BookingHistoryActivity history = Robolectric.setupActivity(BookingHistoryActivity.class);
		// The list stops at that gap, so the entry under key 3 is not shown.
		assertEquals(1, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void updatePrompt() throws Exception {
		// Older than the newest release only: a No button too.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
		launch();
		AlertDialog optional = dialog();
		assertEquals("A new version of Starlight Theatres is available.", message(optional).toString());
		// A visible No button and a cancelable dialog mark the update as optional.
		assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertTrue(shadowOf(optional).isCancelable());

		// Older than a mandatory release: Update is the only way out.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		// Version code 0 is below the mandatory release.
		SubRegionListActivity launcher = launch();
		AlertDialog mandatory = dialog();
		// A hidden No button and a dialog that cannot be cancelled leave Update as the only
		// choice; it opens the update address in a view intent and finishes the launcher.
		assertEquals(View.GONE, mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(mandatory).isCancelable());
		answer(mandatory, AlertDialog.BUTTON_POSITIVE);
		Intent update = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("https://apps.starlight.example/update", update.getDataString());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void noNetworkOffersRefresh() throws Exception {
		// A stored city lets the movie list load directly.
		new Preferences(app).setStrSubRegionCode("MUM").commit();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the list shows the connection error instead of loading.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MovieListActivity movies = Robolectric.setupActivity(MovieListActivity.class);
		AlertDialog offline = dialog();
		assertEquals(app.getString(R.string.strConnectionError), message(offline).toString());

		// Once a connected Wi-Fi network is back, the dialog's positive button retries the load,
		// and both events arrive.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		answer(offline, AlertDialog.BUTTON_POSITIVE);
		StandIn.await(() -> movies.getListAdapter() != null && movies.getListAdapter().getCount() == 2);
	}

	@Test
	public void refusedSeatsShowTheReasonAndCancel() throws Exception {
		// The category screen is built from a real SHOWINFO reply for Regal's session S6, taken
		// before the other hold is made.
		CategoryActivity balcony = categories(sessionInfo("RGL", "S6"));
		// Another customer takes five of the six seats after the screen was loaded.
		String other = hold("RGL", "S6", "BAL", 5);
		press(balcony, 0, R.id.btnPlus, 2);
		balcony.findViewById(R.id.txtRegion).performClick();
		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The service's refusal reason is shown in a long toast, and the transaction opened for
		// the request is cancelled.
		assertEquals("Only 1 seats are left in Balcony.", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("The transaction was not found.", gone("RGL", balcony.strTransactionId));
		// Releases the other customer's hold so that later tests see all six seats free.
		trans("RGL", other, "CANCELTRANS", "", "", "");
	}

	@Test
	public void summaryCancelsItsTransaction() throws Exception {
		// Backing out of the summary for two held Standard seats asks whether to cancel.
		String first = hold("STR", "S5", "STD", 2);
		ShowInfoActivity cancelled = summary(first);
		cancelled.findViewById(R.id.btn_Back).performClick();
		assertEquals("Do you want to cancel the transaction?", message(dialog()).toString());
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The cancel call to the service finishes before the screen does, so the test waits for
		// it.
		StandIn.await(cancelled::isFinishing);
		assertEquals("The transaction was not found.", gone("STR", first));

		String second = hold("STR", "S5", "STD", 1);
		ShowInfoActivity home = summary(second);
		// The Home tab also offers to cancel, and then opens the movie list.
		home.findViewById(R.id.vwHome).performClick();
		answer(dialog(), AlertDialog.BUTTON_POSITIVE);
		next(home, MovieListActivity.class);
		assertEquals("The transaction was not found.", gone("STR", second));
	}

	@Test
	public void theChosenCategoryDecidesTheSeatMap() throws Exception {
		String reply = sessionInfo("GLX", "S1");
		// Silver, the last category, has no seat map in this reply; Gold, the one chosen, has.
		CategoryActivity gold = categories(reply.substring(0, reply.lastIndexOf("Y|WEB")) + "N|WEB\n");
		// One Gold ticket is chosen and Proceed pressed: the seat map opens because the flag that
		// is read belongs to the chosen category, not to the reply's last row.
		press(gold, 0, R.id.btnPlus, 1);
		gold.findViewById(R.id.txtRegion).performClick();
		next(gold, SeatLayoutActivity.class);
		// Cancels the transaction this screen opened, which frees the Gold seat.
		trans("GLX", gold.strTransactionId, "CANCELTRANS", "", "", "");
	}

	@Test
	public void noDeviceIdWithoutThePhoneStatePermission() throws Exception {
		// Without READ_PHONE_STATE the device id cannot be read, yet the city list and the movie
		// list still load.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertEquals(3, launch().getListAdapter().getCount());
		new Preferences(app).setStrSubRegionCode("MUM").commit();
		MovieListActivity movies = Robolectric.setupActivity(MovieListActivity.class);
		StandIn.await(() -> movies.getListAdapter() != null);
		Intent booking = new Intent(app, PaymentActivity.class).putExtra("BookingId", "BK1").putExtra("TransactionId", "1");
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, booking).setup().get();
		// The payment address then carries an empty strIMEI parameter.
		assertTrue(shadowOf((WebView) payment.findViewById(R.id.webView1)).getLastLoadedUrl().contains("&strIMEI=&"));
	}

	@Test
	public void leavingTheCityListWhileItLoads() {
		// The load is held back, so the screen is left while it is still under way.
		ShadowPausedAsyncTask.overrideExecutor(held -> { });
		// The overridden executor drops every task, so the city load never runs and its progress
		// dialog stays up.
		ActivityController<SubRegionListActivity> launcher = Robolectric.buildActivity(SubRegionListActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Destroying the screen while it loads dismisses that progress dialog.
		launcher.destroy();
		assertFalse(progress.isShowing());
	}
}
