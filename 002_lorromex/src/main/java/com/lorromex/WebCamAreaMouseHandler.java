/*
 * Lets the user move or resize the webcam rectangle of a PlayImageContainer with the mouse. A
 * press inside the scaled area records the drag point and whether it is in the resize corner. Each
 * drag turns the mouse delta into unscaled units, updates m_wcRealArea within m_origSize, redraws
 * and reports the area to the listener; release ends the drag. Moving the mouse sets a move or
 * resize cursor.
 */
package com.lorromex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import com.lorromex.common.LinkHandlerBase;

class WebCamAreaMouseHandler extends LinkHandlerBase {

  Point dragPoint;
  boolean resizing;
  final PlayImageContainer container;

  WebCamAreaMouseHandler(PlayImageContainer container) {
    this.container = container;
  }

  /**
   * The corner is the last 20 scaled pixels to the right and bottom of the area, and the
   * off-screen pixel under the mouse must also equal Color.RED.
   */
  private boolean isInResizeCorner(Rectangle scaledWcArea, MouseEvent o) {
    return o.getPoint().x > (scaledWcArea.x + scaledWcArea.width - 20) && o.getPoint().y > (scaledWcArea.y + scaledWcArea.height - 20) &&
        container.m_offScreen.getRGB(o.getX(), o.getY()) == Color.RED.getRGB();
  }

  @Override
  public void mousePressed(MouseEvent e) {
    Rectangle scaledWcArea = container.getScaledWcArea();
    if (scaledWcArea.contains(e.getPoint())) {
      // Resize or move is decided once per press; a press outside the area leaves dragPoint
      // unchanged.
      resizing = isInResizeCorner(scaledWcArea, e);
      dragPoint = e.getPoint();
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    dragPoint = null;
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    Cursor cursor = container.getCursor();
    Rectangle scaledWcArea = container.getScaledWcArea();
    // The else belongs to the inner if, so outside the area the cursor stays as it is.
    if (scaledWcArea.contains(e.getPoint()))
      if (isInResizeCorner(scaledWcArea, e)) cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
      else
        cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

    if (!container.getCursor().equals(cursor))
      container.setCursor(cursor);
  }

  @Override
  public void mouseDragged(MouseEvent e) { //real move or resize
    if (dragPoint != null) {
      // Deltas are divided by m_scale; at a scale of 0.5, a 10 px mouse move becomes 20 units.
      int offsetX = Math.round((e.getX() - dragPoint.x) / container.m_scale);
      int offsetY = Math.round((e.getY() - dragPoint.y) / container.m_scale);
      if (container.m_imageFullSizeWC != null) {
        if (resizing) {
          // The smaller delta drives the resize, and height follows the webcam aspect ratio. Width
          // is held between 40 and the full webcam width, then capped by m_wcMaxWidth when
          // positive. Example: full size 640x480 and new width 320 give height 240.
          int diff = Math.min(offsetX, offsetY);
          int newWidth = Math.max(Math.min(container.m_wcRealArea.width + diff, container.m_imageFullSizeWC.getWidth()), 40); //min width 40.
          if (container.m_wcMaxWidth > 0)
            newWidth = Math.min(container.m_wcMaxWidth, newWidth);

          int newHeight = (int) (newWidth * (1.0f * container.m_imageFullSizeWC.getHeight()) / container.m_imageFullSizeWC.getWidth());
          //fix x&y in case it is now hanging off the right or bottom.
          int x = container.m_wcRealArea.x;
          // Shifts the area left or up so it does not extend past m_origSize.
          if (x + newWidth > container.m_origSize.width)
            x = container.m_origSize.width - newWidth;
          int y = container.m_wcRealArea.y;
          if (y + newHeight > container.m_origSize.height)
            y = container.m_origSize.height - newHeight;

          container.m_wcRealArea.x = x;
          container.m_wcRealArea.y = y;
          container.m_wcRealArea.width = newWidth;
          container.m_wcRealArea.height = newHeight;

          container.m_imageWCDropShaddow = null;
          container.m_needsFullDraw = true;
          container.setFrame(new ImageFrame(container.m_imageFullSizeWC, 0));
        } else {//not resizing & just moving
          //fix up x,y so it is not hanging off edge and stays fixed size
          int x = Math.max(0, container.m_wcRealArea.x + offsetX);
          int y = Math.max(0, container.m_wcRealArea.y + offsetY);
          //fix x&y in case it is now hanging off the right or bottom.
          if (x + container.m_wcRealArea.width > container.m_origSize.width)
            x = container.m_origSize.width - container.m_wcRealArea.width;
          if (y + container.m_wcRealArea.height > container.m_origSize.height)
            y = container.m_origSize.height - container.m_wcRealArea.height;

          container.m_wcRealArea.x = x;
          container.m_wcRealArea.y = y;
          container.m_needsFullDraw = true;
          container.refreshOffScreen();

          container.repaint();
        }
        if (container.m_webCamAreaListener != null)
          container.m_webCamAreaListener.onDirtyRegion(container.m_wcRealArea);
      }
      // Resetting the drag point makes each next delta incremental instead of measured from the
      // press.
      dragPoint = e.getPoint();
    }
  }
}
