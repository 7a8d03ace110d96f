/*
 * Feeds literal reply texts to TextParser, SeatlayoutParser and DataUtilities without any service
 * or screen, and checks what each returns. A '~Name[Col|Col]' line opens a result set whose
 * following lines are rows split on '|', a '#name' line opens a section of a transaction reply,
 * and DataUtilities folds event rows into one ShowTimes per venue.
 */
package com.bt.mrc;

import static org.junit.Assert.assertEquals;

import com.bt.mrc.model.ShowTimes;
import com.bt.mrc.util.DataUtilities;
import com.bt.mrc.util.SeatlayoutParser;
import com.bt.mrc.util.TextParser;

import java.util.ArrayList;

import org.junit.Test;

/** The service's text formats, as the app reads them. */
public class FormatsTest {

	@Test
	public void textSetsRowsAndSentinels() {
		// The Region header names two columns, and three rows follow it: a full one, one with only
		// the code, and one with a third field the header lacks.
		TextParser parser = new TextParser("~Region[Code|Name]\nMUM|Mumbai\nBLR\nPUN|Pune|extra\n~Token[Token]\nABC123\n");
		// Lookups report problems as sentinel strings rather than null: first that no set is
		// selected, then, once one is selected but before the first move, that there is no current
		// row.
		assertEquals("ResultSet Not Found", parser.getResults("Code"));
		parser.blnSelectResultSet("Region");
		assertEquals("Record Not Found", parser.getResults("Code"));
		parser.blnMoveNextRow();
		assertEquals("Mumbai", parser.getResults("Name"));
		parser.blnMoveNextRow();
		// The short row still loads, but its missing Name gives the column sentinel, not an empty
		// string.
		assertEquals("BLR", parser.getResults("Code"));
		assertEquals("ColumnNotFound", parser.getResults("Name"));
		// A row with more fields than columns is dropped.
		assertEquals(false, parser.blnMoveNextRow());
		// The last set of a reply is kept too.
		assertEquals("ABC123", new DataUtilities("~Token[Token]\nABC123\n").getToken());
	}

	@Test
	public void transactionSectionsAndData() {
		SeatlayoutParser refusal = new SeatlayoutParser("#blnSuccess\nfalse\n#strData\n\n#strException\nSold out\n");
		assertEquals("false", refusal.getResults("blnSuccess"));
		assertEquals("Sold out", refusal.getResults("strException"));
		assertEquals("Record Not Found", refusal.getResults("strMessage"));

		// strData packs name=value pairs split on '|': 'B=' gives an empty value, a bare 'C' with
		// no '=' also reads as empty, and an absent name gives the record sentinel.
		SeatlayoutParser reply = new SeatlayoutParser("#blnSuccess\ntrue\n#strData\nA=1|B=\n|C\n");
		// parseStrData has to run on the strData section before getStrDataResult can answer.
		reply.parseStrData(reply.getResults("strData"));
		assertEquals("1", reply.getStrDataResult("A"));
		assertEquals("", reply.getStrDataResult("B"));
		assertEquals("", reply.getStrDataResult("C"));
		assertEquals("Record Not Found", reply.getStrDataResult("D"));
	}

	@Test
	public void showTimesFoldIntoVenues() {
		ArrayList<ShowTimes> venues = new DataUtilities("~Event[VenueCode|VenueName|ShowTimeDisplay|strMessage|VenueDistance|UnitDistance]\n"
				+ "GLX|Galaxy|10:00 am||2.5|km\nGLX|Galaxy|1:00 pm||2.5|km\nGLX|Galaxy|4:00 pm||2.5|km\nGLX|Galaxy|7:00 pm||2.5|km\n"
				+ "STR|Starlight|6:00 pm|No parking|4.1|km\nRGL|Regal|8:00 pm||1.2|km\n").getShowTimes();
		// Six rows give three venues, because the four Galaxy rows fold into one.
		assertEquals(3, venues.size());
		// Times are upper-cased and joined by six spaces, with a blank line after the third time,
		// so the fourth time starts a new block.
		assertEquals("10:00 AM      1:00 PM      4:00 PM\n\n7:00 PM", venues.get(0).getStrShowTimes());
		// Each venue keeps its own notice and distance.
		assertEquals("", venues.get(0).getStrMessage());
		// The distance and its unit are joined with one space.
		assertEquals("2.5 km", venues.get(0).getStrDistance());
		assertEquals("No parking", venues.get(1).getStrMessage());
		assertEquals("", venues.get(2).getStrMessage());
		assertEquals("1.2 km", venues.get(2).getStrDistance());
	}
}
