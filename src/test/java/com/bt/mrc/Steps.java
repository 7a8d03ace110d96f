package com.bt.mrc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bt.mrc.activity.CategoryActivity;
import com.bt.mrc.activity.MovieListActivity;
import com.bt.mrc.activity.ShowInfoActivity;
import com.bt.mrc.activity.ShowtimesActivity;
import com.bt.mrc.activity.SubRegionListActivity;
import com.bt.mrc.activity.VenueTimesActivity;

import com.bt.mrc.util.Preferences;
import com.bt.mrc.util.SeatlayoutParser;
import com.bt.mrc.util.WebUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user's steps through the app, each waiting for the screen it opens. */
public class Steps {

	/**
	 * StandIn is started before the activity is set up. The method returns only once the list
	 * adapter exists, so callers can tap rows at once.
	 */
	public static SubRegionListActivity launch() throws Exception {
		StandIn.start();
		SubRegionListActivity launcher = Robolectric.setupActivity(SubRegionListActivity.class);
		StandIn.await(() -> launcher.getListAdapter() != null);
		return launcher;
	}

	/** Taps a list row as the user does: on the row view its adapter makes. */
	public static void tap(AdapterView<?> list, int position) {
		// The row view comes from the adapter, and the position is also passed as the item id, not
		// the adapter's own id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits for the activity that {@code from} starts, checks its class and creates it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// peek leaves the intent queued, so getNextStartedActivity below still takes it. A missing
		// intent is not skipped over.
		StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when some other screen was started.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static MovieListActivity chooseMumbai() throws Exception {
		SubRegionListActivity launcher = launch();
		// Row 0 of the city list is taken to be Mumbai.
		tap(launcher.getListView(), 0);
		return next(launcher, MovieListActivity.class);
	}

	public static ShowtimesActivity chooseMovie(MovieListActivity movies, int position) throws Exception {
		tap(movies.getListView(), position);
		return next(movies, ShowtimesActivity.class);
	}

	public static VenueTimesActivity chooseVenue(ShowtimesActivity showtimes, int position) throws Exception {
		tap((ListView) showtimes.findViewById(R.id.timelist), position);
		return next(showtimes, VenueTimesActivity.class);
	}

	/** The Long Night in Mumbai on the first date: the session at the given row of Galaxy Cinema. */
	public static CategoryActivity chooseGalaxySession(int position) throws Exception {
		// Takes the first movie and the first venue at each step. Only the session row is up to
		// the caller.
		VenueTimesActivity times = chooseVenue(chooseMovie(chooseMumbai(), 0), 0);
		tap((ListView) times.findViewById(R.id.venue_timelist), position);
		return next(times, CategoryActivity.class);
	}

	/** Presses the plus or minus of a category row as often as asked. */
	public static void press(CategoryActivity screen, int row, int button, int times) {
		// row counts the child views of lytCategories in order. An index past the last child gives
		// null, and the click below then throws.
		View category = ((android.view.ViewGroup) screen.findViewById(R.id.lytCategories)).getChildAt(row);
		for (int i = 0; i < times; i++) category.findViewById(button).performClick();
	}

	public static AlertDialog dialog() {
		// This is the latest dialog Robolectric has recorded, which may be one from an earlier
		// step if no new one opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	public static void answer(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		StandIn.await(() -> true);
	}

	public static String trans(String venue, String transaction, String command, String p1, String p2, String p3) throws Exception {
		return WebUtilities.doTrans("ANDMRZ", venue, transaction, command, p1, p2, p3, "", "", "", "", "", "", "");
	}

	/** A transaction of another customer's, holding seats at the service. */
	public static String hold(String venue, String session, String priceCode, int seats) throws Exception {
		// The strData of INITTRANS reads like "TRANSACTIONID=1001", and stripping the prefix
		// leaves "1001".
		String transaction = new SeatlayoutParser(trans(venue, "0", "INITTRANS", "", "", "")).getResults("strData").replace("TRANSACTIONID=", "");
		trans(venue, transaction, "ADDSEATS", session, priceCode, String.valueOf(seats));
		return transaction;
	}

	/** Cancels a transaction once more: the service's answer tells whether it still stood. */
	public static String gone(String venue, String transaction) throws Exception {
		return new SeatlayoutParser(trans(venue, transaction, "CANCELTRANS", "", "", "")).getResults("strException");
	}

	/** The booking summary of a transaction at Starlight Multiplex, after a city was chosen. */
	public static ShowInfoActivity summary(String transaction) throws Exception {
		// The event type is committed before the activity is built, so it is already stored when
		// setup runs.
		new Preferences(RuntimeEnvironment.getApplication()).setStrEventType("MT").commit();
		// BookingId matches the "BK" + transaction id passed to GETBOOKINGINFO. The Result is
		// fetched before the screen exists.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoActivity.class).putExtra("TransactionId", transaction)
				.putExtra("VenueCode", "STR").putExtra("BookingId", "BK" + transaction)
				.putExtra("Result", trans("STR", transaction, "GETBOOKINGINFO", "BK" + transaction, "", ""));
		return Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
	}
}
