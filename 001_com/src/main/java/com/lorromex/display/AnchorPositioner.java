/*
 * Shows a size readout for the host's capture area and places it just inside whichever handle
 * frame raised the event. On a recording or pause callback the code writes the capture width and
 * height into the toolbar button, copies the button's size onto the host's sizeLabel frame and
 * moves that frame to a point computed from the triggering frame's bounds. A resume callback hides
 * the label. Each callback does nothing when its boolean argument is false.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Point;

class AnchorPositioner implements RecordingStateListener {
  AnchorPositioner(FrameDisplay owner, ToolbarButton view, int clearAnchorMargin) {
    this.host = owner;
    this.view = view;
    this.gap = clearAnchorMargin;
  }

  final ToolbarButton view;
  /**
   * Inset in pixels kept between the label and the handle's edges on the sides the label is
   * aligned to; axes that are centered ignore it.
   */
  final int gap;
  final FrameDisplay host;

  public void onRecordingChanged(DraggableFrame item, boolean state) {
    if (!state) {
      return;
    }
    Dimension size = this.host.getCaptureArea().getSize();
    view.updateText(new String[] { size.width + " x " + size.height });
    // anchorFor reads sizeLabel's frame size, so the size is set here before the location is
    // computed.
    this.host.sizeLabel.setFrameSize(view.getSize());
    this.host.sizeLabel.setFrameLocation(anchorFor(item));
    this.host.sizeLabel.setFrameVisible(true);
  }

  public void onPaused(DraggableFrame item, boolean state) {
    if (!state) {
      return;
    }
    Dimension size = this.host.getCaptureArea().getSize();
    view.updateText(new String[] { size.width + " x " + size.height });
    this.host.sizeLabel.setFrameSize(view.getSize());
    this.host.sizeLabel.setFrameLocation(anchorFor(item));
    // Unlike onRecordingChanged, visibility is left as it is and the label is only repainted at
    // its new size and place.
    this.host.sizeLabel.repaintFrame();
  }

  public void onResumed(DraggableFrame item, boolean state) {
    if (!state) {
      return;
    }
    this.host.sizeLabel.setFrameVisible(false);
  }

  /**
   * Corner handles pin the label to the matching corner, inset by gap on both axes. Edge handles
   * center the label along the edge and inset it by gap across the edge. Any other frame gets its
   * own location back. Example for the top-right handle at x 100 with width 20, a label 80 wide
   * and gap 5: x = 100 - 80 + 20 - 5 = 35, so the label's right edge sits at 115, five pixels
   * inside the handle's right edge.
   */
  private Point anchorFor(DraggableFrame item) {
    Point anchorPoint = new Point(item.getFrameLocation());
    Dimension itemBounds = item.getFrameSize();
    Dimension toolbarBounds = this.host.sizeLabel.getFrameSize();
    if (item == this.host.topLeftHandle) {
      anchorPoint.x += this.gap;
      anchorPoint.y += this.gap;
    } else
      if (item == this.host.topRightHandle) {
        anchorPoint.x = anchorPoint.x - toolbarBounds.width + itemBounds.width - this.gap;
        anchorPoint.y += this.gap;
      } else
        if (item == this.host.bottomRightHandle) {
          anchorPoint.x = anchorPoint.x - toolbarBounds.width + itemBounds.width - this.gap;
          anchorPoint.y = anchorPoint.y + itemBounds.height - toolbarBounds.height - this.gap;
        } else
          if (item == this.host.bottomLeftHandle) {
            anchorPoint.x += this.gap;
            anchorPoint.y = anchorPoint.y + itemBounds.height - toolbarBounds.height - this.gap;
          } else
            if (item == this.host.topHandle) {
              // Centering uses integer halves, so an odd width loses its half pixel, e.g. item
              // width 21 and label width 80 give x + 10 - 40.
              anchorPoint.x = anchorPoint.x + itemBounds.width / 2 - (toolbarBounds.width / 2);
              anchorPoint.y += this.gap;
            } else
              if (item == this.host.rightHandle) {
                anchorPoint.x = anchorPoint.x - toolbarBounds.width + itemBounds.width - this.gap;
                anchorPoint.y = anchorPoint.y + itemBounds.height / 2 - (toolbarBounds.height / 2);
              } else
                if (item == this.host.bottomHandle) {
                  anchorPoint.x = anchorPoint.x + itemBounds.width / 2 - (toolbarBounds.width / 2);
                  anchorPoint.y = anchorPoint.y + itemBounds.height - toolbarBounds.height - this.gap;
                } else
                  if (item == this.host.leftHandle) {
                    anchorPoint.x += this.gap;
                    anchorPoint.y = anchorPoint.y + itemBounds.height / 2 - (toolbarBounds.height / 2);
                  } else {
                    anchorPoint = item.getFrameLocation();
                  }
    return anchorPoint;
  }

}
