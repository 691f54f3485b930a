/*
 * Draws timed annotations onto an overlay image owned by a ZoomSource, acting as the overlay that
 * OverlayFrameSource drives. Each writeFrame call drains every mark due by the given time,
 * collapses shape edits, then paints onto the owner's canvas. It creates that canvas lazily as a
 * copy of the current frame and registers it as the overlay image. getPosition reports when the
 * next frame is wanted, or -1 once the marks are used up.
 */
package com.lorromex;

import com.lorromex.common.ImageUtils;
import com.lorromex.common.MarkPositions.Mark;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AnnotationPainter implements PlaybackSource2 {
  final ZoomSource owner;
  final Iterator markIterator;
  final long fromMS;
  Mark currentMark;
  long nextTime;

  AnnotationPainter(ZoomSource owner, Iterator markIterator, long fromMS) {
    this.owner = owner;
    this.markIterator = markIterator;
    this.fromMS = fromMS;
    this.currentMark = markIterator.hasNext() ? (Mark) markIterator.next() : null;
    // Example: a first mark at 800 with fromMS 1000 gives 1000, so nothing is requested before the
    // playback start; no marks at all gives -1.
    this.nextTime = currentMark != null ? Math.max(fromMS, currentMark.startMS) : -1;
  }

  public long getPosition() {
    return nextTime;
  }

  public void flush() {
  }

  public void writeFrame(PlaybackFrame fb, long time, RepaintRegionSink rs) {
    if (currentMark == null) return;
    if (time < currentMark.startMS) return;
    Graphics2D g2 = null;
    List<Annotation> list = new ArrayList<Annotation>();
    while (currentMark != null && currentMark.startMS <= time) {
      for (Annotation a : (List<Annotation>) currentMark.obj)
        list.add(a);
      currentMark = markIterator.hasNext() ? (Mark) markIterator.next() : null;
    }

    // An end as the newest annotation drops the zoom, canvas, shape snapshot and overlay, so the
    // plain source frame shows again.
    if (!list.isEmpty() && list.get(list.size() - 1).type == Annotation.Type.end) {
      this.owner.zoomRect = null;
      this.owner.canvas = null;
      this.owner.shapeLayer = null;
      this.owner.frames.setOverlayImage(null);
    } else {
      // Of the annotations inside each shape, only the last one is kept for drawing.
      List<Annotation> undoneShapes = new ArrayList<Annotation>(list);
      List<Annotation> currentShape = null;
      for (Annotation a : undoneShapes)
        if (a.type == Annotation.Type.shapeStart) {
          currentShape = new ArrayList<Annotation>();
        } else if (currentShape != null && a.type != Annotation.Type.shapeEnd) {
          currentShape.add(a);
        } else if (currentShape != null && !currentShape.isEmpty() && a.type == Annotation.Type.shapeEnd) {
          currentShape.remove(currentShape.size() - 1);
          list.removeAll(currentShape);
          currentShape = null;
        }
      if (currentShape != null && !currentShape.isEmpty()) {
        currentShape.remove(currentShape.size() - 1);
        list.removeAll(currentShape);
      }
      for (Annotation a : list) {
        if (this.owner.canvas == null) {
          this.owner.canvas = ImageUtils.copyImage(fb.getImage());
          this.owner.frames.setOverlayImage(this.owner.canvas);
        }
        if (g2 == null) {
          g2 = this.owner.canvas.createGraphics();
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        if (a.type == Annotation.Type.zoom)
          this.owner.zoomRect = a.zoom;
        else if (a.type == Annotation.Type.shapeStart)
          this.owner.shapeLayer = ImageUtils.copyImage(this.owner.canvas);
        else if (a.type == Annotation.Type.shapeEnd)
          this.owner.shapeLayer = null;
        else if (a.type == Annotation.Type.end) {
          this.owner.zoomRect = null;
        } else if (a.type == Annotation.Type.clear) {
          // Dropping the canvas and Graphics makes the next annotation in this batch start from a
          // fresh copy of the frame.
          g2.dispose();
          g2 = null;
          this.owner.canvas = null;
          this.owner.shapeLayer = null;
          this.owner.frames.setOverlayImage(null);
        } else {
          // Restore the canvas as it was when the shape started before drawing its new state.
          if (this.owner.shapeLayer != null)
            g2.drawImage(this.owner.shapeLayer, 0, 0, null);
          a.paint(g2);
        }
      }
    }
    // Example: time 1000 with the next mark at 1050 gives 1100, so frames are requested at least
    // 100 ms apart while marks remain.
    nextTime = currentMark != null ? Math.max(time + 100L, currentMark.startMS) : -1;
  }
}
