package com.lorromex.display;

import com.lorromex.common.FrameAccess;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Paints a slider position bar image.
 */
 class PositionSliderBar implements ItemPainter {

	// ****************************** Fields ****************************** //
	
	final PlayerControls controls;
	final int leftMargin;
	final int rightMargin;
	final ImageSet startCap;
	final ImageSet trackImage;
	final ImageSet fillImage;
	final ImageSet handleImage;
	final ImageSet minorTick;
	final ImageSet majorTick;
	final Font tickFont;
	final Color tickColor;
	final int labelY;
	final ImageSet endCap;

	
	// ****************************** Constructors ****************************** //
	
	PositionSliderBar(PlayerControls controls, int leftMargin, int rightMargin,
			ImageSet startsCap, ImageSet trackImage, ImageSet fillImage, 
			ImageSet handleImage, ImageSet minorTick,
			ImageSet majorTick, Font tickFont, Color tickColor,	int labelY, ImageSet endCap) {
		this.controls = controls;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.startCap = startsCap;
		this.trackImage = trackImage;
		this.fillImage = fillImage;
		this.handleImage = handleImage;
		this.minorTick = minorTick;
		this.majorTick = majorTick;
		this.tickFont = tickFont;
		this.tickColor = tickColor;
		this.labelY = labelY;
		this.endCap = endCap;
	}

	
	// ****************************** Operations ****************************** //
	
	public void paint(DisplayItem item, Graphics g) {
		// get slider area size
		int sw = item.getSize().width - leftMargin - rightMargin;
		// Nothing is drawn for an empty movie or when the duration is shorter than the slider
		// width in pixels, which keeps the ms-per-pixel ratio at least 1.
		if (controls.durationMS == 0 || controls.durationMS < sw) return;
		
		// find ratio of duration to slider width, in ms per pixel
		float ratio = (float)controls.durationMS *1.0f/ sw;

		// capture current time
		long movieNowMS = controls.currentMS;
		
		// determine drawing x positions
		int offset = 0;
		
		// layout the lead in, trim, and remaining portions
		int leadInWidth = (int)(controls.leadInMS / ratio);
		// Widths are truncated, so for example a 1500 ms lead-in at a ratio of 1000 ms per pixel
		// takes 1 pixel.
		int trimWidth = (int)(controls.trimLengthMS / ratio);
		int remainingWidth = sw - leadInWidth - trimWidth;
		
		// draw lead in section
		if (leadInWidth > 0) {
			// draw the left cap
			g.drawImage(startCap.getCenterImage(), offset, 0, null);
			
			// draw the center track
			for (int x = startCap.getCenterImage().getWidth(null); x < leadInWidth; x ++) {
				g.drawImage(trackImage.getCenterImage(), x, 0, null);
			}
			offset += leadInWidth;
		}
		
		// record middle offset
		int middle = offset;
		
		// estimate width of fill bar
		int startFillX = offset + leftMargin;
		// The slider start and width are published on every paint, and the drag handler reads them
		// to turn a pixel position back into a time.
		controls.sliderStartX = startFillX;
		controls.sliderWidth = remainingWidth;
		
		long fillWidth = movieNowMS;
		
		// if dragging the slider, set the fill width to the seek position instead
		if (controls.dragging != null && controls.dragging != PlayerControls$Dragging.normal) {
			// While a drag is in progress the fill follows the seek position, measured from the
			// end of the lead-in.
			fillWidth = controls.seekMS - controls.leadInMS;
		}
		
		// The fill is scaled over the untrimmed length only, so lead-in and trim never stretch it;
		// if that length is zero no fill is drawn.
		long untrimmedMS = controls.durationMS - controls.leadInMS - controls.trimLengthMS;
		int fillRightStop = untrimmedMS == 0 ? startFillX : (int)(startFillX + ((float) fillWidth / untrimmedMS * remainingWidth));
		
		// draw the fill image
		if (fillImage != null) for (int i = startFillX; i < fillRightStop; ++i) { 
			g.drawImage(fillImage.getCenterImage(), i, 0, null);
		}

		int xleft = fillRightStop;
		
		// if currently dragging one of the start or end markers, we'll adjust the position of the
		// thumb to that of the drag
		if (controls.markerDragged) {
			if (controls.dragging == PlayerControls$Dragging.start) {
				// A start-marker drag pins the thumb to the left edge of the untrimmed region, and
				// an end-marker drag pins it to the right edge.
				xleft = middle + leftMargin;
				
			} else if (controls.dragging == PlayerControls$Dragging.end) {
				xleft = controls.sliderStartX + remainingWidth;
			}
		}
		
		// capture the slider nudge location
		controls.nudgeX = xleft + PlayerControls.getItemOffset(controls, item).x;
		
		// draw the thumb image
		if (handleImage != null) {
			// The handle is centered on xleft by shifting it left by half its width.
			g.drawImage(handleImage.getCenterImage(), xleft - handleImage.getCenterImage().getWidth(null) / 2, 0, null);
		}
		
		// paint tick marks, if they are defined
		if ((minorTick != null) || (majorTick != null)) {
			// draw minor and major ticks on the slider
			int movieLength = (int) (controls.durationMS - controls.leadInMS - controls.trimLengthMS);

			// compute current scaling ratio in pixels per millisecond
			float ratioTime = 1.0f * remainingWidth / movieLength;

			// setup the ticks as being 1 minute apart
			int intervalMS = 60 * 1000;
			int majorTickMultiple = 1;
			String minutesSuffix = "m";

			// if the ticks would be too close together, use 10 minute major ticks
			// or leave out the minor ticks
			boolean drawMinorTicks = true;
			// At 25 pixels or fewer per minute the major ticks switch to ten minutes; below 50
			// pixels the minor ticks are dropped.
			if (ratioTime * intervalMS < 25) {
				majorTickMultiple = 10;
			} else if (ratioTime * intervalMS < 50) {
				drawMinorTicks = false;
			}
			
			// divide each major interval into quarters
			int intervalQuarterMS = intervalMS * majorTickMultiple / 4;
			
			// clear any previously saved positions
			controls.itemPositions.clear();
			
			// then loop through the quarter intervals
			long m = intervalQuarterMS;
			g.setFont(tickFont);
			g.setColor(tickColor);
			// Ticks fall every quarter of a major interval, for example every 15 s when the major
			// interval is one minute; the loop starts at the first quarter, so no tick is drawn at
			// zero.
			for (; m < movieLength; m += intervalQuarterMS) {
				// convert time into pixel positions
				int movieTickPosition = (int) (controls.sliderStartX + remainingWidth * (1.0f * m / (movieLength)));
				
				int majorDivision = intervalMS * majorTickMultiple;
				// Only multiples of the major division get a label and a major tick image.
				if (m % majorDivision == 0) {
					// if this interval is the beginning of a major division, we draw 
					// it using a bigger tick
					
					// make the full major tick label out of the minutes and an indicator character
					String minutesText = (int) (m / intervalMS) + minutesSuffix;
					
					// center the text above the major tick
					int textWidth = g.getFontMetrics().stringWidth(minutesText);
					g.drawString(minutesText, movieTickPosition - textWidth / 2, labelY);
					
					// draw the tick if an image is defined
					if (majorTick != null) {
						g.drawImage(majorTick.getCenterImage(), movieTickPosition, 0, null);
					}
				} else if (drawMinorTicks && minorTick != null) {
					// draw simple minor tick marks if an image is defined
					g.drawImage(minorTick.getCenterImage(), movieTickPosition, 0, null);
				}
				
				// save item horizontal position, used by item drag tracker
				controls.itemPositions.put(movieTickPosition, m);
				// Each tick is stored at x-1, x and x+1, so a drop within one pixel still resolves
				// to the tick's time.
				controls.itemPositions.put(movieTickPosition - 1, m);
				controls.itemPositions.put(movieTickPosition + 1, m);
			}
		}
		
		// draw the middle section
		g.drawImage(item.getBackground().getLeftImage(), middle, 0, null);
		
		// draw trimmed section
		int trimmedRightStart = item.getSize().width - trimWidth;
		
		// draw the trimmed section of the slider
		if (trimWidth > 0) {
			// The trimmed track stops short of the end cap, and the cap is then drawn flush
			// against the right edge.
			int endCapWidth = endCap.getCenterImage().getWidth(null);
			
			// draw the center track
			for (int x = trimmedRightStart; x < trimmedRightStart + trimWidth - endCapWidth; x ++) {
				g.drawImage(trackImage.getCenterImage(), x, 0, null);
			}
			
			g.drawImage(endCap.getCenterImage(), (item.getSize().width - endCapWidth), 0, null);
		}
		
		// The right background piece starts before the trim and the right margin.
		int righLeftStart = item.getSize().width - trimWidth - rightMargin;
		
		// draw the right section
		g.drawImage(item.getBackground().getRightImage(), righLeftStart, 0, null);
		
		// update the tooltip only if we are on the swing UI thread
		if (EventQueue.isDispatchThread()) {
			// only while paused, show the time above the slider
			if (controls.settings.getState() == ScreencastFrameDisplay.State.pause) {
				if (controls.htmlTemplate != null) {
					// Any failure while building or updating the floating window is swallowed, so
					// painting still finishes.
					try {
						// capture the focused item, used for later calculation of current HTML window position
						controls.focusedItem = item;
						// thumbX must be set before formatHtmlWindow and the pointTo rectangle are
						// built, because both use it.
						controls.thumbX = xleft;
						
						// format the hover time and other current player details
						String html = controls.formatHtmlWindow();
						
						// ask the float window to point to the slider thumb area
						Point loc = PlayerControls.getItemScreenLocation(controls, item);
						Rectangle pointTo = new Rectangle(loc.x + controls.thumbX, loc.y + 3, 1, 0);
						
						// create the floating HTML window
						if (controls.htmlWindow == null) {
							controls.htmlWindow = 
									new HtmlFloatingWindow(FrameAccess.getFrame(), html, controls.settings, 
											"playercontrols.time.window", pointTo, null);
							
							// reposition when ancestor moves
							controls.htmlWindow.attachToOwner(new PopupPositionTask(this));
							
							// put popup at correct location
							controls.htmlWindow.reposition();
							// The window is created once and then reused; later paints only
							// re-point it and replace its HTML.
							controls.htmlWindow.setAlwaysOnTop(false);
						} else {
							// if it exists, we just update the time
							controls.htmlWindow.pointAt(pointTo);
							controls.htmlWindow.updateHtml(html, new HtmlUpdateCallback(this));
						}
					} catch (Exception e) {
						// ignore
					}
				} else if (controls.showTimeOverlay) {
					// paint above handle image
					controls.imageContainer.redrawLater();
					g.setColor(Color.WHITE);
					// Draws a small white triangle marker above the thumb.
					g.fillPolygon(new int[] { xleft-3, xleft, xleft+3 }, new int[] { -4, 5, -4 }, 3);
				}
			} else if (controls.htmlWindow != null) {
				// hide it
				controls.htmlWindow.setVisible(false);
			}
		}
	}

}
