/*
 * A preview frame for webcam images that is placed away from the screen capture area and stamps
 * each frame with a play, record or pause badge. enqueueFrame counts frames and hands each one to
 * the event queue as a FrameUpdateTask. computePosition tries screen corners until one misses the
 * FrameDisplay's capture area, and adjustPosition shifts later moves sideways off that area. The
 * constructor registers a state listener with the FrameDisplay that only detachListener removes.
 * access$1200 and access$1300 let other classes in the package reach computePosition and
 * drawFrame.
 */
package com.lorromex.display;

import com.lorromex.common.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * A frame for the webcam preview.
 */
public class WebcamPreviewFrame extends ImagePreviewFrame {
    /**
     * Badge images are loaded once for all instances.
     */
    private static final BufferedImage playIcon = Resources.loadImage("webcam_play.png");
    private static final BufferedImage recordIcon = Resources.loadImage("webcam_rec.png");
    private static final BufferedImage pauseIcon = Resources.loadImage("webcam_pause.png");

    FrameDisplay viewManager;
    /**
     * Set when computePosition used a spot without checking the capture area or fell back to the
     * bottom-right corner; once true, adjustPosition makes no further changes.
     */
    private boolean repositioned;
    /**
     * Set by drawFrame when the last frame was drawn in capture state; computePosition then
     * returns null instead of a fallback corner.
     */
    private boolean recording;
    boolean hidden;

    /**
     * Frames are dropped while this count is above maxPendingFrames, so with maxPendingFrames 2 up
     * to three can be queued before dropping starts.
     */
    private int pendingFrames;
    int maxPendingFrames;

    /**
     * The same instance is added in the constructor and removed by detachListener.
     */
    private RecordingStateListener stateListener = new ViewStateListener(this);
    private boolean suspended;

    public WebcamPreviewFrame(Frame parent, FrameDisplay viewManager, Dimension size, Point position) {
        // The superclass gets the bottom-right default first, then the position is recomputed
        // against the capture area; computePosition runs before viewManager is assigned, so it
        // works from the parameter.
        super(parent, defaultPosition(size, 50), size);
        setFrameLocation(computePosition(viewManager, size, position, 50));
        this.viewManager = viewManager;
        this.viewManager.addListener(stateListener);
    }

    public boolean isRepositioned() {
        return repositioned;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSuspended(boolean suspended) {
        // WebcamHiddenPainter is queued only on the change from not suspended to suspended, not on
        // repeated calls.
        if (suspended && !this.suspended) {
            EventQueue.invokeLater(new WebcamHiddenPainter(this));
        }
        this.suspended = suspended;
    }

    public void moveTo(Point p) {
        // Runs the same corner search as the constructor, using the current frame size and the
        // requested point as the preferred spot.
        setFrameLocation(computePosition(viewManager, getFrameSize(), p, 50));
    }

    public void detachListener() {
        viewManager.removeListener(stateListener);
    }

    public void enqueueFrame(BufferedImage image, ScreencastFrameDisplay.State state) {
        if (pendingFrames > maxPendingFrames) {
            return;
        }
        pendingFrames++;
        // Drawing is deferred to the AWT event thread.
        EventQueue.invokeLater(new FrameUpdateTask(this, image, state));
    }

    private void drawFrame(BufferedImage image, ScreencastFrameDisplay.State state) {
        if (suspended) {
            return;
        }
        // When the inherited image field is set, the frame goes through drawPreview without a
        // border or badge.
        if (this.image != null) {
            super.drawPreview(image);
            return;
        }
        // Draws into the incoming image itself: a one-pixel black border, then the badge 10 pixels
        // in from the left and 10 above the frame height; a frame height of 240 and a 32-pixel
        // icon put the badge at y 198.
        Graphics g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
        // recording is reset for every frame and set only for capture, so it follows the last
        // drawn state; any other state draws no badge.
        recording = false;
        if (state == ScreencastFrameDisplay.State.play) {
            g.drawImage(playIcon, 10, getFrameHeight() - playIcon.getHeight() - 10, null);
        }
        else if (state == ScreencastFrameDisplay.State.capture) {
            g.drawImage(recordIcon, 10, getFrameHeight() - recordIcon.getHeight() - 10, null);
            recording = true;
        }
        else if (state == ScreencastFrameDisplay.State.pause) {
            g.drawImage(pauseIcon, 10, getFrameHeight() - pauseIcon.getHeight() - 10, null);
        }
        Graphics canvasGrap = getCanvas().getGraphics();
        // Component.getGraphics gives null when the canvas is not displayable, and the frame is
        // then skipped.
        if (canvasGrap == null) {
            return;
        }
        canvasGrap.drawImage(image, 0, 0, null);
    }

    @Override
    protected void adjustPosition(Dimension size, Point newPosition, Dimension oldSize) {
        super.adjustPosition(size, newPosition, oldSize);

        Rectangle recordingArea = viewManager.getCaptureArea();

        // Nothing is adjusted when the capture area is exactly the frame size, or when the frame
        // was repositioned or is hidden.
        if (recordingArea.getSize().equals(size) || repositioned || hidden) {
            return;
        }

        // Keep the frame from being moved onto the recording area horizontally.
        Point oldPosition = getFrameLocation();
        // dxa and dya are the old position minus the new one, and dx and dy add the frame width
        // and height to them.
        int dxa = oldPosition.x - newPosition.x;
        int dya = oldPosition.y - newPosition.y;
        int dx = dxa;
        int dy = dya;
        dy += getFrameHeight();
        dx += getFrameWidth();

        // If dx lies in the area's horizontal span and either dy or dya plus the new y lies in its
        // vertical span, x moves right by dx - area.x + 1; with an area x of 100 and dx 150 that
        // is 51.
        if (dx >= recordingArea.x && dx < recordingArea.x + recordingArea.width && ((dy + newPosition.y > recordingArea.y && dy + newPosition.y <= recordingArea.y + recordingArea.height) || (dya + newPosition.y > recordingArea.y && dya + newPosition.y <= recordingArea.y + recordingArea.height))) {
            newPosition.x += dx - recordingArea.x + 1;
        }
        else if (dxa >= recordingArea.x && dxa < recordingArea.x + recordingArea.width && ((dy + newPosition.y > recordingArea.y && dy + newPosition.y <= recordingArea.y + recordingArea.height) || (dya + newPosition.y > recordingArea.y && dya + newPosition.y <= recordingArea.y + recordingArea.height))) {
            newPosition.x -= recordingArea.x + recordingArea.width - dxa;
        }
    }

    /**
     * The bottom-right corner of the screen, inset by the margin.
     */
    private static Point defaultPosition(Dimension frame, final int margin) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // With a 1920x1080 screen, a 320x240 frame and a margin of 50 this gives (1550, 790).
        return new Point(screenSize.width - frame.width - margin, screenSize.height - frame.height - margin);
    }

    /**
     * Finds a position for the frame that does not overlap the capture area,
     * trying each corner of the screen in turn.
     */
    private Point computePosition(FrameDisplay m, Dimension webFrame, Point defaultPosition, final int margin) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Cleared on every call, so it describes only this placement.
        repositioned = false;
        // A requested point that would put any part of the frame off screen is replaced by the
        // bottom-right default.
        if (defaultPosition != null && (defaultPosition.x < 0 || defaultPosition.y < 0 || defaultPosition.x + webFrame.width > screenSize.width || defaultPosition.y + webFrame.height > screenSize.height)) {
            defaultPosition = null;
        }
        if (defaultPosition == null) {
            defaultPosition = defaultPosition(webFrame, margin);
        }
        Rectangle capBounds = new Rectangle(defaultPosition, webFrame);
        // When the display is not active, the capture area is not checked and the spot is marked
        // repositioned.
        if (!m.isActive()) {
            repositioned = true;
            return capBounds.getLocation();
        }
        // Corners are tried in turn, each inset by the margin: bottom-right, bottom-left,
        // top-left, then top-right; the first that misses the capture area is used.
        if (m.getCaptureArea().intersects(capBounds)) {
            capBounds.setLocation(new Point(screenSize.width - webFrame.width - margin, screenSize.height - webFrame.height - margin));
            if (m.getCaptureArea().intersects(capBounds)) {
                capBounds.setLocation(new Point(margin, screenSize.height - webFrame.height - margin));
                if (m.getCaptureArea().intersects(capBounds)) {
                    capBounds.setLocation(new Point(margin, margin));
                    if (m.getCaptureArea().intersects(capBounds)) {
                        capBounds.setLocation(new Point(screenSize.width - webFrame.width - margin, margin));
                        if (m.getCaptureArea().intersects(capBounds)) {
                            // Retry the corners without a margin before giving up.
                            Point newPoint = margin > 0 ? computePosition(m, webFrame, defaultPosition, 0) : null;
                            // newPoint is null when the margin was already 0, or when the inner
                            // search ended here while recording. A recording frame then gets null;
                            // any other gets the bottom-right corner with repositioned set.
                            if (newPoint == null) {
                                if (recording) {
                                    return null;
                                }
                                repositioned = true;
                                newPoint = new Point(screenSize.width - webFrame.width - margin, screenSize.height - webFrame.height - margin);
                            }
                            capBounds.setLocation(newPoint);
                        }
                    }
                }
            }
        }
        return capBounds.getLocation();
    }

    /**
     * Gives package classes access to computePosition.
     */
    static Point access$1200(WebcamPreviewFrame frame, FrameDisplay display, Dimension size, Point position, int margin) {
        return frame.computePosition(display, size, position, margin);
    }

    /**
     * Gives package classes access to drawFrame.
     */
    static void access$1300(WebcamPreviewFrame frame, BufferedImage image, ScreencastFrameDisplay.State state) {
        frame.drawFrame(image, state);
    }

}
