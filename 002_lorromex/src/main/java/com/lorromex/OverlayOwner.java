package com.lorromex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Collections;
import java.util.List;

/**
 * Draws the recorded cursor (and, when asked, its clicks) over the screen frames while they are
 * turned into YUV for the encoder. The screen's changed regions are kept in a clean copy, so the
 * cursor never stays in later frames.
 */
public class OverlayOwner extends YuvFrameEncoder {
    private final FrameSource screen;
    private final FrameSource mouse;
    private final int[] clean;
    private final List whole;
    private TimedFrame mouseFrame;
    private TimedFrame nextMouse;
    private boolean showCursor = true;
    private boolean showClicks;
    private boolean showKeys;
    private boolean showHalo;
    private FrameSource webCam;
    private Rectangle webCamArea;
    private TimedFrame webCamFrame;
    private TimedFrame nextWebCam;

    public OverlayOwner(Dimension size, FrameSource screen, FrameSource mouse, int fps) {
        super(size, fps);
        this.screen = screen;
        this.mouse = mouse;
        this.clean = new int[rgbPixels.length];
        this.whole = Collections.singletonList(new BufferSlice(0, rgbPixels.length, rgbPixels));
        this.nextMouse = mouse != null ? mouse.nextFrame() : null;
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
    }

    public void setShowClicks(boolean showClicks) {
        this.showClicks = showClicks;
    }

    public void setShowKeys(boolean showKeys) {
        this.showKeys = showKeys;
    }

    public void setShowMouse(boolean showMouse) {
        setShowCursor(showMouse);
    }

    /** A ring around the pointer, drawn whenever the pointer is known. */
    public void setShowHalo(boolean showHalo) {
        this.showHalo = showHalo;
    }

    /** Webcam frames, drawn into the area set by setWebCamArea under the pointer. */
    public void setWebCamSource(FrameSource webCam) {
        this.webCam = webCam;
        this.nextWebCam = webCam.nextFrame();
    }

    public void setWebCamArea(Rectangle webCamArea) {
        this.webCamArea = webCamArea;
    }

    /** The encoder the frames are drawn into: this one. */
    public YuvFrameEncoder getOutput() {
        return this;
    }

    /** Draws the first frame, so that getOutput().getImage() shows it (e.g. as a preview). */
    public void prepare() {
        FrameEntry first = getPlaybackSource().getBuffer();
        if (first != null) {
            encode(first);
        }
    }

    public void close() {
        screen.close();
        if (mouse != null) mouse.close();
        if (webCam != null) webCam.close();
    }

    private void drawWebCam(long timeMS) {
        if (webCam == null || webCamArea == null) return;
        while (nextWebCam != null && nextWebCam.getPosition() <= timeMS) {
            webCamFrame = nextWebCam;
            nextWebCam = webCam.nextFrame();
        }
        if (webCamFrame == null) return;
        Graphics2D g = image.createGraphics();
        g.drawImage((Image) webCamFrame.getImage(), webCamArea.x, webCamArea.y, webCamArea.width, webCamArea.height, null);
        g.dispose();
    }

    private void drawHalo(MouseRecord rec) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(255, 255, 0, 70));
        g.fillOval(rec.xPos - 20, rec.yPos - 20, 40, 40);
        g.dispose();
    }

    /** The screen frames, for the encoder to read. */
    public PlaybackSource getPlaybackSource() {
        return (PlaybackSource) screen;
    }

    @Override
    public byte[] encode(FrameEntry entry) {
        if (entry.annotations != null) {
            for (Object slice : entry.annotations) {
                ((BufferSlice) slice).copyTo(clean);
            }
        }
        System.arraycopy(clean, 0, rgbPixels, 0, clean.length);
        drawWebCam(entry.timeMS);
        while (nextMouse != null && nextMouse.getPosition() <= entry.timeMS) {
            mouseFrame = nextMouse;
            nextMouse = mouse.nextFrame();
        }
        if (mouseFrame != null) {
            drawMouse((MouseRecord) mouseFrame.getImage());
        }
        return encodeFrame(whole, true);
    }

    private void drawMouse(MouseRecord rec) {
        if (showHalo && rec != null && !rec.isUnset()) drawHalo(rec);
        if (rec == null || rec.isUnset() || (!showCursor && !showClicks)) return;
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.translate(rec.xPos, rec.yPos);
        if (showClicks && rec.button != null && rec.button != CapturedMouse.ButtonAction.noAction) {
            g.setColor(new Color(255, 255, 0, 110));
            g.fillOval(-15, -15, 30, 30);
        }
        if (showCursor) {
            Polygon arrow = new Polygon(new int[]{0, 0, 4, 7, 9, 6, 11}, new int[]{0, 16, 12, 19, 18, 11, 11}, 7);
            g.setColor(Color.WHITE);
            g.fill(arrow);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(1f));
            g.draw(arrow);
        }
        g.dispose();
    }
}
