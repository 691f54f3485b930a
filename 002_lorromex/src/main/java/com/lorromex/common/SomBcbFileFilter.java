package com.lorromex.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts files whose names start with "som_bcb_".
 */
final class SomBcbFileFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		return name.startsWith("som_bcb_");
	}
}
