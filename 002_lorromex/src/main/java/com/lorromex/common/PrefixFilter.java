/*
 * Accepts file names that begin with the given prefix, with a case-sensitive match.
 */
package com.lorromex.common;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter
{
	final String prefix;

	PrefixFilter(String prefix)
	{
		this.prefix = prefix;
	}

	public boolean accept(File dir, String name)
	{
		return name.startsWith(prefix);
	}
}
