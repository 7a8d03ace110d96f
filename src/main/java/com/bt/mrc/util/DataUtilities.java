/*
 * Turns one server response, parsed by TextParser into named result sets, into app model objects:
 * each getter selects a set by name, steps through its rows with blnMoveNextRow and reads columns
 * with getResults. Every getter reselects its set and rewinds the row cursor, so the getters can
 * be called in any order and repeated on the same instance. Several getters read different columns
 * from the same "Event" set. Some results are kept in fields, so getToken, getAppDetails and
 * getEventInfo can return what an earlier call stored.
 */
package com.bt.mrc.util;

import com.bt.mrc.activity.CategoryActivity;
import com.bt.mrc.model.AppDetails;
import com.bt.mrc.model.Event;
import com.bt.mrc.model.ShowTimes;
import com.bt.mrc.model.SubRegion;
import com.bt.mrc.provider.ShowDatesAdapter;
import com.bt.mrc.provider.VenueShowTimesAdapter;

import java.util.ArrayList;

public class DataUtilities {

	public static boolean blnInitTrans=false;
	private String token;
	private String strText;
	private Event event_item;
	private SubRegion sr_item;
	private ShowTimes showTime_item;
	private String strMessage;
	private TextParser parser;
	private AppDetails appDetails;
	
	/**
	 * Parses the whole response once up front; the raw text is kept only so toString can return
	 * it.
	 */
	public DataUtilities(String strData)
	{
		this.strText=strData;
		parser=new TextParser(strData);
	}
	
	public ArrayList<SubRegion> getSubRegionItems(String strEventType)
	{
		// Stays null when the response has no "Region" set, so callers get null rather than an
		// empty list; a present set with no rows gives an empty list.
		ArrayList<SubRegion> arlSubRegion=null;
		
		if(parser.blnSelectResultSet("Region"))
		{
			arlSubRegion=new ArrayList<SubRegion>();
			while(parser.blnMoveNextRow())
			{
				String strRegionCode=parser.getResults("RegionCode");
				String strRegionName=parser.getResults("RegionName");
				String strSRCode=parser.getResults("SubRegionCode");
				String strSRName=parser.getResults("SubRegionName");
				sr_item=new SubRegion(strSRCode, strSRName, strRegionCode, strRegionName);
				arlSubRegion.add(sr_item);
			}
		}
		
		return arlSubRegion;
	}
	public ArrayList<Event> getEventItems()
	{
		ArrayList<Event> arlEvent=null;
		
		if(parser.blnSelectResultSet("Event"))
		{
			arlEvent=new ArrayList<Event>();
			while(parser.blnMoveNextRow())
			{
				String strEventCode=parser.getResults("EventCode");
				// Some responses carry the code under Event_strCode instead; getResults signals a
				// missing column with the "ColumnNotFound" text, and that sentinel selects the
				// fallback.
				if(strEventCode.equalsIgnoreCase("ColumnNotFound")) strEventCode = parser.getResults("Event_strCode");
				// Rows repeating a code already collected are dropped, so the first row for each
				// code wins; e.g. codes A, B, A yield two events, A and B.
				if(find(arlEvent,strEventCode))
				{
					continue;
				}
				String strImageCode = parser.getResults("ImageCode");
				String strName=parser.getResults("EventTitle");
				String strGenre=parser.getResults("Genre");
				String strLanguage=parser.getResults("Language");
				String strLength=parser.getResults("Length");
				String strActors=parser.getResults("Actors");
				event_item=new Event(strEventCode, strName, strGenre, strLanguage, strLength, strActors,strImageCode,null);
				arlEvent.add(event_item);
			}
		}
		
		return arlEvent;
	}
	
	/**
	 * Linear scan comparing exact, case-sensitive codes, so each row costs time proportional to
	 * the events gathered so far.
	 */
	private boolean find(ArrayList<Event> arlGen,String strFind) {
		boolean blnPresent=false;
		
		for (Event x : arlGen) {
		    if (x.getStrEventCode().equals(strFind)) {
		    	blnPresent=true;
		    	break;
		    }
		}
		
		return blnPresent;
	}

	public String getToken()
	{
		// With several rows the last token wins; if the set is absent, the field keeps whatever an
		// earlier call stored, initially null.
		if(parser.blnSelectResultSet("Token"))
		{
			while(parser.blnMoveNextRow())
			{
				token=parser.getResults("Token");
			}
		}
		return token;
	}

	public AppDetails getAppDetails(){
		// The last row wins; when the set is absent, the previously stored details, or null, are
		// returned.
		if(parser.blnSelectResultSet("AppDetails"))
		{
			while(parser.blnMoveNextRow())
			{
				String isMandatory = parser.getResults("IsMandatory");
				String strUpdateUrl=parser.getResults("UpdateURL");
				// This local shadows the strMessage field, which only getMessage fills.
				String strMessage = parser.getResults("strMessage");
				appDetails = new AppDetails(isMandatory, strUpdateUrl,strMessage);
			}
		}
		return appDetails;
	}
	
	public boolean isResultSetAvailable(String strResultSetName)
	{
		return parser.blnSelectResultSet(strResultSetName);		
	}
	
	
	public String getMessage()
	{
		// Only the first row is read; null comes back when the set is absent or has no rows.
		if(parser.blnSelectResultSet("Message"))
			if(parser.blnMoveNextRow())
			{
				strMessage = parser.getResults("strMsg");
				return strMessage;
			}
		
		return null;
	}
	
	public Event getEventInfo()
	{
		// An absent set yields an event filled with "NA"; a present but empty set returns
		// event_item as an earlier call here or in getEventItems left it, which may be null.
		if(parser.blnSelectResultSet("EventInfo"))
		{
			if(parser.blnMoveNextRow())
			{
				String strEventCode = parser.getResults("EventCode");
				String strImageCode = parser.getResults("Image");
				String strName = parser.getResults("Name");
				String strGenre = parser.getResults("GenreList");
				String strLanguage = parser.getResults("LanguageCode");
				String strLength = parser.getResults("Length");
				String strActors = parser.getResults("EventActors");
				String strSynopsis = parser.getResults("Synopsis");
				
				event_item=new Event(strEventCode, strName, strGenre, strLanguage, strLength, strActors,strImageCode,strSynopsis);				
			}
		}
		else
			 event_item=new Event("NA", "NA", "NA", "NA", "NA", "NA","NA","NA");
		
		return event_item;
	}
	
	public CategoryActivity.VenueInfo getVenueInfo()
	{
		// A VenueInfo object is always returned; when the set or its first row is missing, none of
		// its fields are set here.
		CategoryActivity.VenueInfo currVenue = new CategoryActivity.VenueInfo();
		
		if(parser.blnSelectResultSet("VenueInfo"))
		{
			if(parser.blnMoveNextRow())
			{
				currVenue.strVenueCode = parser.getResults("Venue_strID");
				currVenue.strVenueName = parser.getResults("Venue_strName");
				currVenue.strVenueAddress = parser.getResults("Venue_strAddress");
				// Integer.parseInt throws NumberFormatException when the column is absent, because
				// getResults then returns sentinel text, not a number.
				currVenue.intVenueMaxLimit = Integer.parseInt(parser.getResults("Venue_intMaxLimit"));
				String isMultiCategory = parser.getResults("strIsMultiCategory");
				// Any value other than "Y", in any letter case, counts as not multi-category,
				// including the missing-column sentinel.
				if(isMultiCategory.equalsIgnoreCase("Y")) 
					currVenue.blnIsMultiCategory = true; 
				else 
					currVenue.blnIsMultiCategory =false;
			}
		}
		
		return currVenue;
	}
	
	public String getFirstDateCode()
	{
		// Reads only the first row of the "Event" set and packs it as code|display, e.g. code "X"
		// and display "Y" give "X|Y".
		if(parser.blnSelectResultSet("Event"))
			if(parser.blnMoveNextRow())
			{
				String strDateCode = parser.getResults("ShowDateCode");
				String strDateDisplay = parser.getResults("ShowDateDisplay");
				
				return strDateCode+"|"+strDateDisplay;
			}
		
		return null;
	}
	
	public ArrayList<ShowDatesAdapter.ShowDate> getShowDates()
	{
		ArrayList<ShowDatesAdapter.ShowDate> arlShowDates=null;
			
		if(parser.blnSelectResultSet("Event"))
		{
			arlShowDates=new ArrayList<ShowDatesAdapter.ShowDate>();
			while(parser.blnMoveNextRow())
			{
				String strDateCode=parser.getResults("ShowDateCode");
				String strDateDisplay = parser.getResults("ShowDateDisplay");
				ShowDatesAdapter.ShowDate date=new ShowDatesAdapter.ShowDate();
				date.strDateCode = strDateCode;
				date.strDateDisplay = strDateDisplay;
				arlShowDates.add(date);
			}
		}
		
		return arlShowDates;
	}
	
	
	public ArrayList<VenueShowTimesAdapter.VenueTimes> getVenueTimes()
	{
		ArrayList<VenueShowTimesAdapter.VenueTimes> arlVenueTimes=null;
			
		if(parser.blnSelectResultSet("Event"))
		{
			arlVenueTimes=new ArrayList<VenueShowTimesAdapter.VenueTimes>();
			while(parser.blnMoveNextRow())
			{
				String strSessionId = parser.getResults("SessionId");
				// toUpperCase also applies to sentinel text when the column is missing, e.g.
				// "ColumnNotFound" becomes "COLUMNNOTFOUND".
				String strShowTimeDisplay = parser.getResults("ShowTimeDisplay").toUpperCase();
				
				VenueShowTimesAdapter.VenueTimes venueTime=new VenueShowTimesAdapter.VenueTimes();
				venueTime.strSessionId = strSessionId;
				venueTime.strShowTimeDisplay = strShowTimeDisplay;
				
				arlVenueTimes.add(venueTime);
			}
		}
		
		return arlVenueTimes;
	}
	
	public ArrayList<CategoryActivity.Category> getCategories()
	{
		ArrayList<CategoryActivity.Category> arlCategories=null;
			
		if(parser.blnSelectResultSet("Event"))
		{
			arlCategories=new ArrayList<CategoryActivity.Category>();
			while(parser.blnMoveNextRow())
			{
				CategoryActivity.Category cat = new CategoryActivity.Category();
				cat.strSessionCode = parser.getResults("SessionId");
				cat.strPriceCode = parser.getResults("PriceCode");
				cat.strPriceDescription = parser.getResults("PriceDescription");
				cat.strPrice = parser.getResults("Price");
				cat.strSeatsAvail = parser.getResults("SeatsAvail");
				cat.strAreaCatCode = parser.getResults("AreaCatCode");
				// These three parseInt calls need numeric text in their columns, including the one
				// spelled PriceSquence; any other value throws NumberFormatException and no list
				// is returned.
				cat.intPriceSeq = Integer.parseInt(parser.getResults("PriceSquence"));
				cat.intCategoryMaxTicketLimit= Integer.parseInt(parser.getResults("intCategoryMaxTickets"));
				cat.intVenueMaxTicketLimit= Integer.parseInt(parser.getResults("VenueMaxLimit"));
				cat.strSeatLayout = parser.getResults("SeatLayout");
				cat.strSeatLayoutType = parser.getResults("SeatLayoutType");
				arlCategories.add(cat);
			}
		}
		
		return arlCategories;
	}

	/**
	 * Collapses rows into one ShowTimes per run of consecutive rows with the same VenueCode; a
	 * venue that reappears after another venue starts a second entry, so row order in the response
	 * matters.
	 */
	public ArrayList<ShowTimes> getShowTimes()
	{
		ArrayList<ShowTimes> arlShowTimes=null;
			
		if(parser.blnSelectResultSet("Event"))
		{
			arlShowTimes=new ArrayList<ShowTimes>();
			String lastVenueCode=null,lastVenueName=null,showTimes=null,currVenueCode,currVenueName;
			String strMessage = null;
			String strDistance=null, strUnit=null;
			int intCounter=1;
			while(parser.blnMoveNextRow())
			{
				currVenueCode=parser.getResults("VenueCode");
				currVenueName=parser.getResults("VenueName");
				// lastVenueCode starts null, so the first row always takes the else branch and
				// opens a venue.
				if(currVenueCode.equals(lastVenueCode))
				{					
					// every third show time starts a new line
					if(intCounter==3) {
						intCounter=0;
						showTimes+="\n\n"+parser.getResults("ShowTimeDisplay").toUpperCase();
					}
					else
					{
						showTimes+="      "+parser.getResults("ShowTimeDisplay").toUpperCase();
					}
					
					intCounter++;
				}
				else
				{		
					// Flushes the previous venue before opening the next; showTimes is null only
					// before the first venue, so nothing is emitted then.
					if(showTimes!=null)
					{
						showTime_item=new ShowTimes(lastVenueCode, lastVenueName, showTimes,strMessage,strDistance,strUnit);
						arlShowTimes.add(showTime_item);
						// The new venue's first time is already on its line, so counting restarts
						// at 1.
						intCounter=1;
					}
					lastVenueCode=currVenueCode;
					lastVenueName=currVenueName;
					// A venue keeps the notice and distance of its own first row.
					strMessage=parser.getResults("strMessage");
					strDistance = parser.getResults("VenueDistance");
					strUnit = parser.getResults("UnitDistance");
					showTimes=parser.getResults("ShowTimeDisplay").toUpperCase();
				}
			}
			
			// The last venue meets no following venue change, so it is flushed here after the
			// loop.
			if(showTimes!=null)
			{
				showTime_item=new ShowTimes(lastVenueCode, lastVenueName, showTimes,strMessage,strDistance,strUnit);
				arlShowTimes.add(showTime_item);
			}
				
		}
		
		return arlShowTimes;
	}
	
	/**
	 * Returns the unparsed response text given to the constructor.
	 */
	@Override
	public String toString()
	{
		return strText;
	}
  	
}
