package com.lorromex.capture.tasks;

import com.lorromex.ForwardingMediaSource;
import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.ImageFrame;
import com.lorromex.StreamInfo;
import com.lorromex.TimedFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A capture whose screen frames are drawn at the given size on a background colour: stretched
 * over it, or with their aspect kept and centred (a 320x240 frame at 400x200 takes 267x200).
 */
class ScaledMediaSource extends ForwardingMediaSource implements FrameSource2
{
	final Dimension size;
	final boolean preserveAspectRatio;
	final Color background;
	final boolean smooth;

	ScaledMediaSource(StreamInfo source, Dimension size, boolean preserveAspectRatio, Color background, boolean smooth)
	{
		super(source);
		this.size = size;
		this.preserveAspectRatio = preserveAspectRatio;
		this.background = background;
		this.smooth = smooth;
	}

	@Override
	public FrameSource2 getScreenSource()
	{
		return this;
	}

	@Override
	public Dimension getSize()
	{
		return size;
	}

	public FrameSource openAt(long ms)
	{
		return new ScaledFrameSource(this, (FrameSource) source.getScreenSource().openAt(ms));
	}

	TimedFrame scale(TimedFrame frame)
	{
		BufferedImage image = (BufferedImage) frame.getImage();
		int width = size.width;
		int height = size.height;
		if (preserveAspectRatio)
		{
			float scale = Math.min(size.width * 1f / image.getWidth(), size.height * 1f / image.getHeight());
			width = Math.round(image.getWidth() * scale);
			height = Math.round(image.getHeight() * scale);
		}
		BufferedImage canvas = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, size.width, size.height);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth
				? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(image, (size.width - width) / 2, (size.height - height) / 2, width, height, null);
		g.dispose();
		return new ImageFrame(canvas, frame.getPosition());
	}
}
