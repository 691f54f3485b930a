/*
 * Appends captured frames to an indexed temp file through one buffered stream. That stream is
 * shared by a DataOutputStream, which writes each frame's position before and after its image, and
 * a FrameStreamEncoder, which writes the image. A new file first gets the width and height header.
 * When additional files are requested, a side index gets one 8-byte file offset of a key frame for
 * every 5-second slot; on reopen it resumes from that index's last entry and its length. Every
 * frame also goes to a RateFileWriter. close flushes and then closes each stream.
 */
package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/* Frame format: 

Dimension (each as two shorts, 0 then the value): width, height

then per frame: [startMS (long), encoded image, startMS (long)]

 */
public class FrameFileWriter implements FrameConsumer, FrameSource3
{

	FileOutputStream fileOut;
	OutputStream buffered;
	DataOutputStream out;
	DataOutputStream iframeOut;
	FrameWriter encoder;
	/**
	 * Second of the last key frame that was indexed; each index entry stands for one 5-second
	 * slot.
	 */
	private int lastIframeSec = 0;
	/**
	 * Byte offset in the frame file of the last indexed key frame; it is repeated to fill slots
	 * that had no key frame.
	 */
	private long lastIframePos;
	RateFileWriter rateWriter;

	public FrameFileWriter(String prefix, Dimension size, boolean writeAdditionalFiles){
		this(prefix, size, writeAdditionalFiles, false);
	}
	
	public FrameFileWriter(String prefix, Dimension size, boolean writeAdditionalFiles, boolean yuv){
		try {
			// Append mode, so a resumed recording continues the same frame file.
			fileOut = new FileOutputStream(TempDirectory.indexedTmpFile(prefix, 2), true);
			// Buffer size is one frame at 3 bytes per pixel, e.g. 1920×1080 gives 6,220,800.
			buffered = new BufferedOutStream(fileOut, size.width * size.height * 3);

			// The iframe index is only kept when additional files are requested.
			if (writeAdditionalFiles)
			{
				// Set the iframe stuff.
				File iframeFile = TempDirectory.frameDataFile(prefix);
				if (iframeFile.exists() && iframeFile.length() > 0)
				{
					FileInputStream fileIn = new FileInputStream(iframeFile);
					try{
						DataInputStream adisin = new DataInputStream(fileIn);
						// Seeks to the last 8 bytes to read the most recent offset written.
						fileIn.getChannel().position(fileIn.getChannel().size() - 8);
						this.lastIframePos = adisin.readLong();
						Logger.info("Starting with last position from iframes: " + this.lastIframePos);
					}
					finally {
						fileIn.close();
					}
					
					// One long per 5-second slot, e.g. a 24-byte index has 3 entries and gives
					// second 15.
					this.lastIframeSec = (int)(iframeFile.length()/8)*5;
					Logger.info("Starting with iframe sec: " + this.lastIframeSec + " (length: " + iframeFile.length() + ")");
				}
				else {
					Logger.info("Starting with iframe sec: 0");
				}
				
				iframeOut = new DataOutputStream(new FileOutputStream(iframeFile, true));
			}
			
			rateWriter = new RateFileWriter(prefix, "f");
		}
		catch(IOException e){
			Logger.error(e);
			throw new RuntimeException("Failed to open file for frames with name: " + prefix, e);
		}

		out = new DataOutputStream(buffered);
		encoder = new FrameStreamEncoder(buffered, yuv);
		Logger.info("Using image writer: " + encoder);

		try {
			// The header is written only while the frame file is empty, so appended sessions don't
			// repeat it.
			if (fileOut.getChannel().size() == 0){
				out.writeShort(0);
				out.writeShort(size.width);
				
				out.writeShort(0);
				out.writeShort(size.height);

				Logger.info("Writing dim since size is zero for frames: " + size.width + "x" + size.height);

				// If we haven't posted anything to the iframe list
				// we'll set the last pos to the current pos in the
				// file after flushing any writes.
				if (lastIframePos == 0) {
					// The flush puts the 8 header bytes on disk, so the position taken next is the
					// offset of the first frame (8 for a new file).
					this.buffered.flush();
					lastIframePos = fileOut.getChannel().position();
					Logger.info("Iframes last position is empty so setting to position before first write:" + lastIframePos);
				}
			} else {
				Logger.info("Not writing dim since size isn't zero: " + fileOut.getChannel().size());
			}
		}
		catch(IOException e){
			Logger.error(e);
			throw new RuntimeException("Failed to write dimensions to file for frames with name: " + prefix, e);
		}
	}

	@Override
	public int write(ImageFrame f) {
		return write((Frame2)f);
	}
	
	public int write(Frame2 f) {
		int ret = 0;

		try{
			// Write the timing update file.
			rateWriter.writeFrame(f);
			
			// Write starting ms.
			boolean isIframe = iframeOut != null && 
			                   (f.getPosition()/1000)%5 == 0 && 
			                   f.getPosition()/1000 > lastIframeSec;
			// isIframe needs an open index, a position on a 5-second boundary and a second later
			// than lastIframeSec; e.g. 10400 ms gives second 10, which qualifies after second 5.
			long iframeStart = 0;
			
			if (isIframe) { 
				// Flushing first makes the channel position the start of this frame's record,
				// including its leading position long.
				buffered.flush();
				iframeStart = fileOut.getChannel().position();
			}

			out.writeLong(f.getPosition());
			// Adds 1 when the encoder's write returns true, otherwise 0.
			ret += encoder.write((BufferedImage)f.getImage(), isIframe) ? 1 : 0;
			out.writeLong(f.getPosition());

			// Nonzero only for a key frame, since the header or earlier data puts any offset above
			// zero.
			if (iframeStart > 0)
			{
				// E.g. lastIframeSec 5 and a frame at second 20 gives (20-5)/5 = 3, so slots 10
				// and 15 repeat lastIframePos before this entry for slot 20.
				int iframesMissed = (int)((f.getPosition()/1000) - lastIframeSec)/5;
				// Write the last iframe a bunch if necessary.
				if (iframesMissed > 1){
					Logger.info("Iframes making up for this many empty entries: " + (iframesMissed-1) + "(last iframe sec: " + lastIframeSec + ")");
					for(int i=0;i<iframesMissed-1;i++){
						iframeOut.writeLong(lastIframePos);
					}
				}
				// Write iframe position.
				iframeOut.writeLong(iframeStart);
				lastIframePos = iframeStart;
				lastIframeSec = (int)(f.getPosition()/1000);
				Logger.info("Iframe at time: " + f.getPosition() + " pos: " + iframeStart);
			}
		}
		catch(IOException e) {
			Logger.error(e);
			throw new RuntimeException("Failed to write capturedFrame");
		}

		return ret;
	}

	public void finish() {
		close();
	}

	@Override
	public void close(){
		try{
			// Reset the encoder.
			if (encoder != null)
				encoder.close();
			// Close the output.
			buffered.flush();
			// buffered is flushed just before this, so buffered bytes reach the file before it
			// closes.
			fileOut.close();

			if (rateWriter != null)
			{
				rateWriter.close();
				rateWriter = null;
			}

			if(iframeOut != null)
			{
				iframeOut.close();
				iframeOut = null;
			}
		}
		catch(IOException e) {
			Logger.error(e);
			throw new RuntimeException("Failed to close tmp captured frames file.");
		}
	}
}
