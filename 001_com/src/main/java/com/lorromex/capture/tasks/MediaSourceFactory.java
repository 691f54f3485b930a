/*
 * Creates the audio, video, overlay and webcam sinks a CaptureTask records into, all named after
 * the task's name, and loads its mark positions. The video and overlay-webcam paths also store the
 * latest frame size in the task's lastSize.
 */
package com.lorromex.capture.tasks;

import com.lorromex.AudioSink;
import com.lorromex.CaptureSettings;
import com.lorromex.CursorFrameConsumer;
import com.lorromex.EmptyFrame;
import com.lorromex.FrameConsumer;
import com.lorromex.FrameReader;
import com.lorromex.FrameWriter;
import com.lorromex.InternalAudio;
import com.lorromex.InternalAudioFile;
import com.lorromex.MarkPositionsProvider;
import com.lorromex.OverlaySettings;
import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;
import com.lorromex.common.MarkPositions;

import java.awt.Dimension;

import javax.sound.sampled.AudioFormat;

class MediaSourceFactory
    implements MarkPositionsProvider
{
    final CaptureTask owner;

    MediaSourceFactory(CaptureTask owner)
    {
        this.owner = owner;
    }

    public AudioSink newAudioSource(AudioFormat format)
    {
        return new InternalAudioFile(owner.name, format);
    }

    public FrameConsumer newVideoSource(Dimension size)
    {
        // Copied so later changes to the caller's Dimension don't alter lastSize.
        owner.lastSize = new Dimension(size);

        FrameConsumer consumer = new FrameWriter(owner.name, size, true);

        // If mouse tracking disabled explicitly, just return normal frame consumer
        if( !owner.mouseTracking )
        {
            return consumer;
        }

        // With mouse tracking on, the writer is wrapped in a CursorFrameConsumer fed from the
        // engine's streams.
        FrameConsumer result = new CursorFrameConsumer(owner.engine.getStreams(), consumer);

        ((CursorFrameConsumer) result).setShowMouse(owner.showMouse);

        return result;
    }

    public CaptureSettings newOverlay()
    {
        // Overlay settings are made only when trackMouse is set and mouseTracking is off;
        // otherwise null is returned.
        if (owner.trackMouse && !owner.mouseTracking)
        {
            return new OverlaySettings(owner.name);
        }
        return null;
    }

    public FrameConsumer newWebcamSource(Dimension size, boolean overlay)
    {
        // An overlay webcam writes into the main capture name; otherwise frames go to a separate
        // ".wc" name.
        if (overlay)
        {
            owner.lastSize = new Dimension(size);
            return new FrameWriter(owner.name, size, true, true);
        }
        // Checked before the writer is created, so it reflects only frames written before this
        // call.
        boolean alreadyExist = FrameReader.framesExist(owner.name + ".wc");
        FrameConsumer consumer = new FrameWriter(owner.name + ".wc", size, true, true);
        // When capture time has already passed, an empty frame at time 0 is written first into the
        // new webcam track.
        if (!alreadyExist && owner.durationMs > 0L)
        {
            Log.d("WebCam frames don't exist and capture pos > 0 so adding first frame as null. (current pos: " + owner.durationMs + ")");
            consumer.consumeFrame(new EmptyFrame(null, 0L));
        }
        return consumer;
    }

    public AudioSink newAudioRecorder(AudioFormat format)
    {
        return InternalAudio.openAudioStream(owner.name, format);
    }

    @Override
    public MarkPositions markPositions()
    {
        return MarkPositions.load(FileUtils.getMarkFile(owner.name));
    }
}
