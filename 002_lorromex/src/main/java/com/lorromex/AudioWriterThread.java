/*
 * Drains an AudioWriter's chunk queue on its own thread, writing each chunk to the underlying
 * output and closing that output when the loop ends.
 */
package com.lorromex;

import com.lorromex.common.Logger;

class AudioWriterThread extends Thread
{
    final AudioWriter writer;

    AudioWriterThread(AudioWriter writer)
    {
        this.writer = writer;
    }

    @Override
    public void run()
    {
        try
        {
            AudioChunk chunk;
            // Write queued chunks until the queue yields null, then close the output.
            while ((chunk = (AudioChunk) writer.buffer.take()) != null)
            {
                // Only the first chunk.length bytes of chunk.data are written.
                writer.writer.write(chunk.data, chunk.length);
            }
            // The output is closed only on this normal exit; an interrupt or other exception skips
            // the close.
            writer.writer.close();
        }
        catch (InterruptedException e)
        {
            Logger.info("Capture audio writer is inturrupted.");
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        Logger.info("Exiting audio write thread.");
    }
}
