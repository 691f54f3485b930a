/*
 * Reads named applet parameters, each keyed by an enum constant's name(), and converts them to
 * integers, strings, booleans or lists, returning a caller-supplied default when the parameter is
 * absent. Every getter goes through the wrapped Applet's getParameter, so lookups work only once
 * that applet can answer parameter requests.
 */
package com.lorromex.common;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppletParams
{
	Applet applet;

	public AppletParams(Applet applet)
	{
		this.applet = applet;
	}

	public Integer getInteger(Enum paramName, Integer dflt)
	{
		String value = applet.getParameter(paramName.name());
		// A present but non-numeric value makes Integer.valueOf throw NumberFormatException; dflt
		// is used only when the parameter is missing.
		if (value != null)
			return Integer.valueOf(value);

		return dflt;
	}

	public String getString(Enum paramName, String dflt)
	{
		String value = applet.getParameter(paramName.name());
		if (value != null)
			return value;

		return dflt;
	}

	public boolean getBoolean(Enum paramName, boolean dflt)
	{
		String value = applet.getParameter(paramName.name());
		if (value != null)
		{
			// Only "true" or "1", in any case, count as true; any other present value, such as
			// "yes", gives false and ignores dflt.
			return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1");
		}

		return dflt;
	}

	public String getString(Enum paramName)
	{
		return getString(paramName, (String) null);
	}

	public String getRequiredString(Enum paramName)
	{
		String value = getString(paramName);
		if (value == null)
		{
			Logger.log("ERROR you must set " + paramName.name());
			throw new RuntimeException("Error you must set " + paramName.name());
		}

		return value;
	}

	public List getStringList(Enum paramName)
	{
		String value;
		List vals = new ArrayList();
		// Numbered parameters are read from 1 upward, e.g. NAME1, NAME2, and reading stops at the
		// first gap, so NAME1 plus NAME3 yields only NAME1's value.
		while ((value = applet.getParameter(paramName.name() + (vals.size() + 1))) != null)
			vals.add(value);

		if (vals.isEmpty())
		{
			// fall back to a single comma-separated value such as: a,b,c
			String list = getString(paramName);
			// Arrays.asList returns a fixed-size list, so callers cannot add to this result as
			// they can to the ArrayList.
			if (list != null)
				vals = Arrays.asList(list.split("\\s*,\\s*"));

		}

		return vals;
	}
}
