package com.lorromex;

import com.lorromex.common.Logger;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Draws the captured cursor onto each frame, scaled to system coordinates, then passes the frame
 * on.
 */
public class ScaledCursorRecorder implements FrameSource3 {
    private MouseRenderer cursorState;
    private MouseEventRecorder recorder;
    CapturedFrame cursor;
    private FrameSource3 next;
    private float scale = 1f;

    public ScaledCursorRecorder(LineListener2 input, FrameSource3 next) {
        this(input, null, next, new MouseRenderer());
    }

    public ScaledCursorRecorder(LineListener2 input, Dimension sysSize,
            FrameSource3 next, MouseRenderer cursorState) {
        this.next = next;
        this.cursorState = cursorState;
        if (sysSize != null) {
            // Example: 2880-pixel system width over a 1440-pixel capture gives a scale of 2.
            this.scale = (sysSize.width * 1f)
                    / (input.getBounds().getSize().width * 1f);
            Logger.info("Got Mouse scale: " + this.scale);
        }
        this.recorder = new MouseEventRecorder(input, new ResultSink(this));
    }

    public void setVisible(boolean visible) {
        this.cursorState.setCursorVisible(visible);
    }

    public int writeFrame(ImageFrame frame) {
        try {
            this.recorder.onProgress(frame.getPosition());
            Graphics2D g2d = frame.getImage().createGraphics();
            // cursor is set through the ResultSink; until then this throws and the frame goes on
            // without a cursor.
            this.cursorState.draw(g2d, new CapturedFrame(this.cursor.getImage()
                    .scale(this.scale), frame.getPosition()));
            g2d.dispose();
        } catch (Exception e) {
            Logger.error(e);
        }
        return this.next.writeFrame(frame);
    }

    public int write(ImageFrame frame) {
        return writeFrame(frame);
    }

    public void finish() {
        this.next.finish();
        this.recorder.onDone(true);
    }
}
