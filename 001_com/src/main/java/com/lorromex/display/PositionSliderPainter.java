/*
 * Draws the position slider over a toolbar button: the trimmed ends, the played fill, the
 * playhead, the time marks and the end caps, all scaled by the player's total length. Each paint
 * also writes trimLeftX, trimWidth, playheadX and pixelToTimeMap back into the DisplayContainer,
 * so readers of those fields see the values from the most recent paint.
 */
package com.lorromex.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class PositionSliderPainter implements ItemDecorator {
	PositionSliderPainter(DisplayContainer playercontrols, int i, int j, FrameSkin underLeftSkin, FrameSkin underFillSkin, FrameSkin fillSkin, FrameSkin headSkin, FrameSkin subMinuteSkin, FrameSkin minuteSkin, Font font, Color color, FrameSkin underRightSkin) {
		controls = playercontrols;
		leftWidth = i;
		rightWidth = j;
		underLeft = underLeftSkin;
		underFill = underFillSkin;
		fill = fillSkin;
		head = headSkin;
		subMinuteMark = subMinuteSkin;
		minuteMark = minuteSkin;
		markFont = font;
		markColor = color;
		underRight = underRightSkin;
	}

	/**
	 * For example, a 620 px button with 10 px caps gives a 600 px track. At 120,000 ms total that
	 * is 200 ms per pixel, so a 10,000 ms lead trim takes 50 px, a 20,000 ms tail trim takes 100
	 * px, and 450 px remain. Nothing is drawn when the total has fewer ms than the track has
	 * pixels.
	 */
	public void decorate(ToolbarButton toolbarbutton, Graphics graphics) {
		int i = (toolbarbutton.getSize().width - leftWidth) - rightWidth;
		if (controls.totalMS == 0L || controls.totalMS < (long)i)
			return;
		float f1 = ((controls.totalMS * 1.0F) / (float)i);
		long l1 = controls.positionMS;
		int j = 0;
		int k = (int)((float)controls.leadTrimInt / f1);
		int l = (int)((float)controls.tailTrimInt / f1);
		int i1 = i - k - l;
		if (k > 0) {
			graphics.drawImage(underLeft.getMiddle(), j, 0, null);
			for (int j1 = underLeft.getMiddle().getWidth(null); j1 < k; j1++)
				graphics.drawImage(underFill.getMiddle(), j1, 0, null);

			j += k;
		}
		int k1 = j;
		j += leftWidth;
		controls.trimLeftX = j;
		controls.trimWidth = i1;
		long l2 = l1;
		// While a trim edge is being dragged, the fill follows the drag time instead of the
		// playback position.
		if (controls.dragging != null && controls.dragging != PlayerControls$Dragging.normal)
		{
			l2 = controls.dragPosMS - controls.leadTrimInt;
		}
		long trimmedLength = controls.totalMS - controls.leadTrimInt - controls.tailTrimInt;
		// A position of 55,000 ms within a 90,000 ms trimmed length on that 450 px span lands 275
		// px after trimLeftX.
		int i2 = trimmedLength == 0 ? j : (int)((float)j + ((float)l2 / (float)trimmedLength) * (float)i1);
		if (fill != null)
		{
			for (; j < i2; j++)
			{
				graphics.drawImage(fill.getMiddle(), j, 0, null);
			}

		}
		int j2 = i2;
		// While trimming, the head sits on the trim edge being dragged.
		if (controls.trimming)
		{
			if (controls.dragging == PlayerControls$Dragging.start)
			{
				j2 = k1 + leftWidth;
			} else
				if (controls.dragging == PlayerControls$Dragging.end)
				{
					j2 = controls.trimLeftX + i1;
				}
		}
		controls.playheadX = j2 + controls.getControlOffset(toolbarbutton).x;
		if (head != null)
		{
			graphics.drawImage(head.getMiddle(), j2 - head.getMiddle().getWidth(null) / 2, 0, null);
		}
		if (subMinuteMark != null || minuteMark != null)
		{
			int trimmedMS = (int)((long)(controls.totalMS - controls.leadTrimInt) - controls.tailTrimInt);

			float f8 = ((float)i1 * 1.0F) / (float)trimmedMS;

			// thin out the marks when a minute is too narrow on screen
			int i4 = 1;
			int j4=60000;
			String time = "m";
			int dur = 1;
			// When a minute is under 25 px, labels fall every 10 minutes with marks every 2.5
			// minutes. Under 50 px, only the minute labels are drawn. Otherwise marks fall every
			// 15 s.
			if (f8 * (float)j4 < 25F)
			{
				i4 *= 10;
			} else if (f8 * (float)j4 < 50F)
			{
				dur = 0;
			}
			int l5 = (j4 * i4) / 4;
			controls.pixelToTimeMap.clear();
			graphics.setFont(markFont);
			graphics.setColor(markColor);
			// With 450 px for 90,000 ms a minute is 300 px, so marks fall at 15, 30, 45 and 75 s,
			// with a "1m" label at 60 s.
			for (long markMS = l5; markMS < (long)trimmedMS; markMS += l5)
			{
				float fraction = ((float)markMS * 1.0F) / (float)trimmedMS;
				int k7 = (int)((float)controls.trimLeftX + (float)i1 * fraction);

				if (markMS % (long)(j4 * i4) == 0L)
				{
					int l7 = (int)(markMS / (long)j4);
					String s2 = (new StringBuilder()).append("").append(l7).append("").append(time).toString();
					graphics.drawString(s2, k7 - graphics.getFontMetrics().stringWidth(s2) / 2, 16);
					if (minuteMark != null)
					{
						graphics.drawImage(minuteMark.getMiddle(), k7, 0, null);
					}
				} else if (dur != 0)
				{
					graphics.drawImage(subMinuteMark.getMiddle(), k7, 0, null);
				}
				// Each mark's time is stored at its pixel and at both neighbouring pixels.
				controls.pixelToTimeMap.put(k7, markMS);
				controls.pixelToTimeMap.put(k7 - 1, markMS);
				controls.pixelToTimeMap.put(k7 + 1, markMS);
			}

		}
		// The caps are drawn after the fill: the left cap at the trimmed start and the right cap
		// just inside the tail trim.
		graphics.drawImage(toolbarbutton.getNormalSkin().getLeft(), k1, 0, null);
		int tailX = toolbarbutton.getSize().width - l;
		if (l > 0)
		{
			int underRightWidth = underRight.getMiddle().getWidth(null);
			for (int i5 = tailX; i5 < tailX + l - underRightWidth; i5++)
			{
				graphics.drawImage(underFill.getMiddle(), i5, 0, null);
			}

			graphics.drawImage(underRight.getMiddle(), toolbarbutton.getSize().width - underRightWidth, 0, null);
		}
		int rightX = toolbarbutton.getSize().width - l - rightWidth;
		graphics.drawImage(toolbarbutton.getNormalSkin().getRight(), rightX, 0, null);
		// When paused with the time overlay on, a small white triangle marks the head and the
		// image area is asked to repaint.
		if (controls.showTimeOverlay && controls.settings.getState() == ScreencastFrameDisplay.State.pause)
		{
			controls.imageContainer.scheduleRepaint();
			graphics.setColor(Color.WHITE);
			graphics.fillPolygon(new int[] {
				j2 - 3, j2, j2 + 3
			}, new int[] {
				-4, 5, -4
			}, 3);
		}
	}

	final int leftWidth;
	final int rightWidth;
	final FrameSkin underLeft;
	final DisplayContainer controls;

	final FrameSkin underFill;
	final FrameSkin fill;
	final FrameSkin head;
	final FrameSkin subMinuteMark;
	final Font markFont;
	final Color markColor;
	final FrameSkin minuteMark;
	final FrameSkin underRight;

}
