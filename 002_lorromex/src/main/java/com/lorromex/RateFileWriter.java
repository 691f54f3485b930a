/*
 * Counts timed frames in each whole second and appends one byte per second to a temp rate file,
 * which is the layout RateData holds. A second's count is written when the first frame of a later
 * second arrives, and each skipped second gets a zero byte. close writes the count still pending.
 */
package com.lorromex;

import java.io.FileOutputStream;
import java.io.IOException;

import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

public class RateFileWriter
{
    FileOutputStream out;

    /**
     * Because currentSec starts at 0, the first byte written always covers second 0, even if no
     * frame fell in it.
     */
    private int currentSec = 0;
    private int countInSec = 0;
    
    

    public RateFileWriter(String path, String name)
    {
        try
        {
            
            out =  new FileOutputStream(TempDirectory.rawFile(path, name), true);
        }
        catch (IOException e)
        {
            Logger.error(e);
            throw new RuntimeException("Failed to open file for type with name: " + path, e);
        }
    }
    
    public void writeFrame(TimedFrame frame)
    {        
      
      try
      {
        // Integer division groups positions by second, so 1999 ms falls in second 1.
        if(frame.getPosition()/1000 == currentSec)
        {
           countInSec++;
        }
        else
        {
          
          int sec = (int)(frame.getPosition()/1000);
          // write(int) keeps only the low 8 bits, so a count above 255 wraps.
          out.write(countInSec);
          // For example, with currentSec 2 and a frame at 5200 ms, sec is 5; the count for second
          // 2 is written, then two zero bytes fill seconds 3 and 4.
          int lostSec = sec - currentSec - 1;
          if(lostSec > 0)
          {
            Logger.info("Making up for lost sec: "+lostSec+" at pos: "+frame.getPosition());
            while(lostSec-- > 0)
            {
              out.write(0);
            }
          }
          currentSec = sec;
          countInSec = 1;
        }
      }
      catch (IOException e)
      {
        Logger.error(e);
        throw new RuntimeException("Failed to write rate");
      }
      
    }

    public void close()
    {
      
      try
      {
          if(out != null)
          {
            if(countInSec > 0)
              out.write(countInSec);
            out.close();
          }
    }
    catch (IOException e)
    {
      Logger.error(e);
      throw new RuntimeException("Failed to close tmp rate file.");
    }

    }
}
