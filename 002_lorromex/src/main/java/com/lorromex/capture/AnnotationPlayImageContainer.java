/*
 * Lets the user draw annotations over a captured frame image: freehand strokes or shapes drawn by
 * dragging, zooming by double-click or modifier-click, undo and redo, and a bottom-left overlay of
 * buttons for help, exit, clear, color and tool choice. Press, drag and release hand work to each
 * other through shared press state (pressedPt, prevPt, m_drew, m_doubleClick, dotTimer). Each drag
 * step paints straight into m_image and appends an Annotation to the mark at the current playback
 * position, and the MarkPositions store is saved once the stroke ends. Undo entries keep the
 * pixels under each stroke so they can be painted back, and redo replays the stored strokes. Zooms
 * are queued as interpolated rectangles that a Swing timer steps through, and draw settings
 * persist in a MediaPath state, keyed either globally or per tool.
 */
package com.lorromex.capture;

import com.lorromex.Annotation;
import com.lorromex.MouseEventRecorder;
import com.lorromex.PlayImageContainer;
import com.lorromex.PlaybackState;
import com.lorromex.common.HtmlDialog;
import com.lorromex.common.ImageUtils;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkInterpolator;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.MediaPath;
import com.lorromex.common.OsInfo;
import com.lorromex.common.PlatformKeys;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.ScreencastFrameDisplay;
import com.lorromex.modify.DrawOptionsPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class AnnotationPlayImageContainer extends PlayImageContainer implements MouseListener, MouseMotionListener {

	/**
	 * Last point of the stroke in image coordinates; null when the press began on the overlay or
	 * the tool menu was opened, which makes later drags do nothing.
	 */
	Point prevPt;

	/**
	 * Scaled point of the last press; the next press compares against it to detect a double click,
	 * and the release checks it to decide an overlay button hit.
	 */
	private Point pressedPt;

	/**
	 * Time of the last press in milliseconds, used for the 500 ms double-click window.
	 */
	private long pressedTime;

	/**
	 * Button of the last press; drags draw only when it is button 1.
	 */
	private int pressedButton;

	/**
	 * One-shot 500 ms timer started on a plain freehand press; a drag or a new press stops it, and
	 * a move of more than 3 pixels runs its action at once.
	 */
	private Timer dotTimer;

	/**
	 * Action of dotTimer, kept so mouseMoved can run it directly instead of waiting for the timer.
	 */
	private ActionListener dotTimerAction;

	/**
	 * Frame image passed in; its size is the full-view zoom rectangle and the basis of every zoom
	 * scale, and clearDrawings sets it back as the displayed image.
	 */
	BufferedImage m_currentImage;

	/**
	 * Marks keyed by playback time, each holding a List of Annotation objects drawn at that time.
	 */
	MarkPositions m_drawPositions;

	/**
	 * Supplies the playback position that picks the mark new annotations go into.
	 */
	PlaybackState m_positionService;

	/**
	 * Selected shape tool; null means freehand.
	 */
	Annotation.Type m_shapeDraw;

	/**
	 * Shape tools offered in the tool menu, in menu order after Free Hand.
	 */
	List<Annotation.Type> m_drawTools;

	Color m_drawColor;

	float m_drawOpacity;

	/**
	 * Stroke width, also used as the padding around each undo crop.
	 */
	int m_drawWidth;

	/**
	 * When true, one color and width are stored for all tools; otherwise each tool has its own
	 * keys.
	 */
	boolean m_drawSame;

	/**
	 * Visible region of the frame in image coordinates, or null for the unzoomed view.
	 */
	Rectangle m_zoom;

	Timer m_zoomTimer;

	/**
	 * End rectangle of the zoom animation queued last; a new zoom starts from it rather than from
	 * m_zoom, so chained zooms continue from where the previous one will end.
	 */
	Rectangle m_zoomDestination;

	List m_zoomsToDo;

	/**
	 * Set by the first drag step after a press; the release checks it to decide whether to close a
	 * shape and save.
	 */
	private boolean m_drew;

	private boolean m_doubleClick;

	private FrameDisplayProperties m_screencastFrameDisplay;

	Image m_drawFreeOverlay;

	Image m_drawLineOverlay;

	Image m_drawArrowOverlay;

	Image m_drawOvalOverlay;

	Image m_drawBoxOverlay;

	Image m_drawFillOverlay;

	/**
	 * Bounds of the button overlay, placed 5 pixels in from the left and bottom of the frame
	 * image; every button rectangle is offset into it.
	 */
	private Rectangle m_annotatingOverlayRect;

	private Rectangle m_annotatingChooseColorRect;

	private Rectangle m_annotatingClearRect;

	Rectangle m_annotatingShowColorRect;

	private Rectangle m_annotatingExitRect;

	private Rectangle m_annotatingHelpRect;

	private Rectangle m_annotatingChooseToolRect;

	Rectangle m_annotatingShowToolRect;

	/**
	 * Open draw-options dialog, or null; while it is set, presses only bring it to the front.
	 */
	JDialog m_drawColorChooser;

	/**
	 * Records whether opening a dialog paused capture, so resumeCapture only resumes what
	 * pauseCapture paused.
	 */
	private boolean m_drawColorChooserPaused;

	MediaPath m_annotatingState;

	boolean m_showingHelp;

	CaptureStateListener m_callback;

	private Frame m_parent;

	Cursor m_cursor;

	/**
	 * Popup or tool menu that was shown; while it is set, a release stops before checking buttons
	 * or zooming.
	 */
	JPopupMenu m_popup;

	boolean m_popupExit;

	Timer m_popupExitTimer;

	boolean m_captureMouseWhileAnnotating;

	long m_lastClosedDrawChooser;

	/**
	 * Stack of ItemCollections steps; the last element is undone first.
	 */
	List m_undos;

	List m_redos;

	/**
	 * Undo entry that collects every drag step of the stroke in progress; the release clears it so
	 * the next stroke starts a new entry.
	 */
	ItemCollections m_currentUndo;

	CaptureSettings m_configService;

	public AnnotationPlayImageContainer(MarkPositions drawPositions, BufferedImage image, PlaybackState positionService, FrameDisplayProperties frameDisplay, CaptureSettings captureSettings, CaptureStateListener callback) {
		m_drawTools = Arrays.asList(Annotation.Type.line, Annotation.Type.arrow, Annotation.Type.box, Annotation.Type.oval, Annotation.Type.highlight);
		m_drawColor = Color.RED;
		m_drawOpacity = 1.0f;
		m_drawWidth = 5;
		m_drawSame = true;
		m_zoomsToDo = new ArrayList();
		m_drew = false;
		m_doubleClick = false;
		m_captureMouseWhileAnnotating = true;
		m_lastClosedDrawChooser = 0;
		m_undos = new ArrayList();
		m_redos = new ArrayList();

		this.m_currentImage = image;
		this.m_drawPositions = drawPositions;
		this.m_positionService = positionService;
		this.m_screencastFrameDisplay = frameDisplay;
		this.m_callback = callback;
		m_configService = captureSettings;

		Image overlayImage;
		m_annotatingState = new MediaPath("annotating");
		// The shared-settings flag and the tool are read before loadDrawSettings, because that
		// method picks its keys from both; a missing tool leaves freehand.
		m_drawSame = (Boolean)m_annotatingState.getOrDefault("drawSame", Boolean.valueOf(m_drawSame));
		m_shapeDraw = (Annotation.Type)m_annotatingState.get("drawTool");
		loadDrawSettings();
		m_captureMouseWhileAnnotating = true;
		MouseEventRecorder.setSuppressed(!m_captureMouseWhileAnnotating);
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(new ResizeReplayListener(this));
		m_cursor = Cursor.getPredefinedCursor(1);
		// A themed cursor image replaces the default one when it exists; it is resized to the
		// toolkit's best cursor size only when the widths differ, and its hotspot is the
		// bottom-left pixel.
		image = (BufferedImage)m_screencastFrameDisplay.getImage("annotating", "cursor");
		if(image != null) {
			Dimension bestCursorSize = getToolkit().getBestCursorSize(image.getWidth(), image.getHeight());
			// A best size of zero means the toolkit does not support custom cursors, so the
			// predefined cursor stays.
			if((bestCursorSize.width != 0) && (bestCursorSize.height != 0)) {
				if(bestCursorSize.width != image.getWidth(null))
					image = ImageUtils.resize(image, bestCursorSize);
				m_cursor = getToolkit().createCustomCursor(image, new Point(0, bestCursorSize.height - 1), "pen");
			}
		}
		setCursor(m_cursor);
		overlayImage = m_screencastFrameDisplay.getBackground("annotating.overlay").getCenterImage();
		m_drawArrowOverlay = m_screencastFrameDisplay.getImage("annotating.drawoverlay", "arrow");
		m_drawLineOverlay = m_screencastFrameDisplay.getImage("annotating.drawoverlay", "line");
		m_drawBoxOverlay = m_screencastFrameDisplay.getImage("annotating.drawoverlay", "box");
		m_drawFillOverlay = m_screencastFrameDisplay.getImage("annotating.drawoverlay", "fill");
		m_drawOvalOverlay = m_screencastFrameDisplay.getImage("annotating.drawoverlay", "oval");
		m_drawFreeOverlay = m_screencastFrameDisplay.getImage("annotating.drawoverlay", "free");
		// The overlay rectangle must be set before getButtonRect runs, because every button
		// rectangle is offset by it.
		m_annotatingOverlayRect = new Rectangle(5, (m_currentImage.getHeight() - overlayImage.getHeight(null)) - 5, overlayImage.getWidth(null), overlayImage.getHeight(null));
		m_annotatingClearRect = getButtonRect("clear.rect");
		m_annotatingExitRect = getButtonRect("exit.rect");
		m_annotatingHelpRect = getButtonRect("help.rect");
		m_annotatingChooseColorRect = getButtonRect("choosecolor.rect");
		m_annotatingShowColorRect = getButtonRect("showcolor.rect");
		m_annotatingChooseToolRect = getButtonRect("choosetool.rect");
		m_annotatingShowToolRect = getButtonRect("showtool.rect");
		setDecorator(new OverlayRenderer(this, overlayImage));
		// Further setup runs later on the event dispatch thread.
		EventQueue.invokeLater(new DeferredInit(this));
	}

	/**
	 * Sets the visible region at once, without animation, and appends a zoom annotation to the
	 * mark at the current position.
	 */
	public void addZoom(Rectangle zoom) {
		m_zoom = zoom;
		((List)getCurrentMark().obj).add(Annotation.ofZoom(m_zoom));
	}

	public MarkPositions getDrawPositions() {
		return m_drawPositions;
	}

	/**
	 * Swaps in a new set of marks and stops any zoom animation. The zoom is recovered from marks
	 * whose last annotation is a zoom; when several marks match, the one reached last in iteration
	 * wins. Undo and redo history are dropped, since their crops belong to the previous drawing.
	 */
	public void loadPositions(MarkPositions positions, BufferedImage image) {
		if(image != null)
			this.m_image = image;
		m_zoom = null;
		m_zoomDestination = null;
		if(m_zoomTimer != null) {
			m_zoomTimer.stop();
			m_zoomTimer = null;
		}
		m_drawPositions = positions;
		for(Iterator iterator = positions.getMarks().iterator(); iterator.hasNext();) {
			MarkPositions.Mark mark = (MarkPositions.Mark)iterator.next();
			if(((Annotation)((List)mark.obj).get(((List)mark.obj).size() - 1)).type == Annotation.Type.zoom)
				m_zoom = ((Annotation)((List)mark.obj).get(((List)mark.obj).size() - 1)).zoom;
		}

		m_undos.clear();
		m_redos.clear();
		m_needsFullDraw = true;
		refreshOffScreen();
		paint(getGraphics());
	}

	public void setParent(Frame frame) {
		m_parent = frame;
	}

	/**
	 * Reads a button rectangle, given relative to the overlay, from the display theme and shifts
	 * it into frame coordinates so it can be tested against scaled mouse points.
	 */
	private Rectangle getButtonRect(String name) {
		Rectangle rect = m_screencastFrameDisplay.getRectangle("annotating", name, (Rectangle) null);
		rect.x += m_annotatingOverlayRect.x;
		rect.y += m_annotatingOverlayRect.y;
		return rect;
	}

	@Override
	public void repaint() {
		refreshOffScreen();
		paint(getGraphics());
	}

	/**
	 * Closes the options dialog, drops undo and redo history, records a clear annotation in the
	 * current mark and saves, then shows the original frame image again.
	 */
	public void clearDrawings() {
		if(m_drawColorChooser != null) {
			m_drawColorChooser.setVisible(false);
			m_drawColorChooser = null;
		}
		m_redos.clear();
		m_undos.clear();
		((List)getCurrentMark().obj).add(Annotation.ofClear());
		m_drawPositions.save();
		setImage(m_currentImage);
		refreshOffScreen();
		paint(getGraphics());
	}

	/**
	 * When zoomed, animates back to the full frame and passes runnable, wrapped in
	 * AnnotationListInitTask, as the animation's callback; when not zoomed, records a clear, saves
	 * and runs it at once.
	 */
	public void resetZoomThen(Runnable runnable) {
		if(m_drawColorChooser != null) {
			m_drawColorChooser.setVisible(false);
			m_drawColorChooser = null;
		}
		if(m_zoom != null) {
			animateZoom(new Rectangle(m_currentImage.getWidth(), m_currentImage.getHeight()), new AnnotationListInitTask(this, runnable));
			return;
		} else {
			((List)getCurrentMark().obj).add(Annotation.ofClear());
			m_drawPositions.save();
			runnable.run();
			return;
		}
	}

	/**
	 * Ends a stroke, then handles menus and overlay clicks. The shapeEnd marker and the save come
	 * before the popup checks, so a drawn stroke is closed even when the release opens a menu; an
	 * overlay button fires only when both press and release fall inside it.
	 */
	public void mouseReleased(MouseEvent mouseEvent) {
		// Dropping the entry makes the next drag start a new undo step.
		m_currentUndo = null;
		if(m_shapeDraw != null && m_drew)
			((List)getCurrentMark().obj).add(new Annotation(Annotation.Type.shapeEnd));
		if(m_drew)
			m_drawPositions.save();
		if(mouseEvent.isPopupTrigger()) {
			showPopupMenu(mouseEvent);
			return;
		}
		if(m_popup != null) {
			return;
		}
		// pressedPt stays null until the first press.
		if(pressedPt == null) {
			return;
		}
		Point releasedPt = new Point(scaleCoordinate(mouseEvent.getX()), scaleCoordinate(mouseEvent.getY()));
		if(m_annotatingHelpRect.contains(pressedPt) && m_annotatingHelpRect.contains(releasedPt)) {
			showHelp();
			return;
		}
		if(m_annotatingExitRect.contains(pressedPt) && m_annotatingExitRect.contains(releasedPt)) {
			m_callback.onStateReset();
			return;
		}
		if(m_annotatingClearRect.contains(pressedPt) && m_annotatingClearRect.contains(releasedPt)) {
			clearDrawings();
			return;
		}
		if(m_annotatingChooseColorRect.contains(pressedPt) && m_annotatingChooseColorRect.contains(releasedPt)) {
			showColorChooser();
			return;
		}
		if(m_annotatingChooseToolRect.contains(pressedPt) && m_annotatingChooseToolRect.contains(releasedPt)) {
			prevPt = null;
			showToolMenu();
			return;
		}
		// A double click outside the overlay zooms in around the press point; a modifier-click
		// calls zoomAt with false, which sets the full frame size.
		if(m_doubleClick && mouseEvent.getButton() == 1 && !m_annotatingOverlayRect.contains(releasedPt))
			zoomAt(prevPt, true);
		if((OsInfo.isMacOsX() ? mouseEvent.isMetaDown() : mouseEvent.isControlDown()) && mouseEvent.getButton() == 1 && !m_annotatingOverlayRect.contains(releasedPt))
			zoomAt(prevPt, false);
		// Reset here so the next press starts fresh.
		m_drew = false;
		m_doubleClick = false;
	}

	public void mousePressed(MouseEvent mouseEvent) {
		if(dotTimer != null) {
			dotTimer.stop();
			dotTimer = null;
		}
		// While the options dialog is open, presses only raise it and nothing is drawn.
		if(m_drawColorChooser != null) {
			m_drawColorChooser.toFront();
			return;
		}
		if(mouseEvent.isPopupTrigger()) {
			showPopupMenu(mouseEvent);
			return;
		}
		m_drew = false;
		prevPt = new Point(scaleCoordinate(mouseEvent.getX()), scaleCoordinate(mouseEvent.getY()));
		// A double click is a second press within 500 ms and under 3 scaled pixels of the previous
		// one. Example: presses at (100,100) and then (101,102), 300 ms apart, are about 2.24
		// apart, so they count.
		m_doubleClick = System.currentTimeMillis() - pressedTime <= 500L &&
				pressedPt != null &&
				pressedPt.distance(prevPt) < (double) 3;
		// Stored only after the test, so the comparison uses the previous press.
		pressedPt = new Point(prevPt);
		pressedTime = System.currentTimeMillis();
		pressedButton = mouseEvent.getButton();
		// Double-click zoom is disabled while the capture settings report not visible.
		if(!m_configService.isVisible())
			m_doubleClick = false;
		// A press on the overlay leaves prevPt null so a following drag draws nothing.
		if(m_annotatingOverlayRect.contains(pressedPt)) {
			prevPt = null;
			return;
		}
		boolean flag = OsInfo.isMacOsX() ? mouseEvent.isMetaDown() : mouseEvent.isControlDown();
		// Only a plain freehand press starts the dot timer; shapes, modifier presses and double
		// clicks do not.
		if(!m_doubleClick && !flag && !m_annotatingOverlayRect.contains(pressedPt) && m_shapeDraw == null) {
			dotTimer = new Timer(500, dotTimerAction = new DragReplayListener(this, mouseEvent));
			dotTimer.setRepeats(false);
			dotTimer.start();
		}
	}

	public void mouseClicked(MouseEvent mouseevent) {
	}

	public void mouseEntered(MouseEvent mouseevent) {
	}

	public void mouseExited(MouseEvent mouseevent) {
	}

	/**
	 * Each drag event draws one segment from prevPt to the current point. For shapes prevPt stays
	 * at the press point, and each step first paints back the previous step's saved pixels and
	 * drops its undo entry, so only the latest outline remains. The mark still receives every
	 * intermediate annotation, between a shapeStart and a shapeEnd marker.
	 */
	public void mouseDragged(MouseEvent mouseEvent) {
		Point point = new Point(scaleCoordinate(mouseEvent.getX()), scaleCoordinate(mouseEvent.getY()));
		if(dotTimer != null) {
			dotTimer.stop();
			dotTimer = null;
		}
		if(pressedButton != 1)
			return;
		if(m_doubleClick)
			return;
		if(prevPt == null)
			return;
		if(m_shapeDraw != null && !m_drew)
			((List)getCurrentMark().obj).add(new Annotation(Annotation.Type.shapeStart));
		if(m_shapeDraw != null && m_currentUndo != null) {
			applyUndoImages(m_currentUndo);
			m_undos.remove(m_undos.size() - 1);
			m_currentUndo = null;
		}
		m_drew = true;
		// Both ends are shifted by the display offset (m_scaleX, m_scaleY) and then mapped into
		// the zoomed region.
		Point point1 = new Point(point);
		point1.translate(-m_scaleX, -m_scaleY);
		Point point2 = new Point(prevPt);
		point2.translate(-m_scaleX, -m_scaleY);
		point1 = toZoomedPoint(point1);
		point2 = toZoomedPoint(point2);
		MarkPositions.Mark mark = getCurrentMark();
		Annotation.Type type = Annotation.Type.free;
		if(m_shapeDraw != null)
			type = m_shapeDraw;
		float f = m_drawOpacity;
		// Highlights always use a fixed opacity of 0.3, whatever m_drawOpacity holds.
		if(type == Annotation.Type.highlight)
			f = 0.3F;
		// The line tool snaps to horizontal or vertical when within 10 pixels. Example: from
		// (50,50) to (120,57) the y gap of 7 is under 10, so the end becomes (120,50).
		if(type == Annotation.Type.line) {
			if(Math.abs(point2.x - point1.x) < 10)
				point1.x = point2.x;
			if(Math.abs(point2.y - point1.y) < 10)
				point1.y = point2.y;
		}
		Annotation annotation = Annotation.ofLine(type, m_drawColor, m_drawWidth, f, point2, point1);
		((List)mark.obj).add(annotation);
		// Dirty rectangle: the bounds of both ends, padded by the width on each side, with extra
		// for box corners and 50 more for arrowheads, then clamped to the image. Example: width 5
		// with ends (10,10) and (40,30) gives x=5, y=5, w=40, h=30.
		Rectangle rect = new Rectangle(point2.x, point2.y, 0, 0);
		rect.add(point1.x, point1.y);
		rect.x -= m_drawWidth;
		rect.y -= m_drawWidth;
		rect.width += m_drawWidth * 2;
		rect.height += m_drawWidth * 2;
		if(m_shapeDraw == Annotation.Type.box) {
			rect.width += m_drawWidth;
			rect.height += m_drawWidth;
		}
		if(m_shapeDraw == Annotation.Type.arrow)
			rect.grow(50, 50);
		if(rect.x < 0)
			rect.x = 0;
		if(rect.y < 0)
			rect.y = 0;
		if((rect.width + rect.x) > m_image.getWidth())
			rect.width = m_image.getWidth() - rect.x;
		if((rect.height + rect.y) > m_image.getHeight())
			rect.height = m_image.getHeight() - rect.y;

		// The first step of a stroke starts a new undo entry and clears redo history.
		if(m_currentUndo == null) {
			m_currentUndo = new ItemCollections();
			m_undos.add(m_currentUndo);
			m_redos.clear();
		}
		// The crop is taken before the annotation is drawn, so the entry holds the pixels from
		// before the stroke, and the stroke itself, in a mark of its own, for redo.
		m_currentUndo.uniqueItems.add(new MarkPositions.Mark(mark.startMS, 0, Arrays.asList(annotation)));
		m_currentUndo.itemList.add(new CapturedFrame(ImageUtils.cropImage(m_image, rect.x, rect.y, rect.width, rect.height), rect.getLocation()));

		Graphics2D g2d = m_image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		annotation.paint(g2d);
		g2d.dispose();

		if(m_shapeDraw == null)
			prevPt = point;
		m_needsFullDraw = true;
		refreshOffScreen();
		paint(getGraphics());
	}

	public void mouseMoved(MouseEvent mouseEvent) {
		Point point = new Point(scaleCoordinate(mouseEvent.getX()), scaleCoordinate(mouseEvent.getY()));
		// Moving more than 3 pixels from the press before the timer fires runs its action
		// immediately.
		if(dotTimer != null && pressedPt.distance(point) > 3D) {
			dotTimer.stop();
			dotTimer = null;
			dotTimerAction.actionPerformed(null);
		}
		// Over the overlay, mouse recording is suppressed and the normal cursor is shown;
		// elsewhere the pen cursor and the capture setting return.
		if(m_annotatingOverlayRect.contains(point)) {
			MouseEventRecorder.setSuppressed(true);
			setCursor(Cursor.getDefaultCursor());
		} else {
			MouseEventRecorder.setSuppressed(!m_captureMouseWhileAnnotating);
			setCursor(m_cursor);
		}
	}

	/**
	 * Converts component pixels to image pixels by dividing by the display scale; with m_scale
	 * 0.5, x=100 maps to 200.
	 */
	private int scaleCoordinate(int value) {
		return (int)(value / m_scale);
	}

	/**
	 * Maps a full-view point into the zoomed region: it scales by zoom width over frame width,
	 * then adds the zoom origin. Only the width ratio is used, for both axes. Example: frame width
	 * 1000 and zoom (200,100,500,...) give a scale of 0.5, so (400,300) becomes (400,250).
	 */
	private Point toZoomedPoint(Point point) {
		if(m_zoom == null)
			return point;
		float scale = (float)m_zoom.width * 1.0F / (float)m_currentImage.getWidth();
		Point point1 = new Point((int)((float)point.x * scale), (int)((float)point.y * scale));
		point1.x += m_zoom.x;
		point1.y += m_zoom.y;
		return point1;
	}

	private void zoomTo(Rectangle destination) {
		animateZoom(destination, null);
	}

	/**
	 * Queues rectangles interpolated by MarkInterpolator over an 800 duration, from the last
	 * queued destination (or the current zoom) to destination, plus the exact destination at the
	 * end. Earlier queued steps stay in the queue. A running timer is reused unless a callback is
	 * given, in which case it is replaced by one carrying the new callback.
	 */
	private void animateZoom(Rectangle destination, final Runnable callback) {
		int duration = 800;
		MarkPositions markPositions = MarkInterpolator.computeMarks(m_zoomDestination != null ? m_zoomDestination : m_zoom, destination, duration, 100);
		markPositions.getMarks().add(new MarkPositions.Mark(duration, 0, destination));
		m_zoomsToDo.addAll(markPositions.getMarks());
		m_zoomDestination = destination;
		if(m_zoomTimer != null && callback != null) {
			m_zoomTimer.stop();
			m_zoomTimer = null;
		}
		if(m_zoomTimer == null) {
			m_zoomTimer = new Timer(100, new ZoomStepAction(this, callback));
			m_zoomTimer.start();
		}
	}

	/**
	 * Returns the mark found for the current playback position, creating and adding an empty one
	 * when none exists, so callers can always append to its list.
	 */
	final MarkPositions.Mark getCurrentMark() {
		long position = m_positionService.getPosition();
		MarkPositions.Mark mark = m_drawPositions.findMark(position);
		if(mark == null) {
			mark = new MarkPositions.Mark(position, 0, new ArrayList());
			m_drawPositions.addMark(mark);
		}
		return mark;
	}

	/**
	 * Opens a non-modal color chooser whose preview area is the width and opacity panel, pausing
	 * capture first; a second call only raises the open dialog.
	 */
	final void showColorChooser() {
		if(m_drawColorChooser != null) {
			m_drawColorChooser.toFront();
			return;
		}
		pauseCapture();
		DrawOptionsPanel panel = new DrawOptionsPanel(m_drawWidth, m_drawOpacity, m_drawColor, m_drawSame, null);
		JColorChooser chooser = new JColorChooser(m_drawColor);
		chooser.getSelectionModel().addChangeListener(new ColorChangeListener(this, panel, chooser));
		chooser.setPreviewPanel(panel.getPanel());
		m_drawColorChooser = JColorChooser.createDialog(null, "Choose Drawing Options", false, chooser, new ApplyDrawSettingsListener(this, panel), new CloseDrawChooserListener(this));
		// Walks the dialog's component tree and hooks the third component at the innermost level when it is a button
		Component components[] = m_drawColorChooser.getComponents();
		for(int i = 0; i < components.length; i++) {
			Component children1[] = ((JComponent)components[i]).getComponents();
			for(int j = 0; j < children1.length; j++) {
				Component children2[] = ((JComponent)children1[j]).getComponents();
				for(int k = 0; k < children2.length; k++) {
					Component children3[] = ((JComponent)children2[k]).getComponents();
					for(int l = 0; l < children3.length; l++) {
						Component children4[] = ((JComponent)children3[l]).getComponents();
						for(int i1 = 0; i1 < children4.length; i1++) {
							JComponent component = (JComponent)children4[i1];
							if((component instanceof JButton) && i1 == 2)
								((JButton)component).addActionListener(new DrawSettingsListener(this, panel));
						}
					}
				}
			}
		}

		m_drawColorChooser.pack();
		m_drawColorChooser.setVisible(true);
		m_drawColorChooser.setAlwaysOnTop(true);
	}

	/**
	 * With flag true, zooms in around point to at most half the basis width, limited so the
	 * rectangle fits around the point horizontally, or vertically when that fails, with a minimum
	 * width of 200. With flag false the size is the full frame. The rectangle is then shifted back
	 * inside the frame.
	 */
	void zoomAt(Point point, boolean flag) {
		if(m_zoom == null)
			m_zoom = new Rectangle(m_currentImage.getWidth(), m_currentImage.getHeight());
		Rectangle basis = new Rectangle(m_zoomDestination != null ? m_zoomDestination : m_zoom);
		float f = (float)basis.width * 1.0F / (float)m_currentImage.getWidth();
		Point point1 = new Point((int)((float)point.x * f), (int)((float)point.y * f));
		point1.x += basis.x;
		point1.y += basis.y;
		// Example: frame 1000x500, unzoomed, point (300,200): i=min(600,500)=500 and j=250;
		// 200-125 and 200+125 both fit, so the result is (50,75,500,250).
		int i = Math.min(Math.min(point1.x, m_currentImage.getWidth() - point1.x) * 2, (int)((double)basis.width * 0.5D));
		int j = (i * m_currentImage.getHeight()) / m_currentImage.getWidth();
		// If that height would cross the top or bottom, the height is limited instead and the
		// width follows the frame's aspect ratio.
		if((point1.y - j / 2) < 0 || (point1.y + j / 2) > m_currentImage.getHeight()) {
			j = Math.min(Math.min(point1.y, m_currentImage.getHeight() - point1.y) * 2, (int)((double)basis.height * 0.5D));
			i = (j * m_currentImage.getWidth()) / m_currentImage.getHeight();
		}
		int k = 200;
		// Width never goes below 200, with height kept in the frame's aspect ratio.
		if(i < k) {
			i = k;
			j = (i * m_currentImage.getHeight()) / m_currentImage.getWidth();
		}
		if(!flag) {
			i = m_currentImage.getWidth();
			j = m_currentImage.getHeight();
		}
		basis.x = point1.x - i / 2;
		basis.y = point1.y - j / 2;
		basis.width = i;
		basis.height = j;
		if(basis.x < 0) {
			basis.width = i;
			basis.x = 0;
		}
		if(basis.y < 0) {
			basis.height = j;
			basis.y = 0;
		}
		if(basis.x + basis.width > m_currentImage.getWidth())
			basis.x = m_currentImage.getWidth() - i;
		if(basis.y + basis.height > m_currentImage.getHeight())
			basis.y = m_currentImage.getHeight() - j;
		zoomTo(basis);
	}

	/**
	 * Pauses only when the display is capturing, and remembers that it did.
	 */
	private void pauseCapture() {
		m_drawColorChooserPaused = false;
		if(m_screencastFrameDisplay.getState() == ScreencastFrameDisplay.State.capture) {
			m_callback.onStateChanged(true);
			m_drawColorChooserPaused = true;
		}
	}

	final void resumeCapture() {
		if(m_drawColorChooserPaused) {
			m_callback.onStateChanged(false);
			m_drawColorChooserPaused = false;
		}
	}

	/**
	 * Pops the last step, paints its saved crops back, records them as undo annotations in the
	 * current mark and saves, then moves the step onto the redo stack.
	 */
	final void undo() {

		if(m_undos.isEmpty())
			return;
		ItemCollections undo = (ItemCollections)m_undos.remove(m_undos.size() - 1);
		restoreUndoStep(undo, getCurrentMark());
		m_drawPositions.save();
		m_redos.add(undo);
		m_needsFullDraw = true;
		refreshOffScreen();
		paint(getGraphics());
	}

	private void restoreUndoStep(ItemCollections undo, MarkPositions.Mark mark) {
		Graphics2D graphics = m_image.createGraphics();
		// Crops are painted newest first, so the oldest crop, which holds the pixels from before
		// the whole stroke, ends up on top.
		for(int i = undo.itemList.size() - 1; i >= 0; i--) {
			CapturedFrame undoImage = (CapturedFrame)undo.itemList.get(i);
			graphics.drawImage(undoImage.image, undoImage.location.x, undoImage.location.y, null);
			((List)mark.obj).add(Annotation.ofUndo(undoImage.image, undoImage.location));
		}

	}

	/**
	 * Does the same pixel restore as restoreUndoStep but records nothing in the marks; shape drags
	 * use it to erase the previous outline.
	 */
	private void applyUndoImages(ItemCollections undo) {
		Graphics2D graphics = m_image.createGraphics();
		for(int i = undo.itemList.size() - 1; i >= 0; i--) {
			CapturedFrame undoImages = (CapturedFrame)undo.itemList.get(i);
			graphics.drawImage(undoImages.image, undoImages.location.x, undoImages.location.y, null);
		}
	}

	/**
	 * Pops the last undone step, paints its stored strokes with antialiasing, appends them to the
	 * current mark, saves, and pushes the step back onto the undo stack.
	 */
	final void redo() {
		if(m_redos.isEmpty())
			return;
		ItemCollections redo = (ItemCollections)m_redos.remove(m_redos.size() - 1);
		MarkPositions.Mark mark = getCurrentMark();
		Graphics2D graphics = m_image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Redo replays the strokes of the step and appends them to the current mark.
		for(Iterator iterator1 = redo.uniqueItems.iterator(); iterator1.hasNext();) {
			MarkPositions.Mark originalMark = (MarkPositions.Mark)iterator1.next();
			for(Iterator iterator = ((List)originalMark.obj).iterator(); iterator.hasNext();) {
				Annotation annotation = (Annotation)iterator.next();
				annotation.paint(graphics);
			}
			((List)mark.obj).addAll((Collection)originalMark.obj);
		}
		m_drawPositions.save();
		m_undos.add(redo);
		m_needsFullDraw = true;
		refreshOffScreen();
		paint(getGraphics());
	}

	/**
	 * Shows the themed help HTML, with platform key names resolved, over this component's screen
	 * bounds; a one-shot one-second timer then runs HideHelpListener.
	 */
	final void showHelp() {
		pauseCapture();
		String title = m_screencastFrameDisplay.getString("annotating", "help.title");
		String html = PlatformKeys.resolvePlatformKeys(m_screencastFrameDisplay.getString("annotating", "help.html"));
		final HtmlDialog dialog = new HtmlDialog(m_parent, html);
		dialog.setTitle(title);
		m_showingHelp = true;
		dialog.showAtBounds(new Rectangle(getLocationOnScreen(), getSize()));
		Timer timer = new Timer(1000, new HideHelpListener(this));
		timer.setRepeats(false);
		timer.start();
		setCursor(m_cursor);
		resumeCapture();
	}

	/**
	 * Builds the context menu with mouse recording suppressed. Zoom In is disabled once the zoom
	 * is 200 wide or less, matching zoomAt's minimum width, Zoom Out needs a zoom, and Undo and
	 * Redo follow their stacks.
	 */
	private void showPopupMenu(MouseEvent mouseEvent) {
		MouseEventRecorder.setSuppressed(true);
		m_popup = new JPopupMenu();
		m_popup.add(createMenuItem("Choose Color", true, KeyStroke.getKeyStroke(67, 0), new RefreshListener(this)));
		m_popup.addSeparator();
		m_popup.add(createMenuItem("Choose Tool", true, KeyStroke.getKeyStroke(84, 0), new DeferredQueryListener(this)));
		m_popup.addSeparator();
		m_popup.add(createMenuItem("Erase Drawings", true, KeyStroke.getKeyStroke(69, 0), new ContainerActionListener(this)));
		m_popup.addSeparator();
		m_popup.add(createMenuItem("Zoom In", (m_zoom == null || m_zoom.width > 200), KeyStroke.getKeyStroke(73, 0), new PrevPointClickListener(this)));
		m_popup.add(createMenuItem("Zoom Out", m_zoom != null, KeyStroke.getKeyStroke(79, 0), new RepaintListener(this)));
		m_popup.addSeparator();
		m_popup.add(createMenuItem("Undo", !m_undos.isEmpty(), KeyStroke.getKeyStroke(90, OsInfo.isMacOsX() ? 4 : 2), new UndoAction(this)));
		m_popup.add(createMenuItem("Redo", !m_redos.isEmpty(), KeyStroke.getKeyStroke(89, OsInfo.isMacOsX() ? 4 : 2), new RedoActionListener(this)));
		m_popup.addSeparator();
		m_popup.add(createMenuItem("Help", true, KeyStroke.getKeyStroke(72, 0), new HelpAction(this)));
		m_popup.addSeparator();
		m_popup.add(createMenuItem("Exit", true, KeyStroke.getKeyStroke(27, 0), new ExitAction(this)));
		m_popup.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
		m_popup.addPopupMenuListener(new PopupRestoreListener(this));
	}

	/**
	 * Shows the tool menu at the mouse position: Free Hand first, then one radio item per entry of
	 * m_drawTools with its first letter capitalized, with accelerators taking consecutive key
	 * codes from 49. When the mouse is not over the component, it logs and returns.
	 */
	final void showToolMenu() {
		Point point = getMousePosition();
		if(point == null) {
			Logger.warn("Mouse position is null so not showing tools chooser menu.");
			return;
		}
		MouseEventRecorder.setSuppressed(true);
		m_popup = new JPopupMenu("Tools");
		int i = 49;
		m_popup.add(createRadioItem("Free Hand", KeyStroke.getKeyStroke(i++, 0), new ClearShapeListener(this), m_shapeDraw == null));
		Annotation.Type tools[] = (Annotation.Type[])m_drawTools.toArray(new Annotation.Type[0]);
		for(int k = 0; k < tools.length; k++) {
			Annotation.Type tool = tools[k];
			m_popup.add(createRadioItem((new StringBuilder()).append(tool.toString().substring(0, 1).toUpperCase()).append(tool.toString().substring(1, tool.toString().length())).toString(), KeyStroke.getKeyStroke(i++, 0), new ToolAction(this, tool), m_shapeDraw == tool));
		}

		m_popup.show(this, point.x, point.y);
		m_popup.addPopupMenuListener(new RepaintHost(this));
	}

	/**
	 * The last argument sets whether the item starts selected.
	 */
	private JMenuItem createRadioItem(String name, KeyStroke keyStroke, ActionListener actionListener, boolean end) {
		JMenuItem menuItem = new JRadioButtonMenuItem(name);
		menuItem.addActionListener(actionListener);
		if(keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		menuItem.setSelected(end);
		return menuItem;
	}

	private JMenuItem createMenuItem(String name, boolean enabled, KeyStroke keyStroke, ActionListener actionListener) {
		JMenuItem menuItem = new JMenuItem(name);
		menuItem.setEnabled(enabled);
		menuItem.addActionListener(actionListener);
		if(keyStroke != null)
			menuItem.setAccelerator(keyStroke);
		return menuItem;
	}

	/**
	 * Reads color and width from shared keys when m_drawSame is set, defaulting to the current
	 * values; otherwise it reads keys suffixed by the tool name, with freehand for null,
	 * defaulting to red and 5. Example: the box tool reads drawColor-box and drawWidth-box.
	 */
	final void loadDrawSettings() {
		if(m_drawSame) {
			m_drawColor = (Color)m_annotatingState.getOrDefault("drawColor", m_drawColor);
			m_drawWidth = (Integer)m_annotatingState.getOrDefault("drawWidth", Integer.valueOf(m_drawWidth));
		} else {
			String s = "freehand";
			if(m_shapeDraw != null)
				s = m_shapeDraw.name();
			m_drawColor = (Color)m_annotatingState.getOrDefault((new StringBuilder()).append("drawColor-").append(s).toString(), Color.RED);
			m_drawWidth = (Integer)m_annotatingState.getOrDefault((new StringBuilder()).append("drawWidth-").append(s).toString(), Integer.valueOf(5));
		}
	}

	/**
	 * Writes under the same keys that loadDrawSettings reads, so the two must stay in step, then
	 * saves the state.
	 */
	final void saveDrawSettings() {
		if(m_drawSame) {
			m_annotatingState.set("drawColor", m_drawColor);
			m_annotatingState.set("drawWidth", Integer.valueOf(m_drawWidth));
		} else {
			String s = "freehand";
			if(m_shapeDraw != null)
				s = m_shapeDraw.name();
			m_annotatingState.set((new StringBuilder()).append("drawColor-").append(s).toString(), m_drawColor);
			m_annotatingState.set((new StringBuilder()).append("drawWidth-").append(s).toString(), Integer.valueOf(m_drawWidth));
		}
		m_annotatingState.save(true);
	}

}
