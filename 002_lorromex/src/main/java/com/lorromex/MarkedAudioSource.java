package com.lorromex;

import com.lorromex.common.MarkPositions;

import javax.sound.sampled.AudioFormat;

/**
 * Frame source factory that also supplies audio and mark positions.
 */
public interface MarkedAudioSource extends FrameSourceFactory {

    AudioSink createAudioSource(AudioFormat format);

    MarkPositions getMarkPositions();
}
