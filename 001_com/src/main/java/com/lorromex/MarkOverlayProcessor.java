package com.lorromex;

import com.lorromex.common.MarkPositions;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Draws the current mark onto each frame that is passed through.
 */
class MarkOverlayProcessor implements FrameWriter {

    /**
     * The renderer holds the mark iteration state, so this processor keeps no state of its own
     * beyond it.
     */
    final MarkOverlayRenderer renderer;

    MarkOverlayProcessor(MarkOverlayRenderer aRenderer) {
        renderer = aRenderer;
    }

    /**
     * Reports the start of the next mark still to be reached, or -1 once no mark remains before
     * the end.
     */
    public long getPosition() {
        return renderer.nextMarkMS;
    }

    public void writeFrame(FrameBuffer frame, long streampos, WebCamAreaListener2 wcl) {
        BufferedImage image = frame.getImage();
        // Load in marks if not yet loaded.
        if (renderer.markIterator == null) renderer.initMarks(image);
        // Go to next mark set
        while ((renderer.currentMark != null && (streampos > renderer.currentMark.startMS + renderer.currentMark.lenMS - 2 || renderer.currentMark.lenMS < 500)) ||
                (renderer.nextMark != null && streampos == renderer.nextMark.startMS)) {
            renderer.currentMark = renderer.nextMark;
            // Advancing past a mark shorter than 500 ms skips it entirely, so such marks are never
            // drawn.
            renderer.nextMark = renderer.markIterator.hasNext() ? (MarkPositions.Mark) renderer.markIterator.next() : null;
        }
        // Move the reported position on to the next mark
        if (renderer.nextMarkMS != -1 && streampos >= renderer.nextMarkMS) {
            // A mark starting at or after endMS is not reported; endMS of -1 means no end limit.
            if (renderer.nextMark != null && (renderer.endMS == -1 || renderer.nextMark.startMS < renderer.endMS)) {
                renderer.nextMarkMS = renderer.nextMark.startMS;
            } else {
                renderer.nextMarkMS = -1;
            }
        }
        // Check if current mark is visible
        if (renderer.currentMark != null && renderer.currentMark.startMS <= streampos) {
            // Drawing happens only once the stream has reached the mark's start, so a mark queued
            // ahead stays hidden.
            Graphics2D g = image.createGraphics();
            renderer.drawMark(g, image.getWidth(), image.getHeight(), (String) renderer.currentMark.obj, wcl);
        }
    }

    public void finish() {
        // Nothing to do
    }
}
