/*
 * Writes only the first entry of a zip stream to the named file, then closes the zip stream and
 * with it the source stream. An archive with no entries yields an empty file.
 */
package com.lorromex.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class ZipExtractor
{

	public static void extractZip(InputStream in, String filename)
			throws IOException
	{
		ZipInputStream zipIn = new ZipInputStream(in);

		// only the first entry is written out
		zipIn.getNextEntry();

		writeEntry(zipIn, filename);

		zipIn.close();
	}

	private static void writeEntry(ZipInputStream in, String filename)
			throws IOException
	{
		Logger.log("UnZipping " + filename);

		FileOutputStream output = new FileOutputStream(filename);

		// Copies in 512-byte chunks until read returns -1 at the end of the current entry.
		byte[] buf = new byte[512];
		int read;
		while ((read = in.read(buf)) != -1)
			output.write(buf, 0, read);
		output.close();
	}
}
