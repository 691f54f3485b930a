package com.lorromex;

import java.awt.Dimension;

import javax.sound.sampled.AudioFormat;

/**
 * Creates the audio sink, renderer and frame writer for a recording.
 */
public interface WriterFactory
{
	AudioSink createAudioSink(AudioFormat format);
	
	TimelineRenderer createRenderer();
	
	FrameWriter createFrameWriter(Dimension size);
	
}
