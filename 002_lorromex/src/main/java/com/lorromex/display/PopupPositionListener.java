/*
 * Shows a popup labelled with the anchor component's size, placed on one of several anchor panels,
 * while in fullscreen mode. onShow and onShowFullscreen set the item's text to "W x H", size the
 * popup to the item and place it with computePosition. onShow then makes the popup visible, while
 * onShowFullscreen only refreshes it. onHide hides it. All three ignore calls whose fullscreen
 * flag is false.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Point;

class PopupPositionListener implements FrameListener2 {
  final DisplayItem item;
  final int margin;
  final PopupAnchors anchors;

  PopupPositionListener(PopupAnchors anchors, DisplayItem item, int margin) {
    this.anchors = anchors;
    this.item = item;
    this.margin = margin;
  }

  public void onShow(ComponentPanel mainFrame, boolean fullscreen) {
    if(!fullscreen) return;
    
    Dimension d = anchors.getAnchorComponent().getSize();
    
    item.setLines(new String[]{d.width +" x " + d.height});
    // The size must be set before positioning, because computePosition reads the popup's size.
    anchors.popup.setSize(item.getSize());
    anchors.popup.setLocation(computePosition(mainFrame));
    anchors.popup.setVisible(true);
  }

  public void onShowFullscreen(ComponentPanel mainFrame, boolean fullscreen) {
    if(fullscreen == false) return;

    Dimension d = anchors.getAnchorComponent().getSize();
    item.setLines(new String[]{d.width +" x " + d.height});
    anchors.popup.setSize(item.getSize());
    anchors.popup.setLocation(computePosition(mainFrame));
    anchors.popup.refresh();
  }
    
  public void onHide(ComponentPanel mainFrame, boolean fullscreen) {
    if(!fullscreen) return;
      
    anchors.popup.setVisible(false);
  }
  
  private Point computePosition(ComponentPanel mainFrame) {
    Point framePos = mainFrame.getLocation();
    
    Dimension frameSize = mainFrame.getSize();
    Dimension itemSize = anchors.popup.getSize();
    
    // Panels are matched by reference, not by equality.
    if(mainFrame == anchors.topLeft) {
      return new Point(framePos.x + margin, framePos.y + margin);
    } else if(mainFrame == anchors.topRight) {
      // Right alignment: a frame at x 100 that is 800 wide, a 120-wide popup and margin 10 give
      // 100 - 120 + 800 - 10 = 770, so the popup ends 10 pixels inside the frame's right edge.
      return new Point(framePos.x - itemSize.width + frameSize.width - margin, framePos.y + margin);
    } else if(mainFrame == anchors.bottomRight) {
      return new Point(framePos.x - itemSize.width + frameSize.width - margin, 
                       framePos.y + frameSize.height - itemSize.height - margin);
    } else if(mainFrame == anchors.bottomLeft) {
      return new Point(framePos.x + margin, framePos.y + frameSize.height - itemSize.height - margin);
    } else {
      // The center anchors center the item on the frame along the centered axis.
      if(mainFrame == anchors.topCenter) {
        // With the same frame, x = 100 + 400 - 60 = 440; integer division rounds odd halves down.
        return new Point(framePos.x + frameSize.width/2 - itemSize.width/2, framePos.y + margin);
      } else if(mainFrame == anchors.rightCenter) {
        return new Point(framePos.x - itemSize.width + frameSize.width - margin, framePos.y + frameSize.height/2 - itemSize.height/2);
      } else if(mainFrame == anchors.bottomCenter) {
        return new Point(framePos.x + frameSize.width/2 - itemSize.width/2, framePos.y + frameSize.height - itemSize.height - margin);
      } else if(mainFrame == anchors.leftCenter) {
        return new Point(framePos.x + margin, framePos.y + frameSize.height/2 - itemSize.height/2);
      } else {
        // A panel that matches no anchor puts the popup at the panel's own top-left corner with no
        // margin.
        return mainFrame.getLocation();
      }
    }
  }
}
