package com.lorromex.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens a URL for reading, with the app's timeout; a failure is thrown unchecked.
 */
public class UrlUtils
{
	public static InputStream openStream(String url)
	{
		try
		{
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(AppConstants.timeout * 1000);
			connection.setReadTimeout(AppConstants.timeout * 1000);
			return connection.getInputStream();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Failed to open: " + url, e);
		}
	}
}
