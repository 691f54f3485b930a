/*
 * Single-use holder that gives back its wrapped value, restamped with the timestamp read at
 * construction, at most once; after take or release, take returns null and peekTimestamp returns
 * -1.
 */
package com.lorromex;

public class LazyTimestampHandle implements FrameReader2 {
   private long timestamp;
   private TimedValue source;
   private boolean taken;

   public LazyTimestampHandle(TimedValue encoded) {
      this.source = encoded;
      this.timestamp = encoded.getTimestamp();
   }

   public TimedValue take() {
      if(this.source == null) {
         return null;
      } else {
         TimedValue handle = null;
         if(!this.taken) {
            this.taken = true;
            handle = this.source.withTimestamp(this.timestamp);
         }

         // Cleared even when nothing is returned, so every later take yields null.
         this.source = null;
         return handle;
      }
   }

   public long peekTimestamp() {
      if(this.source == null) {
         return -1L;
      } else {
         return !this.taken?this.timestamp:-1L;
      }
   }

   public void release() {
      this.source = null;
   }
}
