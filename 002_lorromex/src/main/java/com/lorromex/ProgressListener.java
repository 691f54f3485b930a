/*
 * Callback receiving a progress count against a total.
 */
package com.lorromex;

public interface ProgressListener {
  void update(int progress, int total);
}
