/*
 * Plays a frame stream with the time ranges given by marks cut out. On reaching a range, advance
 * closes the current source, opens a new one from the factory just past the range and grows
 * skippedMS, which is subtracted from every reported time. nextTimeMS and nextFrame both call
 * advance, so a mere peek may already trigger the reopen.
 */
package com.lorromex;

import com.lorromex.common.MarkPositions;
import com.lorromex.common.MarkPositions.Mark;

import java.util.Iterator;

public class SkippingFrameSource implements FrameSource {
  private Iterator marks;
  private MarkPositions.Mark currentMark;
  private FrameSource2 sourceFactory;
  private FrameSource currentSource;
  private long skippedMS = 0L;

  public SkippingFrameSource(FrameSource2 sourceFactory, long startMS, MarkPositions marks) {
    this.marks = marks.getMarks().iterator();

    this.sourceFactory = sourceFactory;
    this.currentSource = (FrameSource) sourceFactory.openAt(startMS);

    while (this.marks.hasNext()) {
      this.currentMark = (Mark) this.marks.next();
      if (this.currentMark.startMS >= startMS)
        break;
      // Ranges before startMS are never reopened over; their full lengths only shift reported
      // times.
      this.skippedMS += this.currentMark.lenMS;
      this.currentMark = null;
    }
  }

  public TimedFrame nextFrame() {
    TimedFrame tf = this.currentSource.nextFrame();
    if (tf != null && !advance(tf.getPosition())) {
      tf = this.currentSource.nextFrame();
    }
    if (tf == null)
      return tf;
    return tf.withPosition(Math.max(0L, tf.getPosition() - this.skippedMS));
  }

  public long nextTimeMS() {
    long result = this.currentSource.nextTimeMS();
    if (result != -1L && !advance(result))
      result = this.currentSource.nextTimeMS();
    if (result == -1L)
      return result;
    return Math.max(0L, result - this.skippedMS);
  }

  // On reaching a skipped section, reopens the source after it and returns false.
  private boolean advance(long time) {
    if (this.currentMark == null && this.marks.hasNext())
      this.currentMark = (Mark) this.marks.next();
    if (this.currentMark != null && time >= this.currentMark.startMS) {
      if (this.currentSource != null)
        this.currentSource.close();
      this.currentSource = (FrameSource) this.sourceFactory.openAt(this.currentMark.startMS + this.currentMark.lenMS);
      // Example: a 2000 ms range at 5000 reopens at 7000 and adds 1999, so the frame at 7000 is
      // reported at 5001.
      this.skippedMS += this.currentMark.lenMS - 1L;
      this.currentMark = null;
      return false;
    }
    return true;
  }

  public void close() {
    this.currentSource.close();
  }
}
