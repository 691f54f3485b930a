/*
 * Builds frame consumers for a given size and audio sinks for a given format, and exposes capture
 * settings.
 */
package com.lorromex;

import java.awt.Dimension;

import javax.sound.sampled.AudioFormat;

public interface RecordingFactory {
   FrameConsumer createFrameConsumer(Dimension size);

   AudioSink createAudioSink(AudioFormat format);

   CaptureSettings getSettings();
}
