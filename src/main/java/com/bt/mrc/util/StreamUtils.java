package com.bt.mrc.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * Copies the whole input to the output; neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		byte[] buffer = new byte[1024];
		int count;
		// read returns -1 only at end of stream. Only count bytes are written, because a read may
		// fill less than the buffer.
		while ((count = is.read(buffer)) != -1)
		{
			os.write(buffer, 0, count);
		}
	}
}
