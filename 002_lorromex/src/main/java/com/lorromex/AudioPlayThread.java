/*
 * Plays the player's byte source through an output line on a separate thread, reporting peak
 * levels and obeying the pause and stop flags. run copies the source to the line chunk by chunk.
 * Between chunks it holds the player's monitor to check playing and paused, waiting until another
 * thread clears paused and notifies. The finally block always marks playback ended and closes the
 * source.
 */
package com.lorromex;

import com.lorromex.common.AudioLineManager;
import com.lorromex.common.Log;

import javax.sound.sampled.SourceDataLine;

class AudioPlayThread extends Thread
{
	private SourceDataLine line;
	/**
	 * Milliseconds on the line clock when playback started; -1 until run sets it.
	 */
	private long startPos = -1;
	
	final AudioPlayer player;
	AudioPlayThread(AudioPlayer player)
	{
	      this.player = player;
	}
	
	public long getPosition()
	{
	   if (startPos == -1)
	   {
	      Log.info("Init audio position not set yet so returning 0.");
	      return 0;
	   }
	   else
   		return line != null ? (line.getMicrosecondPosition()/1000)-startPos : 0;
	}
	
	public void run()
	{
		try
		{
			line = AudioLineManager.openSourceLine(player.format);
		
			line.flush();
			
			startPos = line != null ? line.getMicrosecondPosition()/1000 : 0;

			// Half a second of bytes. Only the part of each read that fits is copied, and each
			// time the buffer fills, one peak report is made.
			byte[] historyBuffer = new byte[AudioUtils.getBytesPerSecond(player.format)/2]; 
			int historyBufferFilled = 0;
			
			Log.info("Init audio position: " + startPos);
			line.start();
			
			Log.info("Audio read buffer size: " + line.getBufferSize());
			
			byte[] readBuf = new byte[line.getBufferSize()];
			int readLen;
			while ((readLen = player.source.read(readBuf)) != -1) 
			{
				line.write(readBuf, 0, readLen);
				
				System.arraycopy(
					readBuf,
					0,
					historyBuffer,
					historyBufferFilled,
					Math.min(historyBuffer.length - historyBufferFilled,readLen)
					);
				
				historyBufferFilled += Math.min(historyBuffer.length - historyBufferFilled,readLen);
				
				if (player.handler != null && historyBufferFilled == historyBuffer.length) 
				{
			       int peakAudio = AudioUtils.peakAmplitude(historyBuffer, 0, historyBuffer.length,player.format);
			       historyBufferFilled = 0;
			       player.handler.onLevel(peakAudio);
				}   
				
				synchronized(player)
				{
					if (!player.playing)
					{
						return;
					}
					
					if (player.paused)
					{
						line.stop();
					}
					
					while (player.paused)
					{
						Log.info("Pausing audio play.");
						player.wait();
						Log.info("Un-Pausing audio play.");
					}
				
					line.start();
				}
			}
			
			
			
			Log.info("Waiting for rest of audio to play.");
			// drain blocks until queued audio has played, so the stored end position covers all of
			// it.
			line.drain();
			
			player.pendingPosMS = getPosition();
			Log.info("Audio finished at pos: " + player.pendingPosMS);
			
		} catch (InterruptedException e)
		{
			Log.info("Inturrupted audio play thread.");
		} catch (Exception e)
		{
			Log.error(e);
		} finally
		{
			if (line != null)
				line.stop();
			
			player.playbackEnded = true;
			player.playing = false;
			player.source.close();
			
			Log.info("Exiting audio read thread.");
		}
	}
}
