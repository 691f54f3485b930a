/*
 * Merges a frame source with an overlay painter such as AnnotationPainter, interleaving their
 * timelines. Each nextFrame call first writes saved pixel slices back, then either repeats the
 * current frame at the overlay's due time or pulls the next source frame. It then lets the overlay
 * draw for that time and returns the overlay image if one is set, otherwise the frame itself.
 * nextTimeMS reports the earlier of the two due times. close must be the last call, since it nulls
 * the source and overlay.
 */
package com.lorromex;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OverlayFrameSource implements FrameSource {
  private PlaybackSource2 overlay;
  private FrameSource source;
  TimedFrame current;
  private boolean ended;
  BufferedImage pendingImage;
  List pendingShapes = new ArrayList();

  private BufferedImage overlayImage;

  public OverlayFrameSource(FrameSource s, PlaybackSource2 c) {
    this.overlay = c;
    this.source = s;
    // An empty source marks the stream ended at once.
    this.ended = this.source.nextTimeMS() == -1L;
  }

  public void setOverlayImage(BufferedImage img) {
    this.overlayImage = img;
  }

  public TimedFrame nextFrame() {
    flushPending();
    // Repeat the current frame while the overlay is due before the next source frame.
    if (this.current != null && this.overlay.getPosition() != -1L
        && (this.source.nextTimeMS() > this.overlay.getPosition() || this.source.nextTimeMS() == -1L)) {
      // Example: source next at 2000 and overlay due at 1500 repeat the current frame stamped
      // 1500.
      this.current = this.current.withPosition(this.overlay.getPosition());
    } else {
      this.current = this.source.nextFrame();
    }

    if (this.current == null) {
      this.ended = true;
      return null;
    }

    this.pendingImage = null;

    CurrentFrameProvider sink = new CurrentFrameProvider(this);
    this.overlay.writeFrame(sink, this.current.getPosition(), new DirtyRectCollector(this));

    if (this.overlayImage != null) {
      return new ImageFrame(this.overlayImage, this.current.getPosition());
    }

    return this.current;
  }

  public long nextTimeMS() {
    if (this.ended) {
      return -1L;
    }

    long sourceNext = this.source.nextTimeMS();
    // Before the first frame the overlay is not consulted, as nextFrame has no frame to repeat
    // yet.
    if (this.current == null) {
      return sourceNext;
    }

    long overlayNext = this.overlay.getPosition();
    if (overlayNext == -1L) {
      return sourceNext;
    }
    if (sourceNext == -1L) {
      return overlayNext;
    }
    return Math.min(sourceNext, overlayNext);
  }

  public void close() {
    if (this.pendingShapes != null) {
      for (Iterator iterator = this.pendingShapes.iterator(); iterator.hasNext();) {
        BufferSlice b = (BufferSlice) iterator.next();
        b.release();
      }
    }

    if (this.overlay != null)
      this.overlay.flush();
    this.overlay = null;
    this.current = null;
    if (this.pendingShapes != null) {
      this.pendingShapes.clear();
    }
    this.pendingShapes = null;
    this.pendingImage = null;
    if (this.source != null) {
      this.source.close();
      this.source = null;
    }
  }

  // Copies the saved slices back into the pending image, newest first.
  private void flushPending() {
    if (this.pendingImage == null) return;
    // Reversing makes the earliest saved slice copy last, so where slices overlap the oldest saved
    // pixels win.
    Collections.reverse(this.pendingShapes);
    DataBufferInt db = (DataBufferInt) this.pendingImage.getRaster().getDataBuffer();
    int[] data = db.getData();
    for (Iterator iterator = this.pendingShapes.iterator(); iterator.hasNext();) {
      BufferSlice b = (BufferSlice) iterator.next();
      b.copyTo(data);
      b.release();
    }
    this.pendingShapes.clear();
    this.pendingImage = null;
  }
}
