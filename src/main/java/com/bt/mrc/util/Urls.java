/*
 * Builds the request URLs for a ticketing backend with Android's Uri.Builder. Each data URL has
 * the same shape: the data host, the page getData.aspx, a fixed cmd naming the query, f=text, the
 * query's own parameters, and the caller's token as t. Token URLs use the same host with a
 * different page, and image URLs add a code plus a file extension to one of three image bases. The
 * data and large-poster bases can be overridden through system properties.
 */
package com.bt.mrc.util;

import android.net.Uri;
import android.net.Uri.Builder;

public class Urls {

	public static final String strAppName = "Starlight Theatres";
	
	/**
	 * The token URL takes its app code as a parameter that shadows this field, so this value
	 * reaches a URL only if a caller passes it in.
	 */
	public static final String strAppCode = "APP_CODE_PLACEHOLDER";
	
	/**
	 * This is read once, when the class loads, so setting mrc.data.url later changes nothing;
	 * appendPath adds a slash only when the base path lacks a trailing one, so the default base
	 * plus getData.aspx gets exactly one slash between them.
	 */
	private static final String Data_HOST_URL = System.getProperty("mrc.data.url", "http://data.ticketing.example/");
	
	private static final String Mobile_Image_URL = "http://cnt.ticketing.example/mobile/";
	
	private static final String Data_URL = "getData.aspx";
	
	private static final String App_Update_URL = "getToken2.aspx";
	
	private static final String Poster_HOST_URL = "http://content.ticketing.example/events/59x88/";
	
	/**
	 * As with the data host, mrc.poster.url is read only once, when the class loads.
	 */
	private static final String Large_Poster_HOST_URL = System.getProperty("mrc.poster.url", "http://content.ticketing.example/Events/Large/");
	
	/**
	 * The parameters are appended in the order ac, fl, av, sv, pt, and the builder percent-encodes
	 * each value; pt is always ANDROID, so only four values come from the caller.
	 */
	public static String getTokenUrl(String strAppCode, String strFlow, String strAppVersion, String strOSVersion)
	{
		Builder tokenUrl	= Uri.parse(Data_HOST_URL).buildUpon();
		
		tokenUrl.appendPath(App_Update_URL);

		tokenUrl.appendQueryParameter("ac", strAppCode);
		tokenUrl.appendQueryParameter("fl", strFlow);
		tokenUrl.appendQueryParameter("av", strAppVersion);
		tokenUrl.appendQueryParameter("sv", strOSVersion);
		tokenUrl.appendQueryParameter("pt", "ANDROID");
		
		return tokenUrl.build().toString();
	}
	
	public static String getMenuUrl(String strToken)
	{
		Builder strUrl	= Uri.parse(Data_HOST_URL).buildUpon();
		strUrl.appendPath(Data_URL);
		strUrl.appendQueryParameter("cmd", "MENULIST");
		strUrl.appendQueryParameter("f", "text");
		strUrl.appendQueryParameter("t", strToken);
		
		return strUrl.build().toString();
	}
	
	public static String getMenuImageUrl(String strImageCode)
	{
		// appendPath encodes the segment, so a code containing a slash or a space becomes %2F or
		// %20 rather than a new path level; code A1 yields the mobile base followed by A1.png.
		Builder strUrl	= Uri.parse(Mobile_Image_URL).buildUpon();
		strUrl.appendPath(strImageCode + ".png");
		
		return strUrl.build().toString();
	}
	
	public static String getSubRegionUrl(String strEventType, String strToken)
	{
		Builder srUrl	= Uri.parse(Data_HOST_URL).buildUpon();

		srUrl.appendPath(Data_URL);

		srUrl.appendQueryParameter("cmd", "REGIONLIST");
		srUrl.appendQueryParameter("f", "text");
		srUrl.appendQueryParameter("et", strEventType);
		srUrl.appendQueryParameter("t", strToken);

		return srUrl.build().toString();
	}
	
	public static String getMovieListUrl(String strSrCode, String strToken, String strEvtType, String strLatitude, String strLongitude)
	{
		Builder srUrl	= Uri.parse(Data_HOST_URL).buildUpon();
		
		srUrl.appendPath(Data_URL);
		
		srUrl.appendQueryParameter("cmd", "EVENTLIST");
		srUrl.appendQueryParameter("f", "text");
		srUrl.appendQueryParameter("cc", "MIRC");
		srUrl.appendQueryParameter("et", strEvtType);
		srUrl.appendQueryParameter("lt", strLatitude);
		srUrl.appendQueryParameter("lg", strLongitude);
		// dt is always sent, but with an empty value, so it appears as dt= in the query.
		srUrl.appendQueryParameter("dt", "");
		srUrl.appendQueryParameter("sr", strSrCode);
		srUrl.appendQueryParameter("t", strToken);
		
		return srUrl.build().toString();
	}
	
	public static String getPosterUrl(String strPosterCode)
	{
		Builder strUrl	= Uri.parse(Poster_HOST_URL).buildUpon();
		// The extension is added before encoding, so the code itself must not already end in .jpg.
		strUrl.appendPath(strPosterCode + ".jpg");
		
		return strUrl.build().toString();
	}
	
	public static String getLargePosterUrl(String strPosterCode)
	{
		Builder strUrl	= Uri.parse(Large_Poster_HOST_URL).buildUpon();
		strUrl.appendPath(strPosterCode + ".jpg");
		
		return strUrl.build().toString();
	}

	public static String getShowDatesUrl(String strSrCode, String strToken, String strEventCode, String strLatitude, String strLongitude)
	{
		Builder srUrl	= Uri.parse(Data_HOST_URL).buildUpon();
		
		srUrl.appendPath(Data_URL);
		
		// These are the event-list parameters without et, narrowed to one event by ec.
		srUrl.appendQueryParameter("cmd", "EVENTDATELIST");
		srUrl.appendQueryParameter("f", "text");
		srUrl.appendQueryParameter("cc", "MIRC");
		srUrl.appendQueryParameter("lt", strLatitude);
		srUrl.appendQueryParameter("lg", strLongitude);
		srUrl.appendQueryParameter("dt", "");
		srUrl.appendQueryParameter("sr", strSrCode);
		srUrl.appendQueryParameter("ec", strEventCode);
		srUrl.appendQueryParameter("t", strToken);

		return srUrl.build().toString();
	}

	public static String getShowTimesUrl(String strSrCode, String strToken, String strEventCode, String strDateCode, String strLatitude, String strLongitude)
	{
		Builder srUrl	= Uri.parse(Data_HOST_URL).buildUpon();
		
		srUrl.appendPath(Data_URL);
		
		// This is the date-list query narrowed further by the date code dc.
		srUrl.appendQueryParameter("cmd", "EVTTIMELIST");
		srUrl.appendQueryParameter("f", "text");
		srUrl.appendQueryParameter("cc", "MIRC");
		srUrl.appendQueryParameter("lt", strLatitude);
		srUrl.appendQueryParameter("lg", strLongitude);
		srUrl.appendQueryParameter("dt", "");
		srUrl.appendQueryParameter("sr", strSrCode);
		srUrl.appendQueryParameter("ec", strEventCode);
		srUrl.appendQueryParameter("dc", strDateCode);
		srUrl.appendQueryParameter("t", strToken);

		return srUrl.build().toString();
	}
	
	public static String getShowTimeByVenueUrl(String strEventCode, String strVenueCode, String strDateCode, String strToken)
	{
		Builder srUrl	= Uri.parse(Data_HOST_URL).buildUpon();
		
		srUrl.appendPath(Data_URL);
		
		// Unlike the list queries, this one sends no location, region or cc, only the event, date,
		// venue and token.
		srUrl.appendQueryParameter("cmd", "TIMEBYVENUEANDEVT");
		srUrl.appendQueryParameter("f", "text");
		srUrl.appendQueryParameter("ec", strEventCode);
		srUrl.appendQueryParameter("dc", strDateCode);
		srUrl.appendQueryParameter("vc", strVenueCode);
		srUrl.appendQueryParameter("t", strToken);

		return srUrl.build().toString();
	}
	
	public static String getShowInfoUrl(String strVenueCode, String strSessionCode, String strToken)
	{
		Builder srUrl	= Uri.parse(Data_HOST_URL).buildUpon();
		
		srUrl.appendPath(Data_URL);
		
		srUrl.appendQueryParameter("cmd", "SHOWINFO");
		srUrl.appendQueryParameter("f", "text");
		srUrl.appendQueryParameter("vc", strVenueCode);
		srUrl.appendQueryParameter("sc", strSessionCode);
		srUrl.appendQueryParameter("t", strToken);

		return srUrl.build().toString();
	}
	
	// Returns the URL without its query string.
	public static String getUrl(String strUrl)
	{
		// trimUrl starts as the input, so a null argument, whose split throws inside the try,
		// comes back as null; a URL with no question mark comes back whole.
		String trimUrl	= strUrl;
		
		try
		{
			trimUrl	= strUrl.split("\\?")[0];
		}catch(Exception ex){}
		
		return trimUrl;
	}
}
