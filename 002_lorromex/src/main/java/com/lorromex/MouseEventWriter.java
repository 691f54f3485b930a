/*
 * Appends each captured mouse frame to the movie's mouse file. On key seconds, it records the file
 * offset where that frame begins in key file "m", which has a 5-second rate. Frames also go to a
 * RateFileWriter, and the most frames seen within one second is tracked for the log. onDone closes
 * all outputs and clears the key and rate writers, so later calls skip them.
 */
package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes captured mouse events to the mouse file and records key positions for them.
 */
public class MouseEventWriter implements CompletionListener {
    private FileOutputStream fileStream;
    private DataOutputStream dataStream;
    private RateFileWriter rawEvents;
    private int maxPerSecond = 0;
    private int currentSecond = -1;
    private int countInSecond = 0;
    private KeyPositionFile keyPositions;

    public MouseEventWriter(String movieID) {
        File f = TempDirectory.mouseFile(movieID);

        try {
            // Append mode keeps existing data, and new frames follow it.
            fileStream = new FileOutputStream(f, true);
            dataStream = new DataOutputStream(fileStream);
        } catch(FileNotFoundException e) {
            throw new RuntimeException("Failed to open mouse output file.");
        }

        keyPositions = new KeyPositionFile(movieID, "m", 5);
        rawEvents = new RateFileWriter(movieID, "m");
    }

    public void onFrame(CapturedFrame frame) {
        boolean keyPos = keyPositions != null && keyPositions.isKeyTime(frame.getPosition());
        
        try {
            long pos = 0L;
            
            if (keyPos) {
                // The offset is taken before writing, so the key points at the start of this
                // frame's record.
                pos = fileStream.getChannel().position();
            }
            
            // A frame in a later second folds the previous second's count into maxPerSecond.
            if (currentSecond < frame.getPosition() / 1000) {
                maxPerSecond = Math.max(maxPerSecond, countInSecond);
                countInSecond = 0;

                currentSecond = (int)(frame.getPosition() / 1000);
            }

            countInSecond++;

            frame.write(dataStream);

            // An offset of 0 is not recorded, and findPosition reads 0 as no position.
            if (pos > 0L) {
                keyPositions.recordKey(frame.getPosition(), pos);
            }
        } catch(IOException e) {
            // A write failure is only logged; the frame still goes to rawEvents.
            Logger.error(e);
        }

        if (rawEvents != null) {
            rawEvents.writeFrame(frame);
        }
    }

    public void onDone() {
        try {
            Logger.log("Finishing mouse writer (max mouse per sec: " 
                         + maxPerSecond + ")");
            // Closing the data stream also closes the file stream under it.
            dataStream.close();
        } catch(IOException e) {
            Logger.error(e);
        }
        
        if (keyPositions != null) {
            keyPositions.close();
            keyPositions = null;
        }

        if (rawEvents != null) {
            rawEvents.close();
            rawEvents = null;
        }
    }
}
