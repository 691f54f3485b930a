package com.lorromex.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The uploader's small requests: the headers the page gives, a text fetch with those headers and
 * the proxy the system has for a URL. A failure is thrown unchecked.
 */
public class HttpUtils
{
	/**
	 * Entries of the form "Name: value" (uploadPostHeader); an entry without a colon is skipped.
	 */
	public static Map toHeaderMap(List headers)
	{
		Map result = new LinkedHashMap();
		if (headers == null)
			return result;
		for (Iterator it = headers.iterator(); it.hasNext();)
		{
			String header = (String) it.next();
			int colon = header.indexOf(':');
			if (colon <= 0)
			{
				Logger.warn("Ignoring upload header without a name: " + header);
				continue;
			}
			result.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
		}
		return result;
	}

	/**
	 * GETs the URL with the headers and returns the reply's text.
	 */
	public static String fetch(String url, Map headers)
	{
		return fetchWithParams(url, headers, null);
	}

	/**
	 * As fetch; the params, if any, are added to the URL's query.
	 */
	public static String fetchWithParams(String url, Map headers, Map params)
	{
		try
		{
			if (params != null)
			{
				for (Iterator it = params.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry entry = (Map.Entry) it.next();
					url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")
							+ "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxyFor(url));
			connection.setConnectTimeout(AppConstants.timeout * 1000);
			connection.setReadTimeout(AppConstants.timeout * 1000);
			for (Iterator it = headers.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				connection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300)
				throw new RuntimeException("Request failed: " + url + " (response code: " + code + ")");
			InputStream in = connection.getInputStream();
			try
			{
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4000];
				for (int count; (count = in.read(buffer)) != -1;)
					text.write(buffer, 0, count);
				return text.toString("UTF-8");
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Failed to fetch: " + url, e);
		}
	}

	/**
	 * The first proxy the system's proxy settings give for the URL, or none.
	 */
	public static Proxy proxyFor(String url)
	{
		try
		{
			List proxies = ProxySelector.getDefault().select(new URI(url));
			return proxies.isEmpty() ? Proxy.NO_PROXY : (Proxy) proxies.get(0);
		}
		catch (Exception e)
		{
			Logger.warn("No proxy for: " + url, e);
			return Proxy.NO_PROXY;
		}
	}
}
