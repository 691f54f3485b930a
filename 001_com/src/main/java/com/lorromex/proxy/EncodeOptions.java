package com.lorromex.proxy;

import java.io.Serializable;

/**
 * Represents the encoding options that are to be used for a particular capture.
 */
public class EncodeOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The default is 10 frames per second, and it is used both for recording and for encoding.
	 */
	private int m_framesPerSec = 10;
	/**
	 * A value of 0 or below leaves the frame width as captured; EncodeTask only scales when the
	 * value is above 0.
	 */
	private int m_maxWidth = -1;
	private AudioCodec m_audioCodec = AudioCodec.aac;
	private VideoCodec m_videoCodec = VideoCodec.h264;

	/**
	 * Get the number of frames per second.
	 * 
	 * @return The number of frames per second.
	 */
	public int getFramesPerSec() {
		return m_framesPerSec;
	}

	public int getFrameRate() {
		return getFramesPerSec();
	}

	/**
	 * Set the number of frames per second.
	 * 
	 * @param framesPerSec
	 *            The number.
	 */
	public void setFramesPerSec(int framesPerSec) {
		m_framesPerSec = framesPerSec;
	}

	/**
	 * Get the max width.
	 * 
	 * @return The max width. or -1 for source size.
	 */
	public int getMaxWidth() {
		return m_maxWidth;
	}

	/**
	 * Set the max width.
	 * 
	 * @param maxWidth
	 *            The max width or -1 for source size.
	 */
	public void setMaxWidth(int maxWidth) {
		m_maxWidth = maxWidth;
	}

	/**
	 * Set the audio codec for this capture.
	 * 
	 * @param audioCodec
	 *            The audio codec to use.
	 */
	public void setAudioCodec(AudioCodec audioCodec) {
		m_audioCodec = audioCodec;
	}

	/**
	 * Set the video codec for this capture.
	 * 
	 * @param videoCodec
	 *            The video codec to use.
	 */
	public void setVideoCodec(VideoCodec videoCodec) {
		m_videoCodec = videoCodec;
	}

	/**
	 * The audio codecs supported.
	 */
	public enum AudioCodec {
		aac;
	}

	/**
	 * The video codecs supported.
	 */
	public enum VideoCodec {
		h264;
	}
}
