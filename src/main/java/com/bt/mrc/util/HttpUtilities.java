package com.bt.mrc.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpUtilities {

	/**
	 * Reads the reply body whole, which also frees the shared client's connection.
	 */
	public String request(HttpResponse response) throws IOException
	{
		// UTF-8 is used only when the reply declares no charset of its own. A reply with no entity
		// throws IllegalArgumentException.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
