package com.lorromex;

import com.lorromex.common.ImageUtils;
import com.lorromex.common.MarkPositions;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Steps through screen, mouse and webcam frames at a fixed fps. Overlays, cursor and captions
 * are drawn into the encoder's image, and the pixels under them are saved so they can be flushed
 * later.
 */
public class OverlayOwner implements PlaybackSource {

	Dimension size;
	private FrameSource primary;
	private FrameSource webCam;
	private FrameSource mouse;
	private FrameEntry pending = null;
	private TimedFrame currentMouse = null;
	private TimedFrame nextMouse = null;
	private TimedFrame nextWebCamFrame = null;
	private TimedFrame currentWebCamFrame = null;
	BufferedImage shadow;
	private com.mortennobel.imagescaling.ResampleOp scaler;
	Rectangle webCamArea;
	
	MarkPositions.Mark caption = null;
	EffectBuilder effects;
	private Collection marks;
	private int fps;
	long positionMs = -1;
	private int framesThisSec = 0;
	private int currentSec = 0;
	private FrameDiffer differ;
	boolean resized = false;
	private BufferedImage resizeBuffer;
	YuvFrameEncoder encoder;
	List captionRegions = new ArrayList();
	List keyRegions = new ArrayList();
	List pointerRegions = new ArrayList();
	List shadowRegions = new ArrayList();
	private float scale;
	
	public OverlayOwner(Dimension size, FrameSource primary, FrameSource mouse, int fps){
		this(size, null, primary, mouse, null, fps);
	}

	/**
	 * A null screenFrameSize means no resize, and size falls back to noDisplacementSize.
	 */
	public OverlayOwner(Dimension noDisplacementSize, Dimension screenFrameSize, FrameSource primary, FrameSource mouse, Collection marks, int fps)
	{
		this.size = screenFrameSize;
		this.primary = primary;
		this.mouse = mouse;
		effects = new EffectBuilder();
		this.marks = marks;
		this.fps = fps;
		if (marks != null){
			noteImage = ImageUtils.loadPng("watch_note.png");
		}
		if (size == null)
			size = noDisplacementSize;
		
		resized = screenFrameSize != null;

		// Ratio of output width to source width. For example, 1920 scaled to 960 gives 0.5. It is
		// applied to mouse coordinates.
		scale = (!resized) ? 1 : (float)(size.width*1.0f / (noDisplacementSize.getWidth()*1.0));

		// The first frame is encoded right away. A primary with no frames leaves pending null, so
		// this would throw.
		pending = loadFrame();

		if (this.mouse != null)
			nextMouse = this.mouse.nextFrame();

		// Init encoder.
		encoder = new YuvFrameEncoder(size, fps);
		encoder.encode(pending.annotations);
	}

	public void setWebCamSource(FrameSource webCam){
		this.webCam = webCam;
		// Reads ahead one frame so getBuffer can compare its time with the playback position.
		nextWebCamFrame = this.webCam.nextFrame();
	}

	public void setWebCamArea(Rectangle webCamArea){
		this.webCamArea = webCamArea;
	}

	private FrameEntry loadFrame(){
		// Without resizing, a source that already provides buffers is used directly.
		if (!resized && primary instanceof PlaybackSource){
			// A Disposable source hands over ready-made frames, so no diffing happens.
			return ((PlaybackSource)primary).getBuffer();
		}
		// Get the next frame and check to see if it's null.
		TimedFrame q = primary.nextFrame();
		if (q==null)
			return null;
		// Create the differ.
		if (differ == null){
			differ = new FrameDiffer(size);
		}
		
		// Frames are scaled into a single reused buffer, so a returned image is only valid until
		// the next load.
		BufferedImage img = (BufferedImage)q.getImage();
		
		if (resized){
			if (resizeBuffer == null){
				resizeBuffer = new BufferedImage((int)size.getWidth(), (int)size.getHeight(), BufferedImage.TYPE_INT_RGB);
			}
			Graphics2D g2 = resizeBuffer.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(img, 0, 0, (int)size.getWidth(), (int)size.getHeight(), null);
			img = resizeBuffer;
		}
		
		// Create the dirty regions.
		List regions = differ.diffRegions(img);
		
		return new FrameEntry(q.getPosition(), regions, img);
	}

	public void setClicksEnabled(boolean value){
		effects.setClicksEnabled(value);
	}

	public void setKeysEnabled(boolean value){
		effects.setKeysEnabled(value);
	}

	public void setMovesEnabled(boolean value){
		effects.setMovesEnabled(value);
	}

	public void close()
	{
		if (primary != null){
			primary.close();
		}

		if (mouse != null){
			mouse.close();
		}
		
		if (webCam != null){
			webCam.close();
		}
	}

	public Dimension getSize()
	{
		return size;
	}

	public YuvFrameEncoder getEncoder(){
		return encoder;
	}

	public FrameEntry getBuffer(){
		// Precalculate.
		positionMs = positionMs == -1 ? 0 : positionMs + (1000/fps);

		if (currentSec == (int)(positionMs/1000) && framesThisSec == fps){
			// Once a full second's worth of frames has been produced,
			// snap the position to the start of the next second.
			currentSec++;
			positionMs = currentSec * 1000;
			framesThisSec = 0;
		}
		
		framesThisSec++;
		
		// A null pending means the primary is exhausted, so no more frames come out.
		if (pending == null){
			return null;
		}

		boolean sameBuffer = true;
		// The frame should be set to actually have the pending frame.
		// Keep taking frames until we're exceeding the requested position as
		// we want a contiguous sequence of frames.
		while(pending != null && pending.timeMS <= positionMs){
			sameBuffer = false;
			flushLayers();

			// Now encode the next pixels into the image.
			encoder.encode(pending.annotations);
			pending = loadFrame();
		}

		// When the mouse is null we pick the last frame.
		boolean sameMouse = true;
		while(nextMouse != null && nextMouse.getPosition() <= positionMs){
			sameMouse = false;
			// Records without an image are skipped, so the last real cursor stays on screen.
			if (nextMouse.getImage() != null){
				currentMouse = nextMouse;
			}

			nextMouse = mouse.nextFrame();
			// Stops at a next record with no image, leaving it for a later call.
			if (nextMouse!=null && nextMouse.getImage() == null){
				break;
			}
		}

		// With the webcam reader drained and screen frames remaining, the webcam frame is
		// cleared.
		if (nextWebCamFrame == null && pending != null){
			currentWebCamFrame = null;
		}
		
		boolean sameWebCamFrame = true;
		while(nextWebCamFrame != null && nextWebCamFrame.getPosition() <= positionMs){
			sameWebCamFrame = false;
			currentWebCamFrame = nextWebCamFrame;

			nextWebCamFrame = webCam.nextFrame();
			if (nextWebCamFrame!=null && nextWebCamFrame.getImage() == null){
				break;
			}
		}

		// When the caption changes mark it in the mark regions.
		MarkPositions.Mark curCaption = markAt((int)(positionMs/1000));
		boolean sameCaption = curCaption == caption;
		caption = curCaption;

		// Nothing changed since the last call, so nothing is drawn.
		if (sameBuffer && sameMouse && sameWebCamFrame && sameCaption){
			// Nothing changed, so nothing needs to be rendered.
			return new FrameEntry(positionMs, Collections.emptyList(), null);
		}

		// Flush the old layers.
		flushLayers();
		
		// Copy in the webcam layer.
		Runnable overlay = null;
		if (currentWebCamFrame != null && currentWebCamFrame.getImage() != null){
			BufferedImage img = (BufferedImage)currentWebCamFrame.getImage();

			// Rescales the webcam frame only when its width differs from the area. The scaler is
			// created once, sized to the area.
			if (webCamArea.width != img.getWidth()){
				if (scaler == null){
					scaler = new com.mortennobel.imagescaling.ResampleOp(webCamArea.width, webCamArea.height);
				}
				img = scaler.filter(img, null);
			}

			// Create the shadow.
			if (shadow == null)
				shadow = ImageUtils.createShadow(img, 10);
			
			// Offset and resize properly.
			Point p = ImageUtils.getOffsetPoint(webCamArea.getLocation(), 10);
			Rectangle bounds = (new Rectangle(p, new Dimension(shadow.getWidth(), shadow.getHeight())));
			collectPixels(bounds, shadowRegions);
			// Copy in the boundary.
			overlay = new CursorOverlayCompositor(this, bounds, img);
		}
		
		// Render the cursor and its effects when a mouse record is available.
		Runnable cursor = null;
		if (currentMouse != null){
			// A record with no zoom and no button action gets full zoom.
			if (((MouseRecord)currentMouse.getImage()).zoom == 0 && ((MouseRecord)currentMouse.getImage()).button == CapturedMouse.ButtonAction.noAction){
				((MouseRecord)currentMouse.getImage()).zoom = 1;
			}
			// When the next mouse record is more than 1 second in the future or doesn't exist
			// we want to transition to zoom zero.
			else if (((MouseRecord)currentMouse.getImage()).zoom > 0 && 
				(nextMouse == null || nextMouse.getPosition() - currentMouse.getPosition() > 1000) && 
				positionMs - currentMouse.getPosition() >= 200){
				// Move the record 200ms forward.
				currentMouse = new CapturedFrame((MouseRecord)currentMouse.getImage(), currentMouse.getPosition() + 200);
				// Reduce the zoom.
				((MouseRecord)currentMouse.getImage()).zoom -= .35f;
			}
			
			// Placed at positionMs so effects are worked out for the current frame time.
			CapturedFrame frame = new CapturedFrame(((MouseRecord)currentMouse.getImage()).scale(scale), positionMs);

			addEffects(frame);
			cursor = new OverlayRenderTask(this, frame);
		}

		// now find text for the caption and add it to the list of renderable
		// frames.
		Runnable thumbRender = null;
		if (caption != null){
			// Layout the text and update the image.
			layoutCaption(caption);
			// Render the thumbs.
			thumbRender = new ThumbRenderer(this);
		}

		// Run the renderers in order.
		if (overlay != null){
			overlay.run();
		}
		
		if (cursor != null){
			cursor.run();
		}

		if (thumbRender != null){
			thumbRender.run();
		}

		// Return an empty frame at the current position.
		return new FrameEntry(positionMs, Collections.emptyList(), null);
	}

	/**
	 * Hands every saved layer slice to the encoder and then clears the lists, so each slice is
	 * passed only once.
	 */
	private void flushLayers() {
		encoder.encode(captionRegions);
		encoder.encode(shadowRegions);
		encoder.encode(pointerRegions);
		encoder.encode(keyRegions);
		
		captionRegions.clear();
		shadowRegions.clear();
		pointerRegions.clear();
		keyRegions.clear();
	}

	/**
	 * Saves one row slice per row of bounds from the encoder pixels, using offset = y * width + x.
	 * Rows that start before the array are skipped, and the last row is cut at the array end.
	 */
	private void collectPixels(Rectangle bounds, List regions) {
		regions.clear();
		if (bounds == null){
			return;
		}

		int[] pixels = encoder.getPixels();
		for (int i = bounds.y;i<bounds.y+bounds.height;i++){
			// Yank out the pixels.
			int offset = i*size.width + bounds.x;
			
			if (offset > pixels.length || offset < 0){
				continue;
			}
			
			int end = Math.min(offset+bounds.width, pixels.length);
			int[] buf = new int[bounds.width];
			System.arraycopy(pixels, offset, buf, 0, end - offset);
			// Collect the pixels and run it through.
			regions.add(new BufferSlice(offset, end, buf, 0, false));
		}
	}

	/**
	 * Takes the same rectangle that drawCaption fills, so the pixels under the caption are saved
	 * before it is drawn.
	 */
	private void layoutCaption(MarkPositions.Mark caption2) {
		if (caption2 == null){
			captionRegions.clear();
			return;
		}

		int width = size.width;
		int height = size.height;
		
		int iconBuffer = 20;
		int iconOffset = iconBuffer + 50;
		Graphics2D g2d = encoder.getImage().createGraphics();
		int captionWidth = width - iconOffset - iconBuffer - 40;

		// Grab the lines. Note that if no lines are rendered then this
		// collection will have count 1.
		Collection lines = wrapText(g2d, (String)caption2.obj, captionWidth);
		int lineHeight = g2d.getFontMetrics(CAPTION_FONT).getHeight();
		// The box grows by one line height for each extra line. With 3 lines and a line height of
		// 19, it is 50 + 38 = 88 pixels high.
		int extra = (lines.size() - 1) * lineHeight;

		Rectangle r = new Rectangle(0, height - 50 - extra, width, 50 + extra);
		collectPixels(r, captionRegions);
		g2d.dispose();
	}
	
	private void addEffects(TimedFrame frame) {
		collectPixels(effects.regionFor(frame, positionMs), pointerRegions);
		collectPixels(effects.regionFor(frame), keyRegions);
	}

	/**
	 * Start is inclusive and end exclusive. If marks overlap, the last one in iteration order
	 * wins.
	 */
	private MarkPositions.Mark markAt(int secondOffset) {
		if (marks == null){
			return null;
		}

        	MarkPositions.Mark lastMark = null;
		for (Iterator i = marks.iterator(); i.hasNext(); ) {
			MarkPositions.Mark mark = (MarkPositions.Mark)i.next();
			if (secondOffset >= mark.startMS/1000 && secondOffset < (mark.startMS+mark.lenMS)/1000){
				lastMark = mark;
			}
		}

		return lastMark;
	}

	private static final Font CAPTION_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 16);
	private static final Composite CAPTION_BACKGROUND = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
	private BufferedImage noteImage;
	
	final void drawCaption(Graphics2D g2d, int width, int height, MarkPositions.Mark caption){
		Composite comp = g2d.getComposite();
		Object antialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int iconBuffer = 20;
		int iconOffset = iconBuffer + 50;
		// get the bounds of the text.
		int captionWidth = width - iconOffset - iconBuffer - 40;

		// Grab the lines. Note that if no lines are rendered then this
		// collection will have count 1.
		Collection lines = wrapText(g2d, (String)caption.obj, captionWidth);
		int lineHeight = g2d.getFontMetrics(CAPTION_FONT).getHeight();
		int extra = (lines.size() - 1) * lineHeight;

		Rectangle r = new Rectangle(0, height - 50 - extra, width, 50 + extra);
		g2d.setColor(Color.BLACK);
		g2d.setComposite(CAPTION_BACKGROUND);
		g2d.fillRect(r.x, r.y, r.width, r.height);
		g2d.setComposite(comp);
		// Captions of a single line always have captionOffset set to 0.
		int captionOffset = extra == 0 ? 0 : (extra / 2) - 5;

		g2d.drawImage(noteImage, r.x + iconBuffer, r.y + 10, null);
		g2d.setComposite(comp);
		g2d.setFont(CAPTION_FONT);
		g2d.setColor(Color.WHITE);

		int x = r.x + iconOffset;
		// The text baseline sits 33 px into a one-line box and 27 px into a taller one.
		int y = r.y + (lines.size() == 1 ? 33 : 27);
		Iterator i = lines.iterator();
		for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
			String line = (String)i.next();
			g2d.drawString(line, x, y);
			y += lineHeight;
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
	}

	/**
	 * Greedy wrap at spaces. There is always at least one line, because the current line is added
	 * after the loop.
	 */
	private Collection wrapText(Graphics g2d, String text, int captionWidth)
	{
		FontMetrics metrics = g2d.getFontMetrics(CAPTION_FONT);
		StringTokenizer tok = new StringTokenizer(text, " ");
		List lines = new ArrayList();
		String currentString = "";
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken();
			String temp = currentString.length() > 0 ? currentString + " " + s : s;
			if (metrics.stringWidth(temp) > captionWidth) {
				lines.add(currentString);
				currentString = s;
			}
			else {
				currentString = temp;
			}
		}
		lines.add(currentString);
		return lines;
	}

	public void setCursorEnabled(boolean value){
		effects.setCursorEnabled(value);
	}
}
