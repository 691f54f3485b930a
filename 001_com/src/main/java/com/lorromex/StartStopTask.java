/*
 * Keeps running and paused flags and calls the subclass hook onStart, onPause or onStop only when
 * the matching call changes those flags, so repeated calls don't fire a hook twice.
 */
package com.lorromex;

public abstract class StartStopTask implements Playback {
   boolean running = false;
   boolean paused = false;

   public void start() {
      // Also resumes a paused task, and clears paused before onStart runs.
      if(!this.running || this.paused) {
         this.running = true;
         this.paused = false;
         this.onStart();
      }
   }

   public void pause() {
      if(!this.paused) {
         this.paused = true;
         this.onPause();
      }
   }

   public void stop() {
      if(this.running) {
         this.running = false;
         this.onStop();
      }
   }

   public boolean isPlaying() {
      return this.running && !this.paused;
   }

   public boolean isPaused() {
      return this.paused;
   }

   protected abstract void onStart();

   protected abstract void onPause();

   protected abstract void onStop();
}
