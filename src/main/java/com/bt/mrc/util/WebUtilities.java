/*
 * HTTP and network-state helpers. getRequest fetches a page as text through HttpURLConnection,
 * while getStream, getImage, doTrans and execute go through one static Apache HttpClient shared by
 * all callers. Most failures come back as null, false or "Got Error" rather than as exceptions;
 * only execute and doTrans's setup can throw. The static request, httppost and p_entity fields are
 * overwritten on each call, so they hold only the latest request.
 */
package com.bt.mrc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebUtilities {

	/**
	 * This is replaced by every getStream call, so concurrent callers share and overwrite it.
	 */
	private static HttpGet request;
	private static HttpPost httppost;
	private static UrlEncodedFormEntity p_entity;
	
	/**
	 * This single client serves getStream, getImage, doTrans and execute, so each reply taken
	 * through it must be consumed or closed before that connection can be reused.
	 */
	public static HttpClient client = new DefaultHttpClient();

	/**
	 * No timeouts are added here, and unlike the other helpers, exceptions reach the caller.
	 */
	public static HttpResponse execute(HttpGet get) throws IOException 
	{
		return client.execute(get);
	}
	
	public static String getRequest(String strURL)
	{
		String Result = null;
		BufferedReader reader = null;

		try 
		{

			URL serverUrl = new URL(strURL);
			
			HttpURLConnection connection = (HttpURLConnection)serverUrl.openConnection();
			
			// Output stays off: with it on, the request would go out as a POST.
			connection.setDoOutput(false);
			
			connection.setDoInput(true); 

			// Only the 30-second connect timeout is set; reading waits as long as the connection's
			// default allows.
			connection.setConnectTimeout(30000); 
			
			// For error statuses getInputStream throws, which lands in the catch and yields null.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{

				StringBuilder str = new StringBuilder();

				String line = null;

				while ((line = reader.readLine()) != null)
				{
					// readLine drops line endings and each line gets "\n" back, so the body
					// "a\r\nb" becomes "a\nb\n".
					str.append(line + "\n");
				}

				reader.close();
				Result = str.toString();
			}
		
		}
		catch (Exception e1) {

			e1.printStackTrace();
			Result=null;

		}
		finally
		{
			// Closed whatever the status, so the connection is let go.
			try { if (reader != null) reader.close(); } catch (IOException e) { }
		}
		
		return Result;
	}

	public static InputStream getStream(String strURL)
	{
		request		= new HttpGet(strURL);
		
		// Both values are in milliseconds: 30 s to connect and 45 s allowed between received data.
		request.getParams().setParameter("http.connection.timeout", 30000);
		
		request.getParams().setParameter("http.socket.timeout", 45000);
		
		InputStream Result = null;

		try 
		{
			HttpResponse response	= client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{	
				// The caller owns this open stream and must close it to release the connection.
				Result	= response.getEntity().getContent();
			}
			else
			{
				// An unread reply would keep the shared client's connection.
				response.getEntity().consumeContent();
				Result	= null;
			}
		} catch (Exception e) {

			Result	= null;

		}

		return Result;
	}
	
	public static Bitmap getImage(String strURL)
	{
		Bitmap bmp	= null;
		
		try
		{	
			InputStream in = WebUtilities.getStream(strURL);
			// Whether decodeStream returns null for a null or undecodable stream or throws, the
			// method returns null.
			bmp	= BitmapFactory.decodeStream(in);
			// Closing the reply gives the shared client its connection back.
			if (in != null) in.close();
			
		}catch(Exception ex){}
		
		return	bmp;
	}
	
	public static boolean checkNetworkConnection(Context context)
	{
		boolean bConnectionExists	= false;
		
		try
		{
			ConnectivityManager connManager	= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// All three checks must pass; any exception, such as a null context, yields false.
			if(connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() &&
				connManager.getActiveNetworkInfo().isConnected())
			{
				bConnectionExists	= true;
			}
		}
		catch(Exception e)
		{
			bConnectionExists	= false;
		}

		return bConnectionExists;
	}
	
	public static String getNetworkType(Context context)
	{
		String strConnectionType	= "Got Error";
		
		try
		{
			ConnectivityManager connManager	= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network getActiveNetworkInfo returns null, and the resulting
			// exception leaves "Got Error"; otherwise this is a type name such as WIFI.
			strConnectionType	= connManager.getActiveNetworkInfo().getTypeName();

		}
		catch(Exception e)
		{
		}

		return strConnectionType;
	}
	
	public static String doTrans(String strAppCode, String strVenueCode, String lngTransactionIdentifier, String strCommand, String strParam1, String strParam2, 
			String strParam3, String strParam4, String strParam5, String strParam6, String strParam7, String strParam8, String strParam9, String strParam10) throws Exception
	{
			String Result = null;
			
			// mrc.trans.url is read on every call, unlike the hosts in Urls.
			httppost	= new HttpPost(System.getProperty("mrc.trans.url", "https://services.ticketing.example/doTrans.aspx"));
			httppost.getParams().setParameter("http.connection.timeout", 30000); 
			httppost.getParams().setParameter("http.socket.timeout", 45000); 
			
			// All fourteen fields are sent in this order under these names, even when a value is
			// unused.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("strAppCode", strAppCode));
			nvps.add(new BasicNameValuePair("strVenueCode", strVenueCode));
			nvps.add(new BasicNameValuePair("lngTransactionIdentifier", lngTransactionIdentifier));
			nvps.add(new BasicNameValuePair("strCommand", strCommand));
			nvps.add(new BasicNameValuePair("strParam1", strParam1));
			nvps.add(new BasicNameValuePair("strParam2", strParam2));
			nvps.add(new BasicNameValuePair("strParam3", strParam3));
			nvps.add(new BasicNameValuePair("strParam4", strParam4));
			nvps.add(new BasicNameValuePair("strParam5", strParam5));
			nvps.add(new BasicNameValuePair("strParam6", strParam6));
			nvps.add(new BasicNameValuePair("strParam7", strParam7));
			nvps.add(new BasicNameValuePair("strParam8", strParam8));
			nvps.add(new BasicNameValuePair("strParam9", strParam9));
			nvps.add(new BasicNameValuePair("strParam10", strParam10));
			
			// Encoding happens outside the inner try, so its errors leave through the method's
			// throws clause, while request errors return null.
			p_entity = new UrlEncodedFormEntity(nvps,"UTF-8");
			
			httppost.setEntity(p_entity);
			
			try 
			{
				HttpResponse response	= client.execute(httppost);
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// Whatever HttpUtilities.request returns for the OK reply is returned
					// unchanged.
					Result	= new HttpUtilities().request(response);
				}
				else
				{
					// An unread reply would keep the shared client's connection.
					response.getEntity().consumeContent();
					Result=null;
				}
			} catch (Exception e) {

				Result = null;

			}

			return Result;

		}
}
