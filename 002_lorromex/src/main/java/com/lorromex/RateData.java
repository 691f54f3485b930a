/*
 * Holds per-second counts read from a rate file and answers lookups by second. valueAt returns -1
 * past the end of the data or when no data is loaded. size returns the largest count, not the
 * length of the array.
 */
package com.lorromex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.lorromex.common.TempDirectory;

public class RateData implements IndexedIntSource
{
    byte[] data;

    
    
    public int valueAt(int sec)
    {
      if(data == null)
        return -1;
      return (sec < data.length) ? data[sec] : -1;
    }
    public int size()
    {
      int result = 0;
      
      if(data == null)
        return 0;
      for(byte val : data)
      {
        result = Math.max(val, result);
      }
      return result;
    }

    /**
     * Shortens an existing temp file to number bytes; a file that does not exist is left alone.
     */
    public static void truncateFile(String path, String name, int number) throws IOException
    {
      File file = TempDirectory.rawFile(path, name);
      if(!file.exists())
      {
        return;
      }
      // Append mode opens the file without clearing it, so its contents stay intact until truncate
      // cuts them.
      FileOutputStream out = new FileOutputStream(file, true);
      try
      {
        out.getChannel().truncate(number);
      }
      finally
      {
        out.close();
      }
    }

    
}
