/*
 * Holds a settable current time, starting at initial, and getAdjusted reports it 100 ahead; reset
 * changes nothing.
 */
package com.lorromex;

class TimeOffset implements com.lorromex.Clock {
   final long initial;
   long current;
   final RecordingPositionService source;

   TimeOffset(RecordingPositionService source, long initial) {
      this.source = source;
      this.initial = initial;
      this.current = initial;
   }

   public long getAdjusted() {
      // For example, current 500 returns 600.
      return this.current + 100L;
   }

   public void setCurrent(long current) {
      this.current = current;
   }

   public void reset() {
   }
}
