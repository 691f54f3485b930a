/*
 * Interface of factories for an audio sink, completion listener and frame sink.
 */
package com.lorromex;

import java.awt.Dimension;

import javax.sound.sampled.AudioFormat;

public interface RecorderBase
{
	AudioSink createLevelSource(AudioFormat format);
	
	CompletionListener createDoneListener();
	
	FrameSource3 createFrameSink(Dimension size);
	
}
