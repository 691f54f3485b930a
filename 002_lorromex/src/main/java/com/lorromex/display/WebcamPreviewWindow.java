/*
 * Webcam preview window that sits beside the capture area and shows frames with a play, record or
 * pause icon. Placement tries a preferred on-screen spot, then the four screen corners with a
 * 50-pixel margin, then the corners again with no margin, each time avoiding the capture source's
 * bounds. Each frame is handed to the event thread as its own task, and a counter caps how many
 * may wait. The constructor attaches a press listener to the source, and close detaches it.
 */
package com.lorromex.display;

import com.lorromex.common.ImageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class WebcamPreviewWindow extends ImageOverlayWindow {

    private static final BufferedImage playIcon;
    static {
        playIcon = ImageUtils.loadPng("webcam_play.png");
    }

    private static final BufferedImage recIcon;
    static {
        recIcon = ImageUtils.loadPng("webcam_rec.png");
    }

    private static final BufferedImage pauseIcon;
    static {
        pauseIcon = ImageUtils.loadPng("webcam_pause.png");
    }


    /**
     * Capture frame whose bounds placement avoids; its listener is attached in the constructor.
     */
    CaptureFrame source;
    /**
     * Set by findPlacement when the source is not visible or when it falls back to a default spot.
     */
    private boolean autoPlaced;
    /**
     * Set by drawFrame from the last frame's state; while it is set, findPlacement gives no
     * fallback spot.
     */
    private boolean capturing;
    private FrameListener2 sourceListener;
    boolean positionLocked;
    /**
     * Queued frames not yet drawn; queueFrame raises it and frameRendered lowers it.
     */
    private int pendingFrames;
    int maxPendingFrames;
    private boolean hidden;

    public WebcamPreviewWindow(Frame owner, CaptureFrame source, Dimension size, Point location) {
        // Starts at the bottom-right corner, then moves to the computed spot.
        super(owner, bottomRightCorner(size, 50), size);

        sourceListener = new PlaybackPressHandler(this);

        // Uses the source argument because the field is assigned only below.
        setLocation(findPlacement(source, size, location, 50));

        this.source = source;
        this.source.addListener(sourceListener);
    }


    public boolean isAutoPlaced() {
        return autoPlaced;
    }

    public void setPositionLocked(boolean locked) {
        this.positionLocked = locked;
    }


    public void setHidden(boolean visible) {
        // An argument of true hides the window; a painter is queued only on the change from shown
        // to hidden.
        if (visible && !this.hidden) {
            EventQueue.invokeLater(new WebcamHiddenPainter(this));
        }
        this.hidden = visible;
    }


    public void moveTo(Point pt) {
        setLocation(findPlacement(source, getWindowSize() , pt, 50));
    }

    public void detachSourceListener() {
        source.removeListener(sourceListener);
    }

    public void queueFrame(BufferedImage img, ScreencastFrameDisplay.State currentState) {
        // Example: with maxPendingFrames 2, frames are accepted while 0, 1 or 2 are pending, so up
        // to 3 can wait; later frames are dropped until frameRendered lowers the count.
        if (pendingFrames > maxPendingFrames)
            return;
        pendingFrames++;
        EventQueue.invokeLater(new FrameRenderTask(this, img, currentState));
    }

    private void drawFrame(final BufferedImage img, ScreencastFrameDisplay.State currentState) {

        if (hidden)
            return;

        // With a back buffer the inherited painting is used and no icon is drawn.
        if (backBuffer != null) {
            super.paintImage(img);
            return;
        }

        // The border and icon are drawn into the given image itself.
        Graphics g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, img.getWidth() - 1, img.getHeight() - 1);
        capturing = false;
        if (currentState == ScreencastFrameDisplay.State.play) {
            // Icons sit 10 pixels in from the left and 10 pixels above the window's bottom edge.
            g.drawImage(playIcon, 10, getWindowHeight() - playIcon.getHeight() - 10, null);
        } else if (currentState == ScreencastFrameDisplay.State.capture) {
            g.drawImage(recIcon, 10, getWindowHeight() - recIcon.getHeight() - 10, null);
            capturing = true;
        } else if (currentState == ScreencastFrameDisplay.State.pause) {
            g.drawImage(pauseIcon, 10, getWindowHeight() - pauseIcon.getHeight() - 10, null);
        }

        Graphics window = getWindow().getGraphics();
        // With no graphics the window cannot be drawn, so the frame is skipped.
        if (window == null)
            return;
        window.drawImage(img, 0, 0, null);
    }

    @Override
	protected void adjustResize(Dimension oldSize, Point windowLocation, Dimension mouseDelta) {

        super.adjustResize(oldSize, windowLocation, mouseDelta);

        Rectangle area = source.getSourceBounds();

        // Only adjust when the source size differs and the window is neither auto-placed nor locked.
        if (!area.getSize().equals(oldSize) && !this.autoPlaced && !this.positionLocked) {

            Point newLocation = getBoundsLocation();

            // Offsets of the window's bounds location from windowLocation; the edges below are
            // derived from them.
            int left_tmp = newLocation.x - windowLocation.x;
            int top_tmp = newLocation.y - windowLocation.y;
            int tl_tmp = top_tmp;
            int bl_tmp = top_tmp + getWindowHeight();
            int tr_tmp = left_tmp + getWindowWidth();

            // Right edge falls within the source bounds
            if (tr_tmp >= area.x && tr_tmp < area.x + area.width &&
                    ( (bl_tmp + windowLocation.y > area.y && bl_tmp + windowLocation.y <= area.y + area.height)
                            || (tl_tmp + windowLocation.y > area.y && tl_tmp + windowLocation.y <= area.y + area.height)) ) {
                // Example: area.x 100 and tr_tmp 150 move windowLocation 51 pixels right.
                // windowLocation is the caller's Point and is changed in place.
                windowLocation.x += tr_tmp - area.x + 1;
            }

            // Left edge falls within the source bounds
            else if (left_tmp >= area.x && left_tmp < area.x + area.width &&
                    ( (bl_tmp + windowLocation.y > area.y && bl_tmp + windowLocation.y <= area.y + area.height)
                            || (tl_tmp + windowLocation.y > area.y && tl_tmp + windowLocation.y <= area.y + area.height)) ) {
                // Moves left by the distance from left_tmp to the area's right edge.
                windowLocation.x -= area.x + area.width - left_tmp;
            }
        }
    }


    private static Point bottomRightCorner(Dimension targetSize, int margin) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: a 1920x1080 screen, a 320x240 window and a margin of 50 give (1550, 790).
        return new Point(screenSize.width - targetSize.width - margin, screenSize.height - targetSize.height - margin);
    }

    private Point findPlacement(CaptureFrame source, Dimension targetSize, Point preferredLocation, int margin) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Reset on every call, including the zero-margin retry, which can set it again.
        autoPlaced = false;

        // Check the location is valid (on screen)
        if (preferredLocation != null
                && (preferredLocation.x < 0 || preferredLocation.y < 0 || preferredLocation.x + targetSize.width > screenSize.width || preferredLocation.y + targetSize.height > screenSize.height))
            preferredLocation = null;

        // If no preferred location, default to the bottom-right corner
        if (preferredLocation == null)
            preferredLocation = bottomRightCorner(targetSize, margin);

        Rectangle targetArea = new Rectangle(preferredLocation, targetSize);

        // If the capture source is not visible, just use the preferred or default location
        if (!source.isSourceVisible()) {
            autoPlaced = true;
            return targetArea.getLocation();
        }

        // If no collision, return target location
        if (!source.getSourceBounds().intersects(targetArea))
            return targetArea.getLocation();

        // Otherwise, look for an unobstructed location for the target area on the screen.
        // Start by trying all four corners of the screen...
        targetArea.setLocation(new Point(screenSize.width - targetSize.width - margin, screenSize.height - targetSize.height - margin));
        // The order is bottom-right, bottom-left, top-left, top-right; the first spot clear of the
        // source bounds is returned.
        if (!source.getSourceBounds().intersects(targetArea))
            return targetArea.getLocation();

        targetArea.setLocation(new Point(margin, screenSize.height - targetSize.height - margin));
        if (!source.getSourceBounds().intersects(targetArea))
            return targetArea.getLocation();

        targetArea.setLocation(new Point(margin, margin));
        if (!source.getSourceBounds().intersects(targetArea))
            return targetArea.getLocation();

        targetArea.setLocation(new Point(screenSize.width - targetSize.width - margin, margin));
        if (!source.getSourceBounds().intersects(targetArea)) 
            return targetArea.getLocation();

        Point suggestedLocation = null;

        // The zero-margin retry returns null only while capturing; otherwise it returns a corner
        // or its own zero-margin bottom-right fallback.
        if (margin > 0)
            // Attempt again with zero margin!
            suggestedLocation = findPlacement(source, targetSize, preferredLocation, 0);

        if (suggestedLocation == null) {
            // While capturing no fallback spot is given and the result is null.
            if (capturing) { // no placement while capturing
                return null;
            }
            suggestedLocation = new Point(screenSize.width - targetSize.width - margin, screenSize.height - targetSize.height - margin);
            autoPlaced = true;
        }

        targetArea.setLocation(suggestedLocation);
        return targetArea.getLocation();
    }

    /**
     * Gives other classes access to the private placement logic.
     */
    static Point computePlacement(WebcamPreviewWindow window, CaptureFrame source, Dimension targetSize, Point preferredLocation, int margin) {
        return window.findPlacement(source, targetSize, preferredLocation, margin);
    }

    /**
     * Gives other classes access to the private frame drawing.
     */
    static void renderFrame(WebcamPreviewWindow window, BufferedImage img, ScreencastFrameDisplay.State currentState) {
        window.drawFrame(img, currentState);
    }

    // ****************************** Used by the controls ****************************** //

    /** Set while the window is being closed; press handling stops. */
    boolean closing;
    boolean webCamOnly;

    /** In webcam-only mode the window is what is recorded, so it stays where it is put. */
    public void setWebCamOnly(boolean webCamOnly) {
        this.webCamOnly = webCamOnly;
        // Webcam-only mode also locks the position, so adjustResize stops shifting the window.
        this.positionLocked = webCamOnly;
    }

    /** Moves back to a saved location (none: stays). */
    public void restoreLocation(Point location) {
        if (location != null)
            moveTo(location);
    }

    public void close() {
        // closing is set before the listener is detached.
        closing = true;
        detachSourceListener();
        super.close();
    }

    /** Called once a queued frame has been drawn. */
    void frameRendered() {
        // Must run once for each queued frame, or the count reaches its cap and new frames stop
        // being accepted.
        pendingFrames--;
    }

    /**
     * Available is the inverse of hidden.
     */
    public boolean isAvailable() {
        return !hidden;
    }

    public void setAvailable(boolean available) {
        setHidden(!available);
    }

    public void showFrame(BufferedImage img, ScreencastFrameDisplay.State state) {
        // Goes through the same pending-frame cap as queueFrame.
        queueFrame(img, state);
    }
}
