package com.lorromex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Draws a recorded pointer (a MouseRecord frame) into an image: a ring while a button is down and
 * the arrow, each when visible, and says where it drew so the area can be repainted.
 */
public class MouseRenderer {
    static final int RING = 15;
    static final Polygon ARROW = new Polygon(new int[]{0, 0, 4, 7, 9, 6, 11}, new int[]{0, 16, 12, 19, 18, 11, 11}, 7);

    private boolean cursorVisible = true;
    private boolean clickVisible = true;

    public void setCursorVisible(boolean visible) {
        this.cursorVisible = visible;
    }

    public void setClickVisible(boolean visible) {
        this.clickVisible = visible;
    }

    static MouseRecord recordOf(TimedFrame frame) {
        MouseRecord rec = frame == null ? null : (MouseRecord) frame.getImage();
        return rec == null || rec.isUnset() ? null : rec;
    }

    static boolean pressed(MouseRecord rec) {
        return rec.button != null && rec.button != CapturedMouse.ButtonAction.noAction;
    }

    public void draw(Graphics graphics, TimedFrame frame) {
        MouseRecord rec = recordOf(frame);
        if (rec == null) {
            return;
        }
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.translate(rec.xPos, rec.yPos);
        if (clickVisible && pressed(rec)) {
            g.setColor(new Color(255, 255, 0, 110));
            g.fillOval(-RING, -RING, RING * 2, RING * 2);
        }
        if (cursorVisible) {
            paintArrow(g);
        }
        g.dispose();
    }

    /** The arrow, its tip at the origin: white, outlined in black. */
    static void paintArrow(Graphics2D g) {
        g.setColor(Color.WHITE);
        g.fill(ARROW);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1f));
        g.draw(ARROW);
    }

    /** The click ring's area, grown by margin, or null when no ring was drawn. */
    public Rectangle getDrawnBounds(TimedFrame frame, int margin) {
        MouseRecord rec = recordOf(frame);
        if (rec == null || !clickVisible || !pressed(rec)) {
            return null;
        }
        Rectangle r = new Rectangle(rec.xPos - RING, rec.yPos - RING, RING * 2 + 1, RING * 2 + 1);
        r.grow(margin, margin);
        return r;
    }

    /** The arrow's area, or null when no arrow was drawn. */
    public Rectangle getCursorBounds(TimedFrame frame) {
        MouseRecord rec = recordOf(frame);
        if (rec == null || !cursorVisible) {
            return null;
        }
        return arrowBounds(rec);
    }

    /** The area of the arrow drawn at the record's position, its outline included. */
    static Rectangle arrowBounds(MouseRecord rec) {
        Rectangle r = ARROW.getBounds();
        r.translate(rec.xPos, rec.yPos);
        r.grow(1, 1);
        return r;
    }
}
