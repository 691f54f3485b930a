/*
 * Hands out memory-mapped byte buffers, each backed by a temporary file, and pools them by exact
 * size. The constructor calls acquire, which takes a pooled buffer of that size if there is one
 * and otherwise makes a new temp file and maps it through mapFile. release puts the buffer back in
 * the static pool shared by all instances, so a later instance of the same size reuses the mapping
 * instead of creating a file. cleanTempFiles deletes the temp directory files its filter accepts.
 */
package com.lorromex.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BigBuffer
{
	private Long size;
	private File file;
    private RandomAccessFile raf;
    private MappedByteBuffer buffer;
    
	/**
	 * Keyed by the boxed size and holds at most one buffer per size, so a release replaces any
	 * buffer already pooled under that size.
	 */
	private static Map pool = new ConcurrentHashMap();
	private static int createdCount = 0;

	public BigBuffer(long size)
	{
		acquire(size);
	}

	public ByteBuffer getBuffer()
	{
		// Rewinding sets the position back to zero, so each caller starts at the beginning of the
		// mapping.
		buffer.rewind();
		return buffer;
	}

	private void acquire(long size)
	{
		this.size = size;
		// Removing rather than getting the entry keeps two live instances from sharing one pooled
		// buffer.
		buffer = (MappedByteBuffer) pool.remove(size);
		if (buffer != null)
		{
			Logger.debug("REUSING big buffer (size: "+size+")");
	        return;
		}

        file = new File(TempDir.getPath()+"som_bcb_"+System.currentTimeMillis()+".tmp");
		Logger.debug("STARTING big buffer with file: "+file+" (size: "+size+")");
		createdCount++;
		mapFile(size);
	}
	
	
	private void mapFile(long size)
	{
		try
		{
	        raf = new RandomAccessFile(file, "rw");
	        FileChannel fc = raf.getChannel();
	        buffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, size);

	        // A mapping stays valid after its channel and file are closed, so only the buffer
	        // needs to be kept.
	        fc.close();
	        raf.close();
		}
		catch (IOException e)
		{
			Logger.error("Failed to create buffer with file: "+file, e);
			throw new RuntimeException("Failed to create buffer with file: "+file, e);
		}
	}


	public void release()
	{
		Logger.debug("FINISHING big buffer with file: "+file+" (size: "+size+" existing: "+pool.size()+" created: "+createdCount+")");
		pool.put(size, buffer);
	}
	

	public static void cleanTempFiles()
    {
    	try {
	    	SomBcbFileFilter filter = new SomBcbFileFilter();
	        File dir = new File(TempDir.getPath());
	        String[] list = dir.list(filter);
			if (list == null)
			{
				Logger.warn("Failed to get dir list for tmp dir: "+dir);
				return;
			}
	
			List files = Arrays.asList(list);
			for (Iterator iterator = files.iterator(); iterator.hasNext();)
			{
				String filename = (String) iterator.next();
				String fname = TempDir.getPath()+filename;
				File file = new File(fname);
	            if (file.exists() && !file.delete())
				{
	                Logger.debug("Failed to delete: "+fname);
				}
				else
				{
					Logger.debug("Deleted: "+fname);
				}
			}
    	}
    	catch (Exception e)
    	{
    		Logger.error("Failed while cleaning BigBuffers.", e);
    	}
    }
}
