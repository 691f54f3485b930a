/*
 * Presents one capture file as StreamInfo: each source getter builds a fresh wrapper over the
 * file, while size and duration come from the supplied DurationInfo. Webcam frames live under the
 * same name with ".wc" appended, and the webcam and audio getters return null when their files are
 * absent.
 */
package com.lorromex.modify;

import com.lorromex.AudioFileReader;
import com.lorromex.CaptureDetails;
import com.lorromex.DurationInfo;
import com.lorromex.FrameFileReader;
import com.lorromex.FrameSource2;
import com.lorromex.StreamInfo;
import com.lorromex.common.Logger;

import java.awt.Dimension;
import java.io.IOException;

final class CaptureSourceImpl implements StreamInfo {
    final String fileName;
    final DurationInfo details;

    CaptureSourceImpl(String fileName, DurationInfo details) {
        this.fileName = fileName;
        this.details = details;
    }

    @Override
    public FrameSource2 getScreenSource() {
        return new PlainFileSource(this);
    }

    @Override
    public FrameSource2 getWebCamSource() {
        if (!hasWebCam())
            return null;
        return new WebcamSource(this);
    }

    @Override
    public FrameSource2 getAudioSource() {
        if (!hasAudio())
            return null;
        return new OverlayCaptureSource(this);
    }

    @Override
    public FrameSource2 getOverlaySource() {
        return new MainCaptureSource(this);
    }

    @Override
    public boolean hasAudio() {
        return AudioFileReader.exists(fileName);
    }

    @Override
    public boolean hasWebCam() {
        return FrameFileReader.exists(fileName + ".wc");
    }

    @Override
    public long getDurationMS() {
        return details.durationMs;
    }

    @Override
    public Dimension getSize() {
        return details.frameSize;
    }

    /**
     * The start time is the frame file's last-modified time as reported by FrameFileReader.
     */
    @Override
    public long getStartTime() {
        return FrameFileReader.getLastModified(fileName);
    }

    @Override
    public int getChannels() {
        int duration;
        // Returns the frame rate from CaptureDetails; an IOException is logged as a warning and
        // replaced by 10.
        try {
            duration = new CaptureDetails(fileName).getFrameRate();
        } catch (IOException e) {
            Logger.warn("Failed to get capture details for name: " + fileName);
            duration = 10;
        }
        return duration;
    }
}
