package com.lorromex.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.lorromex.Seekable;

/**
 * The countdown itself, driven by a PlaybackController: one tick every msBetween ms shows the
 * pre message, then the seconds counting down, then the go message, in the countdown window.
 * Sizes are fractions of the window height. At the end the window made for it is closed and the
 * listener is told the countdown has finished.
 */
class CountdownOverlay implements Seekable {

	final CountdownOverlay2 owner;
	final Rectangle bounds;
	final String goMessage;
	final Font font;
	final float goSize;
	final String preMessage;
	final float preSize;
	final float countSize;
	final boolean messageOnTop;
	final FrameListener listener;
	/** Time of the next tick, or -1 once the last tick has passed. */
	long nextTick;
	boolean finished;

	CountdownOverlay(CountdownOverlay2 owner, Rectangle bounds, String goMessage, Font font, float goSize,
			String preMessage, float preSize, float countSize, boolean messageOnTop, FrameListener listener) {
		this.owner = owner;
		this.bounds = bounds;
		this.goMessage = goMessage;
		this.font = font;
		this.goSize = goSize;
		this.preMessage = preMessage;
		this.preSize = preSize;
		this.countSize = countSize;
		this.messageOnTop = messageOnTop;
		this.listener = listener;
		owner.messageOnTop = messageOnTop;
		owner.textColor = owner.settings.getFontColor("countdown");
		owner.backgroundImage = new BufferedImage(Math.max(1, bounds.width), Math.max(1, bounds.height),
				BufferedImage.TYPE_INT_RGB);
	}

	public long getPosition() {
		return nextTick;
	}

	public void setPosition(long pos) {
		if (nextTick < 0)
			return;
		int tick = (int) (pos / owner.msBetween);
		int ticks = owner.countdownSeconds;
		if (tick >= ticks) {
			finished = true;
			nextTick = -1;
			return;
		}
		String text;
		float size;
		if (tick == 0 && preMessage != null) {
			text = preMessage;
			size = preSize;
		} else if (tick == ticks - 1 && goMessage != null) {
			text = goMessage;
			size = goSize;
		} else {
			text = String.valueOf(ticks - tick - (goMessage != null ? 1 : 0));
			size = countSize;
		}
		draw(text, size);
		nextTick = (long) (tick + 1) * owner.msBetween;
	}

	private void draw(String text, float size) {
		BufferedImage img = owner.backgroundImage;
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(owner.textColor);

		// The cancel message in the skin font, at the top or the bottom.
		int messageHeight = 0;
		if (owner.message != null && owner.message.length() > 0) {
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			messageHeight = fm.getHeight() + 10;
			int y = messageOnTop ? 5 + fm.getAscent() : img.getHeight() - 5 - fm.getDescent();
			g.drawString(owner.message, (img.getWidth() - fm.stringWidth(owner.message)) / 2, y);
		}

		int height = (int) ((img.getHeight() - messageHeight) * size * 0.5f);
		FontSpec fit = owner.fitFont(g, font, Math.max(1, height), img.getWidth() - 20, text);
		g.setFont(fit.font);
		FontMetrics fm = g.getFontMetrics();
		int top = messageOnTop ? messageHeight : 0;
		int y = top + (img.getHeight() - messageHeight + fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(text, (img.getWidth() - fm.stringWidth(text)) / 2, y);
		g.dispose();

		if (owner.playbackFrame != null) {
			owner.playbackFrame.setShown(true);
			owner.playbackFrame.paintImage(img);
		}
	}

	public void close() {
		nextTick = -1;
		if (owner.frameCreated && owner.playbackFrame != null) {
			owner.playbackFrame.close();
			owner.playbackFrame = null;
			owner.frameCreated = false;
		}
		// A stopped countdown only closes its window.
		if (finished)
			listener.onFinish();
	}
}
