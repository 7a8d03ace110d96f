package com.bt.mrc;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.bt.mrc.activity.SubRegionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher against the ticketing stand-in and prints what the screen shows.
 *   mvn -q test -Dtest=StartExample [-Dcatalogue=path/to/catalogue.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// launch returns only after the launcher's list adapter is set, so the adapter read below
		// is never null.
		SubRegionListActivity launcher = Steps.launch();
		System.out.println(((TextView) launcher.findViewById(R.id.title_label)).getText());
		ListAdapter cities = launcher.getListAdapter();
		// Each row view is made fresh by the adapter, with no parent view to reuse.
		for (int i = 0; i < cities.getCount(); i++)
			System.out.println("  " + ((TextView) cities.getView(i, null, null).findViewById(R.id.sr_text)).getText());
	}
}
