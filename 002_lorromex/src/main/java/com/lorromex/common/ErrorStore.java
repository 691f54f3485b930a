/*
 * Holds string values in a static map shared across threads; setError stores under the "error" key
 * and replaces any earlier error.
 */
package com.lorromex.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorStore
{
	private static Map values = new ConcurrentHashMap();

	public static void setError(String value)
	{
		set("error", value);
	}

	public static void set(String key, String value)
	{
		values.put(key, value);
	}
}
