/*
 * Applies recorded zoom and drawing annotations to a frame source. The constructor restores the
 * zoom in effect at startMS and hands an AnnotationPainter the marks from the last clear or end
 * onward, so its first writeFrame replays every drawing since then. The painter writes zoomRect,
 * canvas and shapeLayer back into this object. nextFrame takes the overlaid frame from the
 * OverlayFrameSource and, when a zoom is active, renders the zoomed region into a new image.
 */
package com.lorromex;

import com.lorromex.common.MarkPositions;
import com.lorromex.common.MarkPositions.Mark;
import com.lorromex.modify.ZoomImageRenderer;
import com.lorromex.modify.ZoomInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

public class ZoomSource implements FrameSource {
  OverlayFrameSource frames;
  Rectangle zoomRect;
  BufferedImage canvas;
  BufferedImage shapeLayer;

  public ZoomSource(FrameSource s, MarkPositions zooms, long startMS) {
    // Find the last clear or end before the start and the zoom in effect at that point.
    Mark startClearMark = null;
    for (Mark m : (SortedSet<Mark>) zooms.getMarks()) {
      if (m.startMS >= startMS)
        break;
      // Only the last annotation of each mark decides what it contributes.
      if (((Annotation) ((List) m.obj).get(((List) m.obj).size() - 1)).type == Annotation.Type.clear)
        startClearMark = m;
      if (((Annotation) ((List) m.obj).get(((List) m.obj).size() - 1)).type == Annotation.Type.zoom)
        this.zoomRect = ((Annotation) ((List) m.obj).get(((List) m.obj).size() - 1)).zoom;
      if (((Annotation) ((List) m.obj).get(((List) m.obj).size() - 1)).type == Annotation.Type.end) {
        this.zoomRect = null;
        startClearMark = m;
      }
    }
    // tailSet includes the clear mark itself.
    Iterator remainingMarks = (startClearMark != null) ? zooms.getMarks().tailSet(startClearMark).iterator()
        : zooms.getMarks().iterator();
    this.frames = new OverlayFrameSource(s, new AnnotationPainter(this, remainingMarks, startMS));
  }

  public BufferedImage getCanvas() {
    return this.canvas;
  }

  public Rectangle getZoomRect() {
    return this.zoomRect;
  }

  public long nextTimeMS() {
    return this.frames.nextTimeMS();
  }

  public TimedFrame nextFrame() {
    TimedFrame tf = this.frames.nextFrame();
    // A zoomRect as wide as the frame passes through unrendered; for a 1280-wide frame, a 640-wide
    // zoomRect gets rendered.
    if (tf != null && this.zoomRect != null && this.zoomRect.getWidth() != ((BufferedImage) tf.getImage()).getWidth()) {
      BufferedImage image = (BufferedImage) tf.getImage();
      ZoomInfo z = ZoomInfo.computeFit(new Dimension(image.getWidth(), image.getHeight()),
          new Dimension(image.getWidth(), image.getHeight()));
      ZoomImageRenderer r = new ZoomImageRenderer(z);
      tf = new ImageFrame(r.render(image, this.zoomRect), tf.getPosition());
    }
    return tf;
  }

  public void close() {
    this.frames.close();
  }
}
