/*
 * Lets the user move or resize the webcam rectangle of a PlayImageContainer with the mouse. A
 * press inside the rectangle records the start point and whether it hit the 20-pixel bottom-right
 * corner, which selects resizing. Each drag applies the change since the last event and then
 * resets the start point; release ends the drag. Moving the mouse shows a resize or move cursor
 * over the same zones. After each change the area listener gets the rectangle converted back out
 * of display scale.
 */
package com.lorromex;

import com.lorromex.common.MouseHandler;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class WebCamAreaMouseHandler extends MouseHandler {

    boolean resizeDrag;
    Point dragStart;
    final PlayImageContainer container;

    WebCamAreaMouseHandler(PlayImageContainer aContainer) {
        container = aContainer;
    }

    public void
    mousePressed(MouseEvent e) {
        if(container.m_wcArea != null && container.m_wcArea.contains(e.getPoint())) {
            // Corner zone example: with x 100 and width 200, x must exceed 280, and likewise for
            // y.
            resizeDrag = e.getPoint().x > container.m_wcArea.x+container.m_wcArea.width-20 && e.getPoint().y > container.m_wcArea.y+container.m_wcArea.height-20;
            dragStart = e.getPoint();
        }
    }

    public void
    mouseReleased(MouseEvent e) {
        dragStart = null;
    }

    public void
    mouseMoved(MouseEvent e) {

        Cursor newCursor = container.getCursor();

        if(container.m_wcArea != null && container.m_wcArea.contains(e.getPoint())) {
            if(e.getPoint().x > container.m_wcArea.x+container.m_wcArea.width-20 && e.getPoint().y > container.m_wcArea.y+container.m_wcArea.height-20) {
                newCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
            } else {
                newCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            }
        }

        // The cursor is set only when it differs, avoiding a set call on every mouse move.
        if(!container.getCursor().equals(newCursor)) {
            container.setCursor(newCursor);
        }
    }

    public void
    mouseDragged(MouseEvent e) {
        // dragStart is null when the press was outside the area or after release, so such drags do
        // nothing.
        if(dragStart != null) {
            int xDiff = e.getX()-dragStart.x;
            int yDiff = e.getY()-dragStart.y;
            if(container.m_wcArea != null && container.m_imageFullSizeWC != null) {
                if(resizeDrag) {
                    // The smaller of the two deltas drives the resize; height is then derived from
                    // the image's aspect ratio.
                    int combinedDiff = Math.min(xDiff, yDiff);
                    int newSize = container.m_wcArea.width+combinedDiff;
                    newSize = Math.min(newSize, (int)(container.m_scale*container.m_imageFullSizeWC.getWidth()));
                    // Clamped between 50 and the image's full width, both in display scale; e.g.
                    // scale 0.5 and a 640-wide image give 25 to 320.
                    newSize = Math.max(newSize, (int)(container.m_scale*50));

                    // This cap is applied last, so it can take the width below the 50-pixel
                    // minimum.
                    if (container.m_wcMaxWidth > 0) {
                        // Don't let the webcam be dragged larger than its configured width.
                        newSize = Math.min((int) (container.m_wcMaxWidth * container.m_scale), newSize);
                    }

                    container.m_wcArea.width = newSize;
                    // Height keeps the image aspect ratio: width 160 with a 640x480 image gives
                    // 120.
                    container.m_wcArea.height = (int)(newSize*(1.0f*container.m_imageFullSizeWC.getHeight())/container.m_imageFullSizeWC.getWidth());
                    // The cached drop shadow is cleared so it is rebuilt at the new size.
                    container.m_imageWCDropShaddow = null;
                    // Force a full redraw.
                    container.m_needsFullDraw = true;
                    container.setWebCamFrame(new EmptyFrame(container.m_imageFullSizeWC, 0));
                } else {
                    container.m_wcArea.x += xDiff;
                    container.m_wcArea.y += yDiff;
                    container.m_needsFullDraw = true;
                    container.renderOffScreen();
                    container.repaint();
                }
                if (container.m_webCamAreaListener != null) {
                    Rectangle wcArea = new Rectangle();
                    // Undoes the display mapping by subtracting the offset and dividing by the
                    // scale; e.g. x 150, offset 50, scale 0.5 gives 200.
                    wcArea.x = (int) ((container.m_wcArea.x-container.m_wcAreaSetScaleX)/ container.m_wcAreaSetScale);
                    wcArea.y = (int) ((container.m_wcArea.y-container.m_wcAreaSetScaleY)/ container.m_wcAreaSetScale);
                    wcArea.width = (int) (container.m_wcArea.width/ container.m_wcAreaSetScale);
                    wcArea.height = (int) (container.m_wcArea.height/ container.m_wcAreaSetScale);
                    container.m_webCamAreaListener.onAreaChanged(wcArea);
                }
            }
            // Resetting the start point makes each drag event apply only the movement since the
            // previous one.
            dragStart = e.getPoint();
        }
    }
}
